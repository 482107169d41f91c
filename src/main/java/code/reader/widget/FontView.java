/*
 * TextView with no behaviour of its own; each constructor passes its arguments straight to
 * TextView.
 */
package code.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示图标字符串（来自字符串资源）的TextView
 */
public class FontView extends TextView {

    public FontView(Context context) {
        super(context);
    }

    public FontView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
