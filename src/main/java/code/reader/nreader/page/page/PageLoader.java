/*
 * Turns a chapter list and each chapter's text into laid-out pages and draws them. A subclass
 * supplies the list through refreshChapterList and setChapterList, and the text through
 * hasChapterData and getChapterReader. openChapter paginates at once when the view size is known;
 * otherwise it marks the chapter pending until prepareDisplay brings a size. PageView turns pages
 * through prepareNext and preparePrev, can undo a turn with cancelTurn, and paints through
 * drawPage. Chapters that are not on disk are asked of the listener rather than fetched here.
 */
package code.reader.nreader.page.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import code.reader.bean.BookInfo;
import code.reader.bean.BookLastRead;
import code.reader.common.db.TableLastRead;
import code.reader.nreader.page.HReaderStylePf;
import code.reader.nreader.page.HReaderStyleUtils;
import code.reader.nreader.page.bean.TxtChapter;
import code.reader.nreader.page.bean.TxtPage;

import java.io.BufferedReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lays a chapter's text out in pages for the view's size, the font size and the line spacing,
 * keeps the current chapter (0-based position) and page, draws the current page, and tells the
 * reader about changes through OnPageChangeListener. Everything runs on the UI thread.
 */
public abstract class PageLoader {
    /**
     * These statuses are read by drawPage: only STATUS_FINISH draws text, and every other status
     * draws a centred tip instead.
     */
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_FINISH = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_EMPTY = 4;
    public static final int STATUS_CATEGORY_EMPTY = 5;

    /**
     * This page index means the last page of the chapter; it is used when turning back into the
     * previous chapter.
     */
    private static final int PAGE_LAST = -2;
    /**
     * loadPages keeps a CLOSING character from starting a line and an OPENING character from
     * ending one.
     */
    private static final String CLOSING = "，。、；：？！”’）》」』〉】…—,.;:?!)";
    private static final String OPENING = "“‘（《「『〈【(";

    protected PageView mPageView;
    protected String mBookId;
    protected BookInfo mBookInfo;
    protected List<TxtChapter> mChapterList = new ArrayList<>();
    private OnPageChangeListener mListener;

    private int mStatus = STATUS_LOADING;
    /**
     * The value is -1 while no chapter is open; otherwise it is a 0-based index into mChapterList.
     */
    private int mCurChapterPos = -1;
    private List<TxtPage> mCurPageList = new ArrayList<>();
    private TxtPage mCurPage;
    // Set while a chapter waits for the view's size; mPendingPage is the page to open then.
    private boolean mPending;
    private int mPendingPage;
    /**
     * Set by setBookId so that the next skipToChapter opens the last-read page; it is cleared
     * after one use.
     */
    private boolean mRestoreLastRead;

    // State before a turn started by PageView, restored when the turn is cancelled.
    private List<TxtPage> mCancelPageList;
    private TxtPage mCancelPage;
    private int mCancelChapterPos;
    private int mCancelStatus;

    private PageMode mPageMode;
    private PageStyle mPageStyle;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mTextSize;
    private int mSpaceLev;
    /**
     * These are pixel gaps worked out in applyTextSize: between lines and after a paragraph, for
     * both body and title.
     */
    private int mTextInterval, mTextPara, mTitleInterval, mTitlePara;
    /**
     * All of these stay 0 until prepareDisplay, and drawing and layout check mDisplayWidth == 0
     * for that case.
     */
    private int mDisplayWidth, mDisplayHeight, mVisibleWidth, mVisibleHeight;
    private final int mMarginWidth, mMarginTop, mMarginBottom;
    private int mBatteryLevel = 100;

