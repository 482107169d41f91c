/*
 * Startup screen that first requests permissions and then runs initialisation: storage paths, the
 * log file and a device id file. It then ensures a user exists, either a stored local user with a
 * saved access_key or a new network registration. Next it loads customer-service data and opens
 * either gender selection or the home screen. Navigation is gated in goToMainActivity by two
 * flags, isAppInit, which is set only in the kfData callback, and isAdInit, which starts true.
 * onStop marks mForceGoMain, so a later onResume retries navigation. The back key is swallowed, so
 * the screen only ends through finish() calls.
 */
package code.reader.app;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import code.reader.app.home.page.mall.QRMallUtils;
import code.reader.bean.MKFData;
import code.reader.bean.UserInfo;
import code.reader.common.base.BaseActivity;
import code.reader.common.callback.OnGetDataCallBack;
import code.reader.common.config.ReaderConfig;
import code.reader.common.data.StatisticsUtils;
import code.reader.common.db.TableUserInfo;
import code.reader.common.utils.FileUtils;
import code.reader.common.utils.NetUtils;
import code.reader.common.utils.NotchUtils;
import code.reader.common.utils.PATHUtils;
import code.reader.common.utils.UserInfoUtils;

import com.google.gson.Gson;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingDialog;

import java.io.File;

public class SplashActivity extends BaseActivity {

