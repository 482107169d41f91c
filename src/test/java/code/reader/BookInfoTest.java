/*
 * Robolectric tests that drive the reader app through AppDriver against a BookServer and reach the
 * book detail page from the shelf's long-press pop-up. Each test opens the page, waits on
 * conditions with timeouts, and then checks labels against the server's catalogue, cover images by
 * pixel sampling, and the intents the reading buttons start. The image checks compare what an
 * ImageView draws with the cover resource decoded from the test class path. The server's down flag
 * is set by some tests and reset after every test.
 */
package code.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import bookserver.BookServer;
import bookserver.Catalogue;
import code.reader.app.HomeActivity;
import code.reader.app.SelectGenderActivity;
import code.reader.app.SplashActivity;
import code.reader.bean.BookInfo;
import code.reader.bookInfo.BookInfoActivity;
import code.reader.common.config.ReaderConfig;
import code.reader.common.db.TableBookShelf;
import code.reader.nreader.page.HReaderPageReaderActivity;

/** The book detail page, its chapter drawer and the rating pop-up, reached from the bookshelf. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookInfoTest {

    /**
     * JUnit creates one instance per test method, so each test gets a new server, and its
     * catalogue and users are what the assertions compare against.
     */
    private final BookServer server = BookServer.start();

    /**
     * Runs after every test, failing ones included, so a test that took the server down does not
     * leave it down for the next one.
     */
    @After
    public void serverUp() {
        server.setDown(false);
    }

    @Test
    public void detailPageShowsTheBookAndItsChapters() throws Exception {
        // The values below are the catalogue's data for book 1005 as the page formats them, for
        // example its word count as 42.0万字 and its chapter count of five.
        AppDriver d = details("1005");
        Catalogue.Book b = server.catalogue.book("1005");
        assertEquals("梧桐巷的春天", text(d, "tvTitle"));
        assertEquals("苏小暖", text(d, "tvAuth"));
        assertEquals("连载", text(d, "tvStatus"));
        assertEquals("42.0万字", text(d, "tvWords"));
        assertEquals("9.0", text(d, "tvScore"));
        assertEquals("共5章", text(d, "tvChaptCount"));
        assertEquals(View.VISIBLE, ((View) d.view("tvUpDateTime")).getVisibility());
        assertEquals("言情 甜宠 治愈", text(d, "tvTag1") + " " + text(d, "tvTag2") + " " + text(d, "tvTag3"));
        assertEquals("第一章 全麦面包", text(d, "tvChaptOne"));
        // Only the start of the preview is checked: the first two paragraphs of chapter one,
        // joined by a newline.
        assertTrue(text(d, "tvChaptContent").startsWith(b.chapters.get(0).text.get(0) + "\n" + b.chapters.get(0).text.get(1)));
        // Covers load asynchronously, so both checks poll for up to ten seconds, and the header
        // must show the same cover blurred rather than the cover itself.
        assertTrue(d.waitFor(() -> shows(d.view("imgBook"), "covers/1005.png"), 10000));
        assertTrue(d.waitFor(() -> blurredFrom(d.view("imgHeader"), "covers/1005.png"), 10000));

        // The long description opens and closes.
        TextView desc = d.view("tvDesc");
        assertEquals(b.description, desc.getText().toString());
        // fvAllDesc is waited for before the line count is read, because four lines is the
        // collapsed height the page sets once it has measured the description.
        assertTrue(d.waitFor(() -> ((View) d.view("fvAllDesc")).getVisibility() == View.VISIBLE, 3000));
        assertEquals(4, desc.getLineCount());
        d.screenshot("book-info");
        d.click("tvDesc");
        // Each click toggles the description; while it is expanded the fvAllDesc overlay is GONE,
        // and once it is collapsed again the overlay is VISIBLE.
        assertTrue(d.waitFor(() -> desc.getLineCount() > 4, 3000));
        assertEquals(View.GONE, ((View) d.view("fvAllDesc")).getVisibility());
        d.click("tvDesc");
        assertTrue(d.waitFor(() -> desc.getLineCount() == 4, 3000));
        assertEquals(View.VISIBLE, ((View) d.view("fvAllDesc")).getVisibility());

        // The chapter drawer lists the downloaded chapter list, marks the free ones, and its order flips.
        d.click("llChapts");
        // The drawer only reaches its open state when frames are drawn, so animate runs before
        // isDrawerOpen is checked.
        animate(d);
        assertTrue(((DrawerLayout) d.view("ll")).isDrawerOpen(Gravity.START));
        ListView list = d.view("listView");
        // Chapters arrive from the server, so the test waits until all five rows are bound before
        // reading them.
        assertTrue(d.waitFor(() -> list.getChildCount() == 5, 10000));
        for (int i = 0; i < 5; i++) {
            assertEquals(b.chapters.get(i).title, text(list.getChildAt(i), "chapter_id"));
            // A chapter with vip 0 is free and shows its marker; other rows keep the marker
            // INVISIBLE, not GONE.
            assertEquals(b.chapters.get(i).vip == 0 ? View.VISIBLE : View.INVISIBLE,
                    list.getChildAt(i).findViewById(id(d, "fv_isFree")).getVisibility());
        }
        assertEquals("共5章", text(d, "tvChaptCountSlide"));
        assertEquals("作者：苏小暖", text(d, "tvAuthorSlide"));
        // One sort click reverses the list, so row 0 holds chapter five and row 4 holds chapter
        // one, whose free marker must move with it.
        d.click("tvSort");
        animate(d);
        assertEquals("倒序", text(d, "tvSort"));
        assertEquals("第五章 第一百个早晨", text(list.getChildAt(0), "chapter_id"));
        assertEquals(View.VISIBLE, list.getChildAt(4).findViewById(id(d, "fv_isFree")).getVisibility());
        d.screenshot("book-info-chapters");
        // The sort icon toggles the order as well, putting chapter one back in row 0.
        d.click("imgSort");
        animate(d);
        assertEquals("顺序", text(d, "tvSort"));
        assertEquals("第一章 全麦面包", text(list.getChildAt(0), "chapter_id"));
    }

    @Test
    public void addToShelfPutsTheBookOnTheShelfOnce() {
        // The shelf starts with three books; 1002 is not among them and is opened directly through
        // starActivity.
        AppDriver d = AppDriver.home();
        shelf(d);
        BookInfoActivity.starActivity(d.current(), "1002", "", "1", "", "星砂城", "书城");
        loaded(d, "星砂城");
        assertEquals("加入书架", text(d, "tvShelf"));
        // A finished book shows no update time.
        assertEquals("完结", text(d, "tvStatus"));
        assertEquals(View.GONE, ((View) d.view("tvUpDateTime")).getVisibility());

        // Adding stores the book in the shelf table and relabels the button, and a second click
        // must show no new toast.
        d.click("llAddShelf");
        assertEquals("加入书架成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已在书架", text(d, "tvShelf"));
        assertNotNull(TableBookShelf.query("1002"));
        int toasts = ShadowToast.shownToastCount();
        d.click("llAddShelf");
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Back on home the grid must hold four books, the three it started with plus 1002 added
        // once.
        d.back();
        d.waitForActivity(HomeActivity.class);
        GridView gv = d.view("gv");
        assertTrue(d.waitFor(() -> gv.getCount() == 4, 5000));
    }

    @Test
    public void readingButtonsOpenTheBookAtTheirChapter() {
        AppDriver d = details("1005");
        // The faded end of the preview opens the book like 继续阅读下一章.
        d.click("imgOpenBook");
        HReaderPageReaderActivity reader = d.waitForActivity(HReaderPageReaderActivity.class);
        assertEquals("1005", reader.getIntent().getStringExtra("bookId"));
        assertEquals(1, reader.getIntent().getIntExtra("chapterid", 0));
        d.back();
        d.waitForActivity(BookInfoActivity.class);

        d.click("llChapts");
        animate(d);
        ListView list = d.view("listView");
        assertTrue(d.waitFor(() -> list.getChildCount() == 5, 10000));
        // Position 1 is the second row, and the reader opens at chapterid 2, so chapter ids are
        // one more than list positions.
        list.performItemClick(list.getChildAt(1), 1, 1);
        reader = d.waitForActivity(HReaderPageReaderActivity.class);
        assertEquals("1005", reader.getIntent().getStringExtra("bookId"));
        assertEquals(2, reader.getIntent().getIntExtra("chapterid", 0));
    }

    @Test
    public void withoutNetworkOrServerThePageOffersAReload() {
        AppDriver d = AppDriver.home();
        GridView gv = shelf(d);
        // The current network info is kept so it can be restored; setting null makes the app see
        // no connection.
        ConnectivityManager cm = (ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The page opens even while offline, showing the llNoNet panel and leaving the book name
        // empty.
        openDetails(d, gv, "1001");
        assertTrue(d.waitFor(() -> ((View) d.view("llNoNet")).getVisibility() == View.VISIBLE, 3000));
        assertEquals("", text(d, "tvBookName"));

        // Back online with the server failing: the page says so and stays empty.
        shadowOf(cm).setActiveNetworkInfo(online);
        server.setDown(true);
        d.click("tvReload");
        // The failure toast is polled for because the request completes asynchronously; the
        // no-network panel is hidden even though no data arrived.
        assertTrue(d.waitFor(() -> "图书信息失败获取，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(View.GONE, ((View) d.view("llNoNet")).getVisibility());
        assertEquals("", text(d, "tvBookName"));

        // With the server back, pulling the page down loads it.
        server.setDown(false);
        View srl = d.view("srl");
        // The pull starts 100 dp from the top and moves down in four steps of 50 dp, 20 ms apart,
        // ending 200 dp lower at 100 ms; with a density of 2 the finger travels 400 pixels.
        float density = srl.getResources().getDisplayMetrics().density, x = srl.getWidth() / 2f, y = 100 * density;
        long t = SystemClock.uptimeMillis();
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + 50 * density * i, 0));
        }
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + 200 * density, 0));
        // Seeing book 1001's name shows the pull refreshed the page.
        loaded(d, "山海拾遗录");
    }

    @Test
    public void ratingIsSentAndKeptByTheServer() throws Exception {
        AppDriver d = details("1005");
        d.click("tvEval");
        // The latest pop-up window Robolectric records is the rating pop-up that tvEval has just
        // opened.
        PopupWindow pop = shadowOf(d.app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        View content = pop.getContentView();
        // The score label reads 8 points before the rating bar is touched.
        assertEquals("8分", text(content, "tvScore"));
        assertTrue(d.waitFor(() -> shows(content.findViewById(id(d, "imgBook")), "covers/1005.png"), 10000));
        ((RatingBar) content.findViewById(id(d, "rb"))).setRating(3.5f);
        assertEquals("7分", text(content, "tvScore"));
        draw(content, "book-score");

        d.tap(content.findViewById(id(d, "tvSub")));
        // The server keeps ratings per user and book, so the wait ends once this user's map holds
        // 7 for 1005; after that the pop-up must close.
        BookServer.User user = server.users.get(ReaderConfig.getUserId());
        assertTrue(d.waitFor(() -> Integer.valueOf(7).equals(user.ratings.get("1005")), 5000));
        assertTrue(d.waitFor(() -> !pop.isShowing(), 3000));
        assertEquals("书籍评分成功", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------------------------------ helpers

    private static GridView shelf(AppDriver d) {
        // Waits for three adapter items and three laid-out child views, so openDetails can use an
        // adapter position as a child index.
        GridView gv = d.view("gv");
        assertTrue(d.waitFor(() -> gv.getCount() == 3 && gv.getChildCount() == 3, 10000));
        return gv;
    }

    /** From the first start, the shelf's long-press pop-up and its 书籍详情, until the page has loaded. */
    private AppDriver details(String bookId) {
        AppDriver d = AppDriver.home();
        openDetails(d, shelf(d), bookId);
        // Waits for the catalogue name, so the page counts as loaded only once server data is
        // shown.
        loaded(d, server.catalogue.book(bookId).name);
        return d;
    }

    private static void openDetails(AppDriver d, GridView gv, String bookId) {
        // The book id must be among the shelf's items; because every item is on screen, its
        // adapter position is also its child index.
        int pos = 0;
        while (!((BookInfo) gv.getAdapter().getItem(pos)).mBookId.equals(bookId)) pos++;
        View item = gv.getChildAt(pos);
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        gv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idles the main looper 200 ms past the long-press timeout, so the long press fires before
        // the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        gv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        d.step();
        // The long press opens a pop-up, and its tvBookInfo entry opens the detail page.
        d.tap(shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(id(d, "tvBookInfo")));
        assertNotNull(d.waitForActivity(BookInfoActivity.class));
    }

    private static void loaded(AppDriver d, String name) {
        // The book name field is filled only once data has loaded, so a match marks the page as
        // loaded.
        assertTrue(d.waitFor(() -> name.equals(text(d, "tvBookName")), 10000));
    }

    /**
     * Lets the drawer's slide run to its end: the drawer moves on as the screen is drawn, frame after
     * frame, which nothing does here unless the window is drawn.
     */
    private static void animate(AppDriver d) {
        // Math.max(1, ...) keeps createBitmap from getting a zero size before layout, because
        // createBitmap throws on zero width or height.
        View window = d.current().getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        // Ten rounds of 100 ms give one second of looper time, and each round draws a frame and
        // takes a step.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            window.draw(new Canvas(frame));
            d.step();
        }
    }

    private static String text(AppDriver d, String idName) {
        return ((TextView) d.view(idName)).getText().toString();
    }

    private static String text(View root, String idName) {
        // Looks up the id by name at runtime and searches under root, which may be a list row or
        // pop-up content rather than the activity.
        return ((TextView) root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName())))
                .getText().toString();
    }

    private static int id(AppDriver d, String name) {
        return d.app.getResources().getIdentifier(name, "id", d.app.getPackageName());
    }

    /**
     * Renders the drawable at its intrinsic size; null means nothing is set yet or the size is
     * unknown, which the image checks treat as not loaded yet.
     */
    private static Bitmap shown(ImageView iv) {
        Drawable drawable = iv.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) return null;
        Bitmap b = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, b.getWidth(), b.getHeight());
        drawable.draw(new Canvas(b));
        return b;
    }

    private static Bitmap served(String cover) {
        // Decodes the named cover resource from the test class path, the reference image for the
        // checks.
        return BitmapFactory.decodeStream(BookInfoTest.class.getClassLoader().getResourceAsStream(cover));
    }

    /** Whether the image view shows the served cover: the colour of its plain background. */
    private static boolean shows(ImageView iv, String cover) {
        Bitmap a = shown(iv), b = served(cover);
        // Samples one pixel in each image, centred across and one eighth of the height down, so
        // the comparison works even if the view scales the cover; each channel may differ by 8.
        return a != null && close(a.getPixel(a.getWidth() / 2, a.getHeight() / 8), b.getPixel(b.getWidth() / 2, b.getHeight() / 8), 8);
    }

    /** Whether the image view shows the cover blurred: its mean colour, with no sharp edge left. */
    private static boolean blurredFrom(ImageView iv, String cover) {
        Bitmap a = shown(iv);
        // The average colours must first agree within 24 per channel, then every pair of
        // horizontal neighbours must differ by at most 48, so any sharp edge fails.
        if (a == null || !close(mean(a), mean(served(cover)), 24)) return false;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 1; x < a.getWidth(); x++) {
                if (!close(a.getPixel(x, y), a.getPixel(x - 1, y), 48)) return false;
            }
        }
        return true;
    }

    private static int mean(Bitmap b) {
        // Sums are longs, so large bitmaps do not overflow them; each channel's average is
        // truncated and packed back as 0xRRGGBB with no alpha.
        long r = 0, g = 0, bl = 0, n = (long) b.getWidth() * b.getHeight();
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                r += p >> 16 & 0xff;
                g += p >> 8 & 0xff;
                bl += p & 0xff;
            }
        }
        return (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (bl / n);
    }

    private static boolean close(int a, int b, int tolerance) {
        // Compares the blue, green and red bytes in turn and ignores alpha; 0x102030 and 0x182030
        // differ by 8 in red, which passes at tolerance 8 but fails at 7.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > tolerance) return false;
        }
        return true;
    }

    private static void draw(View v, String name) throws Exception {
        // Writes the PNG into a target directory relative to the working directory;
        // FileOutputStream throws if that directory does not exist.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