    public PageLoader(PageView pageView) {
        mPageView = pageView;
        float density = pageView.getResources().getDisplayMetrics().density;
        // The margins are in dp scaled by density; with density 2 the side margin is 36 px.
        mMarginWidth = (int) (18 * density);
        mMarginTop = (int) (40 * density);
        mMarginBottom = (int) (36 * density);
        mTipPaint.setTextSize(12 * density);
        Typeface typeface = HReaderStyleUtils.getTypeface(
                HReaderStyleUtils.getFontStylePath(HReaderStyleUtils.getFontStyle()));
        mTextPaint.setTypeface(typeface);
        mTitlePaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
        mTextSize = HReaderStylePf.getReadFontSize();
        mSpaceLev = HReaderStylePf.getFontSpace();
        mPageMode = HReaderStylePf.getPageMode();
        applyTextSize();
        applyStyle(HReaderStylePf.getPageStyle());
        pageView.setPageMode(mPageMode);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
        // The reader sets the listener after it opened the first chapter: repeat what it missed.
        if (listener != null && mCurChapterPos >= 0 && !mChapterList.isEmpty()) {
            listener.onChapterChange(mCurChapterPos);
            requestNeighbours();
        }
    }

    public void setBookInfo(BookInfo bookInfo) {
        mBookInfo = bookInfo;
    }

    public void setBookId(String bookId) {
        mBookId = bookId;
        mRestoreLastRead = true;
    }

    public abstract void refreshChapterList();

    protected abstract boolean hasChapterData(TxtChapter chapter);

    protected abstract BufferedReader getChapterReader(TxtChapter chapter) throws Exception;

    /**
     * Called by refreshChapterList with the book's chapters.
     */
    protected void setChapterList(List<TxtChapter> chapters) {
        // A null list counts as empty, and an empty list drops the current page; a shorter list
        // moves the current position back to its last chapter.
        mChapterList = chapters != null ? chapters : new ArrayList<TxtChapter>();
        if (mChapterList.isEmpty()) {
            mStatus = STATUS_CATEGORY_EMPTY;
            mCurChapterPos = -1;
            mCurPageList = new ArrayList<>();
            mCurPage = null;
        } else if (mCurChapterPos >= mChapterList.size()) {
            mCurChapterPos = mChapterList.size() - 1;
        }
        if (mListener != null) mListener.onCategoryFinish(mChapterList);
    }

    /**
     * Opens chapter pos (0-based) at its first page, or on the first open of a book at the page
     * last read there. pos below 0 opens the chapter last read.
     */
    public boolean skipToChapter(int pos) {
        // With no chapters, only the empty-catalogue tip is drawn and nothing is opened.
        if (mChapterList.isEmpty()) {
            mStatus = STATUS_CATEGORY_EMPTY;
            redraw();
            return false;
        }
        BookLastRead lastRead = null;
        // The last-read record is queried only when restoring or when pos is negative.
        if (mRestoreLastRead || pos < 0) lastRead = TableLastRead.query(mBookId);
        // The stored mChapId is 1-based: a record with mChapId 5 opens position 4, and with no
        // record pos becomes 0.
        if (pos < 0) pos = lastRead != null ? lastRead.mChapId - 1 : 0;
        if (pos >= mChapterList.size()) pos = mChapterList.size() - 1;
        if (pos < 0) pos = 0;
        int page = 0;
        // The saved page is used only for the chapter last read. Example: a record of chapter 5,
        // page 3 opens page 3 for pos 4 but page 0 for pos 2. loadChapter keeps the page within
        // the chapter's range.
        if (mRestoreLastRead && lastRead != null && lastRead.mChapId == pos + 1) {
            page = Math.max(0, lastRead.mLastOffSet);
        }
        mRestoreLastRead = false;
        openChapter(pos, page, true);
        return true;
    }

    public boolean skipPreChapter() {
        if (mCurChapterPos - 1 < 0 || mCurChapterPos - 1 >= mChapterList.size()) return false;
        openChapter(mCurChapterPos - 1, 0, true);
        return true;
    }

    public boolean skipNextChapter() {
        if (mCurChapterPos + 1 >= mChapterList.size()) return false;
        openChapter(mCurChapterPos + 1, 0, true);
        return true;
    }

    public int getPageStatus() {
        return mStatus;
    }

