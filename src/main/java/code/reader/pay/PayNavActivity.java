/*
 * Bottom-sheet style screen that lets a reader buy a locked book or chapter. It opens through
 * starActivity with book and chapter IDs, and onCreate builds the views, the click handlers and
 * then the data, in that order. Loading runs as a chain: the user info callback renders the
 * balance and then requests the pay status, whose callback sets the price and the pay button
 * label. Tapping pay either buys with the balance or opens recharge; VIP and recharge results come
 * back through onActivityResult, which reloads the cached user and redraws.
 */
package code.reader.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import code.reader.app.UserUtils;
import code.reader.bean.BookPayStatus;
import code.reader.bean.UserInfo;
import code.reader.common.base.BaseActivity;
import code.reader.common.config.ReaderConfig;
import code.reader.common.data.StatisticsUtils;
import code.reader.common.utils.NetUtils;
import code.reader.common.utils.ReaderUtils;
import code.reader.common.utils.ResUtils;
import code.reader.common.utils.UserInfoUtils;
import code.reader.widget.FontView;

public class PayNavActivity extends BaseActivity {
    private View viewClose;
    private FontView fvClose;
    private TextView tvPrice;
    private TextView tvBalance;
    private LinearLayout llAutoBuy;
    private FontView fvAutoBuy;
    private TextView tvPay;
    private LinearLayout llOpenVip;
    private String bookID;
    private String chapterID;
    /**
     * Null until the pay status callback succeeds; pay taps are ignored while it is null.
     */
    private BookPayStatus payStatus;
    /**
     * Set from the checkUserInfo callback, and later replaced by the cached user after recharge or
     * VIP results.
     */
    private UserInfo userInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(fLayoutId("activity_pay_nav"));

