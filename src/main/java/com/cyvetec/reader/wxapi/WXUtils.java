/*
 * Static helpers that check whether WeChat or the package com.tencent.wework is installed and
 * start either app.
 */
package com.cyvetec.reader.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXUtils {
    public static boolean isInstallWX(Context context) {
        // A null app id is enough here because the API object is only used for the install check.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        return api.isWXAppInstalled();
    }

    public static void openWX(Context context) {
        PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // getLaunchIntentForPackage returns null when the package is absent, so check isInstallWX
        // first.
        Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
        context.startActivity(intent);
    }

    public static boolean isInstallQYWX(Context context) {
        try {
            // A missing package throws NameNotFoundException, which maps to false.
            context.getPackageManager().getApplicationInfo("com.tencent.wework", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openQYWX(Context context) {
        PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Likewise, isInstallQYWX should return true before this is called.
        Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.wework");
        context.startActivity(intent);
    }


}
