/*
 * Receives payment results from the WeChat SDK and turns them into a toast, a balance broadcast
 * and payment statistics. onCreate and onNewIntent pass each incoming intent to the shared
 * mIwxapi, which calls back into onResp or onReq on this activity. onResp reads order details that
 * ShareHelper saved under fixed keys and closes the activity after any non-null response.
 */
package com.cyvetec.reader.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import code.reader.app.ShareHelper;
import code.reader.common.base.BaseActivity;
import code.reader.common.data.StatisticsUtils;
import code.reader.common.utils.ResUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * Created in onCreate with the app id from resources; onNewIntent uses this instance and does
     * not create one.
     */
    private IWXAPI mIwxapi;

    @Override
    protected void mClick(int id) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String AppId = ResUtils.getWXAppId(getApplicationContext());
            mIwxapi = WXAPIFactory.createWXAPI(getApplicationContext(), AppId);
            // Dispatches the launching intent, so the SDK calls onResp or onReq on this activity.
            mIwxapi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Keeps getIntent in step with the newest intent before it is dispatched.
            setIntent(intent);
            mIwxapi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResp(final BaseResp baseResp) {
        if (baseResp == null) {
            finish();
            return;
        }

        int result = baseResp.errCode;
        // 5: 微信支付回调
        if (baseResp.getType() == 5) {
            if (result == 0) {  // 支付成功
                Toast.makeText(getApplicationContext(), "微信支付成功", Toast.LENGTH_LONG).show();
                // The action string is the package name with the receiver name appended, so only
                // receivers registered for that exact string are notified.
                sendBroadcast(new Intent(getPackageName() + "BalanceBoradCastReceiver"));
                //进行相关数据统计
                if (ShareHelper.getString("pay", null) != null) {
                    String payOrderId = ShareHelper.getString("payOrderID", null);
                    int type = ShareHelper.getInt("type", -1);
                    int payType = ShareHelper.getInt("payType", -1);
                    int money = ShareHelper.getInt("payMoney", -1);
                    PayResp resp = (PayResp) baseResp;
                    // If the returned prepay id matches the saved order id, the saved type, pay
                    // type and amount are reported; otherwise type and money are sent as -1 with
                    // pay type 11 and the SDK's prepay id.
                    if (resp.prepayId.equals(payOrderId)) {
                        StatisticsUtils.payOrderSuccess(type, payType, payOrderId,
                            money);
                        StatisticsUtils.paySuccess(this, type, payType, payOrderId,
                            money);
                    } else {
                        StatisticsUtils.payOrderSuccess(-1, 11, resp.prepayId, -1);
                        StatisticsUtils.paySuccess(this, -1, 11, resp.prepayId, -1);
                    }
                }
            } else if (result == -2) {  // 取消支付
                Toast.makeText(getApplicationContext(), "取消支付", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "支付失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        }
        // Runs for every non-null response of any type or outcome, so the activity closes once the
        // result is handled.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }
}
