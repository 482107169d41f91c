/*
 * Static helpers: the package name of a given Context, dp and sp to pixel conversion using the
 * display metrics of the application-wide context in TApplication, and the device model string
 * URL-encoded as UTF-8.
 */
package code.reader.nreader.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import code.reader.common.base.TApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HReaderPhoneUtils {

    /**
     * 获取包名
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * dp转为px
     */
    public static int dpToPx(int dpValue) {
        DisplayMetrics metrics = TApplication.mContext.getResources().getDisplayMetrics();
        // The float result is truncated by the int cast, so at density 1.5 a value of 3 dp gives
        // 4.5 and returns 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
    }

    /**
     * sp转为px
     */
    public static int spToPx(int spValue) {
        DisplayMetrics metrics = TApplication.mContext.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, metrics);
    }

    /**
     * 获取手机型号
     */
    public static String getModelNumber() {
        try {
            // URLEncoder turns spaces into "+" and escapes other unsafe characters; if the charset
            // is rejected, the method falls through and returns an empty string.
            return URLEncoder.encode(Build.MODEL, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
}
