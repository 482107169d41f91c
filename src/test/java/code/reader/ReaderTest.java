/*
 * Drives the reading app end to end under Robolectric with native graphics, against a BookServer
 * whose catalogue supplies the books and whose users record purchases. Each test starts on the
 * home screen through AppDriver, opens a book from the store or the shelf, and then sends
 * hand-built touch events to the page view and seek bars through the helpers at the bottom. It
 * checks the page loader's chapter and page position, the last-read and shelf tables, the style
 * preferences and the rendered pixels. The first chapter of book 1001 is copied at construction
 * and put back after every test, because one test lengthens that shared list.
 */
package code.reader;

import static code.reader.AppDriver.find;
import static code.reader.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import bookserver.BookServer;
import code.reader.app.HomeActivity;
import code.reader.app.SelectGenderActivity;
import code.reader.app.SplashActivity;
import code.reader.bean.BookLastRead;
import code.reader.bookInfo.BookInfoActivity;
import code.reader.common.db.TableBookShelf;
import code.reader.common.db.TableLastRead;
import code.reader.common.config.ReaderConfig;
import code.reader.common.download.BookDownloadCaches;
import code.reader.nreader.page.HReaderStylePf;
import code.reader.nreader.page.HReaderBookInfoUtils;
import code.reader.nreader.page.HReaderPageReaderActivity;
import code.reader.nreader.page.MoreSetActivity;
import code.reader.nreader.page.bean.TxtPage;
import code.reader.nreader.page.page.PageLoader;
import code.reader.nreader.page.page.PageMode;
import code.reader.nreader.page.page.PageStyle;
import code.reader.nreader.page.page.PageView;
import code.reader.readOver.ReadOverActivity;

