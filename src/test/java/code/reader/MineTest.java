/*
 * Drives the app under Robolectric with native graphics from its first launch, through the gender
 * choice, to the 我的 tab. It then checks what the tab shows, where each entry leads, how the tab
 * reloads, the night switch and the settings page. Every test starts with mine(), which builds a
 * new AppDriver and keeps it in the app field for the helpers and the After hook. Views are looked
 * up by resource name through v() and text(), which read from the FmMine fragment while
 * HomeActivity is on top. Fields on the server's user record are changed directly, and a later
 * reload shows the new values.
 */
package code.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import bookserver.BookServer;
import code.reader.app.HomeActivity;
import code.reader.app.SelectGenderActivity;
import code.reader.app.home.page.FmMine;
import code.reader.bean.BookInfo;
import code.reader.bookstore.WebActivity;
import code.reader.common.config.ReaderConfig;
import code.reader.common.db.TableBookShelf;
import code.reader.nreader.page.HReaderBookInfoUtils;
import code.reader.pay.RechargeActivity;
import code.reader.pay.VipPayActivity;
import code.reader.report.ReportActivity;
import code.reader.setting.SettingActivity;

/** The 我的 tab, its night switch and the settings page, run from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest {

    /**
     * Set by mine() at the start of each test; it stays null if a test fails before that, and the
     * After hook checks for this.
     */
    private AppDriver app;

    /**
     * Runs after every test, whether it passed or failed, so a test that called setDown(true) and
     * then failed an assertion does not leave the server down.
     */
    @After
    public void serverUp() {
        if (app != null) app.server.setDown(false);
    }

    @Test
    public void mineTabShowsTheUserAndOpensItsEntries() throws Exception {
        mine();
        BookServer.User u = user();
        // A new user shows the id with an ID: prefix, a balance of 0, no VIP, and 男生 from the
        // preference chosen in mine().
        assertEquals("ID:" + u.id, text("tvUid"));
        assertEquals("0", text("tvBalance"));
        assertEquals("开通超级VIP", text("tvIsOpen"));
        assertEquals("立即开通", text("tvOpen"));
        assertEquals("男生", text("tvGender"));
        app.screenshot("mine");

        // Each pair is a view id and the class name of the activity a tap on it must bring to the
        // top; llAccount and tvRecharge both lead to RechargeActivity.
        String[][] entries = {{"tvOpen", VipPayActivity.class.getName()}, {"llAccount", RechargeActivity.class.getName()},
                {"tvRecharge", RechargeActivity.class.getName()}, {"rlGender", SelectGenderActivity.class.getName()},
                {"rlSet", SettingActivity.class.getName()}, {"rlIdea", ReportActivity.class.getName()},
                {"rlHelp", WebActivity.class.getName()}};
        for (String[] e : entries) {
            app.tap(v(e[0]));
            // e[0] is the assertion message, so a failure names the entry whose screen never
            // opened.
            assertTrue(e[0], app.waitFor(() -> app.current().getClass().getName().equals(e[1]), 10000));
            // Finishing the opened screen and waiting for HomeActivity again puts the tab back on
            // top, so v() finds the next id inside FmMine.
            app.current().finish();
            assertTrue(app.waitFor(() -> app.current() instanceof HomeActivity, 10000));
        }
    }

    @Test
    public void pullDownAndBalanceBroadcastReload_offlineShowsTheReloadView() throws Exception {
        mine();
        BookServer.User u = user();
        // Only the server's record changes here; the tab shows 300 only after the pull-down's
        // autoRefresh reloads it.
        u.coins = 300;
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) v("srl")).autoRefresh();
        assertTrue(app.waitFor(() -> text("tvBalance").equals("300"), 10000));

        u.vip = true;
        u.vipExpire = "2030-06-01 10:00:00";
        // The action is the package name with BalanceBoradCastReceiver appended; after it, the tab
        // reloads without a pull.
        app.app.sendBroadcast(new Intent(app.app.getPackageName() + "BalanceBoradCastReceiver"));
        assertTrue(app.waitFor(() -> text("tvIsOpen").equals("尊贵的超级VIP用户"), 10000));
        // Only the date part of vipExpire is shown: 2030-06-01 10:00:00 becomes 到期时间：2030-06-01.
        assertEquals("到期时间：2030-06-01", text("tvVIPDate"));
        assertEquals("查看详情", text("tvOpen"));
        // With VIP, the open button is selected and reads 查看详情 instead of 立即开通.
        assertTrue(v("tvOpen").isSelected());
        app.screenshot("mine-vip");

        // The server down: the refresh ends and what was shown stays.
        app.server.setDown(true);
        // The coins change while the server is down, so a reload that somehow got through would
        // show 10; the check for 300 shows that the old value stays.
        u.coins = 10;
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) v("srl")).autoRefresh();
        // Nothing visible is expected to change, so the test settles instead of waiting for a
        // condition.
        app.settle();
        assertEquals("300", text("tvBalance"));
        // A failing server is not treated as a lost network: the reload view stays hidden.
        assertEquals(View.GONE, v("llNoNet").getVisibility());
        app.server.setDown(false);

        // No network: the reload view shows; once back, 重新加载 reloads and hides it.
        ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the real network info can be put back after the offline step.
        android.net.NetworkInfo net = cm.getActiveNetworkInfo();
        // A null active network info makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) v("srl")).autoRefresh();
        assertTrue(app.waitFor(() -> v("llNoNet").getVisibility() == View.VISIBLE, 3000));
        app.screenshot("mine-offline");
        shadowOf(cm).setActiveNetworkInfo(net);
        app.tap(v("tvReload"));
        // The balance of 10 comes from the coins set while the server was down, so this shows that
        // tvReload reached the server.
        assertTrue(app.waitFor(() -> text("tvBalance").equals("10"), 10000));
        assertEquals(View.GONE, v("llNoNet").getVisibility());
    }

    @Test
    public void nightSwitchDimsEveryScreenAndPersists() throws Exception {
        mine();
        // No overlay before the switch is turned on.
        assertFalse(dimmed(app.current()));
        app.tap(v("sn"));
        assertTrue(((Switch) v("sn")).isChecked());
        // Night mode also sets the window's screenBrightness to 0; a delta of 0 requires an exact
        // match.
        assertEquals(0f, app.current().getWindow().getAttributes().screenBrightness, 0f);

        // Opening settings checks that the overlay and the brightness carry over to a newly opened
        // activity.
        app.click("rlSet");
        Activity settings = app.waitForActivity(SettingActivity.class);
        assertTrue(dimmed(settings));
        assertEquals(0f, settings.getWindow().getAttributes().screenBrightness, 0f);
        // Uses shot() instead of app.screenshot so that the overlay, which sits in its own window,
        // appears in the image.
        shot("night-settings");
        settings.finish();
        Activity home = app.waitForActivity(HomeActivity.class);
        assertTrue(dimmed(home));

        // The choice persists: a new start comes up dimmed with the switch on.
        app.launch();
        home = app.waitForActivity(HomeActivity.class);
        // current() can be null just after the launch, so it is checked before dimmed().
        assertTrue(app.waitFor(() -> app.current() != null && dimmed(app.current()), 15000));
        app.click("rlMine");
        assertTrue(((Switch) v("sn")).isChecked());
        shot("night-mine");

        app.tap(v("sn"));
        // With the switch off, the brightness is negative, which for WindowManager.LayoutParams
        // means the window no longer overrides the screen brightness.
        assertTrue(app.current().getWindow().getAttributes().screenBrightness < 0);
        app.click("rlSet");
        // A screen opened after the switch is turned off is not dimmed.
        assertFalse(dimmed(app.waitForActivity(SettingActivity.class)));
    }

    @Test
    public void settingsClearsCacheChecksShelfUpdatesAndStoresAutoBuy() throws Exception {
        mine();
        app.click("rlSet");
        app.waitForActivity(SettingActivity.class);
        assertEquals("设置", text("hreader_tv_title"));

        // 清除缓存 asks first, then deletes the downloaded chapters.
        File chapter = new File(HReaderBookInfoUtils.getChapterFilePath("1001", "3"));
        // The chapter directory may not exist in a fresh test, and FileOutputStream does not
        // create it.
        chapter.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(chapter)) {
            out.write("第三章".getBytes("UTF-8"));
        }
        app.click("ll_clean_cache");
        // The confirmation text is read from the latest dialog, with the view found by resource
        // name; the chapter must still exist until the confirm button is tapped.
        View ask = ShadowDialog.getLatestDialog().findViewById(app.app.getResources().getIdentifier("hreader_tv_show_msg", "id", app.app.getPackageName()));
        assertEquals("您确定要删除缓存文件吗?", ((TextView) ask).getText().toString());
        assertTrue(chapter.exists());
        app.tap(ShadowDialog.getLatestDialog().findViewById(app.app.getResources().getIdentifier("hreader_btn_confirm", "id", app.app.getPackageName())));
        assertTrue(app.waitFor(() -> "缓存清理成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(chapter.exists());

        // 更新书架: an empty shelf says so; otherwise the server marks the books with new chapters.
        for (BookInfo b : TableBookShelf.queryAll()) TableBookShelf.deleteByBookId(b.mBookId);
        app.click("ll_update_shelf_book");
        assertTrue(app.waitFor(() -> "书架没有图书,请添加书籍阅读吧".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Each shelf row gets only a book id and its last chapter, mChapIdlast.
        shelve("1001", 3);
        shelve("1003", 4);
        app.click("ll_update_shelf_book");
        assertTrue(app.waitFor(() -> "图书已更新".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The exact 5 and 0 depend on the catalogue the server serves for books 1001 and 1003.
        assertEquals(5, TableBookShelf.query("1001").mHasUpdate);
        assertEquals(0, TableBookShelf.query("1003").mHasUpdate);

        // The auto-buy switch stores its choice, and the page shows it next time.
        assertFalse(ReaderConfig.isAutoBuyChapter());
        app.click("switch_auto_buy");
        assertTrue(ReaderConfig.isAutoBuyChapter());
        app.screenshot("settings");
        // Leaving settings and opening them again shows that the page reads the stored choice
        // back.
        app.click("hreader_ll_back");
        app.click("rlSet");
        app.waitForActivity(SettingActivity.class);
        assertTrue(((Switch) app.view("switch_auto_buy")).isChecked());

        app.click("ll_person_custome");
        SelectGenderActivity pref = app.waitForActivity(SelectGenderActivity.class);
        // Opened from settings, the preference screen carries modify_sex=true; because
        // getBooleanExtra defaults to false here, a missing extra fails the check.
        assertTrue(pref.getIntent().getBooleanExtra("modify_sex", false));
    }

    // ------------------------------------------------------------------ helpers

    /** A new user starts the app, chooses 男 as the reading preference and opens 我的. */
    private void mine() {
        // The chained grant() returns the driver, which is kept in app for the helpers and the
        // After hook.
        app = new AppDriver().grant();
        app.launch();
        // A new user's first screen is the gender choice, which must be passed before home opens.
        assertTrue(app.waitFor(() -> app.current() instanceof SelectGenderActivity, 15000));
        app.click("llMan");
        app.click("tvNext");
        app.waitForActivity(HomeActivity.class);
        app.click("rlMine");
        // Waits until tvUid holds more than the three characters of its ID: prefix, which means
        // the user id has arrived; text() returns an empty string until the view exists.
        assertTrue(app.waitFor(() -> text("tvUid").length() > 3, 10000));
        app.settle(); // the tab's first /user/info answer
    }

    private BookServer.User user() {
        // The key is the user id the app stored; assertNotNull fails early if the server has no
        // user under that id.
        BookServer.User u = app.server.users.get(ReaderConfig.getUserId());
        assertNotNull(u);
        return u;
    }

    /** A view of the 我的 tab when home shows (other tabs reuse some ids), otherwise of the top screen. */
    private View v(String id) {
        // Only FmMine's own view is searched, so a view with the same id on another tab is never
        // returned; if home is not on top or has no FmMine, the lookup goes to app.view.
        if (app.current() instanceof HomeActivity) {
            for (Fragment f : ((HomeActivity) app.current()).getSupportFragmentManager().getFragments()) {
                if (f instanceof FmMine) return f.getView().findViewById(app.app.getResources().getIdentifier(id, "id", app.app.getPackageName()));
            }
        }
        return app.view(id);
    }

    private String text(String id) {
        TextView t = (TextView) v(id);
        // A missing view reads as an empty string, so waits can poll before the view exists.
        return t == null ? "" : t.getText().toString();
    }

    private static void shelve(String bookId, int lastChapter) {
        BookInfo b = new BookInfo();
        b.mBookId = bookId;
        b.mChapIdlast = lastChapter;
        TableBookShelf.insert(b);
    }

    /** Whether the activity's night overlay (a dim view added to its window manager) is showing. */
    private static boolean dimmed(Activity a) {
        return overlay(a) != null;
    }

    private static View overlay(Activity a) {
        // Scans every view in the process's windows for one whose context is this activity, that
        // is attached, and whose background is a ColorDrawable of exactly this color; the first
        // match is returned, and another color never counts.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.getContext() == a && v.isAttachedToWindow() && v.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) v.getBackground()).getColor() == 0xAA000000) return v;
        }
        return null;
    }

    /** A screenshot with the night overlay drawn over the screen, as the display composes them. */
    private void shot(String name) throws Exception {
        View root = app.current().getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap rejects a width or height
        // of zero.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        root.draw(c);
        View night = overlay(app.current());
        // root.draw does not include the overlay's separate window, so the overlay's color is
        // drawn over the captured screen here.
        if (night != null) c.drawColor(((ColorDrawable) night.getBackground()).getColor());
        // The file goes to target/<name>.png under the working directory; that directory must
        // already exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
