/*
 * Reads the system screen-brightness settings and sets the brightness of one activity's window,
 * which overrides the system level only for that window.
 */
package code.reader.common.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 系统亮度设置类
 */
public class BrightnessUtils {

    /**
     * 修改当前window亮度 ( 1 - 255 )
     *
     * @param activity 当前activity
     * @param value    亮度
     */
    public static void setCurWindowBrightness(Activity activity, int value) {
        try {
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            // Maps the 0–255 scale onto the window's 0–1 range: 255 gives 1.0 and 128 about 0.502.
            // A negative input gives a negative value, which the window treats as "use the
            // preferred system brightness". Any failure is only printed.
            layoutParams.screenBrightness =
                    Float.valueOf(value) * (1f / 255f);
            activity.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 得到系统亮度
     *
     * @param context 当前context
     * @return 当前系统亮度，取不到时为0
     */
    public static int getSystemBrightness(Context context) {
        // Stays 0 when the setting does not exist.
        int systemBrightness = 0;
        try {
            systemBrightness = Settings.System.getInt(context.getContentResolver(), Settings
                    .System.SCREEN_BRIGHTNESS);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return systemBrightness;
    }

    /**
     * 阅读器窗口亮度 (0 - 255)，至少为1，避免黑屏
     */
    public static void setBrightness(Activity activity, int value) {
        // Clamps to at least 1 (1/255 ≈ 0.004) so 0 never reaches the window.
        setCurWindowBrightness(activity, Math.max(1, value));
    }

    /**
     * 阅读器窗口亮度跟随系统
     */
    public static void setDefaultBrightness(Activity activity) {
        // -1 becomes a negative screenBrightness, so the window follows the system level.
        setCurWindowBrightness(activity, -1);
    }

    public static boolean isAutoBrightness(Context context) {
        try {
            // Any failure while reading the mode counts as manual.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE)
                    == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Exception e) {
            return false;
        }
    }

    public static int getScreenBrightness(Context context) {
        return getSystemBrightness(context);
    }
}
