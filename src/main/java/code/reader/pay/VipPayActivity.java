/*
 * Runs a VIP membership purchase screen. On creation it shows the user's VIP state, loads the
 * products into a grid sorted from highest to lowest price, and loads the pay channels that decide
 * which of the Alipay and WeChat rows appear. Pressing buy saves the chosen channel in a field and
 * asks PayUtils.rechargeOrder for an order, with this activity as the callback. rechargeOrder then
 * reads that saved channel and sends the returned JSON's pay URL into the embedded ReaderWebView.
 * A broadcast named after the package name marks the result as OK and refreshes the user's VIP
 * details.
 */
package code.reader.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import code.reader.app.UserUtils;
import code.reader.bean.PayChannel;
import code.reader.bean.UserInfo;
import code.reader.bean.VipProduct;
import code.reader.bookstore.ReaderWebView;
import code.reader.bookstore.ReaderWebViewLoad;
import code.reader.common.base.BaseActivity;
import code.reader.common.config.ReaderConfig;
import code.reader.common.data.StatisticsUtils;
import code.reader.common.utils.NetUtils;
import code.reader.common.utils.ReaderUtils;
import code.reader.common.utils.ResUtils;
import code.reader.common.utils.UserInfoUtils;
import code.reader.common.utils.ViewUtils;
import code.reader.nreader.utils.HReaderPhoneUtils;
import code.reader.widget.CustomGridView;
import code.reader.widget.FontView;

