/*
 * Robolectric tests of the book store tab and the pages it opens, run against the BookServer
 * catalogue through AppDriver. Each test opens the tab, finds views by id name or shown text, and
 * imitates fingers with hand-built MotionEvents, moving time forward explicitly with pass().
 * Several tests edit the server's catalogue first (banners, a module's book list, a score, added
 * books) and restore it in a finally block, so the data is back as before even when an assertion
 * fails. Lists are checked through their adapters' BookInfo items, so rows off screen count as
 * well.
 */
package code.reader;

import static code.reader.AppDriver.find;
import static code.reader.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetec.reader.R;
import com.google.gson.JsonObject;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bookserver.Catalogue;
import code.reader.app.HomeActivity;
import code.reader.app.classify.ClassifyActivity;
import code.reader.app.more.MoreActivity;
import code.reader.app.over.OverActivity;
import code.reader.app.rank.RankActivity;
import code.reader.bean.BookInfo;
import code.reader.bookInfo.BookInfoActivity;

/** The book store tab (男生/女生 pages of modules) and the pages it opens: categories, ranks, completed books, a module's "more" list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MallTest {

    @Test
    public void bookStoreShowsEachGendersModules() throws Exception {
        AppDriver app = mall();
        View man = page(app, 0);
        RecyclerView rows = find(man, "rv");
        Banner banner = find(man, "banner");
        // Two banner children, the first with its image loaded.
        assertTrue(app.waitFor(() -> banner.getChildCount() == 2 && ((ImageView) banner.getChildAt(0)).getDrawable() != null, 10000));
        assertTrue(shows(man, "榜单") && shows(man, "完结") && shows(man, "分类") && shows(man, "主编力荐"));
        // Position 2 is the 主编力荐 row, whose inner list has six books.
        assertTrue(app.waitFor(() -> rowSize(rows, 2) == 6, 10000));
        // Rows off screen have no view holder, so rowSize returns -1 until the row is scrolled
        // into view.
        scroll(app, rows, 3);
        assertTrue(shows(man, "热门连载") && shows(man, "星砂城"));   // the top card: the module's first book
        assertTrue(app.waitFor(() -> rowSize(rows, 3) == 6, 10000));
        scroll(app, rows, 4);
        assertTrue(shows(man, "大家都在看"));
        assertTrue(app.waitFor(() -> rowSize(rows, 4) == 8, 10000));

        // Switches the pager to page 1 and shows the viewWoman marker.
        app.click("llWoman");
        ViewPager vp = app.view("vp");
        assertEquals(1, vp.getCurrentItem());
        assertEquals(View.VISIBLE, app.view("viewWoman").getVisibility());
        assertTrue(app.waitFor(() -> shows(page(app, 1), "甜宠推荐") && shows(page(app, 1), "梧桐巷的春天"), 10000));
        // Dragging from 10% to 90% of the width moves right, back to the earlier page.
        swipe(app, vp, 0.1f, 0.9f);   // back to 男生 by a swipe
        assertEquals(0, vp.getCurrentItem());
        assertEquals(View.VISIBLE, app.view("viewMan").getVisibility());
        assertEquals(View.GONE, app.view("viewWoman").getVisibility());
    }

    @Test
    public void bookStoreRowsBannerAndMenuOpenTheirPages() throws Exception {
        AppDriver app = mall();
        View man = page(app, 0);
        // A book's title in a row opens its detail with the book's id.
        BookInfoActivity detail = opens(app, () -> tapText(app, man, "山海拾遗录"), BookInfoActivity.class);
        assertEquals("1001", detail.getIntent().getStringExtra("bookId"));
        back(app, HomeActivity.class);
        // Child 2 of the outer list is the 主编力荐 row, as long as the list is still at its top.
        MoreActivity more = opens(app, () -> app.tap(find(((ViewGroup) find(man, "rv")).getChildAt(2), "llMore")), MoreActivity.class);
        assertEquals("102", more.getIntent().getStringExtra("id"));
        assertEquals("主编力荐", ((TextView) app.view("hreader_tv_title")).getText().toString());
        back(app, HomeActivity.class);
        more = opens(app, () -> app.tap(find(man, "banner")), MoreActivity.class);
        assertEquals("102", more.getIntent().getStringExtra("id"));   // the banner's link /content/bd/102
        back(app, HomeActivity.class);
        // Each of the three menu entries opens its own screen.
        opens(app, () -> tapText(app, man, "榜单"), RankActivity.class);
        back(app, HomeActivity.class);
        opens(app, () -> tapText(app, man, "完结"), OverActivity.class);
        back(app, HomeActivity.class);
        opens(app, () -> tapText(app, man, "分类"), ClassifyActivity.class);
    }

    @Test
    public void bookStoreOfflineShowsReloadAndPullDownReloadsRows() throws Exception {
        // AppDriver.home rather than mall(), because mall() waits for content that cannot load
        // offline.
        AppDriver app = AppDriver.home();
        // Offline before the tab opens, so its first load fails.
        NetworkInfo net = online(app, null);
        app.click("rlBookMall");
        View man = page(app, 0);
        assertTrue(app.waitFor(() -> find(man, "llNoNet").getVisibility() == View.VISIBLE, 5000));
        app.screenshot("mall-offline");
        // Restores the network saved above.
        online(app, net);
        app.tap(find(man, "tvReload"));
        assertTrue(app.waitFor(() -> find(man, "llNoNet").getVisibility() == View.GONE && shows(man, "山海拾遗录"), 10000));

        // The server's list itself, so inserting 1004 (晚班地铁) at its head changes what the next
        // refresh returns.
        List<String> books = app.server.catalogue.module("102").books;
        books.add(0, "1004");
        try {
            pass(app, 2500);   // the first refresh ends after 2 s
            pull(app, find(man, "srl"), 1);
            // Row 2 now starts with the inserted book.
            assertTrue(app.waitFor(() -> "晚班地铁".equals(firstBook(find(man, "rv"), 2)), 10000));
        } finally {
            // Removes the inserted id even when an assertion failed.
            books.remove(0);
        }
    }

    @Test
    public void bookStoreWithoutBannersOrModulesKeepsItsMenu() throws Exception {
        AppDriver app = AppDriver.home();
        Catalogue.Module top = app.server.catalogue.module("101");
        // The originals are saved so finally can put them back.
        List<JsonObject> banners = top.banners;
        List<Catalogue.Module> woman = app.server.catalogue.modules.get("KKM");
        try {
            top.banners = null;                                           // the banner module sends no resources
            app.server.catalogue.modules.put("KKM", new ArrayList<>());   // 女生 has no modules
            app.click("rlBookMall");
            // Rows still load when the banner module has no resources.
            assertTrue(app.waitFor(() -> shows(page(app, 0), "山海拾遗录"), 10000));
            app.click("llWoman");
            // The menu still shows on an empty page.
            assertTrue(app.waitFor(() -> shows(page(app, 1), "榜单") && shows(page(app, 1), "分类"), 10000));
            // Lets pending work finish before the catalogue is restored.
            app.settle();
        } finally {
            top.banners = banners;
            app.server.catalogue.modules.put("KKM", woman);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReusedRowShowsNoScoreForABookWithout() throws Exception {
        AppDriver app = AppDriver.home();
        List<String> ids = app.server.catalogue.module("102").books;
        // The module's second book; its score is blanked so position 1 has none.
        Catalogue.Book second = app.server.catalogue.book(ids.get(1));
        String score = second.score;
        second.score = "";
        try {
            app.click("rlBookMall");
            RecyclerView rows = find(page(app, 0), "rv");
            assertTrue(app.waitFor(() -> rowSize(rows, 2) == 6, 10000));
            // The inner list inside row 2.
            RecyclerView rv = find(rows.findViewHolderForAdapterPosition(2).itemView, "rv");
            RecyclerView.ViewHolder first = rv.findViewHolderForAdapterPosition(0);
            // The text the row shows for a book with a score, built from the app's own
            // R.string.fen.
            String scored = app.app.getString(R.string.fen, app.server.catalogue.book(ids.get(0)).score);
            assertEquals(scored, fen(first.itemView));
            ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter()).onBindViewHolder(first, 1);   // reused as scrolling does
            assertEquals("", fen(first.itemView));

            opens(app, () -> app.tap(find(rows.findViewHolderForAdapterPosition(2).itemView, "llMore")), MoreActivity.class);
            ListView lv = app.view("lv");
            assertTrue(app.waitFor(() -> lv.getAdapter().getCount() == 6, 10000));
            // A null convertView builds a fresh row; passing that row back for position 1 reuses
            // it, as ListView does.
            View row = lv.getAdapter().getView(0, null, lv);
            assertEquals(scored, fen(row));
            assertEquals("", fen(lv.getAdapter().getView(1, row, lv)));
        } finally {
            second.score = score;
        }
    }

    @Test
    public void moreListPagesThroughAModulesBooks() throws Exception {
        AppDriver app = mall();
        // Nine copies of 1001, not complete, in category "11", added to module 102 after its six
        // books.
        List<Catalogue.Book> extra = addBooks(app, 9, 0, "11");
        List<String> ids = app.server.catalogue.module("102").books;
        for (Catalogue.Book b : extra) ids.add(b.id);
        try {
            View man = page(app, 0);
            opens(app, () -> app.tap(find(((ViewGroup) find(man, "rv")).getChildAt(2), "llMore")), MoreActivity.class);
            ListView lv = app.view("lv");
            // A page holds 10 books; the stock 6 plus 9 added make 15 in all.
            assertTrue(app.waitFor(() -> lv.getAdapter().getCount() == 10, 10000));
            assertEquals("山海拾遗录", name(lv, 0));
            app.screenshot("more");
            pull(app, app.view("srl"), -1);
            assertTrue(app.waitFor(() -> lv.getAdapter().getCount() == 15, 10000));
            // Index 14 is the last book added.
            assertEquals(extra.get(8).name, name(lv, 14));
            assertEquals("无更多数据", ShadowToast.getTextOfLatestToast());
        } finally {
            // Takes the ids out of the module and the books out of the catalogue.
            ids.removeAll(idsOf(extra));
            app.server.catalogue.books.removeAll(extra);
        }
    }

    @Test
    public void completedBooksListsFinishedBooksPaged() throws Exception {
        AppDriver app = mall();
        // Eleven complete books in category "12".
        List<Catalogue.Book> extra = addBooks(app, 11, 1, "12");
        try {
            opens(app, () -> tapText(app, page(app, 0), "完结"), OverActivity.class);
            ListView lv = app.view("lv");
            // The first page of 10; 星砂城 plus the 11 added make the 12 after the pull up.
            assertTrue(app.waitFor(() -> lv.getAdapter().getCount() == 10, 10000));
            assertEquals("完结", ((TextView) app.view("hreader_tv_title")).getText().toString());
            assertEquals("星砂城", name(lv, 0));
            app.screenshot("over");
            pull(app, app.view("srl"), -1);
            assertTrue(app.waitFor(() -> lv.getAdapter().getCount() == 12, 10000));
            for (int i = 0; i < 12; i++) {
                // Each listed book, from both pages, has mFinshFlag 1.
                assertEquals(1, ((BookInfo) lv.getAdapter().getItem(i)).mFinshFlag);
            }
        } finally {
            app.server.catalogue.books.removeAll(extra);
        }
    }

    @Test
    public void categoriesPerGenderWithFilters() throws Exception {
        AppDriver app = mall();
        opens(app, () -> tapText(app, page(app, 0), "分类"), ClassifyActivity.class);
        View man = page(app, 0);
        ListView lv = find(man, "lv");
        // Lists the first category, which starts selected.
        assertTrue(app.waitFor(() -> names(lv).equals(List.of("山海拾遗录", "星砂城")), 10000));   // 玄幻, the first category
        assertTrue(find(text(man, "玄幻"), "tvClassify").isSelected());
        app.screenshot("classify");
        tapText(app, man, "都市");
        assertTrue(app.waitFor(() -> names(lv).equals(List.of("旧城修表铺", "晚班地铁")), 10000));
        // Filters stack: 都市 first, then the word count filter.
        tapText(app, man, "30万字以下");
        assertTrue(app.waitFor(() -> names(lv).equals(List.of("晚班地铁")), 10000));
        // Searched inside rvStatus so that the status filter's 完结 is the one tapped.
        tapText(app, find(man, "rvStatus"), "完结");
        // No match shows llNone and hides the list instead of showing an empty list.
        assertTrue(app.waitFor(() -> find(man, "llNone").getVisibility() == View.VISIBLE && lv.getVisibility() == View.GONE, 10000));
        tapText(app, find(man, "rvStatus"), "连载");
        assertTrue(app.waitFor(() -> lv.getVisibility() == View.VISIBLE && names(lv).equals(List.of("晚班地铁")), 10000));
        BookInfoActivity detail = opens(app, () -> tapText(app, lv, "晚班地铁"), BookInfoActivity.class);
        assertEquals("1004", detail.getIntent().getStringExtra("bookId"));
        back(app, ClassifyActivity.class);

        app.click("tvWoman");
        View woman = page(app, 1);
        // The women's page has its own categories, without 玄幻.
        assertTrue(app.waitFor(() -> shows(woman, "现代言情") && shows(woman, "古代言情") && !shows(woman, "玄幻"), 10000));
        assertTrue(app.waitFor(() -> names(find(woman, "lv")).equals(List.of("梧桐巷的春天", "花店与雨伞")), 10000));
    }

    @Test
    public void categoriesLoadTheNextPageOnPullUp() throws Exception {
        AppDriver app = mall();
        // Twelve books in category "11".
        List<Catalogue.Book> extra = addBooks(app, 12, 0, "11");
        try {
            opens(app, () -> tapText(app, page(app, 0), "分类"), ClassifyActivity.class);
            ListView lv = find(page(app, 0), "lv");
            assertTrue(app.waitFor(() -> lv.getAdapter().getCount() == 10, 10000));
            pull(app, find(page(app, 0), "srl"), -1);
            // 14 is the 12 added plus the 2 books the first category shows in
            // categoriesPerGenderWithFilters.
            assertTrue(app.waitFor(() -> lv.getAdapter().getCount() == 14, 10000));
            // The last one added, after the stock books.
            assertEquals("加书12", name(lv, 13));
            assertEquals("无更多数据", ShadowToast.getTextOfLatestToast());
        } finally {
            app.server.catalogue.books.removeAll(extra);
        }
    }

    @Test
    public void categoriesStartedOfflineLoadOnReload() throws Exception {
        AppDriver app = mall();
        NetworkInfo net = online(app, null);
        opens(app, () -> tapText(app, page(app, 0), "分类"), ClassifyActivity.class);
        View man = page(app, 0);
        // The page opens offline and shows the reload view at once.
        assertEquals(View.VISIBLE, find(man, "llNoNet").getVisibility());
        online(app, net);
        app.tap(find(man, "tvReload"));
        assertTrue(app.waitFor(() -> shows(man, "玄幻") && names(find(man, "lv")).equals(List.of("山海拾遗录", "星砂城")), 10000));
        assertEquals(View.GONE, find(man, "llNoNet").getVisibility());
    }

    @Test
    public void ranksPerGenderShowTheSelectedRanksBooks() throws Exception {
        AppDriver app = mall();
        opens(app, () -> tapText(app, page(app, 0), "榜单"), RankActivity.class);
        View man = page(app, 0);
        ListView titles = find(man, "lvRank"), books = find(man, "lvContent");
        // The three ranks of the men's page.
        assertTrue(app.waitFor(() -> titles.getAdapter().getCount() == 3, 10000));
        assertTrue(shows(titles, "人气榜") && shows(titles, "字数榜") && shows(titles, "新书榜"));
        assertEquals(List.of("星砂城", "山海拾遗录", "旧城修表铺", "晚班地铁"), names(books));   // by score
        app.screenshot("rank");
        tapText(app, titles, "字数榜");
        assertEquals(List.of("星砂城", "旧城修表铺", "山海拾遗录", "晚班地铁"), names(books));
        // The tapped rank is marked selected.
        assertTrue(find(text(titles, "字数榜"), "tv").isSelected());
        BookInfoActivity detail = opens(app, () -> tapText(app, books, "旧城修表铺"), BookInfoActivity.class);
        assertEquals("1003", detail.getIntent().getStringExtra("bookId"));
        back(app, RankActivity.class);

        app.click("llWoman");
        View woman = page(app, 1);
        assertTrue(app.waitFor(() -> shows(find(woman, "lvRank"), "甜宠人气榜"), 10000));
        assertEquals(List.of("长安灯火", "梧桐巷的春天", "绣庄千金", "花店与雨伞"), names(find(woman, "lvContent")));
    }

    @Test
    public void ranksOfflineShowReloadWithNoProgressLeft() throws Exception {
        AppDriver app = mall();
        NetworkInfo net = online(app, null);
        opens(app, () -> tapText(app, page(app, 0), "榜单"), RankActivity.class);
        View man = page(app, 0);
        assertEquals(View.VISIBLE, find(man, "llNoNet").getVisibility());
        // Every dialog shown so far must be closed, so nothing covers the reload view.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("a progress dialog stays over the reload view", d.isShowing());
        }
        online(app, net);
        app.tap(find(man, "tvReload"));
        // All four books of the selected rank after reload.
        assertTrue(app.waitFor(() -> ((ListView) find(man, "lvContent")).getCount() == 4, 10000));
        assertEquals(View.VISIBLE, find(man, "llBody").getVisibility());
    }

    // ------------------------------------------------------------------------------------------ helpers

    /** The book store tab with its 男生 page loaded. */
    private static AppDriver mall() {
        AppDriver app = AppDriver.home();
        app.click("rlBookMall");
        // A known title shows once the 男生 page has loaded.
        assertTrue(app.waitFor(() -> shows(page(app, 0), "山海拾遗录"), 10000));
        return app;
    }

    private static View page(AppDriver app, int i) {
        ViewPager vp = app.view("vp");
        // Relies on getItem returning the fragment already shown, since a new fragment would have
        // no view.
        return ((FragmentPagerAdapter) vp.getAdapter()).getItem(i).getView();
    }

    /** Sets the active network (null: offline); returns the one before. */
    private static NetworkInfo online(AppDriver app, NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so the caller can restore it.
        NetworkInfo before = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return before;
    }

    /** Books like 1001 with new ids, added to the server's catalogue (the caller removes them). */
    private static List<Catalogue.Book> addBooks(AppDriver app, int n, int complete, String category) {
        List<Catalogue.Book> l = new ArrayList<>();
        Catalogue.Book like = app.server.catalogue.book("1001");
        for (int i = 1; i <= n; i++) {
            // A Gson round trip gives a separate copy, so changing it leaves 1001 as it was.
            Catalogue.Book b = new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(like), Catalogue.Book.class);
            // Ids from 9001 up and names 加书1 up; n = 12 gives 9001 to 9012 and 加书1 to 加书12.
            b.id = String.valueOf(9000 + i);
            b.name = "加书" + i;
            b.complete = complete;
            b.category = category;
            l.add(b);
        }
        app.server.catalogue.books.addAll(l);
        return l;
    }

    private static List<String> idsOf(List<Catalogue.Book> books) {
        List<String> l = new ArrayList<>();
        for (Catalogue.Book b : books) l.add(b.id);
        return l;
    }

    private static boolean shows(View root, String text) {
        // text returns null when no view in root shows this string.
        return text(root, text) != null;
    }

    /** Taps the shown text as a person would: its list item, or the nearest view that takes taps. */
    private static void tapText(AppDriver app, View root, String s) {
        View v = text(root, s);
        if (v == null) throw new AssertionError("not shown: " + s);
        while (!(v.getParent() instanceof AdapterView) && !v.hasOnClickListeners()) v = (View) v.getParent();
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            // Clicked with its position and id, as a real tap on a list item would be; the step
            // runs what the click posts.
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
            app.step();
        } else {
            app.tap(v);
        }
    }

    private static <T extends Activity> T opens(AppDriver app, Runnable tap, Class<T> cls) {
        tap.run();
        // On failure the message names the activity actually showing.
        assertTrue("expected " + cls.getSimpleName() + ", showing " + app.current(), app.waitFor(() -> cls.isInstance(app.current()), 10000));
        app.settle();
        return cls.cast(app.current());
    }

    private static void back(AppDriver app, Class<? extends Activity> to) {
        app.back();
        assertTrue(app.waitFor(() -> to.isInstance(app.current()), 5000));
    }

    private static String fen(View item) {
        return ((TextView) find(item, "tvFen")).getText().toString();
    }

    /** How many books the module row at this position shows (-1: not loaded yet). */
    private static int rowSize(RecyclerView rows, int position) {
        RecyclerView.ViewHolder h = rows.findViewHolderForAdapterPosition(position);
        RecyclerView rv = h == null ? null : find(h.itemView, "rv");
        // E.g. a row bound with six books gives 6; a row off screen gives -1, which no expected
        // count matches.
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    private static String firstBook(RecyclerView rows, int position) {
        RecyclerView.ViewHolder h = rows.findViewHolderForAdapterPosition(position);
        RecyclerView rv = h == null ? null : find(h.itemView, "rv");
        // Null until the row is bound and its first item is laid out, so waitFor just keeps
        // polling.
        View item = rv == null || rv.getLayoutManager() == null ? null : rv.getLayoutManager().findViewByPosition(0);
        return item == null ? null : ((TextView) find(item, "tvName")).getText().toString();
    }

    private static List<String> names(ListView lv) {
        List<String> l = new ArrayList<>();
        // Reads adapter items rather than views, so rows off screen are included.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) l.add(name(lv, i));
        return l;
    }

    private static String name(ListView lv, int i) {
        return ((BookInfo) lv.getAdapter().getItem(i)).mBookName;
    }

    private static void scroll(AppDriver app, RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // Half a second of looper time lets the row bind after the scroll.
        pass(app, 500);
    }

    /** Lets time pass on the main looper (animations, delayed posts). */
    private static void pass(AppDriver app, long ms) {
        // Runs the tasks that come due within ms, such as delayed posts and animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        app.step();
    }

    /** A finger drag across the view: horizontal from/to as fractions of its width. */
    private static void swipe(AppDriver app, View v, float from, float to) {
        drag(app, v, v.getWidth() * from, v.getHeight() / 2f, v.getWidth() * to, v.getHeight() / 2f);
    }

    /** Pulls down (1) or, after scrolling the list to its end, up (-1) by half the view's height. */
    private static void pull(AppDriver app, View srl, int direction) {
        View content = ((ViewGroup) srl).getChildAt(0);
        if (direction < 0 && content instanceof ListView) {
            ((ListView) content).setSelection(((ListView) content).getCount() - 1);
            pass(app, 300);
        }
        float h = srl.getHeight();
        // Down drags from 20% to 80% of the height, up from 80% to 20%; a view 1000 high goes from
        // 200 to 800 or back.
        drag(app, srl, srl.getWidth() / 2f, direction > 0 ? h * 0.2f : h * 0.8f, srl.getWidth() / 2f, direction > 0 ? h * 0.8f : h * 0.2f);
    }

    private static void drag(AppDriver app, View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten moves 16 ms apart, each a tenth of the way, so the view reads a steady drag.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        // The finger lifts at 176 ms, after the last move at 160 ms.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x1, y1, 0));
        // A second of looper time lets any fling, refresh or page change finish.
        pass(app, 1000);
    }
}
