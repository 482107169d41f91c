/*
 * Resolves the reading font: the stored style name, which defaults to "font_default", is turned
 * into a path under the font folder and then loaded as a Typeface. The default style's path and
 * any loading failure both give Typeface.DEFAULT.
 */
package code.reader.nreader.page;

import android.graphics.Typeface;

import code.reader.app.ShareHelper;
import code.reader.common.utils.PATHUtils;

public class HReaderStyleUtils {
    public static String getFontStyle() {
        return ShareHelper.getString("qr_font_style", "font_default");
    }

    public static String getFontStylePath(String styleName) {
        return PATHUtils.getFontPath() + styleName;
    }

    public static Typeface getTypeface(String typefacePath) {
        Typeface fontTypeface = Typeface.DEFAULT;
        try {
            // The default style's path returns the system default without loading any file.
            if (getFontStylePath("font_default").equals(typefacePath)) {
                fontTypeface = Typeface.DEFAULT;
            } else {
                fontTypeface = Typeface.createFromFile(typefacePath);
            }
        } catch (Exception e) {
            fontTypeface = Typeface.DEFAULT;
            e.printStackTrace();
        }
        return fontTypeface;
    }
}