/** Reading: opening a book, paging and the reader's menus, and its appearance settings, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

    /**
     * JUnit 4 builds a new instance for each test method, so this field initialiser runs once per
     * test.
     */
    private final BookServer server = BookServer.start();
    /**
     * A copy, taken before any test runs, of the lines that the catalogue's live list holds for
     * book 1001's first chapter.
     */
    private final List<String> text1001 = new ArrayList<>(server.catalogue.book("1001").chapters.get(0).text);

    @After
    public void restoreServer() {
        // The catalogue's list is cleared and refilled in place rather than replaced, so the
        // chapter keeps the same list object with its original lines.
        List<String> text = server.catalogue.book("1001").chapters.get(0).text;
        text.clear();
        text.addAll(text1001);
    }

    // ------------------------------------------------------------------------------------- jobs

    @Test
    public void openingABookFromItsDetailPageShelvesItAndReopeningReturnsToThePageLastRead() throws Exception {
        AppDriver d = AppDriver.home();
        detail(d, "星砂城");
        assertNull(TableBookShelf.query("1002"));
        d.click("tvOpenBook");
        HReaderPageReaderActivity r = reader(d);
        // Position (0, 0) is the first chapter's first page, and its first line is the chapter
        // title.
        assertTrue(d.waitFor(() -> at(r, 0, 0), 10000));
        assertNotNull(TableBookShelf.query("1002"));
        d.screenshot("reader-page");
        assertEquals("第一章 驼铃", r.mPageLoader.getmCurPageList().get(0).lines.get(0));

        // A tap at 90% of the width turns forward one page; at 10% it turns back.
        tap(d, 0.9f);
        assertTrue(d.waitFor(() -> at(r, 0, 1), 5000));
        d.back();
        assertTrue(d.waitFor(() -> d.current() instanceof BookInfoActivity, 5000));
        d.back();
        d.waitForActivity(HomeActivity.class);
        BookLastRead last = TableLastRead.query("1002");
        // The loader stood at chapter position 0, page 1, and the table stores chapter id 1 with
        // offset 1. The saved chapter id is one-based, while the offset is the zero-based page
        // index.
        assertEquals(1, last.mChapId);
        assertEquals(1, last.mLastOffSet);

        // The continue card offers the book read last, and opens it at the same page.
        assertTrue(d.waitFor(() -> d.view("rlContinue").getVisibility() == View.VISIBLE
                && "星砂城".equals(((TextView) d.view("tvName")).getText().toString()), 5000));
        // tvRead on the continue card reopens the book from the saved record, at chapter 0, page
        // 1.
        d.click("tvRead");
        HReaderPageReaderActivity again = reader(d);
        assertTrue(d.waitFor(() -> at(again, 0, 1), 10000));

        // A chapter that must be bought opens the reader behind its pay panel.
        d.back();
        d.waitForActivity(HomeActivity.class);
        detail(d, "星砂城");
        d.click("llChapts");
        ListView chapters = d.view("listView");
        assertTrue(d.waitFor(() -> chapters.getCount() == 6, 5000));
        // Row 2 is the third chapter, which the reader reports as chapter position 2.
        chapters.performItemClick(chapters.getChildAt(2), 2, 2);
        HReaderPageReaderActivity paid = reader(d);
        assertTrue(d.waitFor(() -> paid.mPageLoader.getChapterPos() == 2 && d.view("llPay").getVisibility() == View.VISIBLE, 10000));
        // The expected price is the label followed by the app's "coin" string resource, looked up
        // by name at run time.
        assertEquals("价格：15" + paid.getString(paid.getResources().getIdentifier("coin", "string", paid.getPackageName())),
                ((TextView) d.view("tvPrice")).getText().toString());
        // The chapter at position 2 has file id "3". No file is written for it while the pay panel
        // blocks it.
        assertFalse(new File(HReaderBookInfoUtils.getChapterFilePath("1002", "3")).exists());
        d.screenshot("reader-pay");
    }

    @Test
    public void pagesTurnAcrossChaptersAndTheMenuJumpsToChapters() throws Exception {
        AppDriver d = AppDriver.home();
        // Marks chapters 3 and 4 of book 1003 as bought for the app's current user before the
        // reader opens, so the test can later page through chapter positions 2 and 3 and past the
        // end.
        user().bought.put("1003", new TreeSet<>(List.of(3, 4)));
        HReaderPageReaderActivity r = openFromShelf(d, "1003");

        // Before the first page there is no chapter: a message, and the page stays.
        tap(d, 0.1f);
        assertEquals("已经没有上一章了", ShadowToast.getTextOfLatestToast());
        assertTrue(at(r, 0, 0));
        // The page count of the first chapter. Tapping forward pages - 1 times lands on the last
        // index, pages - 1.
        int pages = r.mPageLoader.getmCurPageList().size();
        for (int i = 1; i < pages; i++) tap(d, 0.9f);
        assertTrue(at(r, 0, pages - 1));
        // Swiping right to left across 80% of the width crosses into the next chapter at its page
        // 0. Swiping back lands on the previous chapter's last page, not its first.
        drag(d, 0.9f, 0.1f, true);
        assertTrue(d.waitFor(() -> at(r, 1, 0), 10000));
        drag(d, 0.1f, 0.9f, true);
        assertTrue(d.waitFor(() -> at(r, 0, pages - 1), 5000));

        // A centre tap shows the menus, another hides them.
        tap(d, 0.5f);
        assertEquals(View.VISIBLE, d.view("llTopMenu").getVisibility());
        assertEquals(View.VISIBLE, d.view("llBottomMenu").getVisibility());
        tap(d, 0.5f);
        assertEquals(View.GONE, d.view("llBottomMenu").getVisibility());
        // A third centre tap shows the menus again so that llNext and llPre can be clicked. Both
        // chapter jumps land on page 0.
        tap(d, 0.5f);
        d.click("llNext");
        assertTrue(d.waitFor(() -> at(r, 1, 0), 5000));
        d.click("llPre");
        assertTrue(d.waitFor(() -> at(r, 0, 0), 5000));

        // The chapter drawer, in reverse order: its second row is chapter 3.
        d.click("llChapt");
        d.click("tvSort");
        ListView list = d.view("listView");
        // The wait's result is not checked. The test simply goes on after the child count reaches
        // 4 or 3 s pass.
        d.waitFor(() -> list.getChildCount() == 4, 3000);
        assertEquals("第三章 外公的账本", ((TextView) find(list.getChildAt(1), "chapter_id")).getText().toString());
        // With four chapters reversed, row 0 is chapter 4 and row 1 is chapter 3, which is chapter
        // position 2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(d.waitFor(() -> at(r, 2, 0), 10000));

        // The progress bar's middle is chapter 2; 下一章 reaches the last chapter; paging past it opens the end of the book.
        tap(d, 0.5f);
        slide(d, d.view("sbChapt"), 0.5f);
        assertTrue(d.waitFor(() -> at(r, 1, 0), 10000));
        d.click("llNext");
        assertTrue(d.waitFor(() -> at(r, 2, 0), 10000));
        d.click("llNext");
        assertTrue(d.waitFor(() -> at(r, 3, 0), 10000));
        // Hides the menus so that the right-side taps below turn pages.
        tap(d, 0.5f);
        // At most ten forward taps, stopping as soon as the end-of-book screen is in front, so the
        // loop ends even if that screen never appears.
        for (int i = 0; i < 10 && !(d.current() instanceof ReadOverActivity); i++) tap(d, 0.9f);
        assertTrue(d.current() instanceof ReadOverActivity);
        // Back from the end-of-book screen returns to the reader rather than leaving it.
        d.back();
        assertTrue(d.current() instanceof HReaderPageReaderActivity);

        // The book's title in the drawer opens its detail page.
        tap(d, 0.5f);
        d.click("llChapt");
        d.click("llChaptHead");
        BookInfoActivity detail = d.waitForActivity(BookInfoActivity.class);
        assertEquals("1003", detail.getIntent().getStringExtra("bookId"));
        assertTrue(d.waitFor(() -> ((android.widget.TextView) d.view("tvBookName")).length() > 0, 10000));
        // The first back leaves the detail page and the second leaves the reader, after which the
        // last-read record is checked.
        d.back();
        d.back();
        BookLastRead last = TableLastRead.query("1003");
        assertEquals(4, last.mChapId);
        // The reader was left on chapter position 3's last page, so the stored chapter id is 4 and
        // the offset is that page's index.
        assertEquals(r.mPageLoader.getmCurPageList().size() - 1, last.mLastOffSet);
    }

    @Test
    public void appearanceChoicesApplyAtOnceAndShowWhenTheReaderOpensAgain() throws Exception {
        AppDriver d = AppDriver.home();
        HReaderPageReaderActivity r = openFromShelf(d, "1001");
        // Counts the characters in the first body line at the starting size, so the size changes
        // below can be compared with it.
        int perLine = firstLine(r).length();
        tap(d, 0.5f);
        TextView tvSize = d.view("tvSize");
        int size = Integer.parseInt(tvSize.getText().toString());
        // tvA raises the size by 2. Larger text fits fewer characters per line.
        d.click("tvA");
        assertEquals(String.valueOf(size + 2), tvSize.getText().toString());
        assertTrue(firstLine(r).length() < perLine);
        // Two tvM clicks go from size + 2 to size - 2.
        d.click("tvM");
        d.click("tvM");
        assertEquals(String.valueOf(size - 2), tvSize.getText().toString());
        assertTrue(firstLine(r).length() > perLine);

        // The third background button matches PageStyle index 2.
        d.click("llBg3");
        assertTrue(d.view("llBg3").isSelected());
        assertEquals(PageStyle.values()[2].getBgColor(), background(d));
        d.click("tvAnim2");
        assertTrue(d.view("tvAnim2").isSelected());
        assertEquals(PageMode.SLIDE, HReaderStylePf.getPageMode());
        // llDN switches to night, and its label then offers day. Toggling again restores the style
        // chosen before night (index 2).
        d.click("llDN");
        assertEquals(PageStyle.NIGHT.getBgColor(), background(d));
        assertEquals("日间", ((TextView) d.view("tvDN")).getText().toString());
        d.screenshot("reader-night-menu");
        d.click("llDN");
        assertEquals(PageStyle.values()[2].getBgColor(), background(d));
        assertEquals("夜间", ((TextView) d.view("tvDN")).getText().toString());
        // Choosing the fifth background gives the night colour. The next llDN returns to the last
        // day style, index 2.
        d.click("llBg5");
        assertEquals(PageStyle.NIGHT.getBgColor(), background(d));
        d.click("llDN");
        assertEquals(PageStyle.values()[2].getBgColor(), background(d));

        // The settings sheet: text size, background, brightness, and more settings.
        d.click("llSet");
        Dialog set = ShadowDialog.getLatestDialog();
        View sheet = set.getWindow().getDecorView();
        slide(d, find(sheet, "sbFont"), 0.5f);
        // Half way along the font bar is read back on reopening as progress 15, and it is stored
        // as size 35.
        assertEquals(35, HReaderStylePf.getReadFontSize());
        d.tap(find(sheet, "llBg4"));
        assertEquals(PageStyle.values()[3].getBgColor(), background(d));
        slide(d, find(sheet, "sbLight"), 0.8f);
        // The bar at 0.8 gives progress 204 (0.8 × 255), and the window brightness becomes 204/255
        // = 0.8.
        assertEquals(204 / 255f, r.getWindow().getAttributes().screenBrightness, 0.001f);
        // Line count of the first page before the spacing changes. The wider spacing tvSpace4 must
        // leave fewer lines.
        int lines = r.mPageLoader.getmCurPageList().get(0).lines.size();
        d.tap(find(sheet, "tvMoreSet"));
        d.waitForActivity(MoreSetActivity.class);
        // tvMode0 selects PageMode.SIMULATION, as checked after returning from the more-settings
        // screen.
        d.click("tvMode0");
        d.screenshot("reader-more-set");
        d.click("tvSpace4");
        d.back();
        assertTrue(d.current() instanceof HReaderPageReaderActivity);
        assertEquals(PageMode.SIMULATION, HReaderStylePf.getPageMode());
        assertTrue(r.mPageLoader.getmCurPageList().get(0).lines.size() < lines);
        // Closes the settings sheet and lets the driver process the result before the next tap.
        set.onBackPressed();
        d.step();
        tap(d, 0.5f);
        // Switches to night just before leaving, so the reopened reader must start in night mode.
        d.click("llDN");
        d.back();   // hides the menu
        d.back();
        d.waitForActivity(HomeActivity.class);

        // Opened again, the reader shows every choice: night now, the chosen day style after it.
        HReaderPageReaderActivity again = openFromShelf(d, "1001");
        assertEquals(PageStyle.NIGHT.getBgColor(), background(d));
        assertEquals(204 / 255f, again.getWindow().getAttributes().screenBrightness, 0.001f);
        tap(d, 0.5f);
        assertEquals("35", ((TextView) d.view("tvSize")).getText().toString());
        // While night is on, the fifth background button is the one marked. tvAnim1 marks the
        // SIMULATION mode chosen in more settings.
        assertTrue(d.view("llBg5").isSelected());
        assertTrue(d.view("tvAnim1").isSelected());
        // Leaving night restores style index 3, the background picked in the sheet.
        d.click("llDN");
        assertEquals(PageStyle.values()[3].getBgColor(), background(d));
        d.click("llSet");
        sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Progress 15 is the position that produced size 35.
        assertEquals(15, ((SeekBar) find(sheet, "sbFont")).getProgress());
        assertEquals(204, ((SeekBar) find(sheet, "sbLight")).getProgress());
        assertTrue(find(sheet, "llBg4").isSelected());
        d.tap(find(sheet, "tvMoreSet"));
        d.waitForActivity(MoreSetActivity.class);
        assertTrue(d.view("tvMode0").isSelected());
        assertTrue(d.view("tvSpace4").isSelected());
    }

    // ------------------------------------------------------------------------------- engine rules

    @Test
    public void pagesFitTheViewAndHoldTheWholeChapterAtEveryTextSizeAndSpacing() throws Exception {
        List<String> text = server.catalogue.book("1001").chapters.get(0).text;
        // Appends three more copies, so the chapter holds its text four times over and spans
        // several pages at every setting. restoreServer undoes this.
        for (int i = 0; i < 3; i++) text.addAll(text1001);
        AppDriver d = AppDriver.home();
        HReaderPageReaderActivity r = openFromShelf(d, "1001");
        PageView pv = d.view("read_pv_page");
        float dp = pv.getResources().getDisplayMetrics().density;
        // The margins are compared against PageStyle index 0's colour, the background this test
        // expects the fresh reader to use.
        int w = pv.getWidth(), h = pv.getHeight(), bg = PageStyle.values()[0].getBgColor();
        // Pairs of {text size, spacing}: small with none, large with the widest, and one in
        // between.
        for (int[] c : new int[][]{{20, 0}, {50, 4}, {36, 2}}) {
            r.mPageLoader.setTextSize(c[0]);
            r.mPageLoader.setSpacing(c[1]);
            // No wait is used, so the relayout after a size or spacing change must leave chapter
            // 0, page 0 in place at once.
            assertTrue(at(r, 0, 0));
            StringBuilder all = new StringBuilder();
            List<TxtPage> pages = r.mPageLoader.getmCurPageList();
            for (int p = 0; p < pages.size(); p++) {
                TxtPage page = pages.get(p);
                assertEquals(p, page.position);
                // Only the first page carries a title line. Only the lines after it are collected
                // as body text.
                assertEquals(p == 0 ? 1 : 0, page.titleLines);
                for (int i = page.titleLines; i < page.lines.size(); i++) all.append(page.lines.get(i));
                Bitmap b = picture(pv);
                // One screenshot per setting, of page 1.
                if (p == 1) d.screenshot("reader-" + c[0] + "px-spacing" + c[1]);
                // Side margins, the gap under the header and the gap over the footer hold no text.
                assertTrue(blank(b, 0, (int) (40 * dp), (int) (17 * dp), h - (int) (36 * dp), bg));
                assertTrue(blank(b, w - (int) (17 * dp), (int) (40 * dp), w, h - (int) (36 * dp), bg));
                assertTrue(blank(b, 0, (int) (31 * dp), w, (int) (40 * dp), bg));
                assertTrue(c[0] + "px page " + p, blank(b, 0, h - (int) (36 * dp), w, h - (int) (27 * dp), bg));
                // next() must return true while a page follows. It is not called on the last page,
                // so paging stays inside the chapter.
                if (p < pages.size() - 1) assertTrue(r.mPageLoader.next());
            }
            // The body lines, with the doubled U+3000 paragraph indent removed, must equal the
            // chapter's lines joined by newlines plus a final newline. No character may be lost or
            // repeated across pages.
            assertEquals(String.join("\n", text) + "\n", all.toString().replace("\u3000\u3000", ""));
            // Returns to chapter 0 for the next setting, where the check at the top of the loop
            // expects page 0.
            r.mPageLoader.skipToChapter(0);
        }
    }

    @Test
    public void pagingFetchesAChapterNotYetOnDiskAndCrossesBackToThePreviousChaptersLastPage() throws Exception {
        AppDriver d = AppDriver.home();
        HReaderPageReaderActivity r = openFromShelf(d, "1005");
        // Chapter file id "2" is chapter position 1, the chapter fetched ahead of reading.
        File next = new File(HReaderBookInfoUtils.getChapterFilePath("1005", "2"));
        // Waits until the advance download has written the file and its key has left the
        // downloading set, so deleting the file cannot race with the download.
        assertTrue(d.waitFor(() -> next.exists() && !BookDownloadCaches.DOWNLOADINGBOOK.contains("1005_downloadChap_advance"), 10000));
        // With the file gone, crossing into chapter 1 must fetch it again.
        assertTrue(next.delete());
        int last = r.mPageLoader.getmCurPageList().size() - 1;
        for (int i = 0; i < last; i++) tap(d, 0.9f);
        // The extra tap after reaching the last page crosses into the next chapter.
        tap(d, 0.9f);
        assertTrue(d.waitFor(() -> at(r, 1, 0), 10000));
        assertTrue(next.exists());

        // A drag that comes back before it is let go turns nothing.
        drag(d, 0.9f, 0.3f, false);
        assertTrue(at(r, 1, 0));
        drag(d, 0.1f, 0.9f, true);
        // A backward swipe from chapter 1's first page lands on chapter 0's last page, index last.
        assertTrue(d.waitFor(() -> at(r, 0, last), 5000));
    }

    @Test
    public void theSavedPageIsRestoredAndKeptWithinTheChapter() throws Exception {
        AppDriver d = AppDriver.home();
        HReaderPageReaderActivity r = openFromShelf(d, "1001");
        // At most ten forward taps, stopping at chapter 1, page 1, the position that gets saved.
        for (int i = 0; i < 10 && !at(r, 1, 1); i++) tap(d, 0.9f);
        assertTrue(at(r, 1, 1));
        d.back();
        d.waitForActivity(HomeActivity.class);

        // In another book the text is made small enough for that chapter to fit one page.
        openFromShelf(d, "1005");
        tap(d, 0.5f);
        d.click("llSet");
        // Font bar to 0, the smallest size. The sheet is then closed and the reader left.
        slide(d, find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "sbFont"), 0f);
        ShadowDialog.getLatestDialog().onBackPressed();
        d.back();
        d.waitForActivity(HomeActivity.class);

        HReaderPageReaderActivity again = openFromShelf(d, "1001");
        // The saved page index is 1, but at the smallest size chapter 1 fits on one page. The
        // reopened reader shows index 0, the last page, instead.
        assertTrue(d.waitFor(() -> at(again, 1, again.mPageLoader.getmCurPageList().size() - 1), 5000));
        assertEquals(1, again.mPageLoader.getmCurPageList().size());
    }

    @Test
    public void eachPageTurnModeDrawsTheTurnItsOwnWay() throws Exception {
        AppDriver d = AppDriver.home();
        HReaderPageReaderActivity r = openFromShelf(d, "1001");
        PageView pv = d.view("read_pv_page");
        // Picture of the first page's body before any turn, used to show that mid-turn frames
        // differ from it.
        Bitmap first = body(picture(pv));
        List<Bitmap> halfway = new ArrayList<>(), after = new ArrayList<>();
        // Iterates the values in declaration order, so list index i matches ordinal i in the
        // checks below.
        for (PageMode mode : PageMode.values()) {
            r.mPageLoader.setPageMode(mode);
            boolean vertical = mode == PageMode.SCROLL;
            // SCROLL is dragged upward and the other modes leftward, each by 40% of the view's
            // size, starting at 80% across and 80% down.
            float x = pv.getWidth() * 0.8f, y = pv.getHeight() * 0.8f, dx = vertical ? 0 : -pv.getWidth() * 0.4f, dy = vertical ? -pv.getHeight() * 0.4f : 0;
            pause(320);
            long t = SystemClock.uptimeMillis();
            pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
            pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
            // The picture is taken before the up event, so it shows the frame part way through the
            // turn.
            halfway.add(body(picture(pv)));
            pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
            assertTrue(mode.name(), d.waitFor(() -> at(r, 0, 1), 3000));
            // The condition never holds; this only gives drawing 500 ms to settle, and the result
            // is ignored.
            d.waitFor(() -> false, 500);
            after.add(body(picture(pv)));
            // Turns back to page 0, so every mode starts from the same page.
            tap(d, 0.1f);
            assertTrue(d.waitFor(() -> at(r, 0, 0), 3000));
        }
        // NONE shows the new page at once; the others show the turn half done; every turn ends on the new page.
        Bitmap second = after.get(PageMode.NONE.ordinal());
        assertTrue(halfway.get(PageMode.NONE.ordinal()).sameAs(second));
        for (int i = 0; i < halfway.size(); i++) {
            assertTrue(PageMode.values()[i].name(), after.get(i).sameAs(second));
            if (i == PageMode.NONE.ordinal()) continue;
            assertFalse(halfway.get(i).sameAs(first) || halfway.get(i).sameAs(second));
            // Comparing each mode only with earlier ones checks every pair once, and no two
            // animated modes may draw the same mid-turn frame.
            for (int j = 0; j < i; j++) assertFalse(PageMode.values()[i] + " " + PageMode.values()[j], halfway.get(i).sameAs(halfway.get(j)));
        }
    }

    // ------------------------------------------------------------------------------------ helpers

    private BookServer.User user() {
        // The server's record for the user id the app is currently using; purchases are written
        // into it.
        return server.users.get(ReaderConfig.getUserId());
    }

    /** The store's first page, then the named book's detail page, loaded. */
    private static void detail(AppDriver d, String name) {
        d.click("rlBookMall");
        android.support.v4.view.ViewPager vp = d.view("vp");
        // Waits until the current pager page's view holds a view showing the name.
        assertTrue(d.waitFor(() -> text(page(vp), name) != null, 10000));
        View v = text(page(vp), name);
        while (!(v.getParent() instanceof AdapterView) && !v.hasOnClickListeners()) v = (View) v.getParent();
        if (v.getParent() instanceof AdapterView) {
            // Rows are clicked through performItemClick with their adapter position and id; other
            // views are tapped.
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
            d.step();
        } else {
            d.tap(v);
        }
        assertNotNull(d.waitForActivity(BookInfoActivity.class));
        assertTrue(d.waitFor(() -> name.equals(((TextView) d.view("tvBookName")).getText().toString()), 10000));
    }

    private static View page(android.support.v4.view.ViewPager vp) {
        // Returns the view of the fragment that the adapter gives for the pager's current item.
        return ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem()).getView();
    }

    /** Taps the shelf's book, then waits for the reader to show its first page. */
    private static HReaderPageReaderActivity openFromShelf(AppDriver d, String bookId) {
        GridView gv = d.view("gv");
        // Waits until the grid has drawn at least one child.
        assertTrue(d.waitFor(() -> gv.getChildCount() > 0, 10000));
        for (int i = 0; i < gv.getCount(); i++) {
            // Matches the adapter item's mBookId and clicks the grid child at the same index.
            if (((code.reader.bean.BookInfo) gv.getAdapter().getItem(i)).mBookId.equals(bookId)) {
                gv.performItemClick(gv.getChildAt(i), i, i);
                d.step();
            }
        }
        HReaderPageReaderActivity r = reader(d);
        // STATUS_FINISH means the first page is laid out and ready to read.
        assertTrue(d.waitFor(() -> r.mPageLoader.getPageStatus() == PageLoader.STATUS_FINISH, 10000));
        return r;
    }

    /** The reader, with its first-use help dismissed as a person would (which shows the menus) and the menus hidden. */
    private static HReaderPageReaderActivity reader(AppDriver d) {
        HReaderPageReaderActivity r = d.waitForActivity(HReaderPageReaderActivity.class);
        assertNotNull(r);
        // The latest dialog counts as the help screen only while it is showing and contains
        // iv_help_img.
        Dialog help = ShadowDialog.getLatestDialog();
        if (help != null && help.isShowing() && find(help.getWindow().getDecorView(), "iv_help_img") != null) {
            d.tap(find(help.getWindow().getDecorView(), "iv_help_img"));
            assertFalse(help.isShowing());
            // Dismissing the help shows the bottom menu, so a centre tap hides it again.
            assertEquals(View.VISIBLE, d.view("llBottomMenu").getVisibility());
            tap(d, 0.5f);
        }
        return r;
    }

    private static String firstLine(HReaderPageReaderActivity r) {
        // Uses the first page of the current chapter's list, whichever page is shown, and skips
        // its title line.
        TxtPage page = r.mPageLoader.getmCurPageList().get(0);
        return page.lines.get(page.titleLines);
    }

    private static Bitmap picture(View v) {
        // Draws the view into an ARGB_8888 bitmap of its own size, so the pixels can be compared
        // exactly.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** The picture of a page without its footer, whose clock may move on between two pictures. */
    private static Bitmap body(Bitmap b) {
        // Keeps the top 90%: for an 800 px picture, rows 0–719.
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight() * 9 / 10);
    }

    /** The page's colour, at its right edge half way down. */
    private static int background(AppDriver d) {
        PageView pv = d.view("read_pv_page");
        // Samples 2 px in from the right edge, half way down.
        return picture(pv).getPixel(pv.getWidth() - 2, pv.getHeight() / 2);
    }

    /**
     * The rectangle includes left and top but excludes right and bottom. An empty rectangle counts
     * as blank.
     */
    private static boolean blank(Bitmap b, int left, int top, int right, int bottom, int color) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (b.getPixel(x, y) != color) return false;
            }
        }
        return true;
    }

    private static boolean at(HReaderPageReaderActivity r, int chapter, int page) {
        // The status check keeps a position that is still loading from counting as reached.
        return r.mPageLoader.getChapterPos() == chapter && r.mPageLoader.getCurrentPageChapter() == page
                && r.mPageLoader.getPageStatus() == PageLoader.STATUS_FINISH;
    }

    /** A finger's tap on the page at this fraction of its width, half way down. */
    private static void tap(AppDriver d, float fx) {
        PageView pv = d.view("read_pv_page");
        // Pausing 320 ms keeps successive gestures at least that far apart in real time.
        pause(320);
        float x = pv.getWidth() * fx, y = pv.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 60 ms apart, with times taken from uptimeMillis.
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        d.step();
    }

    /** A finger's drag across the page from one fraction of its width to another; back at the start if !through. */
    private static void drag(AppDriver d, float from, float to, boolean through) {
        PageView pv = d.view("read_pv_page");
        pause(320);
        float w = pv.getWidth(), y = pv.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * from, y, 0));
        // Five moves, 20 ms apart, each a fifth of the way. From 0.9 to 0.1 on a 1000 px page, x
        // runs 740, 580, 420, 260, 100.
        for (int i = 1; i <= 5; i++) {
            float x = w * (from + (to - from) * i / 5f);
            pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // When not through, a sixth move at 140 ms returns to the start, and the up lands there.
        if (!through) pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_MOVE, w * from, y, 0));
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 160, MotionEvent.ACTION_UP, through ? w * to : w * from, y, 0));
        d.step();
    }

    /** A finger's drag of the seek bar's thumb to this fraction of its track. */
    private static void slide(AppDriver d, SeekBar sb, float fraction) {
        pause(320);
        float left = sb.getPaddingLeft(), track = sb.getWidth() - left - sb.getPaddingRight(), y = sb.getHeight() / 2f;
        // from is the thumb's current spot, derived from progress/max; to is the target. With left
        // padding 16, a 400 px track and progress 0, sliding to 0.5 runs from x 16 to 216.
        float from = left + track * sb.getProgress() / sb.getMax(), to = left + track * fraction;
        long t = SystemClock.uptimeMillis();
        sb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            sb.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5f, y, 0));
        }
        sb.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, to, y, 0));
        d.step();
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the catch consumed.
            Thread.currentThread().interrupt();
        }
    }


}
