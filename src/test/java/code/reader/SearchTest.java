/*
 * Checks the search page and the result page from a fresh app start, with each test getting its
 * own AppDriver that has permissions granted. openSearch goes through the start and the gender
 * choice to the home screen, opens search, and waits until the hot words have loaded. type enters
 * text one character at a time with pauses, so the page reacts to each change as it would to a
 * keyboard. The expected counts come from the server catalogue: 知 matches three books, 城 matches
 * two, and 没有这本书 matches none.
 */
package code.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import code.reader.app.HomeActivity;
import code.reader.bean.BookInfo;
import code.reader.bookInfo.BookInfoActivity;
import code.reader.search.SearchActivity;
import code.reader.search.searhrersult.SearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Search page (hot words, recommended books, suggestions, search) and the result page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    /**
     * JUnit builds a new instance for every test, so each test starts with its own granted driver.
     */
    private final AppDriver app = new AppDriver().grant();

    @Test
    public void searchPage_showsHotWordsAndBooks_aSuggestionOpensItsBook() throws Exception {
        openSearch();
        // The page shows 6 hot words and 3 recommended books, as served by the catalogue.
        assertEquals(6, ((AbsListView) app.view("gvHot")).getCount());
        assertEquals(3, ((AbsListView) app.view("lvFind")).getCount());
        app.screenshot("search-page");
        type("星砂");
        ListView auto = app.view("lvAutoWord");
        assertTrue(app.waitFor(() -> auto.getVisibility() == View.VISIBLE, 5000));
        // Suggestion rows are plain strings, with the best match first.
        assertEquals("星砂城", auto.getItemAtPosition(0));
        app.screenshot("search-suggestions");
        tapRow("lvAutoWord", 0);
        // Opening from a suggestion passes the suggestion text itself as the key extra.
        assertBookOpened("1002", "星砂城");
    }

    @Test
    public void searchPage_severalOpenTheList_noneTheNoResultView_oneTheBook() {
        openSearch();
        type("知");
        app.click("tvSearch");
        app.waitForActivity(SearchResultActivity.class);
        assertTrue(app.waitFor(() -> rows() == 3, 5000));
        assertEquals(View.GONE, app.view("llNone").getVisibility());
        app.click("fvBack");
        app.waitForActivity(SearchActivity.class);
        app.settle();
        type("没有这本书");
        ((EditText) app.view("etSearch")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.waitForActivity(SearchResultActivity.class);
        assertEquals(View.VISIBLE, app.view("llNone").getVisibility());
        assertEquals(View.GONE, app.view("sv").getVisibility());
        app.back();
        app.waitForActivity(SearchActivity.class);
        app.settle(); // 1 s after a return the page puts the clipboard into the box again
        tapRow("gvHot", 3);
        // A hot word that matches a single book opens that book's page directly, with the hot word
        // as the key.
        assertBookOpened("1003", "修表");
    }

    @Test
    public void searchPage_emptyBoxDoesNotSearch_clearEmptiesTheBox() {
        openSearch();
        // Both ways of searching are tried on an empty box, and neither may leave the search page.
        app.click("tvSearch");
        ((EditText) app.view("etSearch")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle(); // a search, even with nothing found, would open the result page
        assertTrue(app.current() instanceof SearchActivity);
        type("长安");
        assertTrue(app.waitFor(() -> app.view("lvAutoWord").getVisibility() == View.VISIBLE, 5000));
        // Clearing empties the box and hides both the suggestions and the clear button itself.
        app.click("fvClose");
        assertEquals("", ((EditText) app.view("etSearch")).getText().toString());
        assertEquals(View.GONE, app.view("lvAutoWord").getVisibility());
        assertEquals(View.GONE, app.view("fvClose").getVisibility());
    }

    @Test
    public void resultPage_listsMatches_aTapOpensTheBook_searchingAgainReplacesTheList() throws Exception {
        openSearch();
        type("知");
        app.click("tvSearch");
        app.waitForActivity(SearchResultActivity.class);
        assertTrue(app.waitFor(() -> rows() == 3, 5000));
        app.screenshot("search-result");
        ListView lv = app.view("lv");
        // Row 1 is checked by name, so the order in which the server lists matches matters here.
        assertEquals("花店与雨伞", ((BookInfo) lv.getItemAtPosition(1)).mBookName);
        tapRow("lv", 1);
        // From the result list, the key passed on is the search word, not the book's name.
        assertBookOpened("1006", "知");
        app.back();
        app.waitForActivity(SearchResultActivity.class);
        // The new search runs on the result page itself and must replace the list rather than open
        // another page.
        searchFromResultPage("城");
        assertTrue(app.waitFor(() -> rows() == 2, 5000));
        assertEquals("星砂城", ((BookInfo) ((ListView) app.view("lv")).getItemAtPosition(0)).mBookName);
    }

    @Test
    public void resultPage_switchesBetweenTheListAndTheNoResultView() throws Exception {
        openSearch();
        tapRow("gvHot", 4); // 甜宠: no book's name, author or keywords hold it
        app.waitForActivity(SearchResultActivity.class);
        assertEquals(View.VISIBLE, app.view("llNone").getVisibility());
        app.screenshot("search-result-none");
        searchFromResultPage("知");
        assertTrue(app.waitFor(() -> rows() == 3, 5000));
        assertEquals(View.VISIBLE, app.view("sv").getVisibility());
        assertEquals(View.GONE, app.view("llNone").getVisibility());
        searchFromResultPage("没有这本书");
        // The row count is awaited before the views are checked, so the swap to the no-result view
        // is seen after the new result lands.
        assertTrue(app.waitFor(() -> rows() == 0, 5000));
        assertEquals(View.GONE, app.view("sv").getVisibility());
        assertEquals(View.VISIBLE, app.view("llNone").getVisibility());
    }

    // ------------------------------------------------------------------------------------ helpers

    /** From the start to the home screen (preference 男), then the search box of the bookshelf. */
    private void openSearch() {
        app.launch();
        // This waits up to 15 s for the splash screen to hand over.
        app.waitFor(() -> !(app.current() instanceof code.reader.app.SplashActivity), 15000);
        // Choosing 男 and 下一步 completes the first-start preference step before the home screen.
        app.click("llMan");
        app.click("tvNext");
        app.waitForActivity(HomeActivity.class);
        app.click("llSearch");
        app.waitForActivity(SearchActivity.class);
        // Hot words and books load, and 1 s after the page shows the (empty) clipboard is put into the box.
        app.waitFor(() -> ((AbsListView) app.view("gvHot")).getCount() > 0, 5000);
        app.settle();
    }

    /** Types into the box a key at a time, as a keyboard does. */
    private void type(String text) {
        EditText et = app.view("etSearch");
        for (char c : text.toCharArray()) {
            et.append(String.valueOf(c));
            // The condition is never true, so this just lets 120 ms pass between keys while the
            // app keeps running.
            app.waitFor(() -> false, 120);
        }
    }

    private void searchFromResultPage(String word) {
        app.click("fvClose");
        type(word);
        app.click("tvSearch");
    }

    private int rows() {
        return ((ListView) app.view("lv")).getCount();
    }

    private void tapRow(String list, int position) {
        AbsListView lv = app.view(list);
        // A row's child index is its position minus the first visible position. This waits until
        // that child exists.
        app.waitFor(() -> lv.getChildCount() > position - lv.getFirstVisiblePosition(), 2000);
        app.waitFor(() -> false, 320);
        // The item id comes from the adapter, as a real tap would pass it.
        lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, lv.getItemIdAtPosition(position));
        app.step();
    }

    private void assertBookOpened(String bookId, String key) {
        BookInfoActivity info = app.waitForActivity(BookInfoActivity.class);
        assertEquals(bookId, info.getIntent().getStringExtra("bookId"));
        assertEquals(key, info.getIntent().getStringExtra("key"));
        app.settle(); // its own load lands before the user goes back
    }
}
