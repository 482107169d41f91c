/*
 * Detects whether the screen has a display cutout, and stores the answer in ShareHelper so it can
 * be read later without insets.
 */
package code.reader.common.utils;

import android.content.Context;
import android.os.Build;
import android.view.WindowInsets;

import code.reader.app.ShareHelper;

/**
 * 刘海屏判断及记录
 */
public class NotchUtils {

    private static final String KEY_NOTCH_SCREEN = "qr_is_notch_screen";

    /**
     * 是否刘海屏（API 28起看DisplayCutout），insets可为null
     */
    public static boolean IsNotchScreen(Context context, WindowInsets insets) {
        // Before API 28 there is no DisplayCutout, so the result is always false there. insets
        // must come from a view that is attached, or the cutout is not reported.
        if (Build.VERSION.SDK_INT >= 28) {
            return insets != null && insets.getDisplayCutout() != null;
        }
        return false;
    }

    /**
     * The value is stored under KEY_NOTCH_SCREEN. getScreenType reads it back and returns false if
     * it was never saved.
     */
    public static void saveScreen(Context context, boolean isNotch) {
        ShareHelper.setBoolean(KEY_NOTCH_SCREEN, isNotch);
    }

    public static boolean getScreenType(Context context) {
        return ShareHelper.getBoolean(KEY_NOTCH_SCREEN, false);
    }
}
