// Stand-in for Umeng's crash reporting (see MobclickAgent): it keeps the callback and reports nothing.
package com.umeng.umcrash;

public class UMCrash {

    static UMCrashCallback callback;

    public static void registerUMCrashCallback(UMCrashCallback crashCallback) {
        callback = crashCallback;
    }
}
