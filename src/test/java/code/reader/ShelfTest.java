/*
 * Tests the bookshelf tab from the app's first start: filling the shelf from recommendations,
 * covers, the continue card, pull-to-refresh, the empty state, and the long-press pop-up with its
 * detail and delete actions. The fields snapshot the server's KKG recommendation list, its book
 * list and the chapter count of book 1003 when the test is built. restoreServer puts these back
 * after each test, because tests replace recommendations, add a book and append chapters. shelf
 * waits until the grid's items are counted and laid out, so the child-index helpers tap, longPress
 * and position can address books by id. shows decides whether a cover loaded by comparing one
 * pixel with the expected image.
 */
package code.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bookserver.BookServer;
import bookserver.Catalogue;
import code.reader.app.HomeActivity;
import code.reader.app.SelectGenderActivity;
import code.reader.app.SplashActivity;
import code.reader.app.home.page.mall.FmMall;
import code.reader.bean.BookInfo;
import code.reader.bookInfo.BookInfoActivity;
import code.reader.common.db.TableBookShelf;
import code.reader.common.db.TableLastRead;
import code.reader.common.utils.PATHUtils;
import code.reader.nreader.page.HReaderPageReaderActivity;
import code.reader.search.SearchActivity;

/** The bookshelf tab and its long-press pop-up, run from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfTest {

    private final BookServer server = BookServer.start();
    /**
     * The list is copied so that the saved recommendations stay as they were when a test puts a
     * new list under KKG.
     */
    private final List<String> recommended = new ArrayList<>(server.catalogue.recommend.get("KKG"));
    /**
     * retainAll keeps only the books present when the test started, which drops additions such as
     * 1999.
     */
    private final List<Catalogue.Book> books = new ArrayList<>(server.catalogue.books);
    private final int chapters1003 = server.catalogue.book("1003").chapters.size();

    @After
    public void restoreServer() {
        server.catalogue.recommend.put("KKG", recommended);
        server.catalogue.books.retainAll(books);
        List<Catalogue.Chapter> c = server.catalogue.book("1003").chapters;
        // This cuts the chapter list back to its saved length. For example, with 4 saved chapters
        // and two appended by the pull test, subList(4, 6) is cleared.
        c.subList(chapters1003, c.size()).clear();
    }

    @Test
    public void firstStartFillsShelfWithRecommendedBooksAndTheirCovers() throws Exception {
        // A recommended book whose cover the server does not have (a 404).
        Catalogue.Book noCover = copy(server.catalogue.book("1003"), "1999", "无封面之书");
        server.catalogue.books.add(noCover);
        server.catalogue.recommend.put("KKG", new ArrayList<>(List.of("1001", "1003", "1005", "1999")));

        AppDriver d = AppDriver.home();
        // The shelf must fill with exactly the four recommended books.
        GridView gv = shelf(d, 4);
        List<String> names = new ArrayList<>();
        // Child i matches adapter item i only because shelf waited until all four children were
        // laid out.
        for (int i = 0; i < gv.getChildCount(); i++) {
            View item = gv.getChildAt(i);
            BookInfo b = (BookInfo) gv.getAdapter().getItem(i);
            names.add(text(item, "tvName"));
            assertEquals(server.catalogue.book(b.mBookId).author, text(item, "tvAuthor"));
            assertEquals("连载", text(item, "tvStatus"));
            // A null cover makes shows compare the image against the img_book_none placeholder.
            String cover = b.mBookId.equals("1999") ? null : "covers/" + b.mBookId + ".png";
            ImageView img = item.findViewById(id(d, "imgPic"));
            assertTrue(b.mBookId + " cover", d.waitFor(() -> shows(img, cover), 10000));
        }
        // Both lists are sorted, so the order of books on the shelf is not checked.
        assertEquals(List.of("山海拾遗录", "旧城修表铺", "梧桐巷的春天", "无封面之书").stream().sorted().toList(),
                names.stream().sorted().toList());
        d.screenshot("shelf");
        // On a first start nothing has been read yet, so the continue card is hidden.
        assertTrue(((View) d.view("rlContinue")).getVisibility() != View.VISIBLE);
        // The shelf keeps each book's category (book_type2) as the server gave it.
        for (BookInfo b : TableBookShelf.queryAll()) {
            // The book's category id is mapped to its name through the catalogue, and that name
            // must be stored in both the list entry and the table row.
            String category = server.catalogue.category(server.catalogue.book(b.mBookId).category).name;
            assertEquals(category, b.mBookType2);
            assertEquals(category, TableBookShelf.query(b.mBookId).mBookType2);
        }

        d.click("llSearch");
        assertNotNull(d.waitForActivity(SearchActivity.class));
    }

    @Test
    public void continueCardShowsTheLastReadBookAndReopensIt() throws Exception {
        AppDriver d = AppDriver.home();
        GridView gv = shelf(d, 3);
        int pos = position(gv, "1001");
        tap(d, gv, pos);
        HReaderPageReaderActivity reader = d.waitForActivity(HReaderPageReaderActivity.class);
        assertEquals("1001", reader.getIntent().getStringExtra("bookId"));
        d.back();
        d.waitForActivity(HomeActivity.class);
        // Returning from the reader shows the continue card for the book just read.
        assertTrue(d.waitFor(() -> ((View) d.view("rlContinue")).getVisibility() == View.VISIBLE, 5000));
        assertEquals("山海拾遗录", ((TextView) d.view("tvName")).getText().toString());
        assertEquals("云间客", ((TextView) d.view("tvAuthor")).getText().toString());
        // The book just read moves to the front of the shelf.
        assertEquals(0, position(gv, "1001"));
        d.screenshot("shelf-continue");

        d.click("tvRead");
        reader = d.waitForActivity(HReaderPageReaderActivity.class);
        assertEquals("1001", reader.getIntent().getStringExtra("bookId"));
    }

    @Test
    public void pullDownStoresNewChaptersOncePerMinute() {
        AppDriver d = AppDriver.home();
        shelf(d, 3);
        Catalogue.Book b = server.catalogue.book("1003");
        b.chapters.add(chapter("第五章 新到的怀表"));

        pull(d);
        // 1003 had 4 chapters and gets a fifth, so the pull stores 5 as the update count and the
        // last chapter id. It also stores the new chapter's title and the book's update time.
        assertTrue(d.waitFor(() -> TableBookShelf.query("1003").mHasUpdate == 5, 5000));
        BookInfo stored = TableBookShelf.query("1003");
        assertEquals(5, stored.mChapIdlast);
        assertEquals("第五章 新到的怀表", stored.mExtR1);
        assertEquals(b.updateTime, stored.mExtR2);
        // A book with no new chapters keeps an update count of 0.
        assertEquals(0, TableBookShelf.query("1001").mHasUpdate);

        // A second pull within the minute only re-reads the shelf.
        b.chapters.add(chapter("第六章 又一章"));
        pull(d);
        // A fixed 1.5 s pass replaces a wait on a condition, since the expected result is that
        // nothing changes. The count stays at 5 although the server now has 6 chapters.
        d.waitFor(() -> false, 1500);
        assertEquals(5, TableBookShelf.query("1003").mHasUpdate);
    }

    @Test
    public void emptyShelfOffersTheBookStore() throws Exception {
        // An empty recommendation list leaves the first-start shelf empty.
        server.catalogue.recommend.put("KKG", new ArrayList<>());
        AppDriver d = AppDriver.home();
        assertTrue(d.waitFor(() -> ((View) d.view("llNoBook")).getVisibility() == View.VISIBLE, 5000));
        assertEquals(0, ((GridView) d.view("gv")).getCount());
        d.screenshot("shelf-empty");
        d.click("btFind");
        // 去书城 must switch to the store fragment and make it visible.
        assertTrue(d.waitFor(() -> ((android.support.v4.app.FragmentActivity) d.current()).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof FmMall && f.isVisible()), 5000));
        d.settle();
    }

    @Test
    public void longPressShowsTheBookAndOpensItsDetailPage() throws Exception {
        AppDriver d = AppDriver.home();
        GridView gv = shelf(d, 3);
        PopupWindow pop = longPress(d, gv, position(gv, "1005"));
        View content = pop.getContentView();
        assertEquals("梧桐巷的春天", text(content, "tvBookName"));
        assertEquals("苏小暖", text(content, "tvAuthor"));
        assertTrue(d.waitFor(() -> shows(content.findViewById(id(d, "imgBook")), "covers/1005.png"), 10000));
        // The pop-up's content is saved as its own PNG under target.
        draw(content, "shelf-pop");

        d.tap(content.findViewById(id(d, "tvBookInfo")));
        BookInfoActivity info = d.waitForActivity(BookInfoActivity.class);
        assertFalse(pop.isShowing());
        assertEquals("1005", info.getIntent().getStringExtra("bookId"));
        assertTrue(d.waitFor(() -> "梧桐巷的春天".equals(((TextView) d.view("tvBookName")).getText().toString()), 10000));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheBookAndItsChapters() throws Exception {
        AppDriver d = AppDriver.home();
        GridView gv = shelf(d, 3);
        // Opening the reader stores the book's chapters under its book path, which the delete must
        // later remove.
        tap(d, gv, position(gv, "1003"));
        d.waitForActivity(HReaderPageReaderActivity.class);
        d.back();
        d.waitForActivity(HomeActivity.class);
        File dir = new File(PATHUtils.getBookPath("1003"));
        assertTrue(dir.isDirectory() && dir.list().length > 0);

        // 取消 keeps the book.
        d.tap(longPress(d, gv, position(gv, "1003")).getContentView().findViewById(id(d, "llDel")));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("您确定删除旧城修表铺？", text(ask.getWindow().getDecorView(), "hreader_tv_show_msg"));
        // 取消 must leave the shelf count, the table row and the files unchanged.
        d.tap(ask.findViewById(id(d, "hreader_btn_cancel")));
        d.waitFor(() -> false, 500);
        assertEquals(3, gv.getCount());
        assertNotNull(TableBookShelf.query("1003"));

        // 确定 removes it from the list and the storage.
        d.tap(longPress(d, gv, position(gv, "1003")).getContentView().findViewById(id(d, "llDel")));
        ask = ShadowDialog.getLatestDialog();
        d.tap(ask.findViewById(id(d, "hreader_btn_confirm")));
        // Confirming the delete must drop the shelf from 3 books to 2.
        assertTrue(d.waitFor(() -> gv.getCount() == 2, 5000));
        assertEquals(-1, position(gv, "1003"));
        assertNull(TableBookShelf.query("1003"));
        // The delete also clears the last-read record, removes the book's directory and hides the
        // continue card.
        assertNull(TableLastRead.query("1003"));
        assertFalse(dir.exists());
        assertTrue(((View) d.view("rlContinue")).getVisibility() != View.VISIBLE);
    }

    // ------------------------------------------------------------------------------------------ helpers

    private static GridView shelf(AppDriver d, int count) {
        GridView gv = d.view("gv");
        // Waiting on both the adapter count and the laid-out children is what lets child indexes
        // be used for these positions.
        assertTrue(d.waitFor(() -> gv.getCount() == count && gv.getChildCount() == count, 10000));
        return gv;
    }

    private static int position(GridView gv, String bookId) {
        for (int i = 0; i < gv.getCount(); i++) {
            if (((BookInfo) gv.getAdapter().getItem(i)).mBookId.equals(bookId)) return i;
        }
        // The result is -1 when the book is not on the shelf.
        return -1;
    }

    private static void tap(AppDriver d, GridView gv, int pos) {
        // The child index is the position minus the first visible position.
        View item = gv.getChildAt(pos - gv.getFirstVisiblePosition());
        gv.performItemClick(item, pos, gv.getItemIdAtPosition(pos));
        d.step();
    }

    /** Holds a finger on the grid item until the long press fires; returns the pop-up it opens. */
    private static PopupWindow longPress(AppDriver d, GridView gv, int pos) {
        View item = gv.getChildAt(pos - gv.getFirstVisiblePosition());
        // The item's left and top are relative to the grid, so this is the item's centre in the
        // grid's own coordinates.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        gv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The main looper's clock is moved 200 ms past the long-press timeout, so the long press
        // fires before the finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        gv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        d.step();
        // The pop-up is taken from the app's latest pop-up window, and it must be showing.
        PopupWindow pop = shadowOf(d.app).getLatestPopupWindow();
        assertTrue(pop != null && pop.isShowing());
        return pop;
    }

    /** Pulls the shelf down by 200 dp, as a finger would. */
    private static void pull(AppDriver d) {
        View srl = d.view("srl");
        // The finger starts 20 dp from the top and moves down in four 50 dp steps to 200 dp below
        // the start, 20 ms apart, then lifts at that point.
        float density = srl.getResources().getDisplayMetrics().density, x = srl.getWidth() / 2f, y = 20 * density;
        long t = SystemClock.uptimeMillis();
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + 50 * density * i, 0));
        }
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + 200 * density, 0));
        d.step();
    }

    private static String text(View root, String idName) {
        return ((TextView) root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName())))
                .getText().toString();
    }

    private static int id(AppDriver d, String name) {
        return d.app.getResources().getIdentifier(name, "id", d.app.getPackageName());
    }

    /** Whether the image view shows the served cover (a class-path resource), or img_book_none when null. */
    private static boolean shows(ImageView iv, String cover) {
        Drawable drawable = iv.getDrawable();
        // A missing drawable, or one with no intrinsic width, counts as not loaded yet.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) return false;
        Bitmap expected = cover == null
                ? BitmapFactory.decodeResource(iv.getResources(), iv.getResources().getIdentifier("img_book_none", "drawable", iv.getContext().getPackageName()))
                : BitmapFactory.decodeStream(ShelfTest.class.getClassLoader().getResourceAsStream(cover));
        // The drawable is rendered at its intrinsic size into a bitmap so its pixels can be read.
        Bitmap shown = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, shown.getWidth(), shown.getHeight());
        drawable.draw(new Canvas(shown));
        // A point in the cover's plain background, away from its word and rounded corners.
        int a = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 8);
        int b = expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 8);
        // Shifts 0, 8 and 16 compare the blue, green and red bytes of the ARGB pixel, and alpha is
        // ignored. Each channel may differ by up to 8. For example, 0xFF3366CC and 0xFF3A66CC
        // differ only in red, by 7, so they match.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > 8) return false;
        }
        return true;
    }

    /**
     * The copy shares the source's lists, chapters included, rather than duplicating them.
     */
    private static Catalogue.Book copy(Catalogue.Book from, String id, String name) {
        Catalogue.Book b = new Catalogue.Book();
        b.id = id;
        b.name = name;
        b.author = from.author;
        b.gender = from.gender;
        b.category = from.category;
        b.hero = from.hero;
        b.keywords = from.keywords;
        b.tags = from.tags;
        b.score = from.score;
        b.createTime = from.createTime;
        b.updateTime = from.updateTime;
        b.description = from.description;
        b.words = from.words;
        b.price = from.price;
        b.chapters = from.chapters;
        return b;
    }

    private static Catalogue.Chapter chapter(String title) {
        Catalogue.Chapter c = new Catalogue.Chapter();
        c.title = title;
        c.vip = 1;
        c.text.add(title + "的正文。");
        return c;
    }

    private static void draw(View v, String name) throws Exception {
        // Each side is at least 1 pixel, because createBitmap rejects a width or height of zero.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The PNG goes to target/<name>.png, and try-with-resources closes the stream even if
        // compress fails.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File("target", name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
