/*
 * An Android screen for buying currency products. onCreate binds the views, sets up click
 * handlers, then reads the optional book and chapter extras and starts two asynchronous PayUtils
 * loads: the product list and the payment channels. The channel callback shows the llWx or llZfb
 * row and stores each PayChannel in the row's image tag. The buy button reads the selected tag and
 * the adapter's selected product and requests an order. rechargeOrder then passes the returned
 * payment URL to the embedded ReaderWebView.
 */
package code.reader.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import code.reader.bean.PayChannel;
import code.reader.bean.YueBiProduct;
import code.reader.bookstore.ReaderWebView;
import code.reader.bookstore.ReaderWebViewLoad;
import code.reader.common.base.BaseActivity;
import code.reader.common.utils.BarUtils;
import code.reader.common.utils.NetUtils;
import code.reader.common.utils.ReaderUtils;
import code.reader.common.utils.ResUtils;
import code.reader.common.utils.ViewUtils;
import code.reader.nreader.utils.HReaderPhoneUtils;
import code.reader.widget.CustomGridView;
import code.reader.widget.FontView;

import com.cyvetec.reader.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements AdapterView.OnItemClickListener, PayUtils.RechargeOrderCallback {
    private FontView fvBack;
    private ImageView imgWx, imgAli;
    private LinearLayout llNoNet, llWx, llZfb;
    private TextView tvReload, tvBuy, tvTip2;
    private CustomGridView gv;
    private AdapterRecharge adapter;
    /**
     * Product list shared with the adapter. getData refills it in place so the adapter keeps the
     * same reference.
     */
    private ArrayList<YueBiProduct> list = new ArrayList<>();
    private String bookId;
    /**
     * Stays 0 when the activity is started without extras, and becomes -1 when extras exist but
     * lack "chaptId".
     */
    private int chaptId;
    private ReaderWebView webView;
    /**
     * Set when the buy button is pressed and read later in rechargeOrder, so the order result uses
     * the channel chosen at purchase time.
     */
    private PayChannel channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initViews();
        initListener();
        initData();
    }

    private void initViews() {
        fvBack = fView("fvBack");
        llNoNet = fView("llNoNet");
        tvReload = fView("tvReload");
        gv = fView("gv");
        llWx = fView("llWx");
        llZfb = fView("llZfb");
        imgWx = fView("imgWx");
        imgAli = fView("imgAli");
        tvBuy = fView("tvBuy");
        webView = fView("webView");
        tvTip2 = fView("tvTip2");
    }

    private void initListener() {
        setClick(fvBack);
        setClick(tvReload);
        setClick(llWx);
        setClick(llZfb);
        setClick(tvBuy);
        setClick(tvTip2);
        gv.setOnItemClickListener(this);
    }

    @Override
    protected void mClick(int viewId) {
        if (viewId == fvBack.getId()) {
            finish();
        }
        if (viewId == tvReload.getId()) {
            getData();
        }
        // Only one of the two images is selected at a time. Clicking the row that is already
        // selected returns without changing anything.
        if (viewId == llWx.getId()) {
            if (imgWx.isSelected()) return;
            imgWx.setSelected(true);
            imgAli.setSelected(false);
        }
        if (viewId == llZfb.getId()) {
            if (imgAli.isSelected()) return;
            imgWx.setSelected(false);
            imgAli.setSelected(true);
        }
        if (viewId == tvBuy.getId()) {//立即充值
            if (imgWx.isSelected() || imgAli.isSelected()) {
                // The tag holds whatever getPayChannel stored. If that callback has not set it,
                // channel is null here.
                channel = (PayChannel) (imgWx.isSelected() ? imgWx.getTag() : imgAli.getTag());
                // No product can be ordered before the product list has loaded.
                if (list.isEmpty()) return;
                // The index refers to the list after it has been sorted by amount in getData.
                YueBiProduct product = list.get(adapter.getSelectIndex());
                showProgressDialog("正在加载");
                // The result comes back through rechargeOrder, because this activity is passed as
                // the callback.
                PayUtils.rechargeOrder(this, 0, product.amount, product.productId, channel.rechargeType, bookId, chaptId, this);
            } else
                showShort("请选择支付方式");
        }
        if (viewId == tvTip2.getId()) {
            toHelp(1);
        }
    }

    private void initData() {
        setBarColorWithMargin(Color.WHITE, fView("ll"));
        // API 24 and above gets light status-bar mode; older versions get the alpha variant.
        if (Build.VERSION.SDK_INT > 23)
            BarUtils.setStatusBarLightMode(this, true);
        else BarUtils.setStatusBarAlpha(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // These defaults apply only when extras exist. The no-argument startActivity passes
            // none, so bookId stays null.
            chaptId = extras.getInt("chaptId", -1);
            bookId = extras.getString("bookId", "");
        }
        adapter = new AdapterRecharge(this, list);
        gv.setAdapter(adapter);
        gv.setFocusable(false);
        getData();
        getPayChannel();
        // Both mHandler and webViewLoadResult ignore everything they receive.
        webView.init(this, mHandler, "", webViewLoadResult);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true marks long presses as handled, so the web view does not run its
                // own long-press behaviour.
                return true;
            }
        });
        webView.clearHistory();
        // Appends red "contact support" text to a string resource. Tapping tvTip2 opens help
        // through toHelp(1).
        String format = fString("vip_tip2") + "<font color='#E55749'>联系客服</font>。";
        tvTip2.setText(Html.fromHtml(format));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the item that is already selected does not refresh the button text.
        if (position == adapter.getSelectIndex()) return;
        adapter.setSelectIndex(position);
        setBuyText();
    }

    private void setBuyText() {
        tvBuy.setText("立即充值：" + adapter.getSelectMoney());
    }

    private void getData() {
        // When offline, only the llNoNet panel is shown. tvReload calls this method again to
        // retry.
        if (!NetUtils.isConnectNet(this)) {
            llNoNet.setVisibility(View.VISIBLE);
            return;
        }
        llNoNet.setVisibility(View.GONE);
        showProgressDialog(null);
        PayUtils.yueBiProduct(this, new PayUtils.YueBiProductCallback() {
            @Override
            public void yueBiProduct(ArrayList<YueBiProduct> list) {
                hideProgressDialog();
                // A null result leaves the previously loaded products untouched.
                if (list == null) return;
                RechargeActivity.this.list.clear();
                RechargeActivity.this.list.addAll(list);
                Collections.sort(RechargeActivity.this.list, new Comparator<YueBiProduct>() {
                    @Override
                    public int compare(YueBiProduct lhs, YueBiProduct rhs) {
                        // Sorts by descending amount. For amounts 30 and 100, compare(30, 100)
                        // returns 70, so 100 is placed first.
                        return rhs.amount - lhs.amount;
                    }
                });
                adapter.notifyDataSetChanged();
                setBuyText();
            }
        });
    }

    private void getPayChannel() {
        PayUtils.payChannel(this, new PayUtils.PayChannelCallback() {
            @Override
            public void payChannel(ArrayList<PayChannel> list) {
                // Types 11 and 5 belong to the llWx row, and types 4 and 1 to the llZfb row. A
                // later channel in the same group overwrites the earlier tag. Any other type is
                // ignored.
                for (PayChannel channel : list) {
                    switch (channel.rechargeType) {
                        case 11:
                        case 5:
                            llWx.setVisibility(View.VISIBLE);
                            imgWx.setTag(channel);
                            break;
                        case 4:
                        case 1:
                            llZfb.setVisibility(View.VISIBLE);
                            imgAli.setTag(channel);
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void rechargeOrder(String result) {
        hideProgressDialog();
        // A null result is treated as a failed order.
        if (result == null) {
            ViewUtils.toast(this, "支付失败，请稍后重试", Toast.LENGTH_SHORT);
            return;
        }
        webView.setPayChannel(channel);
        try {
            JSONObject j = new JSONObject(result);
            // The branch is chosen by the rechargeType in the response, not by the channel that
            // was selected. A missing field gives -1, which matches no branch.
            int rechargeType = j.optInt("rechargeType", -1);
            String payUrl = j.optString("payUrl", "");
            if (rechargeType == 11) {
                // On one specific device model, a long warning toast is shown before the page
                // loads.
                if (!TextUtils.isEmpty(HReaderPhoneUtils.getModelNumber()) && HReaderPhoneUtils.getModelNumber().equals("COL-AL10"))
                    ViewUtils.toast(this, "如果启用微信分身功能可能会导致无法支付，建议关闭分身功能或者使用支付宝支付", Toast.LENGTH_LONG);
                webView.loadUrl(payUrl);
            } else if (rechargeType == 1) {
                if ("APP".equalsIgnoreCase(channel.payType)) {
                    webView.alipayOrignal(payUrl);
                } else {
                    webView.loadUrl("alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(payUrl));
                }
            } else if (rechargeType == 5) {
                webView.loadUrl(payUrl);
            } else if (rechargeType == 4) {
                webView.loadUrl(payUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ViewUtils.toast(this, result, Toast.LENGTH_SHORT);
        }

    }

    /**
     * Opens the screen without extras and applies the slide-in and slide-out animations, which are
     * looked up by resource name.
     */
    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, RechargeActivity.class));
        ReaderUtils.overridePendingTransition(activity, ResUtils.getIdByName(activity, "anim", "hreader_push_left_in"),
                ResUtils.getIdByName(activity, "anim", "hreader_push_left_out"));
    }

    /**
     * Passes bookId and chaptId as extras and starts the screen for a result, so the caller gets
     * onActivityResult with requestCode.
     */
    public static void startActivity(Activity activity, int requestCode, String bookId, int chaptId) {
        Intent i = new Intent(activity, RechargeActivity.class);
        Bundle b = new Bundle();
        b.putInt("chaptId", chaptId);
        b.putString("bookId", bookId);
        i.putExtras(b);
        activity.startActivityForResult(i, requestCode);
        ReaderUtils.overridePendingTransition(activity, ResUtils.getIdByName(activity, "anim", "hreader_push_left_in"),
                ResUtils.getIdByName(activity, "anim", "hreader_push_left_out"));
    }

    /**
     * Passed to the web view in initData. Every message, including what == 0, is ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
            }
        }
    };
    /**
     * Load callback for the web view. It ignores every result.
     */
    private ReaderWebViewLoad webViewLoadResult = new ReaderWebViewLoad() {
        @Override
        public void loadResult(ReaderWebView webView, int type, Object o) {
        }
    };

}
