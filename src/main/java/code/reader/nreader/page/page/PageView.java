package code.reader.nreader.page.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import code.reader.bean.ChapListInfo;

/**
 * Shows the loader's current page and turns pages: a tap on the left or right third turns back
 * or forward, a drag turns with the finger, a tap in the middle third toggles the reader's menus.
 * Each PageMode draws the turn its own way: NONE at once, COVER and SLIDE move horizontally,
 * SIMULATION folds the page over, SCROLL moves vertically.
 */
public class PageView extends View {
    private static final int IDLE = 0, DRAGGING = 1, ANIMATING = 2;
    private static final long DURATION = 300;

    private NetPageLoader mPageLoader;
    private TouchListener mTouchListener;
    private PageMode mPageMode = PageMode.COVER;

    // mCurBitmap shows the current page; during a turn mFromBitmap holds the page turned away from.
    private Bitmap mCurBitmap, mFromBitmap;
    private int mState = IDLE;
    private boolean mIsNext, mCancel;
    private float mProgress, mAnimFrom, mAnimTo;
    private long mAnimStart;
    private int mFrames;

    private int mStartX, mStartY;
    private float mLastDelta;
    private boolean mIsMove, mIgnore, mTurnStarted, mTurnOk;
    private final int mTouchSlop;
    private final GradientDrawable mShadowH = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{0x55000000, 0x00000000});

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            stepAnimation();
        }
    };

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The reader calls this on every (re)start; it always gets the same loader, with the new
     * chapter list, so the listeners it set once stay in place.
     */
    public PageLoader getPageLoader(ChapListInfo chapListInfo) {
        if (mPageLoader == null) {
            mPageLoader = new NetPageLoader(this, chapListInfo);
            if (getWidth() > 0 && getHeight() > 0) mPageLoader.prepareDisplay(getWidth(), getHeight());
        } else {
            mPageLoader.setChapListInfo(chapListInfo);
        }
        return mPageLoader;
    }

    public void setTouchListener(TouchListener touchListener) {
        mTouchListener = touchListener;
    }

    void setPageMode(PageMode pageMode) {
        finishAnimation();
        mPageMode = pageMode;
    }

    /**
     * Draws the loader's current page now, ending any turn that is under way.
     */
    void drawCurPage() {
        if (mState == DRAGGING) mIgnore = true;
        if (mState != IDLE) {
            mState = IDLE;
            mCancel = false;
        }
        if (mCurBitmap != null && mPageLoader != null) mPageLoader.drawPage(mCurBitmap);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;
        mState = IDLE;
        mCurBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mFromBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (mPageLoader != null) mPageLoader.prepareDisplay(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX(), y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                finishAnimation();
                mStartX = x;
                mStartY = y;
                mLastDelta = 0;
                mIsMove = false;
                mTurnStarted = false;
                mTurnOk = false;
                mCancel = false;
                mIgnore = mTouchListener != null && !mTouchListener.onTouch();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIgnore || mPageLoader == null) return true;
                if (!mIsMove) {
                    mIsMove = Math.abs(x - mStartX) > mTouchSlop || Math.abs(y - mStartY) > mTouchSlop;
                }
                if (mIsMove) {
                    float delta = mPageMode == PageMode.SCROLL ? y - mStartY : x - mStartX;
                    if (!mTurnStarted) {
                        mTurnStarted = true;
                        mTurnOk = startTurn(delta < 0);
                        if (mTurnOk) mState = DRAGGING;
                    }
                    if (mTurnOk && mState == DRAGGING) {
                        float size = mPageMode == PageMode.SCROLL ? getHeight() : getWidth();
                        if (Math.abs(delta - mLastDelta) > 1) {
                            mCancel = mIsNext ? delta > mLastDelta : delta < mLastDelta;
                            mLastDelta = delta;
                        }
                        mProgress = Math.max(0, Math.min(1, (mIsNext ? -delta : delta) / size));
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIgnore || mPageLoader == null) return true;
                if (!mIsMove) {
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) return true;
                    int w = getWidth();
                    if (x > w / 3 && x < w * 2 / 3) {
                        if (mTouchListener != null) mTouchListener.center();
                    } else if (startTurn(x >= w * 2 / 3)) {
                        mCancel = false;
                        startAnimation(1);
                    }
                } else if (mTurnOk && mState == DRAGGING) {
                    if (mCancel || mProgress <= 0) {
                        mCancel = true;
                        mPageLoader.cancelTurn();
                        if (mTouchListener != null) mTouchListener.cancel();
                        startAnimation(0);
                    } else {
                        startAnimation(1);
                    }
                }
                return true;
        }
        return true;
    }

    /**
     * Tells the reader, then moves the loader; on success keeps the old page for the animation
     * and draws the new one.
     */
    private boolean startTurn(boolean isNext) {
        if (isNext) {
            if (mTouchListener != null) mTouchListener.nextPage();
        } else {
            if (mTouchListener != null) mTouchListener.prePage();
        }
        boolean ok = isNext ? mPageLoader.prepareNext() : mPageLoader.preparePrev();
        if (!ok || mCurBitmap == null) return ok;
        mIsNext = isNext;
        Bitmap old = mFromBitmap;
        mFromBitmap = mCurBitmap;
        mCurBitmap = old;
        mPageLoader.drawPage(mCurBitmap);
        mProgress = 0;
        return true;
    }

    private void startAnimation(float to) {
        if (mPageMode == PageMode.NONE) {
            mProgress = to;
            endAnimation();
            return;
        }
        mState = ANIMATING;
        mAnimFrom = mProgress;
        mAnimTo = to;
        mAnimStart = SystemClock.uptimeMillis();
        mFrames = 0;
        invalidate();
        post(mFrame);
    }

    /**
     * One animation frame. The progress follows the clock, but advances by at least one frame's
     * worth per step, so a turn also ends where the clock stands still.
     */
    private void stepAnimation() {
        if (mState != ANIMATING) return;
        mFrames++;
        long duration = Math.max(1, (long) (DURATION * Math.abs(mAnimTo - mAnimFrom)));
        float t = Math.max((SystemClock.uptimeMillis() - mAnimStart) / (float) duration, mFrames * 16f / duration);
        if (t >= 1) {
            mProgress = mAnimTo;
            endAnimation();
            return;
        }
        float eased = 1 - (1 - t) * (1 - t);
        mProgress = mAnimFrom + (mAnimTo - mAnimFrom) * eased;
        invalidate();
        postOnAnimation(mFrame);
    }

    private void finishAnimation() {
        if (mState == ANIMATING) {
            mProgress = mAnimTo;
            endAnimation();
        } else if (mState == DRAGGING) {
            mPageLoader.cancelTurn();
            mCancel = true;
            endAnimation();
        }
    }

    private void endAnimation() {
        removeCallbacks(mFrame);
        mState = IDLE;
        if (mCancel) {
            // The loader is back on the old page, which mFromBitmap still shows.
            Bitmap cur = mCurBitmap;
            mCurBitmap = mFromBitmap;
            mFromBitmap = cur;
            mCancel = false;
            if (mPageLoader != null) mPageLoader.drawPage(mCurBitmap);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCurBitmap == null) {
            if (mPageLoader != null) canvas.drawColor(mPageLoader.getBgColor());
            return;
        }
        if (mState == IDLE || mPageMode == PageMode.NONE) {
            canvas.drawBitmap(mCurBitmap, 0, 0, null);
            return;
        }
        int w = getWidth(), h = getHeight();
        float p = mProgress;
        // Forward, the old page leaves and the new one shows; backward, the previous page comes
        // back over the old one, i.e. the forward turn played in reverse.
        Bitmap leaving = mIsNext ? mFromBitmap : mCurBitmap;
        Bitmap staying = mIsNext ? mCurBitmap : mFromBitmap;
        float q = mIsNext ? p : 1 - p;
        switch (mPageMode) {
            case SLIDE:
                canvas.drawBitmap(leaving, -q * w, 0, null);
                canvas.drawBitmap(staying, w - q * w, 0, null);
                break;
            case SCROLL:
                canvas.drawBitmap(leaving, 0, -q * h, null);
                canvas.drawBitmap(staying, 0, h - q * h, null);
                break;
            case SIMULATION:
                drawFold(canvas, leaving, staying, q, w, h);
                break;
            default: // COVER
                canvas.drawBitmap(staying, 0, 0, null);
                float x = -q * w;
                canvas.drawBitmap(leaving, x, 0, null);
                int edge = (int) (x + w);
                mShadowH.setBounds(edge, 0, edge + 24, h);
                mShadowH.draw(canvas);
                break;
        }
    }

    /**
     * The leaving page folds over from its right edge: its front stays left of the fold, its back
     * (the mirrored page, paled with the page colour) lies over the fold, and the new page shows
     * to the right of it.
     */
    private void drawFold(Canvas canvas, Bitmap leaving, Bitmap staying, float q, int w, int h) {
        float fold = w - q * w;
        float edge = w - 2 * q * w;
        canvas.drawBitmap(staying, 0, 0, null);
        canvas.save();
        canvas.clipRect(0, 0, fold, h);
        canvas.drawBitmap(leaving, 0, 0, null);
        canvas.restore();
        canvas.save();
        canvas.clipRect(Math.max(0, edge), 0, fold, h);
        canvas.save();
        canvas.translate(2 * fold, 0);
        canvas.scale(-1, 1);
        canvas.drawBitmap(leaving, 0, 0, null);
        canvas.restore();
        int bg = mPageLoader != null ? mPageLoader.getBgColor() : 0xFFFFFFFF;
        canvas.drawColor((bg & 0x00FFFFFF) | 0xDD000000);
        canvas.restore();
        mShadowH.setBounds((int) fold, 0, (int) fold + 30, h);
        mShadowH.draw(canvas);
    }

    /**
     * What the reader hears of the user's touches.
     */
    public interface TouchListener {
        boolean onTouch();

        void center();

        void prePage();

        void nextPage();

        void cancel();

        void showListenDialog();
    }
}
