/*
 * Base for the reader's activities: it ties per-page analytics, a night-mode overlay and window
 * brightness to the lifecycle, and gives subclasses name-based resource lookup, debounced clicks,
 * status-bar styling, one tracked progress dialog and two-button prompts. Customer-service entry
 * points read a stored JSON config and choose QQ, WeChat, enterprise WeChat or a web page by
 * kf_type and a topic code from 0 to 3, then log the choice. When a book can no longer be found,
 * noChapt leads through search and getBookInfo to the result list or the detail page, and the
 * progress dialog stays up across these async calls. Permission checks go through AndPermission,
 * with this activity as both callback and rationale listener, and are retried after the settings
 * screen returns.
 */
package code.reader.common.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import code.reader.app.HomeActivity;
import code.reader.app.ShareHelper;
import code.reader.app.tts.BDTtsUtils;
import code.reader.bean.BookInfo;
import code.reader.bean.KFDataQQ;
import code.reader.bean.KFDataQYWXOnline;
import code.reader.bean.KFDataWX;
import code.reader.bean.KFDataWX_Data;
import code.reader.bean.MKFData;
import code.reader.bean.QiuShuData;
import code.reader.bookInfo.BookInfoActivity;
import code.reader.bookInfo.BookStoreUtils;
import code.reader.bookstore.BookStoreProtocol;
import code.reader.bookstore.WebActivity;
import code.reader.common.callback.OnGetDataCallBack;
import code.reader.common.config.ReaderConfig;
import code.reader.common.data.StatisticsUtils;
import code.reader.common.dialog.DialogWxKF;
import code.reader.common.utils.BarUtils;
import code.reader.common.utils.BrightnessUtils;
import code.reader.common.utils.LogUtils;
import code.reader.common.utils.PhoneUtils;
import code.reader.common.utils.ReaderUtils;
import code.reader.common.utils.ResUtils;
import code.reader.common.utils.ViewUtils;
import code.reader.nreader.page.NavigationBarUtil;
import code.reader.pop.DialogProgress;
import code.reader.search.QRSearchUtils;
import code.reader.search.SearchActivity;
import code.reader.search.searhrersult.SearchResultActivity;

import com.google.gson.Gson;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.Request;
import com.yanzhenjie.permission.SettingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses implement mClick and register views through setClick; the permission interfaces are
 * implemented here, so all subclasses share one request flow.
 */
public abstract class BaseActivity extends FragmentActivity implements PermissionListener, RationaleListener {

    /**
     * The only progress dialog the activity keeps a handle to; showing a new one dismisses the
     * previous one first.
     */
    private DialogProgress mProgressDialog = null;

    /**
     * Main-looper handler, created lazily in showToastChannel to time out its click count.
     */
    private Handler mHandler;

    /**
     * Overlay view and the window manager it was added with; mWindowManager is set only the first
     * time showNightWindow runs, and until then showDayWindow does nothing.
     */
    private TextView mNightView = null;
    private WindowManager mWindowManager = null;

    /**
     * Taps counted by showToastChannel; it goes back to 0 after 500 ms or after the toast is
     * shown.
     */
    private long mClickCount = 0;

    /**
     * Time in ms of the last click that setClick passed on. Every view registered through setClick
     * shares it, so a tap on one view also blocks taps on another view for 300 ms.
     */
    private long cTime = 0;

    /**
     * Callback and permissions of the latest checkPermission call; onActivityResult reuses them to
     * repeat the request, and a newer call replaces them.
     */
    private OnGetDataCallBack perCallBack;
    private String[] permission;