    public int getChapterPos() {
        return mCurChapterPos;
    }

    public int getCurrentPageChapter() {
        if (mCurPage != null) return mCurPage.position;
        // Before layout the pending page is reported instead, with PAGE_LAST (-2) reported as 0.
        return mPending ? Math.max(0, mPendingPage) : 0;
    }

    public List<TxtPage> getmCurPageList() {
        return mCurPageList;
    }

    /**
     * Turns to the next page at once (the listening mode uses it); false when it cannot.
     */
    public boolean next() {
        if (!prepareNext()) return false;
        // Dropping the cancel state makes this turn final, so a later cancelTurn does nothing.
        mCancelPageList = null;
        redraw();
        return true;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
        applyTextSize();
        relayout();
    }

    public void setSpacing(int spaceLev) {
        // Spacing, page mode and style are written to HReaderStylePf here, while setTextSize only
        // applies the size.
        HReaderStylePf.setFontSpace(spaceLev);
        mSpaceLev = spaceLev;
        applyTextSize();
        relayout();
    }

    public void setPageMode(PageMode pageMode) {
        HReaderStylePf.setPageMode(pageMode);
        mPageMode = pageMode;
        mPageView.setPageMode(pageMode);
        redraw();
    }

    public void setPageStyle(PageStyle pageStyle) {
        HReaderStylePf.setPageStyle(pageStyle);
        applyStyle(pageStyle);
        redraw();
    }

    public void updateBattery(int level) {
        mBatteryLevel = level;
        redraw();
    }

    public void updateTime() {
        redraw();
    }

    // ---------------------------------------------------------------- for PageView

    void prepareDisplay(int width, int height) {
        mDisplayWidth = width;
        mDisplayHeight = height;
        // Example: with width 1080 and density 3, the side margin is 54 px and the visible width
        // is 972 px.
        mVisibleWidth = width - mMarginWidth * 2;
        mVisibleHeight = height - mMarginTop - mMarginBottom;
        if (mCurChapterPos >= 0 && mCurChapterPos < mChapterList.size()) {
            // A chapter opened before the size was known is paginated now; otherwise the new size
            // needs a relayout, which does its own redraw.
            if (mPending) {
                mPending = false;
                loadChapter(mPendingPage);
                notifyPages();
            } else {
                relayout();
                return;
            }
        }
        redraw();
    }

    int getBgColor() {
        return mPageStyle.getBgColor();
    }

    /**
     * Moves to the next page, or to the first page of the next chapter if it is on disk;
     * otherwise asks the reader (checkChapterInfo) and stays. True if the page changed.
     */
    boolean prepareNext() {
        // No turn happens while a chapter waits for a size or when no chapter is open.
        if (mPending || mCurChapterPos < 0 || mChapterList.isEmpty()) return false;
        if (mCurPage != null && mCurPage.position < mCurPageList.size() - 1) {
            // saveCancel must run before mCurPage changes so that cancelTurn can return to the old
            // page.
            saveCancel();
            mCurPage = mCurPageList.get(mCurPage.position + 1);
            if (mListener != null) mListener.onPageChange(mCurPage.position);
            return true;
        }
        int next = mCurChapterPos + 1;
        // At the last chapter, checkChapterInfo is given next equal to the list size, one past the
        // end.
        if (next >= mChapterList.size() || !hasChapterData(mChapterList.get(next))) {
            if (mListener != null) mListener.checkChapterInfo(false, next);
            return false;
        }
        saveCancel();
        openChapter(next, 0, false);
        return true;
    }

