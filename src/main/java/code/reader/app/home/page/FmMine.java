/*
 * Shows the user's profile page: balance, user ID, VIP state, gender avatar and a night-mode
 * switch, plus entry points to recharge, VIP purchase, gender, settings, feedback and help
 * screens. init binds the views and renders the cached user from UserInfoUtils. It then registers
 * a balance broadcast receiver and calls loadUrl, which requests the user through
 * UserUtils.checkUserInfo when online and renders again through initUserInfo. The same loadUrl
 * serves pull-to-refresh, the reload button and every balance broadcast. The receiver registered
 * in init is unregistered in onDestroy, so those two calls must stay paired.
 */
package code.reader.app.home.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import code.reader.app.SelectGenderActivity;
import code.reader.app.UserUtils;
import code.reader.bean.UserInfo;
import code.reader.bookstore.WebActivity;
import code.reader.common.base.BaseFragment;
import code.reader.common.config.ReaderConfig;
import code.reader.common.config.ReaderConstant;
import code.reader.common.data.StatisticsUtils;
import code.reader.common.utils.BrightnessUtils;
import code.reader.common.utils.NetUtils;
import code.reader.common.utils.UserInfoUtils;
import code.reader.nreader.page.HReaderStylePf;
import code.reader.pay.RechargeActivity;
import code.reader.pay.VipPayActivity;
import code.reader.report.ReportActivity;
import code.reader.setting.SettingActivity;

import com.cyvetec.reader.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tendcloud.tenddata.TCAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @描述: 个人中心
 */
public class FmMine extends BaseFragment implements OnRefreshListener {

    private LinearLayout llNoNet;
    private TextView tvReload;
    private SmartRefreshLayout srl;
    private ImageView imgPhoto;
    private ImageView imgVipBac;
    private ImageView imgVipIcon;
    private TextView tvUid;
    private TextView tvVIPDate;
    private TextView tvBalance;
    private TextView tvRecharge;
    private TextView tvIsOpen;
    private TextView tvOpen;
    private TextView tvGender;
    private LinearLayout llAccount;
    private RelativeLayout rlGender;
    private RelativeLayout rlSet;
    private RelativeLayout rlIdea;
    private RelativeLayout rlHelp;
    private Switch sn;
    private UserInfo mHReaderUserInfo = null;
    /**
     * Kept so that onDestroy unregisters the same instance that init registered.
     */
    private BalanceBoradCastReceiver receiver;

    @Override
    protected void getData() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected int setView() {
        return R.layout.fm_mine;
    }

