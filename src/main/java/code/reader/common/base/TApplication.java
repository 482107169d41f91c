/*
 * Application entry point. It first lets a system property redirect the server URLs, then
 * publishes itself and its context as statics, opens the reader database and shared preferences,
 * and sets up the web helper, analytics and crash reporting. Other code reads the URLs through the
 * getters and the database and preferences through the static fields, all of which are set only
 * once onCreate has run.
 */
package code.reader.common.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;

import code.reader.app.ShareHelper;
import code.reader.app.WebHelper;
import code.reader.common.db.ReaderDB;
import code.reader.common.utils.ReaderUtils;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;
import com.umeng.umcrash.UMCrashCallback;

public class TApplication extends Application {
    
	/**
	 * Set in onCreate; null before then.
	 */
	public static TApplication instance;
	
	
    private String BASE_URL = "http://books.example";
    private String H5_HOST = "books.example";
    private String BASE_URL_H5 = "http://books.example";
    private String PIC_URL = "https://covers.example";
    private String BANNER_PIC_URL = "https://covers.example";
    public static SharedPreferences mDefaultPref;
    public static SharedPreferences mReaderStylePref;
    public static Context mContext;
    public static ReaderDB mHReaderDB;


    @Override
    public void onCreate() {
        super.onCreate();
        // The system property reader.host ("127.0.0.1:port") points the app at a server on this machine.
        String host = System.getProperty("reader.host");
        if (host != null) {
            BASE_URL = BASE_URL_H5 = PIC_URL = BANNER_PIC_URL = "http://" + host;
            H5_HOST = host;
        }

        // mContext must be set before initApplication, which opens the preferences through it.
        mContext = getApplicationContext();
        instance = this;

        initApplication();
        WebHelper.instanceView(getApplicationContext());
        UMConfigure.preInit(this, null, null);
        UMConfigure.init(this, null,null, UMConfigure.DEVICE_TYPE_PHONE, null);
        // Manual mode pairs with the explicit onPageStart and onPageEnd calls in BaseFragment.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        //注册友盟+回调
        UMCrash.registerUMCrashCallback(new UMCrashCallback() {
            @Override
            public String onCallback() {
                return "崩溃时register的自定义内容字符串";
            }
        });
    }

    public void initApplication(){
        mHReaderDB = ReaderDB.getInstance(getApplicationContext());
        mDefaultPref = mContext.getSharedPreferences("default_config", Context.MODE_PRIVATE);
        mReaderStylePref = mContext.getSharedPreferences("config",Context.MODE_PRIVATE);
        mContext.getSharedPreferences("listen_style", Context.MODE_PRIVATE);
        try{
            // Writes true on every launch, under the same key getLogDebug reads.
            setLogDebug(true);
            TCAgent.LOG_ON = false;// true 显示TalkingData使用日志
            // 初始化TalkingData Agent
            TCAgent.init(this);
            TCAgent.setReportUncaughtExceptions(true);
            TCAgent.setReportUncaughtExceptions(true);
            TCAgent.setGlobalKV("AppName", ReaderUtils.getAppName(this));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getUidKey(){
        String packageName = getPackageName();
        // indexOf > 0 skips names with no dot or a leading dot; for a.b.c the key is a.
        if (packageName.indexOf('.') > 0) {
            packageName = packageName.substring(0, packageName.indexOf('.'));
        }
        return packageName;
    }

    public String getFileSpaceName() {
        // Dots are dropped and the rest lowercased, so A.Bc.D gives abcdappspace.
        return getPackageName().replace(".", "").toLowerCase() + "appspace";
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Closes the database opened in initApplication.
        mHReaderDB.closeDatabase();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    public void setLogDebug(boolean isdebug) {
        ShareHelper.setBoolean("qr_logdebug_key", isdebug);
    }

    public boolean getLogDebug() {
        return ShareHelper.getBoolean("qr_logdebug_key", false);
    }


    public String getBASE_URL() {
        return BASE_URL;
    }

    
    public String getBASE_URL_H5() {
        return BASE_URL_H5;
    }


    public String getPIC_URL() {
        return PIC_URL;
    }
    
    public String getBANNER_PIC_URL() {
        return BANNER_PIC_URL;
    }


    public String getH5_HOST() {
        return H5_HOST;
    }
    
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load.
        MultiDex.install(this);
    }
}