    /**
     * Moves to the previous page, or to the last page of the previous chapter if it is on disk;
     * otherwise asks the reader (checkChapterInfo) and stays. True if the page changed.
     */
    boolean preparePrev() {
        if (mPending || mCurChapterPos < 0 || mChapterList.isEmpty()) return false;
        if (mCurPage != null && mCurPage.position > 0) {
            saveCancel();
            mCurPage = mCurPageList.get(mCurPage.position - 1);
            if (mListener != null) mListener.onPageChange(mCurPage.position);
            return true;
        }
        int pre = mCurChapterPos - 1;
        // At the first chapter, pre is -1 and is still reported to checkChapterInfo.
        if (pre < 0 || !hasChapterData(mChapterList.get(pre))) {
            if (mListener != null) mListener.checkChapterInfo(true, pre);
            return false;
        }
        saveCancel();
        // Opened with redraw false, so the caller decides when to draw.
        openChapter(pre, PAGE_LAST, false);
        return true;
    }

    /**
     * Goes back to where the last prepareNext/preparePrev started.
     */
    void cancelTurn() {
        if (mCancelPageList == null) return;
        // Chapter callbacks fire only if the turn crossed into another chapter; the page position
        // is always reported.
        boolean chapterChanged = mCancelChapterPos != mCurChapterPos;
        mCurChapterPos = mCancelChapterPos;
        mCurPageList = mCancelPageList;
        mCurPage = mCancelPage;
        mStatus = mCancelStatus;
        mCancelPageList = null;
        if (mListener != null) {
            if (chapterChanged) {
                mListener.onChapterChange(mCurChapterPos);
                mListener.onPageCountChange(mCurPageList.size());
            }
            mListener.onPageChange(getCurrentPageChapter());
        }
    }

    /**
     * Draws the current page: background, chapter title, text, battery, time and page number.
     */
    void drawPage(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(mPageStyle.getBgColor());
        // Until a size is known, only the background is drawn.
        if (mDisplayWidth == 0) return;
        float density = mPageView.getResources().getDisplayMetrics().density;
        String title = "";
        if (mCurChapterPos >= 0 && mCurChapterPos < mChapterList.size()) {
            title = mChapterList.get(mCurChapterPos).title;
        }
        if (!TextUtils.isEmpty(title)) {
            // The chapter title in the header is cut to the characters that fit the visible width.
            int n = mTipPaint.breakText(title, true, mVisibleWidth, null);
            canvas.drawText(title, 0, n, mMarginWidth, 26 * density, mTipPaint);
        }
        if (mStatus == STATUS_FINISH && mCurPage != null) {
            drawContent(canvas, mCurPage);
        } else {
            String tip;
            switch (mStatus) {
                case STATUS_ERROR:
                    tip = "加载失败";
                    break;
                case STATUS_EMPTY:
                    tip = "文章内容为空";
                    break;
                case STATUS_CATEGORY_EMPTY:
                    tip = "目录列表为空";
                    break;
                default:
                    tip = "正在加载...";
                    break;
            }
            float x = (mDisplayWidth - mTextPaint.measureText(tip)) / 2;
            canvas.drawText(tip, x, mDisplayHeight / 2f, mTextPaint);
        }
        // Footer: battery, time, page n/total.
        float bottom = mDisplayHeight - 14 * density;
        // The battery is a 20x10 dp outline with a 2 dp tip. Its fill is the level share of the
        // inner 16 dp, with the level held to 0..100, so 50 fills 8 dp.
        float bw = 20 * density, bh = 10 * density;
        float left = mMarginWidth, top = bottom - bh;
        // The tip paint's style is saved and restored because the same paint also draws the header
        // and footer text.
        Paint.Style old = mTipPaint.getStyle();
        mTipPaint.setStyle(Paint.Style.STROKE);
        mTipPaint.setStrokeWidth(density);
        canvas.drawRect(left, top, left + bw, bottom, mTipPaint);
        mTipPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(left + bw, top + bh / 3, left + bw + 2 * density, bottom - bh / 3, mTipPaint);
        float fill = (bw - 4 * density) * Math.max(0, Math.min(100, mBatteryLevel)) / 100f;
        canvas.drawRect(left + 2 * density, top + 2 * density, left + 2 * density + fill, bottom - 2 * density, mTipPaint);
        mTipPaint.setStyle(old);
        // The clock is formatted on every draw, which is why updateTime only needs to redraw.
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        canvas.drawText(time, left + bw + 8 * density, bottom, mTipPaint);
        if (mStatus == STATUS_FINISH && mCurPage != null) {
            // The page number is shown 1-based, so position 0 of 12 pages reads "1/12".
            String pageNumber = (mCurPage.position + 1) + "/" + mCurPageList.size();
            canvas.drawText(pageNumber, mDisplayWidth - mMarginWidth - mTipPaint.measureText(pageNumber), bottom, mTipPaint);
        }
    }

