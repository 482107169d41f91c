/*
 * Drives the app through AppDriver against its local test server and checks the in-app web pages,
 * the page bridge and the customer-service entries. Most tests reach a page through help(), which
 * calls start() when no driver exists yet, so the field app carries the running app and its server
 * through a test. Each page load the test expects is completed by engine(), and bridge calls go
 * straight to the ReaderJavascript object the view has registered. Calls that start another screen
 * come after pause() or press(), which both sleep 320 ms first.
 */
package code.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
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
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import com.sun.net.httpserver.HttpServer;

import code.reader.app.HomeActivity;
import code.reader.app.SelectGenderActivity;
import code.reader.app.home.page.FmMine;
import code.reader.bookInfo.BookInfoActivity;
import code.reader.bookstore.ReaderJavascript;
import code.reader.bookstore.WebActivity;
import code.reader.common.config.ReaderConfig;
import code.reader.common.dialog.DialogWxKF;
import code.reader.common.utils.PATHUtils;
import code.reader.nreader.page.HReaderPageReaderActivity;
import code.reader.pay.PayNavActivity;
import code.reader.pay.RechargeActivity;

/**
 * The help centre and other web pages with their JavaScript bridge, and the customer-service entries.
 * Robolectric's WebView runs no engine: {@link #engine} fetches the page the view was asked for from the
 * server and reports start, error and finish to the view's client as an engine does, and a page's bridge
 * calls are made on the M_YD_FUNCTION object as a page would make them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebTest {

    /**
     * Set by start() and then used by help(), relaunch() and every helper; null until the first
     * start() of a test.
     */
    private AppDriver app;

    /**
     * Puts back qq, the kind help() starts the app with; app is still null when a test failed
     * before start().
     */
    @After
    public void restore() {
        if (app != null) app.server.kfType = "qq";
    }

    /**
     * Checks the title, the URL (with userId appended) and the fetched HTML, then follows a link
     * and walks back. The first back stays in the same activity on the help URL; the second closes
     * it and returns to HomeActivity.
     */
    @Test
    public void helpCentreShowsTheServersHelpPage_backWalksTheHistoryThenCloses() throws Exception {
        WebActivity web = help();
        assertEquals("帮助中心", text("hreader_tv_title"));
        // Kept to compare with the view's URL after the first back.
        String url = shadowOf(webView()).getLastLoadedUrl();
        assertEquals(base() + "/web/pages/help.html?userId=" + ReaderConfig.getUserId(), url);
        // Completes the load so the client sees start and finish; after a good fetch the error
        // view must be hidden.
        String page = engine();
        assertTrue(page, page.contains("<title>帮助中心</title>") && page.contains("如何阅读付费章节") && page.contains("href=\"/pages/1\""));
        assertEquals(View.GONE, app.view("hreader_net_error").getVisibility());
        app.screenshot("web-help");

        // A link on the page: the engine asks the client, which loads it in the same view.
        shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), base() + "/pages/1");
        // The client appends userId to the link as well, just as for the first page.
        assertEquals(base() + "/pages/1?userId=" + ReaderConfig.getUserId(), shadowOf(webView()).getLastLoadedUrl());
        assertTrue(engine().contains("充值说明"));
        // engine() pushed both pages onto the view's history, so back returns to the earlier URL
        // instead of closing the activity.
        app.back();
        assertTrue(app.current() == web && webView().getUrl().equals(url));
        app.back();
        assertTrue(app.waitFor(() -> app.current() instanceof HomeActivity, 3000));
    }

    /**
     * Points a new WebActivity at a port nobody listens on and expects the error view. It then
     * serves that port and expects retry to reload once and hide the error.
     */
    @Test
    public void aLoadErrorShowsTheRetryView_retryLoadsThePageOnceItAnswers() throws Exception {
        help();
        // Binding port 0 takes a free port from the system. The socket closes at the end of the
        // try, so connections to that port fail until site starts.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String away = "http://127.0.0.1:" + port + "/shop";
        // The bridge call below starts an activity, so it comes after pause().
        pause();
        bridge().jump_original_activity(away);
        // The new WebActivity is told apart from the help page by its url extra.
        app.waitFor(() -> app.current() instanceof WebActivity && app.current().getIntent().getStringExtra("url").equals(away), 3000);
        assertEquals("书城", text("hreader_tv_title"));
        // The fetch fails, so engine() reports an error to the client, which must then show the
        // retry view.
        engine();
        assertEquals(View.VISIBLE, app.view("hreader_net_error").getVisibility());
        app.screenshot("web-error");

        // Answers any path on the same port so the retried load succeeds. It is stopped in
        // finally, so the port is freed even when an assertion fails.
        HttpServer site = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", port), 0);
        site.createContext("/", ex -> {
            byte[] b = "<html><head><title>书城</title></head><body>书城首页</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        site.start();
        try {
            app.click("hreader_error_image_retry");
            // Retry must call reload on the view exactly once. engine() then fetches the page
            // again, this time from the listening site.
            assertEquals(1, shadowOf(webView()).getReloadInvocations());
            assertTrue(engine().contains("书城首页"));
            assertEquals(View.GONE, app.view("hreader_net_error").getVisibility());
        } finally {
            site.stop(0);
        }
    }

    /**
     * Calls the bridge's getters and its shelf, signing and UI methods directly. app.step() comes
     * before each check of a toast or dialog that those calls make.
     */
    @Test
    public void bridgeAnswersGenderShelfEncryptionDialogAndToastCalls() throws Exception {
        help();
        ReaderJavascript js = bridge();
        // start() chose 男, and the bridge reports that gender as KKG.
        assertEquals("KKG", js.getGender());

        // Book 1002 is not on the shelf yet, so 0. After one add it is 1, and a second add of the
        // same JSON is refused with a toast.
        assertEquals("0", js.isExistBookShelf("1002"));
        String book = "{\"bookId\":\"1002\",\"bookName\":\"星砂城\",\"author\":\"\",\"picUrl\":\"" + base() + "/pic/1002/1002.jpg\"}";
        js.add_booktoshelf(book);
        assertEquals("加入书架成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", js.isExistBookShelf("1002"));
        js.add_booktoshelf(book);
        assertEquals("书架上已存在本书", ShadowToast.getTextOfLatestToast());

        // A page signs its own request with getEncodeParams and reads the answer with decodeRes.
        HttpURLConnection c = (HttpURLConnection) new URL(base() + "/content/initConfig").openConnection();
        // The Authorization header carries the bridge's encoded parameters. The server answers
        // status 0, and its res field decodes through the same bridge to the config, which holds
        // kf_type.
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", js.getEncodeParams());
        JSONObject answer = new JSONObject(read(c.getInputStream()));
        assertEquals(0, answer.getInt("status"));
        assertTrue(js.decodeRes(answer.getString("res")).contains("\"kf_type\""));
        // decodeRes undoes getEncodeParams: the extra parameters come back at the end of the
        // decoded string.
        assertTrue(js.decodeRes(js.getEncodeParams("&bookId=1002")).endsWith("&bookId=1002"));

        js.show_toast("已签到");
        app.step();
        assertEquals("已签到", ShadowToast.getTextOfLatestToast());
        js.showWxtsDialog("活动已结束");
        app.step();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("活动已结束", ((TextView) d.findViewById(id("hreader_tv_show_msg"))).getText().toString());
        shot(d, "web-dialog");
        // Tapping confirm must dismiss the message dialog.
        app.tap(d.findViewById(id("hreader_btn_confirm")));
        assertTrue(!d.isShowing());
        js.alertDiaLog("请先登录");
        app.step();
        assertEquals("请先登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(id("hreader_tv_show_msg"))).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        js.showProgressDialog("正在加载");
        app.step();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The same dialog object must be hidden, not replaced by another.
        js.hideProgressDialog();
        app.step();
        assertTrue(!progress.isShowing());

        // selectHomePage acts only on a bridge hosted by the home screen; on a web page it changes nothing.
        js.selectHomePage(1);
        app.step();
        assertTrue(app.current() instanceof WebActivity);
    }

    /**
     * Opens book detail, another numbered page and the reader or pay sheet through the bridge.
     * pause() comes before each call that starts an activity.
     */
    @Test
    public void bridgeOpensBookDetailOtherPagesAndTheReaderOrPaySheet() throws Exception {
        help();
        ReaderJavascript js = bridge();
        pause();
        // bookId 1002 reaches BookInfoActivity as its bookId extra. Finishing that activity
        // returns to the help page.
        js.jumpBookInfo("1002", "1", "");
        BookInfoActivity info = app.waitForActivity(BookInfoActivity.class);
        assertEquals("1002", info.getIntent().getStringExtra("bookId"));
        app.settle();
        info.finish();
        app.waitForActivity(WebActivity.class);

        pause();
        // JumpToWeb takes a page number: the new WebActivity's url ends with /pages/2, and the
        // view loads that URL with userId appended.
        js.JumpToWeb("2");
        assertTrue(app.waitFor(() -> app.current() != null && app.current().getIntent().getStringExtra("url") != null
                && app.current().getIntent().getStringExtra("url").endsWith("/pages/2"), 3000));
        assertEquals(base() + "/pages/2?userId=" + ReaderConfig.getUserId(), shadowOf(webView()).getLastLoadedUrl());
        assertTrue(engine().contains("VIP会员说明"));
        // The current activity is now the page-2 WebActivity with its own view, so the bridge is
        // fetched again.
        js = bridge();

        // online_reader: an unbought chapter goes to the pay sheet, a free one to the reader.
        pause();
        js.web_command("{\"Action\":\"online_reader\",\"Data\":{\"book_id\":\"1001\",\"book_name\":\"山海拾遗录\",\"chapter_id\":3}}");
        // started() takes the intent off the queue without opening the screen, so the second
        // web_command is still made from this page. Chapter 3 gives string extras bookID and
        // chapterID, while chapter 1 gives bookId and an int chapterid.
        Intent pay = started(i -> i.getComponent().getClassName().equals(PayNavActivity.class.getName()));
        assertEquals("1001", pay.getStringExtra("bookID"));
        assertEquals("3", pay.getStringExtra("chapterID"));
        pause();
        js.web_command("{\"Action\":\"online_reader\",\"Data\":{\"book_id\":\"1001\",\"book_name\":\"山海拾遗录\",\"chapter_id\":1}}");
        Intent reader = started(i -> i.getComponent().getClassName().equals(HReaderPageReaderActivity.class.getName()));
        assertEquals("1001", reader.getStringExtra("bookId"));
        assertEquals(1, reader.getIntExtra("chapterid", 0));
    }

    @Test
    public void weChatServiceShowsTheIdAndQrImage_saveKeepsTheImage_copyCopiesTheId() throws Exception {
        // With the weixin kind and WeChat present, the recharge tip opens DialogWxKF with the id
        // reader_pay, and its QR image must load within 10 s.
        start("weixin");
        // Registers a launcher entry for WeChat's package so the app can resolve it and start it.
        installApp("com.tencent.mm");
        recharge();
        app.click("tvTip2");
        DialogWxKF kf = (DialogWxKF) ShadowDialog.getLatestDialog();
        assertTrue(kf.isShowing());
        assertEquals("reader_pay", ((TextView) kf.findViewById(id("tvWXID"))).getText().toString());
        assertTrue(app.waitFor(() -> ((ImageView) kf.findViewById(id("imgEwm"))).getDrawable() != null, 10000));
        app.screenshot("kf-weixin");
        shot(kf, "kf-weixin-dialog");

        // The file the save button must write the QR image to; only a nonzero length is checked.
        File saved = new File(PATHUtils.getPicCachePath() + "wxEwm.jpg");
        // press() clicks without stepping the app, so the WeChat intent started after saving is
        // read before anything else runs.
        press(kf.findViewById(id("tvSave")));
        assertTrue(saved.length() > 0);
        assertEquals("com.tencent.mm", shadowOf(app.app).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(!kf.isShowing());

        // A second dialog is opened because saving closed the first.
        app.click("tvTip2");
        DialogWxKF again = (DialogWxKF) ShadowDialog.getLatestDialog();
        press(again.findViewById(id("tvCopy")));
        ClipboardManager clip = (ClipboardManager) app.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the id on the clipboard and also starts WeChat.
        assertEquals("reader_pay", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("com.tencent.mm", shadowOf(app.app).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * Changes the server's kind twice within one test (qq, then qiyeweixin, then weixin_kf),
     * reaching each from a different entry.
     */
    @Test
    public void eachEntryFollowsTheKindOfServiceTheServerConfigures() throws Exception {
        // QQ: a chat with the number for the topic (支付 from the recharge tip).
        start("qq");
        recharge();
        press(app.view("tvTip2"));
        Intent qq = shadowOf(app.app).getNextStartedActivity();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000002", qq.getDataString());

        // WeCom: the dialog with the WeCom id (帮助 from a web page's JumpToKeFu).
        relaunch("qiyeweixin");
        // app is already set, so help() reuses the running app instead of starting a new one.
        help();
        bridge().JumpToKeFu();
        app.step();
        DialogWxKF kf = (DialogWxKF) ShadowDialog.getLatestDialog();
        assertEquals("reader_work_help", ((TextView) kf.findViewById(id("tvWXID"))).getText().toString());
        assertEquals("复制企业微信添加", ((TextView) kf.findViewById(id("tvCopy"))).getText().toString());
        // No WeCom launcher entry is registered in this test, so the copy tap ends in the toast
        // 您未安装企业微信.
        app.tap(kf.findViewById(id("tvCopy")));
        assertEquals("您未安装企业微信", ShadowToast.getTextOfLatestToast());

        // Web service: the configured page opens in WebActivity (帮助 from an empty search result).
        relaunch("weixin_kf");
        // The shelf tab is found by its fragment class because the tabs reuse ids.
        app.tap(tab(code.reader.app.home.page.FmBookShelf.class, "llSearch"));
        app.waitForActivity(code.reader.search.SearchActivity.class);
        ((TextView) app.view("etSearch")).setText("没有这本书");
        app.click("tvSearch");
        app.waitForActivity(code.reader.search.searhrersult.SearchResultActivity.class);
        // The empty-result view must show; its tvOpenQQ then opens the configured page 3.
        assertEquals(View.VISIBLE, app.view("llNone").getVisibility());
        app.click("tvOpenQQ");
        app.waitForActivity(WebActivity.class);
        assertEquals(base() + "/pages/3?userId=" + ReaderConfig.getUserId(), shadowOf(webView()).getLastLoadedUrl());
        assertTrue(engine().contains("在线客服"));
    }

    // ------------------------------------------------------------------ helpers

    /** A new user starts the app with the server handing out the given kind of customer service, and chooses 男. */
    private void start(String kfType) {
        app = new AppDriver().grant();
        // The kind is set before launch, as relaunch() also does, so the app starts with that
        // kind.
        app.server.kfType = kfType;
        app.launch();
        // A new user lands on SelectGenderActivity; the 15 s also covers the splash.
        assertTrue(app.waitFor(() -> app.current() instanceof SelectGenderActivity, 15000));
        app.click("llMan");
        app.click("tvNext");
        app.waitForActivity(HomeActivity.class);
    }

    /** The app started again after the server's customer-service config changed. */
    private void relaunch(String kfType) {
        // Same driver and server, with only the kind changed. A user who has already chosen a
        // preference lands on HomeActivity.
        app.server.kfType = kfType;
        app.launch();
        assertTrue(app.waitFor(() -> app.current() instanceof HomeActivity, 15000));
    }

    /** 我的 → 帮助中心. */
    private WebActivity help() {
        // Starts the app only on a test's first call, using qq.
        if (app == null) start("qq");
        app.click("rlMine");
        app.tap(mine("rlHelp"));
        return app.waitForActivity(WebActivity.class);
    }

    /** 我的 → 充值. */
    private void recharge() {
        app.click("rlMine");
        app.tap(mine("tvRecharge"));
        app.waitForActivity(RechargeActivity.class);
        app.settle();
    }

    private View mine(String id) {
        return tab(FmMine.class, id);
    }

    /** A view of one home tab (the tabs reuse some ids). */
    private View tab(Class<?> fragment, String id) {
        // Looks through the current HomeActivity's fragments for the first one of the given class
        // and finds the id inside that fragment's own view. It throws a ClassCastException when
        // the current activity is not HomeActivity, and an AssertionError when no fragment of that
        // class exists.
        for (android.support.v4.app.Fragment f : ((HomeActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) return f.getView().findViewById(id(id));
        }
        throw new AssertionError("no tab " + fragment.getSimpleName());
    }

    private WebView webView() {
        return app.view("hreader_webview");
    }

    private ReaderJavascript bridge() {
        // The object the activity registered under M_YD_FUNCTION, the name pages call the bridge
        // by.
        return (ReaderJavascript) shadowOf(webView()).getJavascriptInterface("M_YD_FUNCTION");
    }

    /**
     * What an engine does with the URL the view was last asked to load: starts the page, fetches it (the
     * history keeps it), reports a failed connection as an error, and finishes. Returns the page's HTML.
     */
    private String engine() {
        WebView w = webView();
        ShadowWebView sw = shadowOf(w);
        String url = sw.getLastLoadedUrl();
        // The steps run in an engine's order: start, fetch, progress 100, finish. app.step() then
        // lets the activity act on them.
        sw.getWebViewClient().onPageStarted(w, url, null);
        // Returned as is when the fetch fails.
        String html = "";
        try {
            html = read(new URL(url).openStream());
            // Only a successful fetch enters the history.
            sw.pushEntryToHistory(url);
        } catch (IOException e) {
            // -6 is WebViewClient.ERROR_CONNECT, the code for a connection that could not be made.
            sw.getWebViewClient().onReceivedError(w, -6, e.toString(), url);
        }
        sw.getWebChromeClient().onProgressChanged(w, 100);
        sw.getWebViewClient().onPageFinished(w, url);
        app.step();
        return html;
    }

    /** Waits (without opening it) for the app to start an activity; returns its intent and takes it off the queue. */
    private Intent started(Predicate<Intent> which) {
        // Polls for up to 10 s, idling the main looper each round so that starts posted to it
        // happen.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent i = shadowOf(app.app).peekNextStartedActivity();
            if (i != null && which.test(i)) return shadowOf(app.app).getNextStartedActivity();
            // An intent that does not match is thrown away, so it does not hide a later match.
            if (i != null) shadowOf(app.app).getNextStartedActivity();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("nothing started");
    }

    /** Another app on the device, with a launcher entry. */
    private void installApp(String pkg) {
        // The intent other code would resolve to launch this package. The ResolveInfo names a
        // Launcher activity that exists only for this lookup.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Launcher";
        shadowOf(app.app.getPackageManager()).addResolveInfoForIntent(launch, ri);
    }

    /** A person's tap whose result leaves the app, so nothing else is stepped before it is looked at. */
    private static void press(View v) throws InterruptedException {
        // Sleeps past the 300 ms window described for pause(), then clicks the view directly
        // without stepping the looper.
        Thread.sleep(320);
        v.performClick();
    }

    /** The bridge ignores a call within 300 ms of the last one, as a person's taps on a page are apart. */
    private static void pause() throws InterruptedException {
        Thread.sleep(320);
    }

    /** The dialog's window, drawn into target/NAME.png. */
    private static void shot(Dialog d, String name) throws IOException {
        View root = d.getWindow().getDecorView();
        // Math.max(1, …) keeps createBitmap from being given a zero size when the window has not
        // been laid out. The grey fill shows through any transparent parts.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF777777);
        root.draw(new android.graphics.Canvas(b));
        // Writes to target/NAME.png, relative to the working directory.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File("target", name + ".png"))) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private String base() {
        // The driver's test server port, so these URLs match the ones the app loads.
        return "http://127.0.0.1:" + app.server.port;
    }

    private int id(String name) {
        // Resolves an id name within the app's package; getIdentifier gives 0 for a name that does
        // not exist.
        return app.app.getResources().getIdentifier(name, "id", app.app.getPackageName());
    }

    private String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    private static String read(InputStream in) throws IOException {
        // Closes the stream even when reading fails, and decodes the bytes as UTF-8.
        try (InputStream i = in) {
            return new String(i.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
