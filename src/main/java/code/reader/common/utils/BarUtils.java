/*
 * Colours the status bar and lets content draw under it. Callers then use the margin helpers to
 * move views below the bar. On API 21 and later it sets the window's own status bar colour. On API
 * 19 and 20 it makes the bar translucent and adds a tagged coloured View at the top of the decor
 * view. Below 19 these methods change nothing. The add and subtract margin helpers record their
 * state in a view tag so the margin is only ever added or removed once.
 */
package code.reader.common.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具：内容画在状态栏下方，调用方再按需加减顶部margin
 */
public class BarUtils {

    /**
     * About 44% black, used by setStatusBarAlpha as the overlay colour.
     */
    private static final int DEFAULT_ALPHA = 112;
    /**
     * TAG_COLOR and TAG_ALPHA are separate tags, so the colour block and the dark overlay are two
     * separate fake views that can both be shown.
     */
    private static final String TAG_COLOR = "TAG_COLOR";
    private static final String TAG_ALPHA = "TAG_ALPHA";
    // 不属于应用资源的tag key（高字节非0即可）
    private static final int KEY_OFFSET = -123;

    /**
     * 设置状态栏颜色
     *
     * @param color 颜色值（不是资源id），0为透明
     * @param alpha 叠加黑色的透明度 0..255，0表示不叠加
     */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        Window window = activity.getWindow();
        int barColor = blendColor(color, alpha);
        // Clearing the translucent flag and adding the system bar background flag are both needed
        // for window.setStatusBarColor to take effect. The LAYOUT_FULLSCREEN and LAYOUT_STABLE
        // flags let content extend under the bar.
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(barColor);
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // On these API levels the window cannot colour the bar itself, so a View of the status
            // bar's height is placed behind it.
            showFakeStatusBar(activity, TAG_COLOR, barColor);
        }
    }

    /**
     * 状态栏图标深色（API 23起）
     */
    public static void setStatusBarLightMode(Activity activity, boolean isLightMode) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = activity.getWindow().getDecorView();
            int vis = decor.getSystemUiVisibility();
            if (isLightMode) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // Clears only the light-status-bar bit and keeps the other visibility flags.
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(vis);
        }
    }

    /**
     * 不能设深色图标时，在状态栏上盖一层半透明黑色，白色图标仍可看清
     */
    public static void setStatusBarAlpha(Activity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            showFakeStatusBar(activity, TAG_ALPHA, Color.argb(DEFAULT_ALPHA, 0, 0, 0));
        }
    }

    /**
     * 顶部margin加上状态栏高度（只加一次）
     */
    public static void addMarginTopEqualStatusBarHeight(View view) {
        if (view == null || Build.VERSION.SDK_INT < 19) {
            return;
        }
        // The tag is true only after an add that has not yet been subtracted, so calling add twice
        // in a row does not double the margin.
        Object added = view.getTag(KEY_OFFSET);
        if (added != null && (Boolean) added) {
            return;
        }
        // The view's layout params must be MarginLayoutParams, or this cast throws.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.setMargins(lp.leftMargin, lp.topMargin + getStatusBarHeight(), lp.rightMargin, lp.bottomMargin);
        view.setLayoutParams(lp);
        view.setTag(KEY_OFFSET, true);
    }

    /**
     * 去掉addMarginTopEqualStatusBarHeight加上的margin
     */
    public static void subtractMarginTopEqualStatusBarHeight(View view) {
        if (view == null || Build.VERSION.SDK_INT < 19) {
            return;
        }
        Object added = view.getTag(KEY_OFFSET);
        if (added == null || !(Boolean) added) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Subtracts the status bar height current at this moment, which matches the added value as
        // long as that height has not changed.
        lp.setMargins(lp.leftMargin, lp.topMargin - getStatusBarHeight(), lp.rightMargin, lp.bottomMargin);
        view.setLayoutParams(lp);
        view.setTag(KEY_OFFSET, false);
    }

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimension, and the height is then 0.
        if (resourceId == 0) {
            return 0;
        }
        return resources.getDimensionPixelSize(resourceId);
    }

    private static int blendColor(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        // Darkens each channel by alpha/255 and always returns an opaque colour; the alpha of the
        // input colour is ignored. Example: white with alpha 112 gives a factor of about 0.5608,
        // so each channel becomes (int)(143.0 + 0.5) = 143. Only alpha 0 returns the input
        // unchanged, which lets colour 0 stay transparent.
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        return Color.argb(255, red, green, blue);
    }

    /**
     * 在decorView顶部放一个状态栏高度的色块，已有则只改颜色
     */
    private static void showFakeStatusBar(Activity activity, String tag, int color) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Found by tag, so repeated calls reuse one view and only change its colour and make it
        // visible.
        View fake = decor.findViewWithTag(tag);
        if (fake == null) {
            fake = new View(activity);
            fake.setTag(tag);
            fake.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
            decor.addView(fake);
        }
        fake.setBackgroundColor(color);
        fake.setVisibility(View.VISIBLE);
    }
}