    // ---------------------------------------------------------------- internals

    private void drawContent(Canvas canvas, TxtPage page) {
        // Each line advances by the text size plus a gap; a line ending in "\n" closes a paragraph
        // and advances by the larger paragraph gap.
        float interval = mTextInterval + mTextPaint.getTextSize();
        float para = mTextPara + mTextPaint.getTextSize();
        float titleInterval = mTitleInterval + mTitlePaint.getTextSize();
        float titlePara = mTitlePara + mTextPaint.getTextSize();
        // The ascent is negative, so the first baseline sits low enough for the glyph tops to meet
        // the top margin.
        float top = mMarginTop - mTextPaint.getFontMetrics().ascent;
        int i = 0;
        for (; i < page.titleLines && i < page.lines.size(); i++) {
            String str = page.lines.get(i);
            // An extra mTitlePara gap goes before the first title line, matching the space
            // loadPages set aside for it.
            if (i == 0) top += mTitlePara;
            float x = (mDisplayWidth - mTitlePaint.measureText(str)) / 2;
            canvas.drawText(str, x, top, mTitlePaint);
            top += i == page.titleLines - 1 ? titlePara : titleInterval;
        }
        for (; i < page.lines.size(); i++) {
            String str = page.lines.get(i);
            boolean end = str.endsWith("\n");
            // The trailing "\n" marks a paragraph end only and is not drawn.
            canvas.drawText(str, 0, end ? str.length() - 1 : str.length(), mMarginWidth, top, mTextPaint);
            top += end ? para : interval;
        }
    }

    private void openChapter(int pos, int page, boolean redraw) {
        mCurChapterPos = pos;
        // Without a display size the chapter cannot be paginated, so it is marked pending with the
        // wanted page and shown as loading.
        if (mDisplayWidth == 0) {
            mPending = true;
            mPendingPage = page;
            mStatus = STATUS_LOADING;
            mCurPageList = new ArrayList<>();
            mCurPage = null;
        } else {
            mPending = false;
            loadChapter(page);
        }
        if (mListener != null) mListener.onChapterChange(pos);
        // The page count is not reported while pending; prepareDisplay reports it after loading.
        if (!mPending) notifyPages();
        requestNeighbours();
        if (redraw) redraw();
    }

