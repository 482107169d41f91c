/*
 * Looks up app resources by name or id and reads the application-level meta-data in the manifest.
 * Except for the Context-taking methods, everything goes through TApplication.mContext, which must
 * be set before these are called.
 */
package code.reader.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;

import code.reader.common.base.TApplication;

/**
 * 资源工具类：按名字查资源id，并读取颜色、字符串、尺寸及清单中的meta-data
 */
public final class ResUtils {

    private ResUtils() {
    }

    /**
     * 按名字查资源id，找不到返回0
     *
     * @param type id/layout/drawable/color/string/anim/dimen/style/menu
     */
    public static int getIdByName(Context context, String type, String name) {
        // Uses the caller's package name, so it finds only resources defined in this app.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int resColor(int colorResId) {
        return TApplication.mContext.getResources().getColor(colorResId);
    }

    public static String resStr(int stringResId) {
        return TApplication.mContext.getString(stringResId);
    }

    public static int resDP(int dimenResId) {
        return TApplication.mContext.getResources().getDimensionPixelSize(dimenResId);
    }

    /**
     * 尺寸换算成sp，供TextView.setTextSize(float)使用
     */
    public static float resSP(int dimenResId) {
        // Pixels divided by scaledDensity give sp. For example, a 32px dimension at a
        // scaledDensity of 2 gives 16f, which setTextSize scales back to 32px.
        return TApplication.mContext.getResources().getDimension(dimenResId)
                / TApplication.mContext.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * 改变颜色的透明度，alpha 0..255
     */
    public static int changeAlpha(int color, int alpha) {
        // The original alpha is dropped, and only the RGB channels are kept.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static String getAppId(Context context) {
        return getMetaData(context, "APP_ID");
    }

    public static String getChannelId(Context context) {
        return getMetaData(context, "CHANNEL");
    }

    public static String getWXAppId(Context context) {
        return getMetaData(context, "WX_APP_ID");
    }

    /**
     * 读取清单中application下的meta-data，没有时返回""
     */
    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object value = metaData.get(key);
                if (value != null) {
                    // String.valueOf also covers values the manifest parser stored as numbers or
                    // booleans, such as a numeric channel id.
                    return String.valueOf(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
