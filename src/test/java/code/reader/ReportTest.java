/*
 * Drives the app under Robolectric from the home screen through three flows: the end-of-book page
 * shown after paging past a book's last chapter, the chapter error report opened from the reader
 * menu, and the feedback form reached from the 我的 tab. Each test starts with home(), then moves
 * through views by id name with AppDriver. It checks the text on screen and also what the server
 * recorded: its reports and feedback lists and its bought sets, plus the local bookshelf table.
 * Tests that take the server down or swap its feedback scenes put them back in a finally block, so
 * a failed assertion does not change later tests.
 */
package code.reader;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import code.reader.app.HomeActivity;
import code.reader.app.SplashActivity;
import code.reader.bean.BookInfo;
import code.reader.common.config.ReaderConfig;
import code.reader.common.db.TableBookShelf;
import code.reader.nreader.page.HReaderPageReaderActivity;
import code.reader.nreader.page.ReportErrorActivity;
import code.reader.readOver.ReadOverActivity;
import code.reader.report.DialogReport;
import code.reader.report.ReportActivity;

/** The end-of-book page, reporting a chapter error from the reader, and feedback from 我的. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportTest {

    @Test
    public void endOfBookShowsARecommendationAnotherOneAndTheStore() throws Exception {
        AppDriver app = home();
        // Book 1003 has 4 chapters here. readToEnd marks chapters 1 to 4 as bought on the server
        // so paging is never stopped at a paid chapter, and then taps past the last page.
        readToEnd(app, "1003", 4);
        app.waitForActivity(ReadOverActivity.class);
        // Both conditions are awaited so the screenshot shows the recommended book's name and a
        // cover other than the img_book_none placeholder.
        assertTrue(app.waitFor(() -> text(app, "tvBookName").length() > 0 && coverLoaded(app), 10000));
        app.screenshot("readover");
        assertEquals("作者努力更新中...", text(app, "tvStatus"));    // 旧城修表铺 is 连载
        String first = text(app, "tvBookName");
        // The author is taken from the catalogue entry whose name matches the shown title, so the
        // check holds whichever book is recommended first.
        assertEquals(app.server.catalogue.books.stream().filter(b -> b.name.equals(first)).findFirst().get().author,
                text(app, "tvAuth"));
        // The pattern is one digit, an optional single decimal, then 分. For example 8分 and 8.5分
        // pass, while 10分 or 8.55分 fail.
        assertTrue(text(app, "tvScore").matches("\\d(\\.\\d)?分"));
        assertEquals(View.VISIBLE, app.view("tvChaptContent").getVisibility());
        assertTrue(text(app, "tvChaptOne").startsWith("第一章"));

        app.click("tvChange");                                        // 换一本
        // Only a change of title is required, not a particular next book.
        assertTrue(app.waitFor(() -> !text(app, "tvBookName").equals(first), 5000));

        app.click("tvToMall");                                        // 去书城: the reader closes too
        assertTrue(app.waitFor(() -> app.current() instanceof HomeActivity, 5000));
        // Back on the home screen, the store tab label must be drawn in the primary colour, which
        // is how the test sees that the store tab is the selected one.
        assertEquals(app.current().getColor(com.cyvetec.reader.R.color.primary),
                ((TextView) app.view("tvBookMall")).getCurrentTextColor());
        app.screenshot("readover-mall");
    }

    @Test
    public void endOfFinishedBookAndReadWhenTheRecommendationFailed() throws Exception {
        AppDriver app = home();
        readToEnd(app, "1003", 4);
        app.waitForActivity(ReadOverActivity.class);
        // The result is not asserted. This only waits until a book is loaded before 换一本 is tapped.
        app.waitFor(() -> text(app, "tvBookName").length() > 0, 5000);
        app.click("tvChange");                                        // the second in turn: 星砂城, 完结
        assertTrue(app.waitFor(() -> text(app, "tvBookName").equals("星砂城"), 5000));
        // The precondition that 1002 is not yet shelved is what lets the later assertNotNull show
        // that 阅读 added it.
        assertNull(TableBookShelf.query("1002"));
        app.click("tvRead");                                          // 阅读: opens it and shelves it
        assertTrue(app.waitFor(() -> app.current() instanceof HReaderPageReaderActivity, 10000));
        assertNotNull(TableBookShelf.query("1002"));

        // The reader for 1002 is already current, so toLastChapter skips openFromShelf and only
        // buys its 6 chapters and jumps to the last one.
        toLastChapter(app, "1002", 6);
        app.server.setDown(true);                                     // the next end page gets no book
        try {
            pageOn(app);
            // 1002 is finished, so the page reads 全书完 even though no recommendation could be
            // fetched.
            app.waitForActivity(ReadOverActivity.class);
            assertTrue(app.waitFor(() -> "图书信息失败获取，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertEquals("全书完", text(app, "tvStatus"));
            assertEquals("", text(app, "tvBookName"));
        } finally {
            // This runs even if an assertion above fails, so the remaining steps and tests see a
            // working server.
            app.server.setDown(false);
        }
        app.click("tvRead");                                          // 阅读 fetches one now and opens it
        assertTrue(app.waitFor(() -> app.current() instanceof HReaderPageReaderActivity, 10000));
        // This title is read from the newly opened reader, not from the end page.
        assertEquals("旧城修表铺", text(app, "tvBookName"));               // the next one in turn
    }

    @Test
    public void reportChapterErrorFromTheReader() throws Exception {
        AppDriver app = home();
        openFromShelf(app, "1003");
        tapPage(app, 0.5f);                                           // the menu
        app.click("fvError");                                         // 报错
        app.waitForActivity(ReportErrorActivity.class);
        // A fresh open of 1003 starts at its first chapter, which is why the chapter line begins
        // with 第一章 and chapterId is "1" below.
        assertEquals("书名：旧城修表铺", text(app, "tvBookName"));
        assertTrue(text(app, "tvChapterName").startsWith("章节：第一章"));
        LinearLayout kinds = app.view("llErrors");
        assertTrue(kinds.getChildCount() > 1);
        // The count taken before submitting lets reports.get(before) pick exactly the report this
        // test sends, whatever earlier tests left in the list.
        int before = app.server.reports.size();

        // Submitting with no error type chosen must show a toast and send nothing.
        app.click("tvRight");                                         // 提交 with no kind: refused
        assertEquals("请选择错误类型", ShadowToast.getTextOfLatestToast());
        assertEquals(before, app.server.reports.size());

        // The first two error types are chosen, and the server receives them comma-joined in tap
        // order as 乱码,缺章.
        app.tap(kinds.getChildAt(0));
        app.tap(kinds.getChildAt(1));
        ((EditText) app.view("etContent")).setText("第三段重复了");
        app.screenshot("report-error");
        app.click("tvRight");
        // A successful submit closes the report page and returns to the reader.
        assertTrue(app.waitFor(() -> app.current() instanceof HReaderPageReaderActivity, 5000));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The report's fields arrive under the server's own parameter names, for example the
        // chosen types under cuowu.
        Map<String, String> r = app.server.reports.get(before);
        assertEquals("1003", r.get("bookId"));
        assertEquals("1", r.get("chapterId"));
        assertEquals(ReaderConfig.getUserId(), r.get("userid"));
        assertEquals("乱码,缺章", r.get("cuowu"));
        assertEquals("第三段重复了", r.get("content"));
    }

    @Test
    public void feedbackOffersTheServersScenesAndSendsThem() throws Exception {
        AppDriver app = home();
        // The catalogue's own list is kept so the finally block can put it back after the test's
        // three scenes are served.
        List<String> scenes = app.server.catalogue.feedbackScenes;
        app.server.catalogue.feedbackScenes = List.of("阅读体验", "充值收费", "其他");
        try {
            openFeedback(app);
            app.click("llChoice");
            // The picker must list exactly the server's scenes, in the server's order.
            assertEquals(List.of("阅读体验", "充值收费", "其他"), scenes(app));
        } finally {
            app.server.catalogue.feedbackScenes = scenes;
        }
        // The picker stays open after the finally block, so a scene can still be picked once the
        // catalogue is restored.
        pick(app, 1);
        assertEquals("充值收费", text(app, "tvScene"));
        ((EditText) app.view("etContent")).setText("充值后书币没有到账");
        ((EditText) app.view("etQQWX")).setText("12345678");
        ((EditText) app.view("etPhone")).setText("13800000000");
        app.screenshot("feedback");
        int before = app.server.feedback.size();
        app.click("tvRight");                                         // 提交反馈
        // Both the stored feedback and the return to the home screen are awaited, because
        // submitting does both.
        assertTrue(app.waitFor(() -> app.server.feedback.size() > before && app.current() instanceof HomeActivity, 5000));
        assertEquals("提交反馈成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> f = app.server.feedback.get(before);
        // The scene is sent as cuowu, the text as jianyi, and the contact fields as qqOrWeiXin and
        // mobile.
        assertEquals("充值收费", f.get("cuowu"));
        assertEquals("充值后书币没有到账", f.get("jianyi"));
        assertEquals("12345678", f.get("qqOrWeiXin"));
        assertEquals("13800000000", f.get("mobile"));
        assertEquals(ReaderConfig.getUserId(), f.get("userid"));
    }

    @Test
    public void feedbackSaysWhatIsMissingAndOffersItsOwnScenesWhenTheServerIsDown() throws Exception {
        AppDriver app = home();
        openFeedback(app);
        int before = app.server.feedback.size();
        app.click("tvRight");
        // With an empty form, the missing scene is the field reported.
        assertEquals("请选择问题场景", ShadowToast.getTextOfLatestToast());

        app.server.setDown(true);
        try {
            app.click("llChoice");
            // When the server is down, the picker falls back to five built-in scenes instead of
            // the served ones.
            assertEquals(List.of("功能使用", "充值收费", "书籍相关", "账号相关", "优化建议"), scenes(app));
        } finally {
            app.server.setDown(false);
        }
        // Position 4 is the last built-in scene, 优化建议.
        pick(app, 4);
        app.click("tvRight");
        // The checks come in a fixed order: first the scene, then the problem text, then the
        // QQ/WeChat contact. Each submit below fills one more field and meets the next message.
        assertEquals("请填写您的问题", ShadowToast.getTextOfLatestToast());
        ((EditText) app.view("etContent")).setText("希望增加夜间模式定时");
        app.click("tvRight");
        assertEquals("请填写您的QQ/微信", ShadowToast.getTextOfLatestToast());
        // Pending work is allowed to finish before the test asserts that nothing reached the
        // server and the form is still open.
        app.settle();
        assertEquals(before, app.server.feedback.size());
        assertTrue(app.current() instanceof ReportActivity);
    }

    // ------------------------------------------------------------------------------------ helpers

    /** A first start, then the home screen with its shelf filled. */
    private static AppDriver home() {
        AppDriver app = AppDriver.home();
        // This waits up to 10 s for the shelf grid to exist and hold at least one book. The result
        // is not asserted here.
        app.waitFor(() -> app.view("gv") != null && ((GridView) app.view("gv")).getCount() > 0, 10000);
        return app;
    }

    private static void openFromShelf(AppDriver app, String bookId) throws Exception {
        GridView gv = app.view("gv");
        // The loop does not stop at the first match, and it uses position i as the child index.
        // That holds while the grid is scrolled to its top.
        for (int i = 0; i < gv.getCount(); i++) {
            if (((BookInfo) gv.getItemAtPosition(i)).mBookId.equals(bookId)) {
                Thread.sleep(320);
                gv.performItemClick(gv.getChildAt(i), i, i);
            }
        }
        // After the reader opens, settle lets its first page load before the caller taps it.
        app.waitForActivity(HReaderPageReaderActivity.class);
        app.settle();
    }

    /** Buys the paid chapters on the server, goes to the last chapter through 目录 and pages on past it. */
    private static void readToEnd(AppDriver app, String bookId, int chapters) throws Exception {
        toLastChapter(app, bookId, chapters);
        pageOn(app);
    }

    private static void toLastChapter(AppDriver app, String bookId, int chapters) throws Exception {
        // The reader is opened only when it is not already current, so this can follow straight on
        // from a 阅读 tap that opened the book.
        if (!(app.current() instanceof HReaderPageReaderActivity)) openFromShelf(app, bookId);
        HashSet<Integer> all = new HashSet<>();
        // This builds the set 1 to chapters, for example {1, 2, 3, 4} for 1003. put replaces any
        // earlier bought set of this book for the current user.
        for (int i = 1; i <= chapters; i++) all.add(i);
        app.server.users.get(ReaderConfig.getUserId()).bought.put(bookId, all);
        // A centre tap opens the reader menu, whose 目录 entry shows the chapter list.
        tapPage(app, 0.5f);
        app.click("llChapt");
        ListView lv = app.view("listView");
        Thread.sleep(320);
        // The last row is the last chapter, and no row view is needed for the click.
        lv.performItemClick(null, lv.getCount() - 1, 0);
        app.settle();
        app.settle();
    }

    private static void pageOn(AppDriver app) throws Exception {
        // This taps near the right edge at most 8 times, waiting up to 1.6 s after each, and stops
        // as soon as the end page is current. Callers then wait for ReadOverActivity themselves.
        for (int i = 0; i < 8 && !(app.current() instanceof ReadOverActivity); i++) {
            tapPage(app, 0.9f);
            app.waitFor(() -> app.current() instanceof ReadOverActivity, 1600);
        }
    }

    private static void tapPage(AppDriver app, float xFraction) throws Exception {
        View pv = app.view("read_pv_page");
        Thread.sleep(320);
        long t = SystemClock.uptimeMillis();
        // The tap lands at xFraction of the page width and at half its height, so 0.5 hits the
        // centre and 0.9 hits near the right edge.
        float x = pv.getWidth() * xFraction, y = pv.getHeight() * 0.5f;
        // A DOWN and an UP at the same point, 50 ms apart, make a single tap.
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.step();
    }

    private static boolean coverLoaded(AppDriver app) {
        ImageView img = app.view("imgBook");
        // Drawables loaded from the same resource share a ConstantState. An unequal state
        // therefore means something other than img_book_none is shown.
        return img.getDrawable() != null && img.getDrawable().getConstantState()
                != app.current().getDrawable(com.cyvetec.reader.R.drawable.img_book_none).getConstantState();
    }

    private static void openFeedback(AppDriver app) {
        app.click("rlMine");
        app.settle();
        // 意见反馈 is reached from the 我的 tab, so that tab is opened and settled first.
        app.click("rlIdea");                                          // 意见反馈
        app.waitForActivity(ReportActivity.class);
    }

    /** The scenes offered by the picker the tap opened. */
    private static List<String> scenes(AppDriver app) {
        // This waits up to 5 s until the newest dialog is a DialogReport and is showing. Any other
        // dialog fails the assertion.
        assertTrue(app.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogReport && ShadowDialog.getLatestDialog().isShowing(), 5000));
        ListView lv = dialogView("lv");
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) l.add((String) lv.getItemAtPosition(i));
        return l;
    }

    private static <V extends View> V dialogView(String idName) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The id name is resolved at run time in the dialog's own package and resources.
        return d.findViewById(d.getContext().getResources().getIdentifier(idName, "id", d.getContext().getPackageName()));
    }

    /** Taps a scene in the open picker, then 确定. */
    private static void pick(AppDriver app, int position) {
        ListView lv = dialogView("lv");
        // The position doubles as the child index, so the row must be laid out with the list at
        // its top.
        lv.performItemClick(lv.getChildAt(position), position, position);
        app.tap(dialogView("tvOK"));
        // Tapping 确定 must close the picker.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(AppDriver app, String id) {
        return ((TextView) app.view(id)).getText().toString();
    }
}