import com.cyvetec.reader.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class VipPayActivity extends BaseActivity implements PayUtils.RechargeOrderCallback{

    private FontView fvBack;
    private LinearLayout llNoNet,llWx,llZfb;

    private ImageView imgAli,imgWx,imgPhoto,imgVipBac,imgVipIcon;
    private TextView tvReload,tvUid,tvVIPDate,tvIsOpen,tvOpen,tvBuy;

    private CustomGridView gv;
    private AdapterVip adapter;
    private ArrayList<VipProduct> list = new ArrayList<VipProduct>();

    private UserInfo userInfo;
    private String bookId;
    private int chaptId;
    private ReaderWebView webView;
    /**
     * Set only when buy is pressed and read again in rechargeOrder, so the web view gets the
     * channel that placed the order.
     */
    private PayChannel channel;
    private BalanceBoradCastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_pay);

        initViews();
        initData();
        initListener();
    }

    private void initViews(){
        fvBack = (FontView) fView("fvBack");
        llNoNet = (LinearLayout) fView("llNoNet");
        tvReload = (TextView) fView("tvReload");
        gv = (CustomGridView) fView("gv");
        imgPhoto = (ImageView) fView("imgPhoto");
        imgVipBac = (ImageView) fView("imgVipBac");
        imgVipIcon = (ImageView) fView("imgVipIcon");
        tvUid = (TextView) fView("tvUid");
        tvVIPDate = (TextView) fView("tvVIPDate");
        tvIsOpen = (TextView) fView("tvIsOpen");
        tvOpen = (TextView) fView("tvOpen");
        llWx = (LinearLayout) fView("llWx");
        llZfb = (LinearLayout) fView("llZfb");
        imgAli = (ImageView) fView("imgAli");
        imgWx = (ImageView) fView("imgWx");
        webView = (ReaderWebView) fView("webview");
        tvBuy = (TextView) fView("tvBuy");

        // The action is the package name followed by a fixed suffix, so a sender must build the
        // same string to reach this receiver.
        IntentFilter myFilter = new IntentFilter(getPackageName() +"BalanceBoradCastReceiver");
        receiver = new BalanceBoradCastReceiver();
        // From Android 13, registering with RECEIVER_NOT_EXPORTED keeps other apps from delivering
        // this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, myFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, myFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews; the receiver lives exactly as long as the
        // activity.
        unregisterReceiver(receiver);
    }

    public class BalanceBoradCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // -1 is Activity.RESULT_OK, so a caller that used startActivityForResult sees
                    // success even if it later closes this screen another way.
                    VipPayActivity.this.setResult(-1);
                    loadUrl(intent);
                }
            });
        }
    }

    private void initListener(){
        setClick(fvBack);
        setClick(tvReload);
        setClick(llWx);
        setClick(llZfb);
        setClick(tvBuy);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping the item that is already selected does nothing, so the buy label is not
                // rewritten.
                if(i==adapter.getSelectIndex())return;
                adapter.setSelectIndex(i);
                setBuyText();
            }
        });
    }

    @Override
    protected void mClick(int id) {
        if(id==fvBack.getId()){
            finish();
        }
        if(id==tvReload.getId()){
            getData();
        }
        if(id==llWx.getId()){
            // The two payment rows act as a radio pair: selecting one clears the other, and
            // tapping the selected one returns early.
            if(imgWx.isSelected())return;
            imgWx.setSelected(true);
            imgAli.setSelected(false);
        }
        if(id==llZfb.getId()){
            if(imgAli.isSelected())return;
            imgWx.setSelected(false);
            imgAli.setSelected(true);
        }
        if(id==tvBuy.getId()){
            // Neither icon starts selected, so the user must pick a row before buying.
            if(!(imgWx.isSelected()||imgAli.isSelected())){
                showShort("请选择支付方式");
                return;
            }

            // The PayChannel comes from the tag that getPayChannel put on the icon of the selected
            // row.
            channel = (PayChannel) (imgWx.isSelected()?imgWx.getTag():imgAli.getTag());
            // The adapter's selected index is used as a position in list, which getData fills and
            // sorts.
            VipProduct vipProduct = list.get(adapter.getSelectIndex());

            showProgressDialog("正在加载");
            PayUtils.rechargeOrder(this,1,vipProduct.amount,vipProduct.productId,channel.rechargeType,bookId,chaptId,this);
            // amount/100 is integer division, so an amount of 1850 is logged as "18元".
            StatisticsUtils.onEventClickOpenVip(this,vipProduct.amount,vipProduct.amount/100+"元",vipProduct.productName);
        }
    }

    private void initData(){
        setBarColor(Color.parseColor("#f8f8f8"),fView("ll"));

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            // These defaults apply only when extras exist; with no bundle, as with startActivity,
            // chaptId stays 0 and bookId stays null.
            chaptId = bundle.getInt("chaptId",-1);
            bookId = bundle.getString("bookId","");
        }

        adapter = new AdapterVip(this,list);
        gv.setAdapter(adapter);
        gv.setFocusable(false);

        initUserInfo();
        getData();
        getPayChannel();

        // Both the handler and the load listener given to the web view have empty bodies, so its
        // messages and load results are ignored here.
        webView.init(this,mHandler,"",webViewLoadResult);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        webView.clearHistory();
    }

    private void getData(){
        // When offline it only shows the no-network panel; tvReload calls this method again.
        if(!NetUtils.isConnectNet(this)){
            llNoNet.setVisibility(View.VISIBLE);
            return;
        }
        llNoNet.setVisibility(View.GONE);
        showProgressDialog(null);
        PayUtils.vipProduct(this, new PayUtils.VipProductCallback() {
            @Override
            public void vipProduct(ArrayList<VipProduct> vipProducts) {
                hideProgressDialog();
                // A null result leaves the previous list and selection unchanged, and the dialog
                // is still hidden.
                if(vipProducts!=null){
                    list.clear();
                    list.addAll(vipProducts);

                    Collections.sort(list, new Comparator<VipProduct>() {
                        @Override
                        public int compare(VipProduct lhs, VipProduct rhs) {
                            // Sorts by descending amount: amounts 600, 3000 and 1800 end up as
                            // 3000, 1800, 600.
                            return rhs.amount - lhs.amount;
                        }
                    });

                    adapter.notifyDataSetChanged();
                    setBuyText();
                }
            }
        });
    }

    private void getPayChannel(){
        PayUtils.payChannel(this, new PayUtils.PayChannelCallback() {
            @Override
            public void payChannel(ArrayList<PayChannel> p) {
                // If several channels map to one row, the last one seen replaces the earlier icon
                // tag, and both rows can be visible at once.
                for(PayChannel channel:p){
                    // recharge types 1 and 4 are Alipay, 11 and 5 are WeChat
                    if(channel.rechargeType==1||channel.rechargeType==4){
                        llZfb.setVisibility(View.VISIBLE);
                        imgAli.setTag(channel);
                    }
                    if(channel.rechargeType==11||channel.rechargeType==5){
                        llWx.setVisibility(View.VISIBLE);
                        imgWx.setTag(channel);
                    }
                }
            }
        });
    }

    private void setBuyText(){
        // The amount text comes straight from the adapter for its currently selected item.
        tvBuy.setText("立即充值："+adapter.getSelectMoney());
    }

    /**
     * Called from the broadcast receiver on the UI thread; the intent it reads is the broadcast's,
     * not the one that started this activity.
     */
    public void loadUrl(final Intent intent){
        if(!NetUtils.isConnectNet(this)){
            llNoNet.setVisibility(View.VISIBLE);
            return;
        }
        llNoNet.setVisibility(View.GONE);

        UserUtils.checkUserInfo(this, new UserUtils.CheckUserInfoCallback() {
            @Override
            public void result(UserInfo user) {
                // Caching the fresh user keeps initUserInfo from falling back to the stored
                // UserInfoUtils copy.
                userInfo = user;
                initUserInfo();
                int code = intent.getIntExtra("requestCode",-1);
                // A broadcast carrying requestCode 23 closes the screen once the user data is
                // refreshed; any other code, or none (-1), keeps it open.
                if(code==23){
                    finish();
                }
            }
        });
    }

    private void initUserInfo(){
        // The stored user is used only until a refreshed one has been cached.
        if(userInfo==null)userInfo = UserInfoUtils.getUser();
        if(userInfo!=null){
            if (!TextUtils.isEmpty(userInfo.mUserId))
                tvUid.setText("ID:"+userInfo.mUserId);

            // The selected flag is switched on all four views together, so they always show the
            // same VIP or non-VIP state.
            if(userInfo.mIsVIP==1){
                String expireDate = delTime(userInfo.mVipExpireDate);
                tvIsOpen.setSelected(true);
                tvOpen.setSelected(true);
                imgVipBac.setSelected(true);
                imgVipIcon.setSelected(true);
                tvIsOpen.setText("尊贵的超级VIP用户");
                tvVIPDate.setText("到期时间："+expireDate);
            }else{
                tvIsOpen.setSelected(false);
                tvOpen.setSelected(false);
                imgVipBac.setSelected(false);
                imgVipIcon.setSelected(false);
                tvVIPDate.setText("暂未购买");
                tvIsOpen.setText("开通超级VIP");
            }
        }

        // Only the exact value "KKG" picks the boy avatar; an empty, missing or any other value
        // gives the girl avatar.
        if (!TextUtils.isEmpty(ReaderConfig.getSexUser())
                && ReaderConfig.getSexUser().equals("KKG")) {
            imgPhoto.setImageResource(fDrawableId("img_photo_boy"));
        } else {
            imgPhoto.setImageResource(fDrawableId("img_photo_girl"));
        }
    }

    /**
     * Picks the input pattern by checking for "-" or "年", with or without a time part after a
     * space, and reformats the result as yyyy-MM-dd. For example, a yyyy年MM月dd日 HH:mm:ss string
     * loses its time and its Chinese separators. A parse failure returns "".
     */
    public static String delTime(String time){
        if(TextUtils.isEmpty(time))return "";
        String format = null;
        if(time.contains("-")){
            if(time.contains(" ")){
                format = "yyyy-MM-dd HH:mm:ss";
            }else{
                format = "yyyy-MM-dd";
            }
        }
        if(time.contains("年")){
            if(time.contains(" ")){
                format = "yyyy年MM月dd日 HH:mm:ss";
            }else{
                format = "yyyy年MM月dd日";
            }
        }
        SimpleDateFormat from = new SimpleDateFormat(format);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String rTime =  "";
        try {
            rTime = sdf.format(from.parse(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  rTime;
    }

    @Override
    public void rechargeOrder(String payUrl) {
        hideProgressDialog();
        if(payUrl==null){
            ViewUtils.toast(VipPayActivity.this, "支付失败，请稍后重试",Toast.LENGTH_SHORT);
            return;
        }
        // The channel is given to the web view before any URL loads, so it knows which payment it
        // is handling.
        webView.setPayChannel(channel);
        try {
            JSONObject json = new JSONObject(payUrl);
            int rechargeType = json.optInt("rechargeType",-1);
            String url = json.optString("payUrl","");
            // Types other than 11, 1, 5 and 4 load nothing, and only the progress dialog is
            // hidden.
            if(rechargeType == 11){
                // The extra warning is shown only on devices whose model number is exactly
                // "COL-AL10".
                if(!TextUtils.isEmpty(HReaderPhoneUtils.getModelNumber())&&HReaderPhoneUtils.getModelNumber().equals("COL-AL10")){
                    ViewUtils.toast(VipPayActivity.this, "如果启用微信分身功能可能会导致无法支付，建议关闭分身功能或者使用支付宝支付",Toast.LENGTH_LONG);
                }
                webView.loadUrl(url);
            }else if(rechargeType == 1){
                // For an "APP" pay type the raw URL goes to alipayOrignal; otherwise it is
                // URL-encoded and wrapped in an alipays: scheme link for the web view to open.
                if("APP".equalsIgnoreCase(channel.payType)){
                    webView.alipayOrignal(url);
                }else{
                    url = "alipays://platformapi/startapp?appId=20000067&url="+ URLEncoder.encode(url);
                    webView.loadUrl(url);
                }
            }else if(rechargeType == 5){
                webView.loadUrl(url);
            }else if(rechargeType == 4){
                webView.loadUrl(url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // If the JSON cannot be parsed, the raw response text itself is shown in the toast.
            ViewUtils.toast(VipPayActivity.this,payUrl,Toast.LENGTH_SHORT);
        }
    }

    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        }
    };

    private ReaderWebViewLoad webViewLoadResult = new ReaderWebViewLoad() {

        @Override
        public void loadResult(ReaderWebView webview, int result, Object obj) {

        }
    };

    public static void startActivity(Activity mContext){
        Intent intent = new Intent(mContext,VipPayActivity.class);
        // Starts the screen without extras and without asking for a result, then plays the
        // left-push transition looked up by resource name.
        mContext.startActivity(intent);
        ReaderUtils.overridePendingTransition(mContext, ResUtils.getIdByName(mContext.getApplicationContext(), "anim", "hreader_push_left_in"), ResUtils.getIdByName(mContext.getApplicationContext(),"anim","hreader_push_left_out"));
    }

    public static void startActivityForResult(Activity mContext,int requestCode,String bookId,int chaptId){
        Intent intent = new Intent(mContext,VipPayActivity.class);
        Bundle bundle = new Bundle();
        // The request code is put in the extras as well as passed to startActivityForResult, but
        // initData reads back only chaptId and bookId.
        bundle.putInt("requestCode",requestCode);
        bundle.putInt("chaptId",chaptId);
        bundle.putString("bookId",bookId);
        intent.putExtras(bundle);
        mContext.startActivityForResult(intent,requestCode);
        ReaderUtils.overridePendingTransition(mContext, ResUtils.getIdByName(mContext.getApplicationContext(), "anim", "hreader_push_left_in"), ResUtils.getIdByName(mContext.getApplicationContext(),"anim","hreader_push_left_out"));
    }
}
