// Stand-in for the pull-to-refresh layout (com.scwang.smartrefresh.layout.SmartRefreshLayout, 1.0.x):
// a FrameLayout around one content child. Pulling down while the content is at its top calls onRefresh,
// pulling up while it is at its bottom calls onLoadmore (when load-more is enabled); finish* end them.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

/**
 * No header or footer is drawn here: a pull only shifts the content child by half the drag and
 * snaps it back on release, where the library shows and animates a header or footer.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;
    private static final float DRAG_RATE = 0.5f;

    /**
     * One field holds both kinds of listener, so calling setOnRefreshListener after
     * setOnRefreshLoadmoreListener turns load-more off here; the library keeps the refresh and
     * load-more listeners apart.
     */
    private OnRefreshListener listener;
    private boolean enableLoadmore;
    private boolean loadmoreSetByHand;
    private int state = IDLE;
    private int round; // counts started refreshes/loads, so a delayed finish ends only the one it was meant for

    private final int touchSlop;
    private final float triggerOffset;
    private float downY;
    private int dragging; // 0 none, 1 down (refresh), -1 up (load more)

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerOffset = 60 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        loadmoreSetByHand = true;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        this.listener = listener;
        if (!loadmoreSetByHand) enableLoadmore = listener != null;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (state != IDLE) return false;
        state = REFRESHING;
        final int myRound = ++round;
        // Called from the UI queue, so a listener set right after autoRefresh() still gets it.
        post(new Runnable() {
            @Override
            public void run() {
                if (state == REFRESHING && round == myRound && listener != null) {
                    listener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
        return true;
    }

    private void startLoadmore() {
        if (state != IDLE) return;
        state = LOADING;
        round++;
        ((OnRefreshLoadmoreListener) listener).onLoadmore(this);
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state == REFRESHING) state = IDLE;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        if (state != REFRESHING) return this;
        final int myRound = round;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (round == myRound) finishRefresh();
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        // success is dropped here; the library hands it to its header to show the outcome.
        return finishRefresh();
    }

    @Override
    public RefreshLayout finishLoadmore() {
        if (state == LOADING) state = IDLE;
        return this;
    }

    private boolean canLoadmore() {
        return enableLoadmore && listener instanceof OnRefreshLoadmoreListener;
    }

    /** True when the view or a visible view inside it can still scroll in direction (-1 up, 1 down). */
    private static boolean canScroll(View view, int direction) {
        if (view.getVisibility() != VISIBLE) return false;
        if (view.canScrollVertically(direction)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state != IDLE || getChildCount() == 0) break;
                float dy = ev.getY() - downY;
                if (dy > touchSlop && !canScroll(getChildAt(0), -1)) {
                    dragging = 1;
                } else if (dy < -touchSlop && canLoadmore() && !canScroll(getChildAt(0), 1)) {
                    dragging = -1;
                }
                break;
        }
        return dragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - downY;
                if (dragging == 0 && state == IDLE && getChildCount() > 0) {
                    if (dy > touchSlop && !canScroll(getChildAt(0), -1)) dragging = 1;
                    else if (dy < -touchSlop && canLoadmore() && !canScroll(getChildAt(0), 1)) dragging = -1;
                }
                if (dragging != 0 && getChildCount() > 0) {
                    float offset = dragging > 0 ? Math.max(0, dy) : Math.min(0, dy);
                    getChildAt(0).setTranslationY(offset * DRAG_RATE);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float offset = (ev.getY() - downY) * DRAG_RATE;
                int pulled = dragging;
                dragging = 0;
                if (getChildCount() > 0) getChildAt(0).setTranslationY(0);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (pulled > 0 && offset >= triggerOffset) {
                        if (state == IDLE) {
                            state = REFRESHING;
                            round++;
                            if (listener != null) listener.onRefresh(this);
                        }
                    } else if (pulled < 0 && -offset >= triggerOffset && canLoadmore()) {
                        startLoadmore();
                    }
                }
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
