/*
 * Robolectric tests of listening to a book: each test goes home through AppDriver, may grant VIP
 * on the server's user, opens book 1001 from the shelf and opens the listening dialog from the
 * page menu. Playback is watched by polling the reader's private listReadPage list through
 * reflection in heard(), which fills the fields noted, seen and heard; JUnit makes a new instance
 * for each test, so these start empty every time. Engine settings are read by reflection from
 * SpeechSynthesizer's params map. After each test, closeApp finishes the open activities so the
 * next test starts its own speech engine.
 */
package code.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import bookserver.BookServer;
import code.reader.app.HomeActivity;
import code.reader.app.ShareHelper;
import code.reader.app.tts.BDTtsUtils;
import code.reader.bean.TTSListenLineData;
import code.reader.bean.TTSListenPageData;
import code.reader.common.config.ReaderConfig;
import code.reader.common.utils.UserInfoUtils;
import code.reader.nreader.page.DialogListener;
import code.reader.nreader.page.DialogOpenVipTip;
import code.reader.nreader.page.HReaderPageReaderActivity;
import code.reader.nreader.page.page.PageLoader;
import code.reader.nreader.page.page.PageView;
import code.reader.pay.VipPayActivity;

import com.baidu.tts.client.SpeechSynthesizer;

/** Listening to a book in the reader (text to speech): VIP users only. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListenTest {

    private final AppDriver d = new AppDriver().grant();
    /**
     * Keyed by identity rather than equals, so each piece object is noted once however many polls
     * see it, whatever its class counts as equal.
     */
    private final Set<TTSListenLineData> noted = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Every page object found in listReadPage, kept after playback to build the expected list and
     * to check how each page was cut.
     */
    private final Set<TTSListenPageData> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Entries of the form "chapter:page/index_piece", in the order first heard.
     */
    private final List<String> heard = new ArrayList<>();

    /** The reader releases the speech engine when it is destroyed; the next test starts a fresh one. */
    @After
    public void closeApp() {
        // The bound of six ends the loop even if finishing never empties the activity stack; the
        // step after each finish lets that activity's destroy run.
        for (int i = 0; i < 6 && d.current() != null; i++) {
            d.current().finish();
            d.step();
        }
    }

    @Test
    public void nonVipGetsTheOpenVipTip() throws Exception {
        home();
        HReaderPageReaderActivity r = openFromShelf("1001");
        // Without VIP, the listen button shows DialogOpenVipTip instead of the panel.
        Dialog tip = listen();
        assertTrue(tip instanceof DialogOpenVipTip);
        shot(tip, "listen-vip-tip");
        d.tap(find(tip, "tvNo"));
        assertFalse(tip.isShowing());
        // Opened a second time so both close controls, tvNo and imgClose, are checked to dismiss
        // it.
        tip = listen();
        d.tap(find(tip, "imgClose"));
        assertFalse(tip.isShowing());

        // No gesture on the page opens the listening panel around the check.
        tap(0.5f);
        // A long press and taps in the middle of the page must not bring up DialogListener.
        longPress();
        tap(0.5f);
        tap(0.5f);
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogListener);

        tip = listen();
        d.tap(find(tip, "tvOpen"));
        assertFalse(tip.isShowing());
        // tvOpen closes the tip and leads to the pay screen.
        assertNotNull(d.waitForActivity(VipPayActivity.class));
        d.back();
        // Back must return to the same reader instance, not a new one.
        assertTrue(d.waitFor(() -> d.current() == r, 5000));
        // The status is the same 17 that the stop and no-network checks expect.
        assertEquals(17, BDTtsUtils.getInstance().playStatus);
    }

    @Test
    public void vipListensPageByPageIntoTheNextChapterWithPauseResumeAndStop() throws Exception {
        home();
        vip();
        HReaderPageReaderActivity r = openFromShelf("1001");
        // A tap at 90% of the width turns one page forward, so listening starts from page 1 of the
        // chapter.
        tap(0.9f);
        assertTrue(d.waitFor(() -> r.mPageLoader.getCurrentPageChapter() == 1, 5000));
        // More than two pages, so after starting on page 1 there is still a page to turn to before
        // the chapter ends.
        assertTrue("a page to turn to in the chapter", r.mPageLoader.getmCurPageList().size() > 2);

        // Speed and voice: stored, shown again next time, and handed to the engine.
        Dialog panel = listen();
        assertTrue(panel instanceof DialogListener);
        // The label before anything plays.
        assertEquals("开始", text(panel, "tvPR"));
        d.tap(find(panel, "vs9"));
        d.tap(find(panel, "tvTone2"));
        assertEquals(9, ShareHelper.getListenSpeed());
        assertEquals(2, ShareHelper.getListenSpeaker());
        // The stored speaker 2 reaches the engine as "3"; the wait allows the values to arrive
        // after the taps.
        assertTrue(d.waitFor(() -> "9".equals(engineParam("speed")) && "3".equals(engineParam("speaker")), 3000));
        shot(panel, "listen-panel");

        // Play: the page from the current one, piece by piece; the page turns after its last piece, then the next chapter.
        d.tap(find(panel, "llPR"));
        assertFalse(panel.isShowing());
        // heard(r) comes first and is always true, so each poll records new pieces; the wait ends
        // once the loader is in chapter 1 and the latest entry starts with "1:", the next
        // chapter's first piece.
        assertTrue(d.waitFor(() -> heard(r) && r.mPageLoader.getChapterPos() == 1 && heard.get(heard.size() - 1).startsWith("1:"), 40000));
        d.screenshot("listen-reading");
        // Sorted and free of duplicates; e.g. chapter-one pages 1 and 2 with 2 and 1 pieces give
        // [0:1/1_0, 0:1/1_1, 0:2/2_0, 1:0/0_0], and equality with heard checks both content and
        // order.
        Set<String> expected = new TreeSet<>();
        for (TTSListenPageData p : seen) {
            if (p.page.title.startsWith("第一章") && p.index >= 1) {
                // "0:p/p_i" means page p was on screen while its own piece i spoke, so the page
                // turned in step with the speech.
                for (int i = 0; i < p.list.size(); i++) expected.add("0:" + p.index + "/" + p.index + "_" + i);
            }
        }
        expected.add("1:0/0_0");
        assertEquals(new ArrayList<>(expected), heard);
        // Every seen page, including the next chapter's, must be cut by the rule in assertPieces.
        for (TTSListenPageData p : seen) assertPieces(p);

        // Pause holds the reading, resume goes on, stop ends it.
        panel = listen();
        assertEquals("暂停", text(panel, "tvPR"));
        assertEquals(20, find(panel, "viewSpeed5").getLayoutParams().width);
        // press instead of the driver's tap, so playback keeps running around the click.
        press(find(panel, "llPR"));
        assertTrue(panel.isShowing());
        assertEquals(19, BDTtsUtils.getInstance().playStatus);
        assertEquals("继续", text(panel, "tvPR"));
        // The first 500 ms takes in any piece already starting; the following 2000 ms must add
        // nothing while paused.
        hearFor(r, 500);
        int before = heard.size();
        hearFor(r, 2000);
        assertEquals(before, heard.size());
        press(find(panel, "llPR"));
        assertFalse(panel.isShowing());
        assertEquals(18, BDTtsUtils.getInstance().playStatus);
        // Resume is proven only by new pieces arriving.
        assertTrue(d.waitFor(() -> heard(r) && heard.size() > before, 5000));

        panel = listen();
        press(find(panel, "llStop"));
        assertFalse(panel.isShowing());
        assertEquals(17, BDTtsUtils.getInstance().playStatus);
        // Same settle-then-watch pattern as the pause: after stop, no new piece and no page turn.
        hearFor(r, 500);
        int stopped = heard.size();
        int page = r.mPageLoader.getCurrentPageChapter();
        hearFor(r, 2500);
        assertEquals(stopped, heard.size());
        assertEquals(page, r.mPageLoader.getCurrentPageChapter());
    }

    @Test
    public void listeningGoesOnFromTheLastButOneChapterIntoTheLast() throws Exception {
        home();
        vip();
        HReaderPageReaderActivity r = openFromShelf("1001");
        // The middle tap opens the menu that holds llChapt.
        tap(0.5f);
        d.click("llChapt");
        ListView list = d.view("listView");
        assertTrue(d.waitFor(() -> list.getChildCount() == 5, 3000));
        // Row 3 of the five chapters is the last but one.
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertTrue(d.waitFor(() -> r.mPageLoader.getChapterPos() == 3 && r.mPageLoader.getPageStatus() == PageLoader.STATUS_FINISH, 10000));
        // From page 0, size minus one forward taps reach the chapter's last page, so the next
        // piece crosses into the last chapter.
        for (int i = 1; i < r.mPageLoader.getmCurPageList().size(); i++) tap(0.9f);
        d.tap(find(listen(), "llPR"));
        assertTrue(d.waitFor(() -> r.mPageLoader.getChapterPos() == 4, 60000));
    }

    @Test
    public void withoutNetworkTheReaderSaysSoAndDoesNotStart() throws Exception {
        home();
        vip();
        HReaderPageReaderActivity r = openFromShelf("1001");
        // Robolectric's shadow then reports no active network to the app.
        shadowOf((ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Dialog panel = listen();
        d.tap(find(panel, "llPR"));
        assertEquals("无网络连接，播放失败", ShadowToast.getTextOfLatestToast());
        assertEquals(17, BDTtsUtils.getInstance().playStatus);
        hearFor(r, 2000);
        assertTrue(heard.isEmpty());
        // Still on page 0: nothing was read and no page turned.
        assertEquals(0, r.mPageLoader.getCurrentPageChapter());
    }

    // ------------------------------------------------------------------------------------ helpers

    private void home() {
        // Set before launch so the app starts with this value.
        ReaderConfig.setUserSex("KKG");
        d.launch();
        assertNotNull(d.waitForActivity(HomeActivity.class));
        // Waits until a non-empty bdListenSecretKey has been stored, so listening is not tried
        // before it exists.
        assertTrue(d.waitFor(() -> !ShareHelper.getString("bdListenSecretKey", "").isEmpty(), 5000));
    }

    /** VIP set on the server's user (test code only); the mine page refreshes the user from /user/info as it does. */
    private void vip() {
        BookServer.User u = d.server.users.get(ReaderConfig.getUserId());
        u.vip = true;
        u.vipExpire = "2099-01-01 00:00:00";
        d.click("rlMine");
        // The app's own user copy must show VIP before the tests rely on it.
        assertTrue(d.waitFor(() -> UserInfoUtils.getUser().mIsVIP == 1, 5000));
        // Back to the shelf, where openFromShelf looks for gv.
        d.click("rlBookShelf");
    }

    /** Taps the shelf's book and waits for its first page; the first-use help is dismissed as a person would. */
    private HReaderPageReaderActivity openFromShelf(String bookId) {
        GridView gv = d.view("gv");
        assertTrue(d.waitFor(() -> gv.getChildCount() > 0, 10000));
        for (int i = 0; i < gv.getCount(); i++) {
            if (((code.reader.bean.BookInfo) gv.getAdapter().getItem(i)).mBookId.equals(bookId)) {
                // getChildAt(i) matches adapter position i only while the grid shows its items
                // from the first one.
                gv.performItemClick(gv.getChildAt(i), i, i);
                d.step();
            }
        }
        HReaderPageReaderActivity r = d.waitForActivity(HReaderPageReaderActivity.class);
        assertNotNull(r);
        // STATUS_FINISH means the first page is laid out, so taps and menus reach a ready page.
        assertTrue(d.waitFor(() -> r.mPageLoader.getPageStatus() == PageLoader.STATUS_FINISH, 10000));
        Dialog help = ShadowDialog.getLatestDialog();
        // The help only shows on first use, so it is dismissed only when present.
        if (help != null && help.isShowing() && find(help, "iv_help_img") != null) {
            d.tap(find(help, "iv_help_img"));
            tap(0.5f);
        }
        return r;
    }

    /** The menu (a tap in the page's middle), then 听书; returns the dialog that shows. */
    private Dialog listen() {
        // Taps only when the bottom menu is hidden, so a menu still open from an earlier call is
        // reused.
        if (d.view("llBottomMenu").getVisibility() != View.VISIBLE) tap(0.5f);
        d.click("imgListen");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Notes each piece as its speech starts, as "chapter:page the loader shows/page_piece", in the order heard; keeps the
     * page lists read. Always true.
     */
    private boolean heard(HReaderPageReaderActivity r) {
        try {
            // listReadPage is private, so it is read by reflection; a rename fails the test
            // through the AssertionError below.
            Field f = HReaderPageReaderActivity.class.getDeclaredField("listReadPage");
            f.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<TTSListenPageData> pages = (List<TTSListenPageData>) f.get(r);
            for (TTSListenPageData p : pages) {
                seen.add(p);
                for (int i = 0; i < p.list.size(); i++) {
                    // isSpeak is checked first, so a piece not yet speaking stays unnoted and can
                    // be recorded on a later poll; noted.add returns false for a repeat.
                    if (p.list.get(i).isSpeak && noted.add(p.list.get(i))) {
                        // Records the loader's chapter and page at poll time, so a page turn shows
                        // up only in entries polled after it.
                        heard.add(r.mPageLoader.getChapterPos() + ":" + r.mPageLoader.getCurrentPageChapter() + "/" + p.index + "_" + i);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Always true, so it can open a && in waitFor, and !heard(r) in hearFor never ends the
        // wait early.
        return true;
    }

    /** Lets the app run for this long, noting what is heard. */
    private void hearFor(HReaderPageReaderActivity r, long ms) {
        // The condition is never met, so the app runs the whole time and heard is polled on each
        // check.
        d.waitFor(() -> !heard(r), ms);
    }

    /** A page's pieces: its text in order, each cut at the last line break or comma within 60 characters (else at 60). */
    private static void assertPieces(TTSListenPageData p) {
        String rest = p.pageContent;
        for (TTSListenLineData piece : p.list) {
            // E.g. with 100 characters left and '，' at index 45 (none later in the first 60), the
            // piece is 46 characters; the remaining 54 form the next piece.
            String reach = rest.substring(0, Math.min(60, rest.length()));
            int mark = Math.max(reach.lastIndexOf('\n'), Math.max(reach.lastIndexOf(','), reach.lastIndexOf('，')));
            // A mark before index 10 is ignored: with the only comma at 5, the piece is the full
            // 60 characters.
            String expected = rest.length() <= 60 ? rest : mark >= 10 ? reach.substring(0, mark + 1) : reach;
            assertEquals(expected, piece.content);
            rest = rest.substring(expected.length());
        }
        // The pieces must use up the text exactly; a piece left over after the text runs out is
        // compared with "".
        assertEquals("", rest);
    }

    private static String engineParam(String key) {
        try {
            Field f = SpeechSynthesizer.class.getDeclaredField("params");
            f.setAccessible(true);
            // The + "" gives a string even for a missing key, namely "null", so callers compare
            // with equals without a null check.
            return ((Map<?, ?>) f.get(SpeechSynthesizer.getInstance())).get(key) + "";
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A person's tap on a view: the app keeps running meanwhile (the driver's tap lets the looper wait). */
    private void press(View v) {
        // 320 ms of app time passes first, which spaces this click from the one before.
        d.waitFor(() -> false, 320);
        d.step();
        v.performClick();
        d.step();
    }

    /** A finger's tap on the page at this fraction of its width, half way down. */
    private void tap(float fx) {
        PageView pv = d.view("read_pv_page");
        // Spaces each tap 320 ms from the last.
        SystemClock.sleep(320);
        // For a page 1080 wide, fx 0.9 puts x at 972.
        float x = pv.getWidth() * fx, y = pv.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at one point 60 ms apart make a short tap rather than a drag or a long
        // press.
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        d.step();
    }

    private void longPress() {
        PageView pv = d.view("read_pv_page");
        SystemClock.sleep(320);
        float x = pv.getWidth() / 2f, y = pv.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The app keeps running for a second while the finger is down, so delayed long-press
        // handling has time to fire.
        d.waitFor(() -> false, 1000);
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        d.step();
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V find(Dialog dialog, String idName) {
        View root = dialog.getWindow().getDecorView();
        // The id is looked up by name in the app's package, and the result is cast to the caller's
        // view type unchecked.
        return (V) root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
    }

    private static String text(Dialog dialog, String idName) {
        return ((TextView) find(dialog, idName)).getText().toString();
    }

    /** Draws a dialog's window into target/NAME.png. */
    private static void shot(Dialog dialog, String name) throws Exception {
        View root = dialog.getWindow().getDecorView();
        // At least 1×1, since Bitmap.createBitmap rejects a zero width or height before the window
        // is laid out.
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // A grey background keeps transparent parts of the dialog visible in the image.
        b.eraseColor(0xFF808080);
        root.draw(new Canvas(b));
        // The target folder must already exist under the working directory; FileOutputStream does
        // not create it.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
