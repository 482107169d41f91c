/*
 * Resizes the Activity's root content view to the visible window area when the soft keyboard
 * opens, and back to the full root height when it closes. It listens for global layout changes and
 * compares each new visible bottom with the last one it saw, so it only resizes when the value
 * changes.
 */
package code.reader.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏/透明状态栏下adjustResize无效的补救：软键盘弹出时把内容高度改为可见高度
 */
public class AndroidBug5497Workaround {

    /**
     * The new object is kept alive only by the layout listener it registers, so the return value
     * is not needed.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass after registering always sets the height.
     */
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        // Read after the listener is added, but before any layout pass calls the listener, so the
        // field is set when the callback runs.
        frameLayoutParams = mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // More than a quarter of the root height hidden counts as the keyboard being open.
            // Example: root 2000 and visible bottom 1200 differ by 800, which is above 500, so the
            // height becomes 1200. A bottom of 1950 differs by only 50, so the height goes back to
            // 2000.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 键盘弹出
                frameLayoutParams.height = usableHeightNow;
            } else {
                // 键盘收起
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The bottom edge of the visible frame is used as the height, measured from the top of the
        // screen.
        return r.bottom;
    }
}
