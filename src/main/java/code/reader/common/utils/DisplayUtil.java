/*
 * Converts the default reading font sizes of 16 and 18 sp to pixels. It uses the app's own
 * conversion once TApplication has a context, and the system display metrics before that.
 */
package code.reader.common.utils;

import android.content.res.Resources;
import android.util.TypedValue;

import code.reader.common.base.TApplication;
import code.reader.nreader.utils.HReaderPhoneUtils;

/**
 * 阅读字号默认值（px）
 */
public class DisplayUtil {

    /**
     * The result is truncated to whole pixels, for example 16 sp at a scaled density of 2 gives
     * 32.
     */
    public static int get16sp() {
        return spToPx(16);
    }

    public static int get18sp() {
        return spToPx(18);
    }

    /**
     * 静态初始化时TApplication可能尚未创建，此时用系统的DisplayMetrics
     */
    private static int spToPx(int sp) {
        if (TApplication.mContext != null) {
            return HReaderPhoneUtils.spToPx(sp);
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Resources.getSystem().getDisplayMetrics());
    }
}