    @Override
    protected void init(View parent) {
        // Views are found by string name through fView, so each name must exist in the fm_mine
        // layout.
        srl =  (SmartRefreshLayout) fView("srl");

        llNoNet = (LinearLayout) fView("llNoNet");
        tvReload = (TextView) fView("tvReload");


        imgPhoto = (ImageView) fView("imgPhoto");
        imgVipBac = (ImageView) fView("imgVipBac");
        imgVipIcon = (ImageView) fView("imgVipIcon");
        tvUid = (TextView) fView("tvUid");
        tvVIPDate = (TextView) fView("tvVIPDate");
        tvBalance = (TextView) fView("tvBalance");
        tvRecharge = (TextView) fView("tvRecharge");
        tvIsOpen = (TextView) fView("tvIsOpen");
        tvOpen = (TextView) fView("tvOpen");
        tvGender = (TextView) fView("tvGender");

        llAccount = (LinearLayout) fView("llAccount");
        rlGender = (RelativeLayout) fView("rlGender");
        rlIdea = (RelativeLayout) fView("rlIdea");
        rlHelp = (RelativeLayout) fView("rlHelp");
        rlSet = (RelativeLayout) fView("rlSet");
        sn = (Switch) fView("sn");

        // Cached user data is rendered before any network result, so the page is filled even
        // offline.
        initUserInfo();
        // The action is the package name followed by "BalanceBoradCastReceiver"; a sender must use
        // exactly this string for the page to reload.
        IntentFilter filter = new IntentFilter(getContext().getPackageName() + "BalanceBoradCastReceiver");
        receiver = new BalanceBoradCastReceiver();
        getContext().registerReceiver(receiver, filter);
        loadUrl();

        // The switch is the inverse of the follow-system-light flag: following it shows the switch
        // off, and a fixed brightness shows it on.
        if (ReaderConfig.isFollowSettingLight()) {
            sn.setChecked(false);
        } else {
            sn.setChecked(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this relies on init having run.
        getContext().unregisterReceiver(receiver);
    }

    @Override
    protected void addListener() {
        srl.setOnRefreshListener(this);
        setClick(tvReload);
        setClick(imgPhoto);
        setClick(llAccount);
        setClick(rlGender);
        setClick(rlSet);
        setClick(rlIdea);
        setClick(rlHelp);
        setClick(tvOpen);
        setClick(tvRecharge);

        sn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, night reading mode turns on, system light is no longer followed,
                // and both window brightness and stored screen light become 0. When unchecked,
                // following is switched back on and -1 is passed for window brightness, leaving
                // the stored screen light as it was.
                HReaderStylePf.setReadNightMode(isChecked);
                if (isChecked) {
                    ReaderConfig.setFollowSettingLight(false);
                    BrightnessUtils.setCurWindowBrightness(getActivity(), 0);
                    ReaderConfig.setScreenLight(0);
                } else {
                    ReaderConfig.setFollowSettingLight(true);
                    BrightnessUtils.setCurWindowBrightness(getActivity(), -1);
                }
            }
        });
    }

    @Override
    public void mClick(int id) {
        if (id == tvReload.getId()) {
            loadUrl();
        }
        if (id == tvOpen.getId()) {
            StatisticsUtils.onEventJumpToVipPage(getContext(), "个人中心");
            VipPayActivity.startActivity(getActivity());
        }
        // The account row and the recharge text both lead to the same recharge screen.
        if (id == llAccount.getId() || id == tvRecharge.getId()) {
            RechargeActivity.startActivity(getActivity());
        }
        if (id == rlGender.getId()) {
            SelectGenderActivity.startActivity(getActivity(), true);
        }
        if (id == rlSet.getId()) {
            SettingActivity.startActivity(getActivity());
        }
        if (id == rlIdea.getId()) {//反馈
            ReportActivity.startActivity(getActivity());
        }
        if (id == rlHelp.getId()) {
            // Help opens a web page at ReaderConstant.HELP_URL under the given title.
            WebActivity.starActivity(mActivity, ReaderConstant.HELP_URL, "帮助中心");
        }
    }

    private void initUserInfo() {
        // Each call reloads the user from UserInfoUtils, replacing whatever the field held. A null
        // user leaves the balance, ID and VIP views unchanged, while gender is still applied.
        mHReaderUserInfo = UserInfoUtils.getUser();
        if (mHReaderUserInfo != null) {
            tvBalance.setText(mHReaderUserInfo.mGoldCoin1 + "");
            if (!TextUtils.isEmpty(mHReaderUserInfo.mUserId)) {
                tvUid.setText("ID:" + mHReaderUserInfo.mUserId);
            }
            // Only mIsVIP equal to 1 counts as VIP; any other value shows the upgrade prompt. The
            // five views have their selected state flipped together between the two looks.
            if (mHReaderUserInfo.mIsVIP == 1) {
                // delTime reduces the expiry to year-month-day; empty or unparsable input leaves
                // an empty date after the label.
                String vipDate = delTime(mHReaderUserInfo.mVipExpireDate);

                tvIsOpen.setSelected(true);
                tvVIPDate.setSelected(true);
                tvOpen.setSelected(true);
                imgVipBac.setSelected(true);
                imgVipIcon.setSelected(true);
                tvIsOpen.setText("尊贵的超级VIP用户");
                tvVIPDate.setText("到期时间：" + vipDate);
                tvOpen.setText("查看详情");
            } else {
                tvIsOpen.setSelected(false);
                tvVIPDate.setSelected(false);
                tvOpen.setSelected(false);
                imgVipBac.setSelected(false);
                imgVipIcon.setSelected(false);
                tvIsOpen.setText("开通超级VIP");
                tvVIPDate.setText("全场图书免费畅读！");
                tvOpen.setText("立即开通");
            }
        }

        // Only the stored value "KKG" selects the boy avatar and label; empty, null or any other
        // value falls to the girl avatar.
        if (!TextUtils.isEmpty(ReaderConfig.getSexUser()) && ReaderConfig.getSexUser().equals("KKG")) {
            imgPhoto.setImageResource(fDrawableId("img_photo_boy"));
            tvGender.setText("男生");
        } else {
            imgPhoto.setImageResource(fDrawableId("img_photo_girl"));
            tvGender.setText("女生");
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        loadUrl();
        // The delayed finish closes the header after 3000 ms even if checkUserInfo never calls
        // back.
        srl.finishRefresh(3000);
    }

    public void loadUrl() {
        // Re-syncs the switch with the stored config on every load.
        if (ReaderConfig.isFollowSettingLight()) {
            sn.setChecked(false);
        } else {
            sn.setChecked(true);
        }
        // When offline, shows the no-network bar and ends any refresh without requesting user
        // data.
        if (!NetUtils.isConnectNet(getContext())) {
            llNoNet.setVisibility(View.VISIBLE);
            srl.finishRefresh();
            return;
        }
        llNoNet.setVisibility(View.GONE);

        UserUtils.checkUserInfo(getActivity(), new UserUtils.CheckUserInfoCallback() {
            @Override
            public void result(UserInfo userInfo) {
                srl.finishRefresh();
                // The result is stored here, but initUserInfo then reloads the field from
                // UserInfoUtils before rendering.
                mHReaderUserInfo = userInfo;
                initUserInfo();
            }
        });
    }

    /**
     * Normalizes a date string to yyyy-MM-dd, picking the input pattern from its separators. "-"
     * with a space parses down to seconds, and "-" alone parses as a day; the "年" forms work the
     * same way. Because "年" is checked second, it wins when both separators appear. Null or empty
     * input returns "", and a parse failure is printed and also yields "".
     */
    public static String delTime(String str) {
        String dataString = "";
        //2019-06-07 10:00:40
        if (TextUtils.isEmpty(str)) {
            return dataString;
        }
        String pattern = null;
        if (str.contains("-")) {                   //含 "-" 分割
            if (str.contains(" ")) {               //含有空格
                pattern = "yyyy-MM-dd HH:mm:ss";   //精确到秒
            } else {                               //不含有空格
                pattern = "yyyy-MM-dd";             //精确到天
            }
        }
        if (str.contains("年")) {                 //含 "年"分割
            if (str.contains(" ")) {              //含有空格
                pattern = "yyyy年MM月dd日 HH:mm:ss"; //精确到秒
            } else {                             //不含有空格
                pattern = "yyyy年MM月dd日";           //精确到天
            }
        }

        // The input format follows the chosen pattern, while sdf always writes year-month-day.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date date = format.parse(str);
            dataString = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataString;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Page tracking is keyed by this fragment's toString. Exceptions, such as a null
            // activity, are printed and ignored.
            TCAgent.onPageStart(getActivity().getApplicationContext(), this.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            // Page end is reported only while the fragment is not hidden.
            if (!isHidden()) {
                TCAgent.onPageEnd(getActivity().getApplicationContext(), this.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * @描述:余额变动监听
     */
    public class BalanceBoradCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Reloads through loadUrl on the UI thread, since loadUrl updates views.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadUrl();
                }
            });
        }
    }
}