    private FrameLayout mSplashContainer;
    /**
     * Passed to checkPermission in onCreate. Success continues initialisation, and failure shows a
     * settings dialog instead.
     */
    private String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_PHONE_STATE};

    // 这是一个标记。 用来控制广告初始化和应用内部初始化 只有在两个同时初始化完成的时候 才加载首页
    private boolean isAppInit = false;
    private boolean isAdInit = true; // 没有广告 默认加载完成

    // 强制进入主界面的标记
    private boolean mForceGoMain;

    @Override
    protected void mClick(int id) {

    }

    @Override
    public void onBackPressed() {
        // back键不退出activity
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //判断是否是刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getRootWindowInsets exists only from API 23, hence the version check. It runs after
            // window attachment so the decor view can report insets, and the notch result is saved
            // through NotchUtils.
            NotchUtils.saveScreen(SplashActivity.this, NotchUtils.IsNotchScreen(SplashActivity.this, getWindow().getDecorView().getRootWindowInsets()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(fLayoutId("activity_splash"));

        mSplashContainer = (FrameLayout) fView("splash_container");

        // initViews and initData run only after the permissions are granted, so a denial leaves
        // the activity idle behind the settings dialog.
        checkPermission(new OnGetDataCallBack() {

            @Override
            public void success(Object obj) {
                initViews();
                initData();
            }

            @Override
            public void failed(String key) {
                SettingDialog mSettingDialog = AndPermission.defaultSettingDialog(SplashActivity.this, 13215);
                mSettingDialog.setTitle("权限申请失败");
                mSettingDialog.setMessage("您拒绝了我们必要的一些权限，请在设置中授权,否则功能无法正常使用！");
                // Cancelling ends the splash, so the app cannot continue without the permissions.
                // The positive button only opens settings and does not itself retry.
                mSettingDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("finish", "AndPermission");
                        finish();
                    }
                });
                mSettingDialog.setPositiveButton("去设置");
                mSettingDialog.show();
            }

        }, permission);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Navigation still needs isAppInit. A return before the kfData callback has run does
        // nothing here, and that callback navigates later instead.
        if (mForceGoMain) {
            isAdInit = true;
            goToMainActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        mForceGoMain = true; // 执行stop方法后 标记可以进入首页
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // mSplashContainer is assigned in onCreate before the permission check, so it is already
        // set by the time the activity is destroyed.
        mSplashContainer.removeAllViews();
    }

    private void initViews() {

    }

    /**
     * 进入选择性别的页面
     */
    private void startSelectSex() {
        SelectGenderActivity.startActivity(this, false);
        Log.i("finish", "startSelectSex");
        // Finishing after the launch keeps the splash off the back stack. The same pattern is used
        // in startHReaderBookShelf.
        finish();
    }

    /**
     * 进入图书馆首页
     */
    private void startHReaderBookShelf() {
        HomeActivity.startActivity(this);
        Log.i("finish", "startHReaderBookShelf");
        finish();
    }

    /**
     * initHReader always runs first, so paths and the device id exist before any user lookup or
     * registration.
     */
    private void initData() {
        initHReader(this);

        UserInfo mUserInfo = UserInfoUtils.getUser();
        String access_key = ShareHelper.getString("access_key", "");
        // Both a stored user and a non-empty access_key are required. If either is missing, the
        // code falls through to registration, which needs a network connection.
        if (mUserInfo != null && !TextUtils.isEmpty(access_key)) {
            initHReaderNetConfig(this, mUserInfo);

            initKFData();

            StatisticsUtils.onEventLogin(this);
        } else {
            if (NetUtils.isConnectNet(getApplicationContext())) {
                UserUtils.registerUserInfo(this, new UserUtils.RegisterUserInfoCallback() {

                    @Override
                    public void result(UserInfo data) {
                        if (data != null) {
                            // Both timestamps get the same current-millis string before the row is
                            // written, so a new user starts with equal add and update times.
                            data.mUpdateTime = data.mAddTime = "" + System.currentTimeMillis();
                            TableUserInfo.insertOrUpdate(data);

                            initHReaderNetConfig(SplashActivity.this, data);

                            initKFData();

                            StatisticsUtils.onEventRegister(SplashActivity.this);
                        } else {
                            // A null registration result, from any network, status, decrypt or
                            // parse failure, closes the splash with no retry.
                            Log.i("finish", "registerUserInfo");
                            finish();
                        }
                    }
                });
            } else {
                showOpenNetConfirmDialog();
            }
        }
    }

    private void initKFData() {
        // Both branches set isAppInit and try to navigate, so a failed lookup still reaches the
        // next screen using default data.
        QRMallUtils.kfData(this, new QRMallUtils.KFDataCallback() {

            @Override
            public void result(MKFData data) {
                if (data == null) {
                    initDefaultServiceData();
                } else {
                    // The same "kfJsonString" key is written by initDefaultServiceData, so readers
                    // see either the server data or the fallback.
                    ShareHelper.setString("kfJsonString", new Gson().toJson(data));
                }

                isAppInit = true;
                goToMainActivity();
            }
        });
    }

    private void initDefaultServiceData() {
        // The fallback is a QQ-type entry whose parameter comes from the "hreader_kfqq" string
        // resource. initData runs before the object is serialised.
        MKFData mData = new MKFData();
        mData.kf_type = "qq";
        mData.kf_params = fString("hreader_kfqq");
        mData.initData();

        ShareHelper.setString("kfJsonString", new Gson().toJson(mData));
    }

    private void goToMainActivity() {
        // 只有在两个同时初始化完成的时候 才加载首页
        if (isAppInit && isAdInit) {
            // An empty saved gender sends the user to gender selection; any other value goes
            // straight to the home screen.
            if (TextUtils.isEmpty(ReaderConfig.getSexUser())) {
                startSelectSex();
            } else {
                startHReaderBookShelf();
            }
        }
    }

    private void initHReader(Context context) {
        PATHUtils.init();
        ReaderConfig.initLogFile();

        initUUID();
    }

    /**
     * If a file exists at the old ydpaywl path, it is copied over the new path (overwrite flag
     * true) and no new id is generated. Otherwise ReaderConfig.initUUID creates one. Both paths
     * depend on PATHUtils.init, which initHReader calls just before.
     */
    private void initUUID() {
        //获取旧的UUID
        String oldpath = PATHUtils.sdPath("ydpaywl/") + ".hpay_device_id";
        String newPath = PATHUtils.sdPath(".android") + PATHUtils.getUidKey();
        File file_old = new File(oldpath);
        //上版本是否有uuid文件，如果有，直接沿用老版本的uuid
        if (file_old.exists()) {
            FileUtils.copy(oldpath, newPath, true);
        } else {
            ReaderConfig.initUUID();
        }
    }

    private void initHReaderNetConfig(final Activity activity, UserInfo userInfo) {
        ReaderConfig.setUserId(userInfo);
    }

    private void showOpenNetConfirmDialog() {
        // The first listener opens network settings and the second finishes the splash; both
        // choices end this activity.
        showWxtsDialog("您的网络连接没有打开，去打开？", false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openNetSetting();
            }

        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void openNetSetting() {
        Intent intent = null;
        // 判断手机系统的版本 即API大于10 就是3.0或以上版本
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
            intent.setComponent(component);
            intent.setAction("android.intent.action.VIEW");
        }
        startActivity(intent);
        Log.i("finish", "openNetSetting");
        // The splash finishes after launching settings, so startup starts over only when the app
        // is opened again.
        finish();
    }

}