    /**
     * 设置点击事件
     *
     * @param view 设置view
     */
    protected void setClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: a tap at 1000 ms is passed on; a tap at 1200 ms (diff 200) is dropped
                // and cTime stays at 1000; a tap at 1350 ms (diff 350) is passed on.
                long diff = System.currentTimeMillis() - cTime;
                if (diff < 300) {
                    return;
                }
                cTime = System.currentTimeMillis();
                mClick(v.getId());
            }
        });
    }

    /**
     * Receives the id of a view registered with setClick, and only for clicks that got past the
     * 300 ms filter.
     */
    protected abstract void mClick(int viewId);

    /**
     * 设置状态栏背景
     *
     * @param colorId color id
     */
    protected void setBarColor(int colorId, View view) {
        setBarColorWithMargin(colorId, view);
        // SDK_INT > 23 gives light status-bar mode to API 24 and up; API 23 and below take the
        // alpha branch instead.
        if (Build.VERSION.SDK_INT > 23) {
            BarUtils.setStatusBarLightMode(this, true);
        } else {
            BarUtils.setStatusBarAlpha(this);
        }
    }

    /**
     * Like setBarColor, but it takes the status-bar height back off the view's top margin instead
     * of adding it.
     */
    protected void setBarColorLight(int color, View view) {
        setBarColorWithOutMargin(color, view);
        if (Build.VERSION.SDK_INT > 23) {
            BarUtils.setStatusBarLightMode(this, true);
        } else {
            BarUtils.setStatusBarAlpha(this);
        }
    }

    /**
     * The f-prefixed helpers resolve resources by name at run time through ResUtils, given the
     * resource type (menu, id, layout, string, color, anim, dimen, drawable), so callers pass
     * names instead of ids.
     */
    public int fMenuID(String resourcesName) {
        return ResUtils.getIdByName(this, "menu", resourcesName);
    }

    /**
     * Generic findViewById: the caller's variable type fixes T without a cast, and a wrong type
     * fails with ClassCastException at the assignment.
     */
    public <T extends View> T f(int id) {
        return findViewById(id);
    }

    public int fID(String resourcesName) {
        return ResUtils.getIdByName(this, "id", resourcesName);
    }

    /**
     * Looks up the id by name first, then finds the view in the current content view.
     */
    public <T extends View> T fView(String resourcesName) {
        int id = fID(resourcesName);
        return findViewById(id);
    }

    public int fLayoutId(String resourcesName) {
        return ResUtils.getIdByName(this, "layout", resourcesName);
    }

    /**
     * Returns the string text, while fStringId returns only its id; fColor and fDimen split value
     * and id in the same way.
     */
    public String fString(String resourcesName) {
        return ResUtils.resStr(ResUtils.getIdByName(this, "string", resourcesName));
    }

    public int fStringId(String resourcesName) {
        return ResUtils.getIdByName(this, "string", resourcesName);
    }

    public int fColor(String resourcesName) {
        return ResUtils.resColor(ResUtils.getIdByName(this, "color", resourcesName));
    }

    public int fColorId(String resourcesName) {
        return ResUtils.getIdByName(this, "color", resourcesName);
    }

    public int fAnimId(String resourcesName) {
        return ResUtils.getIdByName(this, "anim", resourcesName);
    }

    public int fDimen(String resourcesName) {
        return ResUtils.resDP(ResUtils.getIdByName(this, "dimen", resourcesName));
    }

    public int fDimenId(String resourcesName) {
        return ResUtils.getIdByName(this, "dimen", resourcesName);
    }

    public int fDrawableId(String resourcesName) {
        return ResUtils.getIdByName(this, "drawable", resourcesName);
    }

    /**
     * Logging shortcuts to LogUtils.E; the one-argument form uses the fixed tag "Fragment".
     */
    protected void e(String tag, String message) {
        LogUtils.E(tag, message);
    }

    protected void e(String message) {
        LogUtils.E("Fragment", message);
    }

    /**
     * 设置状态栏背景
     *
     * @param colorId color id
     */
    protected void setBarColorWithoutMargin(int colorId) {
        BarUtils.setStatusBarColor(this, colorId, 0);
    }

    /**
     * 设置状态栏背景
     *
     * @param colorId color id
     * @param view    要设置的布局
     */
    protected void setBarColorWithMargin(int colorId, View view) {
        BarUtils.addMarginTopEqualStatusBarHeight(view);
        BarUtils.setStatusBarColor(this, colorId, 0);
    }

    /**
     * 设置状态栏背景
     *
     * @param colorId color id
     * @param view    要设置的布局
     */
    protected void setBarColorWithOutMargin(int colorId, View view) {

        BarUtils.subtractMarginTopEqualStatusBarHeight(view);
        BarUtils.setStatusBarColor(this, colorId, 0);

    }

    public void showShort(CharSequence text) {
        ViewUtils.toast(BaseActivity.this, text.toString(), Toast.LENGTH_SHORT);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The TalkingData page start is keyed by the subclass's simple class name and matched by
        // onPageEnd in onPause; the try keeps an analytics failure from breaking resume.
        MobclickAgent.onResume(this);
        try {
            String classname = getClass().getSimpleName();
            TCAgent.onPageStart(this, classname);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Night mode is read again on every resume, so a change made on another screen takes
        // effect when the user comes back; showNightWindow removes any old overlay before it adds
        // a new one.
        if (ReaderConfig.getCommonNightMode()) {
            showNightWindow();
        } else {
            showDayWindow();
        }

        // -1 hands brightness back to the system setting; otherwise the stored reader brightness
        // is applied to the current window.
        if (ReaderConfig.isFollowSettingLight()) {
            BrightnessUtils.setCurWindowBrightness(this, -1);
        } else {
            BrightnessUtils.setCurWindowBrightness(this, ReaderConfig.getScreenLight(getApplicationContext()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        try {
            String classname = getClass().getSimpleName();
            // This passes the application context, unlike onPageStart, which passes the activity;
            // the page name must match the one started in onResume.
            TCAgent.onPageEnd(getApplicationContext(), classname);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The overlay lives in the window manager, outside the view hierarchy, so it is removed
        // here and not left attached to a destroyed activity.
        showDayWindow();
        // Only HomeActivity releases the shared TTS instance, so it stays alive while other
        // screens open and close.
        if (this instanceof HomeActivity) {
            BDTtsUtils.getInstance().remove();
        }
    }

    /**
     * 显示进度条
     *
     * @param message 进度条状态文本信息
     */
    public void showProgressDialog(final String message) {
        // Posts to the UI thread so background callbacks can call it. On the UI thread,
        // runOnUiThread runs at once, so the nested hideProgressDialog finishes before the new
        // dialog is assigned.
        runOnUiThread(new Runnable() {

            public void run() {
                try {
                    hideProgressDialog();
                    mProgressDialog = new DialogProgress(BaseActivity.this, message);
                    // isFinishing avoids showing a dialog over an activity that is closing.
                    if ((mProgressDialog != null) && (BaseActivity.this != null) && (!isFinishing()))
                        mProgressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 关闭进度条
     */
    public void hideProgressDialog() {
        runOnUiThread(new Runnable() {

            public void run() {
                try {
                    // Only a dialog that is still showing is dismissed and released; one that is
                    // not showing stays in the field until the next showProgressDialog replaces
                    // it.
                    if ((mProgressDialog != null)
                            && (mProgressDialog.isShowing())) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 帮助跳转
     */
    public void toHelp(int InkST) {
        // InkST selects the topic: 0 求书, 1 支付, 2 帮助, 3 个人中心. kfJsonString holds the stored
        // config with kf_type and the matching data block.
        String type = "";
        String json = ShareHelper.getString("kfJsonString", "");
        Gson gson = new Gson();
        // A missing key gives "", and Gson returns null for empty input, which leads to the
        // fallback below.
        MKFData mkfData = gson.fromJson(json, MKFData.class);
        // With no stored config yet, the built-in QQ service answers, as the splash stores it.
        if (mkfData == null) {
            mkfData = new MKFData();
            mkfData.kf_type = "qq";
            mkfData.kf_params = fString("hreader_kfqq");
            // initData is called after kf_type and kf_params are set, since the branches below
            // read from mkfData.data.
            mkfData.initData();
        }

        // An unknown kf_type opens nothing and leaves type empty, but the event is still recorded;
        // "json" and "weixin" share the plain WeChat dialog.
        if (mkfData.kf_type.equals("qq")) {
            toQQ(InkST, mkfData.data.kfDataQQ);
            type = "QQ";
        } else if (mkfData.kf_type.equals("json") || mkfData.kf_type.equals("weixin")) {
            toWX(InkST, mkfData.data.kfDataWx);
            type = "微信";
        } else if (mkfData.kf_type.equals("qiyeweixin")) {
            toQYWX(InkST, mkfData.data.kfDataQywx);
            type = "企业微信";
        } else if (mkfData.kf_type.equals("weixin_kf")) {
            toWebHelp(InkST, mkfData.data.kfDataQywxOnline);
            type = "企业微信在线客服";
        }
        // Label for the statistics event; a topic outside 0 to 3 is recorded with an empty label.
        String kfType = "";
        if (InkST == 0) {
            kfType = "求书";
        } else if (InkST == 1) {
            kfType = "支付";
        } else if (InkST == 2) {
            kfType = "帮助";
        } else if (InkST == 3) {
            kfType = "个人中心";
        }
        StatisticsUtils.onEventService(this, kfType, type);
    }

    /**
     * Q Q 客服
     *
     * @param IKST 0=求书 1=支付 2=帮助 3=个人中心
     * @param mQQ  数据
     */
    private void toQQ(int IKST, KFDataQQ mQQ) {
        // A topic outside 0 to 3 matches no case and leaves the list empty.
        List<String> num = new ArrayList<>();

        switch (IKST) {
            case 0:
                num.addAll(mQQ.qiushu);
                break;
            case 1:
                num.addAll(mQQ.zhifu);
                break;
            case 2:
                num.addAll(mQQ.bangzhu);
                break;
            case 3:
                num.addAll(mQQ.gerenzhognxin);
                break;
        }

        // Falls back to the built-in number, so the modulo below never divides by zero.
        if (num.size() == 0) {
            num.add(fString("hreader_kfqq"));
        }
        //随机号
        int ran = (int) (System.currentTimeMillis() % num.size());
        // The index is the current time modulo the list size: at 1000 ms with 3 numbers, 1000 % 3
        // = 1 picks the second one. Failure to open the chat is only logged.
        try {
            PhoneUtils.openChatQQ(this, num.get(ran));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 普通微信客服
     *
     * @param IKST 0=求书 1=支付 2=帮助 3=个人中心
     * @param mWX  数据
     */
    private void toWX(int IKST, KFDataWX mWX) {
        // For a topic outside 0 to 3, kfid and url stay empty and are passed to the dialog as they
        // are.
        String kfid = "";
        String url = "";
        switch (IKST) {
            case 0:
                KFDataWX_Data qiushu = mWX.qiushu;
                kfid = qiushu.id;
                url = qiushu.qrcode;
                break;
            case 1:
                KFDataWX_Data zhifu = mWX.zhifu;
                kfid = zhifu.id;
                url = zhifu.qrcode;
                break;
            case 2:
                KFDataWX_Data bangzhu = mWX.bangzhu;
                kfid = bangzhu.id;
                url = bangzhu.qrcode;
                break;
            case 3:
                KFDataWX_Data gerenzhognxin = mWX.gerenzhognxin;
                kfid = gerenzhognxin.id;
                url = gerenzhognxin.qrcode;
                break;
        }
        // Mode 1 here and mode 2 in toQYWX are the only difference between the two methods.
        new DialogWxKF(this, 1, kfid, url).show();
    }

    /**
     * 企业微信客服
     *
     * @param IKST 0=求书 1=支付 2=帮助 3=个人中心
     * @param mWX  数据
     */
    private void toQYWX(int IKST, KFDataWX mWX) {
        // Same topic-to-block mapping as toWX; only the mode passed to DialogWxKF differs.
        String kfid = "";
        String url = "";
        switch (IKST) {
            case 0:
                KFDataWX_Data qiushu = mWX.qiushu;
                kfid = qiushu.id;
                url = qiushu.qrcode;
                break;
            case 1:
                KFDataWX_Data zhifu = mWX.zhifu;
                kfid = zhifu.id;
                url = zhifu.qrcode;
                break;
            case 2:
                KFDataWX_Data bangzhu = mWX.bangzhu;
                kfid = bangzhu.id;
                url = bangzhu.qrcode;
                break;
            case 3:
                KFDataWX_Data gerenzhognxin = mWX.gerenzhognxin;
                kfid = gerenzhognxin.id;
                url = gerenzhognxin.qrcode;
                break;
        }
        new DialogWxKF(this, 2, kfid, url).show();
    }

    /**
     * 网页客服
     *
     * @param IKST 0=求书 1=支付 2=帮助 3=个人中心
     * @param data 数据
     */
    private void toWebHelp(int IKST, KFDataQYWXOnline data) {
        // Only the url field of each topic's block is used; outside 0 to 3 the empty url goes to
        // WebActivity.
        String url = "";
        switch (IKST) {
            case 0:
                url = data.qiushu.url;
                break;
            case 1:
                url = data.zhifu.url;
                break;
            case 2:
                url = data.bangzhu.url;
                break;
            case 3:
                url = data.gerenzhognxin.url;
                break;
        }
        WebActivity.starActivity(this, url);
    }

    /**
     * toast显示渠道号应用标记
     */
    private void showToastChannel() {
        // Two taps within 500 ms show the channel id. The first tap sets the count to 1 and
        // schedules mRunnable to reset it. A second tap before then makes the count 2, shows the
        // toast, resets the count and cancels the pending reset.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mClickCount++;
        if (mClickCount == 1) {
            mHandler.postDelayed(mRunnable, 500L);
            return;
        }
        ViewUtils.toast(this, ReaderConfig.getChannelId(getApplicationContext()), Toast.LENGTH_LONG);
        mClickCount = 0L;
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Clears the count if no second tap arrives within 500 ms.
     */
    private Runnable mRunnable = new Runnable() {

        public void run() {
            mClickCount = 0L;
        }
    };

    /**
     * Removes any overlay first, because adding a view that is already attached would throw; the
     * same TextView is reused across calls.
     */
    public void showNightWindow() {
        showDayWindow();
        if (mNightView == null) {
            mNightView = new TextView(this);
            // ARGB black at alpha 0xAA (170 of 255), which dims everything beneath it.
            mNightView.setBackgroundColor(0xAA000000);
        }
        // Full-size application window. The flags make it neither focusable nor touchable, so input
        // passes through to the activity, and the translucent format lets the tint blend.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        // Kept in the field so showDayWindow, also called from onDestroy, can remove the overlay
        // later.
        mWindowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.y = 10;
        if (mWindowManager != null) {
            try {
                mWindowManager.addView(mNightView, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void showDayWindow() {
        try {
            // removeView throws for a view that is not attached; the catch means repeated calls,
            // such as the one at the start of showNightWindow, only log.
            if (mWindowManager != null) {
                mWindowManager.removeView(mNightView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 两个按钮的提示窗
     *
     * @param msg                    提示内容
     * @param cancelClose            是否可取消
     * @param onClickListenerConfirm 确定事件
     * @param onClickListenerCancel  　取消事件
     */
    public void showWxtsDialog(final String msg, final boolean cancelClose, final View.OnClickListener onClickListenerConfirm, final View.OnClickListener onClickListenerCancel) {
        // Both buttons keep the labels from the hreader_dialog_wxts layout; the six-argument
        // overload sets or hides them.
        View dialogView = View.inflate(this, fLayoutId("hreader_dialog_wxts"), null);
        TextView tvMsg = dialogView.findViewById(ResUtils.getIdByName(getApplicationContext(),
                "id", "hreader_tv_show_msg"));
        tvMsg.setText(msg);
        final Button ok = dialogView.findViewById(ResUtils.getIdByName(
                getApplicationContext(), "id", "hreader_btn_confirm"));

        final Button cancel = dialogView.findViewById(ResUtils.getIdByName(getApplicationContext(), "id", "hreader_btn_cancel"));
        final Dialog dialog = ViewUtils.createCustomConfirmDialog(this,dialogView,cancelClose,null);
        // The caller's listener runs first and then the dialog closes, so with a null listener the
        // button only closes it.
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickListenerConfirm != null) {
                    onClickListenerConfirm.onClick(v);
                }

                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickListenerCancel != null) {
                    onClickListenerCancel.onClick(v);
                }

                if (dialog!= null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

            }
        });

        dialog.show();
    }

    /**
     * An empty or null label hides that button (GONE), so passing an empty string gives a
     * one-button prompt.
     */
    public void showWxtsDialog(final String msg, final boolean cancelClose, String ok, String cancel
            , final View.OnClickListener onClickListenerConfirm, final View.OnClickListener onClickListenerCancel) {
        View dialogView = View.inflate(this, fLayoutId("hreader_dialog_wxts"), null);
        TextView tvMsg = dialogView.findViewById(ResUtils.getIdByName(getApplicationContext()
                , "id", "hreader_tv_show_msg"));
        tvMsg.setText(msg);
        final Button btnOk = dialogView.findViewById(ResUtils.getIdByName(getApplicationContext()
                , "id", "hreader_btn_confirm"));
        if (!TextUtils.isEmpty(ok)) {
            btnOk.setText(ok);
        } else {
            btnOk.setVisibility(View.GONE);
        }
        final Button btnCancel = dialogView.findViewById(ResUtils.getIdByName(getApplicationContext()
                , "id", "hreader_btn_cancel"));
        if (!TextUtils.isEmpty(cancel)) {
            btnCancel.setText(cancel);
        } else {
            btnCancel.setVisibility(View.GONE);
        }
        final Dialog dialog = ViewUtils.createCustomConfirmDialog(this,dialogView,cancelClose, null);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickListenerConfirm != null) {
                    onClickListenerConfirm.onClick(v);
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickListenerCancel != null) {
                    onClickListenerCancel.onClick(v);
                }

                if (dialog!= null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * 访问客服
     */
    public void talkKF() {
        // qsData holds the stored JSON; a missing key or JSON that fails to parse leaves
        // qiuShuData null, and the built-in QQ number is used.
        String jsonData = ShareHelper.getString("qsData", "");
        QiuShuData qiuShuData = null;
        if (!TextUtils.isEmpty(jsonData)) {
            Gson gson = new Gson();
            try {
                qiuShuData = gson.fromJson(jsonData, QiuShuData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (qiuShuData == null) {
            qiuShuData = new QiuShuData();
            ArrayList<String> qqList = new ArrayList<>();
            qqList.add(fString("hreader_kfqq"));
            qiuShuData.QQ = qqList;
        }

        // Order of choice: a random QQ from the list (time modulo size, as in toQQ), then link,
        // then form, then the built-in QQ number, which is reached only when the stored data has
        // none of the three.
        if (qiuShuData.QQ != null && qiuShuData.QQ.size() > 0) {
            //随机号
            int ran = (int) (System.currentTimeMillis() % qiuShuData.QQ.size());
            try {
                PhoneUtils.openChatQQ(this, qiuShuData.QQ.get(ran));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (!TextUtils.isEmpty(qiuShuData.link)) {//没有qq但有链接
                WebActivity.starActivity(this, qiuShuData.link);
            } else {
                if (!TextUtils.isEmpty(qiuShuData.form)) {//没有QQ、链接但有表单
                    // The form goes through the three-argument starActivity with an empty third
                    // argument, unlike link.
                    WebActivity.starActivity(this, qiuShuData.form, "");
                } else {
                    try {
                        PhoneUtils.openChatQQ(this, this.fString("hreader_kfqq"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 提示图书位置已变更，请联系客服
     */
    public void noChaptAgain() {
        Toast.makeText(this, "图书位置已变更，请联系客服", Toast.LENGTH_SHORT).show();
    }

    /**
     * 提示这本书没有了，您是否再找一下
     */
    public void noChapt(final String bookName) {
        // The labels go in as ok = 取消 and cancel = 立即搜索, so the search runs from the
        // hreader_btn_cancel button through the onClickListenerCancel slot; the other button only
        // closes the dialog.
        showWxtsDialog("图书位置已变更，请重新搜索", true, "取消", "立即搜索", null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search(bookName);
            }
        });
    }

    /**
     * 搜索
     *
     * @param word 搜索的书名
     */
    private void search(final String word) {
        // The dialog stays up across the async search and, for a single hit, across getBookInfo,
        // which hides it when the details arrive.
        showProgressDialog("正在加载");
        QRSearchUtils.search(this, word, new QRSearchUtils.SearchCallback() {
            @Override
            public void result(ArrayList<BookInfo> books) {


                // No hits still opens the result screen, with a null list.
                if (books == null || books.size() <= 0) {
                    hideProgressDialog();
                    SearchResultActivity.startActivity(BaseActivity.this, word, null, true);
                    return;
                }

                // Exactly one hit with an id skips the list, goes straight to details and logs the
                // click as position 0; one hit without an id only closes the dialog and opens
                // nothing.
                if (books.size() == 1) {
                    if (!TextUtils.isEmpty(books.get(0).mBookId)) {
                        getBookInfo(word, books.get(0).mBookId);
                        StatisticsUtils.onEventClickSearchResult(getApplicationContext(),
                                books.get(0).mBookId, books.get(0).mBookName, word, 0,books.get(0).hero);
                    } else {
                        hideProgressDialog();
                    }
                } else {
                    hideProgressDialog();
                    SearchResultActivity.startActivity(BaseActivity.this, word, books, true);
                }
            }
        });
    }

    /**
     * 获取图书详情
     *
     * @param bookId 书籍id
     */
    public void getBookInfo(final String word, final String bookId) {
        // The dialog is hidden first on every path. Empty json and a parse that returns null both
        // give the same retry toast, while an empty bookId opens nothing and shows no toast.
        BookStoreUtils.getBookDetailInfo(this, bookId, new BookStoreUtils.GetBookInfoCallback() {
            @Override
            public void result(String json) {
                hideProgressDialog();
                if (!TextUtils.isEmpty(json)) {
                    BookInfo bookInfo = BookStoreProtocol.parserJson2BookInfoFromSearch(json);
                    if (bookInfo == null) {
                        showShort("图书信息失败获取，请稍后重试");
                        return;
                    }
                    if (!TextUtils.isEmpty(bookId)) {
                        if (BaseActivity.this instanceof SearchActivity) {
                        } else if (BaseActivity.this instanceof SearchResultActivity) {
                        }
                        BookInfoActivity.starActivity(BaseActivity.this, bookInfo.mBookId, "", "3", word, bookInfo.mBookName, "搜索");
                    }
                } else {
                    showShort("图书信息失败获取，请稍后重试");
                }
            }
        });
    }

    /**
     * 检测权限
     * @param callBack
     * @param permissions
     */
    public void checkPermission(OnGetDataCallBack callBack, String... permissions){
        // Stored before the request starts, so onActivityResult can repeat it with the same
        // arguments.
        perCallBack = callBack;
        permission = permissions;
        Request request = AndPermission.with(this);
        request.permission(permissions);
        request.callback(this);
        // This activity is the rationale listener as well, and showRequestPermissionRationale
        // resumes at once without showing any explanation.
        request.rationale(this);
        request.start();
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        if (perCallBack != null) {
            perCallBack.success(null);
        }
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        // Permanently denied permissions lead to the settings dialog with request code 13215,
        // whose negative button reports "select" to the callback; a plain denial reports
        // "unSelect" at once.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            SettingDialog settingDialog = AndPermission.defaultSettingDialog(this, 13215);
            settingDialog.setTitle("权限申请失败");
            settingDialog.setMessage("您拒绝了我们必要的一些权限，请在设置中授权,否则功能无法正常使用！");
            settingDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (perCallBack != null) {
                        perCallBack.failed("select");
                    }
                }
            });
            // Going to settings returns through onActivityResult with 13215, which runs
            // checkPermission again.
            settingDialog.setPositiveButton("去设置");
            settingDialog.show();
        } else {
            if (perCallBack != null) {
                perCallBack.failed("unSelect");
            }
        }
    }

    @Override
    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
        rationale.resume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 13215 must match the code given to defaultSettingDialog in onFailed.
        if (requestCode == 13215) {
            checkPermission(perCallBack,permission);
        }
    }

    public void showProgressDialogReadPage(final String message) {
        // Same flow as showProgressDialog, but the dialog window goes through NavigationBarUtil:
        // focusNotAle before show, then hideNavigationBar and clearFocusNotAle after show, in that
        // order.
        runOnUiThread(new Runnable() {

            public void run() {
                try {
                    hideProgressDialog();
                    mProgressDialog = new DialogProgress(BaseActivity.this, message);
                    if ((mProgressDialog != null) && (BaseActivity.this != null)
                            && (!isFinishing())){
                        NavigationBarUtil.focusNotAle(mProgressDialog.getWindow());
                        mProgressDialog.show();
                        NavigationBarUtil.hideNavigationBar(mProgressDialog.getWindow());
                        NavigationBarUtil.clearFocusNotAle(mProgressDialog.getWindow());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void finish() {
        // overridePendingTransition must follow finish to replace the exit animation, so any
        // subclass that keeps this finish closes with the push-right pair.
        super.finish();
        ReaderUtils.overridePendingTransition(BaseActivity.this, fAnimId("hreader_push_right_in"),
                fAnimId("hreader_push_right_out"));
    }
}
