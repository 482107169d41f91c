/*
 * Robolectric tests of the launch flow, each using one AppDriver prepared with grant, whose
 * server's down flag is reset after every test. The tests call launch, wait for the activity that
 * follows the splash, and then check what registration and config calls left in the user table,
 * ReaderConfig, ShareHelper and the server's user count. Network loss is simulated by clearing the
 * active network info, and server failure by the down flag. Some tests set the reading preference
 * beforehand, so the launch goes straight to home, where the tabs and the exit dialog are checked.
 */
package code.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bookserver.BookServer;
import code.reader.app.HomeActivity;
import code.reader.app.SelectGenderActivity;
import code.reader.app.ShareHelper;
import code.reader.app.SplashActivity;
import code.reader.app.home.page.FmBookShelf;
import code.reader.app.home.page.FmMine;
import code.reader.app.home.page.mall.FmMall;
import code.reader.bean.UserInfo;
import code.reader.common.config.ReaderConfig;
import code.reader.common.db.TableUserInfo;

/** First launch, the reading preference and the home shell. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    private final AppDriver app = new AppDriver().grant();

    @After
    public void serverUp() {
        app.server.setDown(false);
    }

    @Test
    public void firstLaunchRegistersFetchesConfigAndAsksForPreference() throws Exception {
        // Counting users before the launch shows that the first start registers exactly one new
        // user.
        int before = app.server.users.size();
        app.launch();
        assertNotNull(app.waitForActivity(SelectGenderActivity.class));
        app.screenshot("launch-first");

        assertEquals(before + 1, app.server.users.size());
        // lastUser returns the last value the users map yields.
        BookServer.User u = lastUser();
        UserInfo stored = TableUserInfo.query();
        assertEquals(u.id, stored.mUserId);
        assertEquals(u.id, ReaderConfig.getUserId());
        assertEquals(u.accessKey, ShareHelper.getString("access_key", ""));
        // The tts URL must point at the local server's port.
        assertEquals("http://127.0.0.1:" + app.server.port + "/config/tts", ShareHelper.getString("tsUrl", ""));
        assertEquals(app.server.kfType, new JSONObject(ShareHelper.getString("kfJsonString", "")).getString("kf_type"));
        // First launch: no title bar, so there is no way back to the splash.
        assertEquals(View.INVISIBLE, app.view("llRoot").getVisibility());
    }

    @Test
    public void withoutNetworkTheSplashOffersTheNetworkSettings() {
        Context ctx = app.app;
        // With no active network the splash shows a dialog instead of registering.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int before = app.server.users.size();
        app.launch();

        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        assertEquals("您的网络连接没有打开，去打开？", ((TextView) d.findViewById(id("hreader_tv_show_msg"))).getText().toString());
        assertTrue(app.current() instanceof SplashActivity);
        // While offline there is no registration and no stored user.
        assertEquals(before, app.server.users.size());
        assertNull(TableUserInfo.query());

        // Confirming starts the wireless settings screen and finishes the splash.
        d.findViewById(id("hreader_btn_confirm")).performClick();
        Intent settings = shadowOf(app.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
        assertTrue(app.current().isFinishing());
    }

    @Test
    public void serverDownClosesTheFirstLaunchAndLaterFallsBackToTheDefaultService() throws Exception {
        // No user yet and the server is down: registration fails and the splash closes the app.
        app.server.setDown(true);
        app.launch();
        // A null current activity means the app has closed.
        assertTrue(app.waitFor(() -> app.current() == null, 10000));
        assertNull(TableUserInfo.query());

        // Registered once; later the config call fails: the default QQ service is stored and the app goes on.
        app.server.setDown(false);
        app.launch();
        app.waitForActivity(SelectGenderActivity.class);
        int users = app.server.users.size();
        // The stored service JSON is cleared so the wait below can tell when the fallback has been
        // written.
        ShareHelper.setString("kfJsonString", "");
        app.server.setDown(true);
        app.launch();
        // Polls until some value is stored; with the server down it must be the qq fallback, whose
        // params are the hreader_kfqq string resource.
        app.waitFor(() -> !ShareHelper.getString("kfJsonString", "").isEmpty(), 10000);
        JSONObject kf = new JSONObject(ShareHelper.getString("kfJsonString", ""));
        assertEquals("qq", kf.getString("kf_type"));
        assertEquals(app.app.getString(app.app.getResources().getIdentifier("hreader_kfqq", "string", app.app.getPackageName())),
                kf.getString("kf_params"));
        assertTrue(app.waitFor(() -> app.current() instanceof SelectGenderActivity, 10000));
        // A relaunch with a stored user does not register again.
        assertEquals(users, app.server.users.size());
    }

    @Test
    public void choosingAPreferenceOpensHomeAndTheNextLaunchGoesStraightThere() throws Exception {
        app.launch();
        app.waitForActivity(SelectGenderActivity.class);
        // Next with nothing chosen shows a prompt toast and stays on the selection page.
        app.click("tvNext");
        assertEquals("请选择您的性别", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof SelectGenderActivity);

        app.click("llWoman");
        assertTrue(app.view("llWoman").isSelected());
        app.click("tvNext");
        assertNotNull(app.waitForActivity(HomeActivity.class));
        // Choosing llWoman stores KKM as the preference.
        assertEquals("KKM", ReaderConfig.getSexUser());

        // Next start: the stored user is kept (no new registration) and home opens at once.
        int users = app.server.users.size();
        app.launch();
        // Waits only until the splash is gone, then requires home rather than the selection page.
        app.waitFor(() -> !(app.current() instanceof SplashActivity), 10000);
        assertTrue(app.current() instanceof HomeActivity);
        assertEquals(users, app.server.users.size());
    }

    @Test
    public void changingThePreferenceFromMineTellsTheMinePage() throws Exception {
        // Setting the preference before launch skips the selection page.
        ReaderConfig.setUserSex("KKM");
        app.launch();
        HomeActivity home = app.waitForActivity(HomeActivity.class);
        app.click("rlMine");
        app.settle();
        app.click("rlGender");
        app.waitForActivity(SelectGenderActivity.class);
        // Opened from Mine, the selection page shows its title bar, unlike on first launch, and
        // marks the current choice.
        assertEquals(View.VISIBLE, app.view("llRoot").getVisibility());
        assertEquals("阅读偏好", ((TextView) app.view("tvTitle")).getText().toString());
        assertTrue(app.view("llWoman").isSelected());
        app.screenshot("launch-modify-preference");

        app.click("llMan");
        app.click("tvNext");
        // llMan stores KKG, then the page returns to the same home instance, whose Mine page shows
        // the new label.
        assertEquals("KKG", ReaderConfig.getSexUser());
        assertTrue(app.waitFor(() -> app.current() == home, 5000));
        assertTrue(app.waitFor(() -> "男生".equals(((TextView) app.view("tvGender")).getText().toString()), 5000));
    }

    @Test
    public void homeTabsSwitchPagesStoreTtsCredentialsAndBackAsksBeforeExit() throws Exception {
        ReaderConfig.setUserSex("KKG");
        app.launch();
        HomeActivity home = app.waitForActivity(HomeActivity.class);
        assertTrue(shown(home) instanceof FmBookShelf);
        assertTab(home, "tvBookShelf", "imgShelf", "icon_shelf_s");
        // The TTS credentials come from the catalogue's tts JSON and are stored under bdListen
        // keys; only the app id is waited for, after which the key and secret are expected to be
        // stored too.
        String appId = app.server.catalogue.tts.get("BAIDU_TTS_APPID").getAsString();
        assertTrue(app.waitFor(() -> appId.equals(ShareHelper.getString("bdListenAppID", "")), 5000));
        assertEquals(app.server.catalogue.tts.get("BAIDU_TTS_API_Key").getAsString(), ShareHelper.getString("bdListenAppKey", ""));
        assertEquals(app.server.catalogue.tts.get("BAIDU_TTS_Secret_Key").getAsString(), ShareHelper.getString("bdListenSecretKey", ""));

        app.click("rlBookMall");
        assertTrue(shown(home) instanceof FmMall);
        assertTab(home, "tvBookMall", "imgMall", "icon_mall_s");
        app.click("rlMine");
        assertTrue(shown(home) instanceof FmMine);
        assertTab(home, "tvMine", "imgMine", "icon_mine_s");
        app.settle();
        app.screenshot("launch-home-mine");
        app.click("rlBookShelf");
        assertTrue(shown(home) instanceof FmBookShelf);
        assertTab(home, "tvBookShelf", "imgShelf", "icon_shelf_s");

        // Back asks for confirmation: cancel dismisses the dialog and keeps home, while confirm
        // finishes home or closes the app.
        app.back();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("您确定要退出吗?", ((TextView) d.findViewById(id("hreader_tv_show_msg"))).getText().toString());
        app.tap(d.findViewById(id("hreader_btn_cancel")));
        assertFalse(d.isShowing());
        assertFalse(home.isFinishing());
        app.back();
        app.tap(ShadowDialog.getLatestDialog().findViewById(id("hreader_btn_confirm")));
        assertTrue(home.isFinishing() || app.current() == null);
    }

    private BookServer.User lastUser() {
        // Returns the last user in the map's iteration order, or null if there are none.
        BookServer.User last = null;
        for (BookServer.User u : app.server.users.values()) {
            last = u;
        }
        return last;
    }

    private int id(String name) {
        return app.app.getResources().getIdentifier(name, "id", app.app.getPackageName());
    }

    private static Fragment shown(HomeActivity home) {
        Fragment visible = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Only fragments in the rlReplace container that are not hidden count; a second
            // visible one fails the test, so the result is the single shown page, or null if none
            // is shown.
            if (f.getId() == home.getResources().getIdentifier("rlReplace", "id", home.getPackageName()) && !f.isHidden()) {
                assertNull("one page at a time", visible);
                visible = f;
            }
        }
        return visible;
    }

    /** The chosen tab's label has the primary colour and its selected icon; the other two are unselected. */
    private void assertTab(HomeActivity home, String label, String icon, String drawable) {
        // Resolves the two tab colours by name through getIdentifier, so the test needs no
        // generated R class.
        int primary = home.getResources().getColor(home.getResources().getIdentifier("primary", "color", home.getPackageName()));
        int unSel = home.getResources().getColor(home.getResources().getIdentifier("bottomUnSel", "color", home.getPackageName()));
        for (String tv : new String[]{"tvBookShelf", "tvBookMall", "tvMine"}) {
            assertEquals(tv, tv.equals(label) ? primary : unSel, ((TextView) app.view(tv)).getCurrentTextColor());
        }
        for (String img : new String[]{"imgShelf", "imgMall", "imgMine"}) {
            // Robolectric's shadow gives the resource id the drawable was created from, which is
            // turned into its entry name.
            int res = shadowOf(((ImageView) app.view(img)).getDrawable()).getCreatedFromResId();
            String name = home.getResources().getResourceEntryName(res);
            // Only the chosen icon may use the named drawable and only it may end in _s, so every
            // unselected icon must lack that suffix.
            assertEquals(img, img.equals(icon), name.equals(drawable));
            assertEquals(img, img.equals(icon), name.endsWith("_s"));
        }
    }
}