        initView();
        initListener();
        initData();
    }

    private void initView() {
        viewClose = fView("viewClose");
        fvClose = (FontView) fView("fvClose");
        tvPrice = (TextView) fView("tvPrice");
        tvBalance = (TextView) fView("tvBalance");
        llAutoBuy = (LinearLayout) fView("llAutoBuy");
        fvAutoBuy = (FontView) fView("fvAutoBuy");
        tvPay = (TextView) fView("tvPay");
        llOpenVip = (LinearLayout) fView("llOpenVip");
    }

    private void initListener() {
        setClick(viewClose);
        setClick(fvClose);
        setClick(llAutoBuy);
        setClick(tvPay);
        setClick(llOpenVip);
        setClick(fView("ll1"));
    }

    @Override
    protected void mClick(int id) {
        // No early return: after finish() the remaining checks still run, but none of them match
        // the close ids.
        if (id == viewClose.getId() || id == fvClose.getId()) {
            finish();
        }
        if (id == llAutoBuy.getId()) {
            // Any tap on the auto-buy row clears the first-time flag, then flips the stored
            // setting and redraws the radio icon to match.
            ReaderConfig.setFirstAutoBuy(false);
            if (!ReaderConfig.isAutoBuyChapter()) {
                fvAutoBuy.setText(fString("icon_radio_sel"));
                fvAutoBuy.setTextColor(fColor("primary"));
                ReaderConfig.setAutoBuyChapter(true);
            } else {
                fvAutoBuy.setText(fString("icon_radio_un"));
                fvAutoBuy.setTextColor(fColor("per65Black"));
                ReaderConfig.setAutoBuyChapter(false);
            }
        }
        if (id == tvPay.getId()) {
            // Nothing is bought until the user info and the pay status have loaded.
            if (userInfo == null || payStatus == null) return;
            // The balance covers the price: buy directly. With a balance of 50 and a price of 60,
            // the else branch opens recharge instead.
            if (userInfo.mGoldCoin1 >= payStatus.price) {
                PayUtils.payBookOrChapter(this, payStatus.orderId, new PayUtils.PayBookOrChapterCallback() {
                    @Override
                    public void payResult(boolean result) {
                        if (result) {
                            showShort("购买成功");
                            finish();
                        } else {
                            showShort("购买失败");

                        }
                    }
                });
            } else {
                // Request code 22 matches the recharge branch in onActivityResult, which refreshes
                // the balance without closing this screen.
                RechargeActivity.startActivity(this, 22, null, -1);
            }

        }
        if (id == llOpenVip.getId()) {
            StatisticsUtils.onEventJumpToVipPage(this,"阅读器");
            // Request code 21 matches the VIP branch in onActivityResult, which closes this screen
            // after a successful result.
            VipPayActivity.startActivityForResult(this,21, null,-1);

        }
    }

    private void initData() {
        // The intent extras are read only when the fields are still empty.
        if (TextUtils.isEmpty(bookID)) {
            bookID = getIntent().getStringExtra("bookID");
        }
        if (TextUtils.isEmpty(chapterID)) {
            chapterID = getIntent().getStringExtra("chapterID");
        }
        getUserInfo();

    }

    private void getUserInfo() {
        // With no network the chain stops here: no dialog is shown and payStatus stays null, so
        // the pay button does nothing.
        if (!NetUtils.isConnectNet(this)) {
            showShort("无网络链接");
            return;
        }
        showProgressDialog(null);
        UserUtils.checkUserInfo(this, new UserUtils.CheckUserInfoCallback() {
            @Override
            public void result(UserInfo info) {
                // setData runs before the pay status exists, so on this first pass it only draws
                // the auto-buy icon and the balance. The pay label comes from the next callback.
                userInfo = info;
                setData();
                getBookPayStatus();
            }
        });
    }

    private void getBookPayStatus() {
        PayUtils.bookPayStatus(this, bookID, chapterID, new PayUtils.BookPayStatusCallback() {
            @Override
            public void payStatus(BookPayStatus result) {
                payStatus = result;
                // The progress dialog opened in getUserInfo is closed only here, at the end of the
                // chain. A null result toasts a network error and closes the screen.
                hideProgressDialog();
                if (payStatus == null) {
                    showShort("网络异常");
                    finish();
                    return;
                }
                tvPrice.setText("价格：" + payStatus.price + fString("coin"));
                // When feeUnit is 10, the labels offer the whole book and the auto-buy toggle is
                // hidden; any other value offers the chapter and shows the toggle.
                if (payStatus.feeUnit == 10) {
                    llAutoBuy.setVisibility(View.GONE);
                    if (userInfo.mGoldCoin1 >= payStatus.price) {
                        tvPay.setText("购买本书");
                    } else {
                        tvPay.setText("充值并购买本书");
                    }

                } else {
                    llAutoBuy.setVisibility(View.VISIBLE);
                    if (userInfo.mGoldCoin1 >= payStatus.price) {
                        tvPay.setText("购买本章");
                    } else {
                        tvPay.setText("充值并购买本章");
                    }
                }
            }
        });
    }

    /**
     * Redraws from the current fields. It is safe to call before payStatus loads, and it is called
     * again after recharge so the label reflects the new balance.
     */
    private void setData() {
        if (ReaderConfig.isAutoBuyChapter()) {
            fvAutoBuy.setText(fString("icon_radio_sel"));
            fvAutoBuy.setTextColor(fColor("primary"));
        } else {
            fvAutoBuy.setText(fString("icon_radio_un"));
            fvAutoBuy.setTextColor(fColor("per65Black"));
        }
        tvBalance.setText("余额：" + userInfo.mGoldCoin1 + fString("coin"));
        // After a recharge, payStatus is already loaded, so the button can switch from the
        // recharge label to the plain buy label.
        if (payStatus != null) {
            if (payStatus.feeUnit == 10) {
                llAutoBuy.setVisibility(View.GONE);
                if (userInfo.mGoldCoin1 >= payStatus.price) {
                    tvPay.setText("购买本书");
                } else {
                    tvPay.setText("充值并购买本书");
                }

            } else {
                llAutoBuy.setVisibility(View.VISIBLE);

                if (userInfo.mGoldCoin1 >= payStatus.price) {
                    tvPay.setText("购买本章");
                } else {
                    tvPay.setText("充值并购买本章");
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-down exit animation is applied on every close path, because they all go
        // through finish().
        ReaderUtils.overridePendingTransition(this, 0, ResUtils.getIdByName(getApplicationContext(), "anim", "hreader_push_bottom_out"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // VIP success refreshes the user and closes this screen. Recharge success refreshes the
        // user and stays open so the purchase can continue.
        if (resultCode == RESULT_OK) {
            if (requestCode == 21) {
                userInfo = UserInfoUtils.getUser();
                setData();
                finish();
            }
            if (requestCode == 22) {
                userInfo = UserInfoUtils.getUser();
                setData();
            }
        }
    }

    /***
     * 启动页面
     */
    public static void starActivity(Activity activity, String bookId, String chapterId) {
        // A null activity is ignored, and nothing is launched.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PayNavActivity.class);
        intent.putExtra("bookID", bookId);
        intent.putExtra("chapterID", chapterId);
        activity.startActivity(intent);
        // Slide-up enter animation for this screen; 0 leaves the caller's exit without animation.
        ReaderUtils.overridePendingTransition(activity, ResUtils.getIdByName(activity.getApplicationContext(), "anim", "hreader_push_bottom_in"), 0);
    }
}