    private void loadChapter(int page) {
        TxtChapter chapter = mChapterList.get(mCurChapterPos);
        List<TxtPage> pages = null;
        // A chapter not on disk stays loading; a read that throws or returns no reader is an
        // error, and a chapter with no body text is empty.
        if (hasChapterData(chapter)) {
            try {
                BufferedReader br = getChapterReader(chapter);
                if (br != null) pages = loadPages(chapter, br);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mStatus = pages == null ? STATUS_ERROR : pages.isEmpty() ? STATUS_EMPTY : STATUS_FINISH;
        } else {
            mStatus = STATUS_LOADING;
        }
        mCurPageList = pages != null ? pages : new ArrayList<TxtPage>();
        if (mCurPageList.isEmpty()) {
            mCurPage = null;
        } else {
            int last = mCurPageList.size() - 1;
            // PAGE_LAST picks the last page, and any other page is held to the valid range, so a
            // saved page past the end opens the last page.
            mCurPage = mCurPageList.get(page == PAGE_LAST ? last : Math.max(0, Math.min(page, last)));
        }
    }

    private void notifyPages() {
        if (mListener == null) return;
        mListener.onPageCountChange(mCurPageList.size());
        mListener.onPageChange(getCurrentPageChapter());
    }

    /**
     * Asks the reader to fetch the chapters around the current one that are not on disk.
     */
    private void requestNeighbours() {
        if (mListener == null || mCurChapterPos < 0) return;
        List<TxtChapter> request = new ArrayList<>();
        // The previous chapter and the next two are checked; at position 0, only positions 1 and 2
        // can be requested.
        int[] around = {mCurChapterPos - 1, mCurChapterPos + 1, mCurChapterPos + 2};
        for (int pos : around) {
            if (pos >= 0 && pos < mChapterList.size() && !hasChapterData(mChapterList.get(pos))) {
                request.add(mChapterList.get(pos));
            }
        }
        if (!request.isEmpty()) mListener.requestChapters(request);
    }

    private void saveCancel() {
        mCancelChapterPos = mCurChapterPos;
        // The old list is kept by reference; loadChapter and setChapterList assign a new list
        // rather than reusing it.
        mCancelPageList = mCurPageList;
        mCancelPage = mCurPage;
        mCancelStatus = mStatus;
    }

    /**
     * Lays the current chapter out again and stays on the page holding the same text.
     */
    private void relayout() {
        // Without a size, or while a chapter is pending, or with no chapter open, there is nothing
        // to lay out, so this only redraws.
        if (mDisplayWidth == 0 || mPending || mCurChapterPos < 0 || mCurChapterPos >= mChapterList.size()) {
            redraw();
            return;
        }
        int offset = 0;
        if (mCurPage != null) {
            // offset counts the characters of all pages before the current one, title lines and
            // "\n" markers included.
            for (int i = 0; i < mCurPage.position; i++) offset += textLength(mCurPageList.get(i));
        }
        // The cancel state points at the old layout, so it is dropped.
        mCancelPageList = null;
        loadChapter(0);
        for (TxtPage page : mCurPageList) {
            int length = textLength(page);
            // This picks the first page whose text reaches past offset, or the last page if offset
            // runs past them all. Example: with pages of 300, 300 and 200 characters and offset
            // 450, page 0 leaves 150, and 150 < 300 picks page 1.
            if (offset < length) {
                mCurPage = page;
                break;
            }
            offset -= length;
            mCurPage = page;
        }
        notifyPages();
        redraw();
    }

    private static int textLength(TxtPage page) {
        int length = 0;
        for (String line : page.lines) length += line.length();
        return length;
    }

    private List<TxtPage> loadPages(TxtChapter chapter, BufferedReader br) throws Exception {
        List<TxtPage> pages = new ArrayList<>();
        ArrayList<String> lines = new ArrayList<>();
        int rHeight = mVisibleHeight;
        int titleLines = 0;
        boolean showTitle = true;
        String paragraph = chapter.title == null ? "" : chapter.title.trim();
        // The title is laid out first, as a paragraph drawn with the title paint; after that, each
        // line read from br is one paragraph.
        while (showTitle || (paragraph = br.readLine()) != null) {
            if (showTitle) {
                // An empty title goes straight to the body, with no title gap set aside.
                if (paragraph.isEmpty()) {
                    showTitle = false;
                    continue;
                }
                rHeight -= mTitlePara;
            } else {
                // Leading and trailing whitespace, ideographic space included, is stripped; blank
                // lines are skipped, and each paragraph is indented with two ideographic spaces.
                paragraph = paragraph.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
                if (paragraph.isEmpty()) continue;
                paragraph = "\u3000\u3000" + paragraph;
            }
            while (paragraph.length() > 0) {
                Paint paint = showTitle ? mTitlePaint : mTextPaint;
                // Each line first sets aside its text height. If that no longer fits, the page is
                // closed and the same text is tried again on a fresh page.
                rHeight -= paint.getTextSize();
                if (rHeight <= 0) {
                    pages.add(newPage(chapter, pages.size(), lines, titleLines));
                    lines = new ArrayList<>();
                    rHeight = mVisibleHeight;
                    titleLines = 0;
                    continue;
                }
                // breakText gives how many characters fit the visible width, and at least one is
                // taken so that a glyph wider than the page still moves on.
                int count = Math.max(1, paint.breakText(paragraph, true, mVisibleWidth, null));
                // No closing punctuation at the start of a line, no opening one at its end.
                while (count > 1 && count < paragraph.length() && (CLOSING.indexOf(paragraph.charAt(count)) >= 0
                        || OPENING.indexOf(paragraph.charAt(count - 1)) >= 0)) {
                    // Example: if "好的" fits and "，" follows, count drops to 1, so "的，" starts the
                    // next line; count never goes below 1.
                    count--;
                }
                String line = paragraph.substring(0, count);
                paragraph = paragraph.substring(count);
                if (showTitle) {
                    lines.add(line);
                    titleLines++;
                    rHeight -= mTitleInterval;
                } else {
                    // The paragraph's last line carries the "\n" that ends it.
                    lines.add(paragraph.isEmpty() ? line + "\n" : line);
                    rHeight -= mTextInterval;
                }
            }
            // The last line's gap is widened from mTextInterval to mTextPara, so a paragraph ends
            // with the paragraph gap.
            if (!showTitle && !lines.isEmpty()) rHeight = rHeight - mTextPara + mTextInterval;
            if (showTitle) {
                // In the same way, the title block ends with a total gap of mTitlePara rather than
                // mTitleInterval.
                rHeight = rHeight - mTitlePara + mTitleInterval;
                showTitle = false;
            }
        }
        br.close();
        // The last, partly filled page is kept.
        if (!lines.isEmpty()) pages.add(newPage(chapter, pages.size(), lines, titleLines));
        // A chapter holding only its title is no text.
        if (pages.size() == 1 && pages.get(0).titleLines == pages.get(0).lines.size()) pages.clear();
        return pages;
    }

    private static TxtPage newPage(TxtChapter chapter, int position, ArrayList<String> lines, int titleLines) {
        TxtPage page = new TxtPage();
        page.position = position;
        page.title = chapter.title;
        page.lines = lines;
        page.titleLines = titleLines;
        return page;
    }

    private void applyTextSize() {
        // Example: size 40 at level 2 gives a line gap of 40*10/20 = 20, a paragraph gap of 20 +
        // 12 = 32, a title size of 50, a title line gap of 25 and a title block gap of 50; the
        // level is held to 0..4.
        int lev = Math.max(0, Math.min(4, mSpaceLev));
        int titleSize = mTextSize * 5 / 4;
        mTextPaint.setTextSize(mTextSize);
        mTitlePaint.setTextSize(titleSize);
        mTextInterval = mTextSize * (4 + 3 * lev) / 20;
        mTextPara = mTextInterval + mTextSize * 3 / 10;
        mTitleInterval = titleSize / 2;
        mTitlePara = titleSize;
    }

    private void applyStyle(PageStyle style) {
        mPageStyle = style;
        mTextPaint.setColor(style.getFontColor());
        mTitlePaint.setColor(style.getFontColor());
        // The tip colour is the font colour with its alpha replaced by 0xAA, so it is partly
        // transparent.
        mTipPaint.setColor((style.getFontColor() & 0x00FFFFFF) | 0xAA000000);
    }

    private void redraw() {
        if (mPageView != null) mPageView.drawCurPage();
    }

    /**
     * Positions are 0-based; requestChapters and checkChapterInfo ask the reader to fetch chapter
     * text that is not on disk.
     */
    public interface OnPageChangeListener {
        void onChapterChange(int pos);

        void requestChapters(List<TxtChapter> requestChapters);

        void onCategoryFinish(List<TxtChapter> chapters);

        void onPageCountChange(int count);

        void onPageChange(int pos);

        void checkChapterInfo(boolean isPre, int chapterID);
    }
}
