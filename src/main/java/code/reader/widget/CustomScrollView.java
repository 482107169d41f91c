/*
 * Scroll view that reports each vertical scroll change to one listener, as a direction and as the
 * new offset.
 */
package code.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动的ScrollView
 */
public class CustomScrollView extends ScrollView {

    /**
     * Only one listener is held; setting another replaces it, and with null no callbacks are made.
     */
    private OnScrollListener listener;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // The offset t grows as the content moves up, so t - oldt ≥ 2 counts as scrolling
            // down. A change of one pixel reports neither direction.
            if (t - oldt >= 2) {
                listener.onScrollDown();
            }
            if (oldt - t >= 2) {
                listener.onScrollUp();
            }
            // The offset is reported on every change, including those too small to count as a
            // direction.
            listener.scrollHeight(t);
        }
    }

    public interface OnScrollListener {
        void scrollHeight(int y);

        void onScrollUp();

        void onScrollDown();
    }
}
