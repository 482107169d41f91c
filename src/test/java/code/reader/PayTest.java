/*
 * Tests paid reading in the app under Robolectric: the reader's pay panel for locked chapters, the
 * PayNavActivity sheet, the recharge and VIP screens, and WXPayEntryActivity's handling of payment
 * results. Each test starts from AppDriver.home(), sets up the server's user record (coins, vip,
 * vipExpire) directly, and drives the screens by view name. Each test checks what the screens
 * show, then checks the server's records: u.bought, u.coins and server.orders. The helpers open
 * chapters through BookInfoActivity's chapter list, read the reader's current page by reflection
 * on mPageLoader, and hand payment results straight to WXPayEntryActivity.onResp.
 */
package code.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bookserver.BookServer;
import code.reader.app.ShareHelper;
import com.cyvetec.reader.R;
import com.google.gson.JsonObject;
import code.reader.app.HomeActivity;
import code.reader.bookInfo.BookInfoActivity;
import code.reader.bookstore.ReaderJavascript;
import code.reader.common.base.TApplication;
import code.reader.common.config.ReaderConfig;
import code.reader.nreader.page.HReaderPageReaderActivity;
import code.reader.nreader.page.bean.TxtPage;
import code.reader.nreader.page.page.PageLoader;
import code.reader.pay.PayNavActivity;
import code.reader.pay.RechargeActivity;
import code.reader.pay.VipPayActivity;
import com.cyvetec.reader.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayResp;

/** Paywall in the reader, the pay sheet, recharge, buying VIP and the payment results. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayTest {

    @Test
    public void paywallBuysChapterAndAutoBuysNext() throws Exception {
        AppDriver app = AppDriver.home();
        BookServer.User u = user(app);
        u.coins = 25;                       // a test credits the user; the app never does
        // Visiting the tab makes the app reload the user, so it knows about the 25 coins before
        // the paywall shows the balance.
        mine(app);
        openChapter(app, "1004", 3);
        // Chapter 3 of 1004 costs 10; with 25 coins the button offers a plain purchase.
        assertEquals("价格：10阅币", text(app, "tvPrice"));
        assertEquals("余额：25阅币", text(app, "tvBalance"));
        assertEquals("购买本章", text(app, "tvPay"));
        app.screenshot("pay-paywall");
        app.click("swAutoBuy");
        assertTrue(ReaderConfig.isAutoBuyChapter());
        app.click("tvPay");
        // The panel must be hidden and the page must show 第三章 at the same time before the purchase
        // counts as done.
        assertTrue(app.waitFor(() -> app.view("llPay").getVisibility() != View.VISIBLE && pageTitle(app).contains("第三章"), 10000));
        // u.bought maps a book id to the set of chapter numbers bought.
        assertTrue(u.bought.get("1004").contains(3));
        // The tap opens the reader's menus, where llNext moves to chapter 4.
        tapCenter(app);
        app.click("llNext");
        assertTrue(app.waitFor(() -> pageTitle(app).contains("第四章"), 10000));
        // Lets the download of chapter 4 finish before the server's records are checked.
        app.settle();
        assertEquals(Set.of(3, 4), u.bought.get("1004"));   // the fourth through /content/download with auto=1
        // 25 coins minus 10 for chapter 3 and 10 for chapter 4 leaves 5.
        assertEquals(5, u.coins);
        // The server also records that auto-buy is on.
        assertTrue(u.autoBuy);
        assertNotEquals(View.VISIBLE, app.view("llPay").getVisibility());
        app.screenshot("pay-autobought");
    }

    @Test
    public void paywallShortBalanceRechargesOrOpensVipAndServerRefuses() throws Exception {
        AppDriver app = AppDriver.home();
        BookServer.User u = user(app);
        openChapter(app, "1004", 3);
        // A new user has 0 coins, so the button offers to recharge first.
        assertEquals("余额：0阅币", text(app, "tvBalance"));
        assertEquals("充值并购买本章", text(app, "tvPay"));
        app.click("tvPay");
        // The recharge screen is told which book, through the bookId extra.
        RechargeActivity r = app.waitForActivity(RechargeActivity.class);
        assertEquals("1004", r.getIntent().getStringExtra("bookId"));
        // Each back from recharge or VIP returns to the reader, and visiting those screens buys
        // nothing.
        app.back();
        app.waitForActivity(HReaderPageReaderActivity.class);
        app.click("llOpenVip");
        app.waitForActivity(VipPayActivity.class);
        app.back();
        app.waitForActivity(HReaderPageReaderActivity.class);
        assertTrue(u.bought.isEmpty());

        // The app believes it has 25 coins, the server knows of 5: the server refuses and the chapter stays locked.
        u.coins = 25;
        // Two backs leave the reader and the book page; mine() then reloads the user while the
        // server holds 25 coins.
        app.back();
        app.back();
        app.waitForActivity(HomeActivity.class);
        mine(app);
        // The server's count drops only after the app has loaded 25, so the paywall still offers a
        // plain purchase and the server refuses it.
        u.coins = 5;
        openChapter(app, "1004", 3);
        assertEquals("购买本章", text(app, "tvPay"));
        app.click("tvPay");
        assertTrue(app.waitFor(() -> "购买失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the refusal the panel stays, nothing is bought, and the server's 5 coins are
        // untouched.
        assertEquals(View.VISIBLE, app.view("llPay").getVisibility());
        assertTrue(u.bought.isEmpty());
        assertEquals(5, u.coins);

        // A book sold whole: its price, no auto-buy row.
        app.back();
        app.back();
        app.waitForActivity(HomeActivity.class);
        // Book 1006 shows its whole-book price of 120, offers 充值并购买本书, and hides the auto-buy row.
        openChapter(app, "1006", 3);
        assertEquals("价格：120阅币", text(app, "tvPrice"));
        assertEquals("充值并购买本书", text(app, "tvPay"));
        assertEquals(View.GONE, app.view("llAutoBuy").getVisibility());
    }

    @Test
    public void paywallNeverStoresAutoBuyOnWhileItIsOff() throws Exception {
        AppDriver app = AppDriver.home();
        // Records each value written under pre_key_auto_buy while the chapter opens, read back at
        // the moment of each change.
        List<Boolean> stored = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener l = (p, key) -> {
            if ("pre_key_auto_buy".equals(key)) stored.add(p.getBoolean(key, false));
        };
        TApplication.mDefaultPref.registerOnSharedPreferenceChangeListener(l);
        try {
            openChapter(app, "1004", 3);    // fills the pay panel
            app.settle();
        } finally {
            // The listener is removed even if openChapter's waits fail, so it does not outlive the
            // test.
            TApplication.mDefaultPref.unregisterOnSharedPreferenceChangeListener(l);
        }
        assertFalse(stored.contains(true)); // a chapter fetched ahead meanwhile would be bought
        assertFalse(ReaderConfig.isAutoBuyChapter());
        // Opening the paywall also leaves the first-auto-buy flag off.
        assertFalse(ReaderConfig.isFirstAutoBuy());
    }

    @Test
    public void vipReadsPaidChapterWithoutBuying() throws Exception {
        AppDriver app = AppDriver.home();
        BookServer.User u = user(app);
        u.coins = 25;
        u.vip = true;                       // a test sets VIP on the server; billing never does
        u.vipExpire = "2099-12-31 23:59:59";
        mine(app);
        openFromList(app, "1004", 3);
        // The first text line of chapter 3, as the server's catalogue holds it.
        String first = app.server.catalogue.book("1004").chapter(3).text.get(0);
        // Joins the first page's lines and looks for the first 8 characters of that text line, so
        // the line still matches if it wraps after them.
        assertTrue(app.waitFor(() -> page(app) != null && String.join("", page(app).lines).contains(first.substring(0, 8)), 10000));
        assertNotEquals(View.VISIBLE, app.view("llPay").getVisibility());
        app.screenshot("pay-vip-reads");
        app.settle();
        // A VIP reading costs nothing: the coins stay at 25 and nothing is bought.
        assertEquals(25, u.coins);
        assertTrue(u.bought.isEmpty());
    }

    @Test
    public void paySheetBuysOrSendsToRecharge() throws Exception {
        AppDriver app = AppDriver.home();
        BookServer.User u = user(app);
        paySheet(app);
        assertEquals("价格：10阅币", text(app, "tvPrice"));
        assertEquals("余额：0阅币", text(app, "tvBalance"));
        assertEquals("充值并购买本章", text(app, "tvPay"));
        app.screenshot("pay-sheet");
        // On the sheet, the llAutoBuy row switches auto-buy and stores the choice.
        app.click("llAutoBuy");
        assertTrue(ReaderConfig.isAutoBuyChapter());
        app.click("tvPay");
        // With 0 coins, tvPay leads to recharge; back returns to the sheet, and fvClose closes it
        // and returns to home.
        app.waitForActivity(RechargeActivity.class);
        app.back();
        app.waitForActivity(PayNavActivity.class);
        app.click("fvClose");
        app.waitForActivity(HomeActivity.class);

        u.coins = 25;
        paySheet(app);
        // The sheet, opened again, shows the new 25 coins and offers a plain purchase.
        assertEquals("余额：25阅币", text(app, "tvBalance"));
        assertEquals("购买本章", text(app, "tvPay"));
        app.click("tvPay");
        // A purchase closes the sheet with 购买成功 and returns to HomeActivity; 25 - 10 leaves 15
        // coins.
        assertTrue(app.waitFor(() -> app.current() instanceof HomeActivity, 10000));
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Set.of(3), u.bought.get("1004"));
        assertEquals(15, u.coins);
    }

    @Test
    public void rechargeOrdersUnpaidThroughTheChosenChannel() throws Exception {
        AppDriver app = AppDriver.home();
        BookServer.User u = user(app);
        mine(app);
        app.click("tvRecharge");
        app.waitForActivity(RechargeActivity.class);
        AdapterView<?> gv = app.view("gv");
        // Waits for the four packages and the payment channels to appear together.
        assertTrue(app.waitFor(() -> gv.getAdapter().getCount() == 4 && app.view("llZfb").getVisibility() == View.VISIBLE, 10000));
        assertEquals("100元", row(gv, 0, "tvMoney"));
        // tvCoins joins the base and the gift amounts with no separator: 10000阅币 followed by
        // 3000阅币.
        assertEquals("10000阅币3000阅币", row(gv, 0, "tvCoins"));
        assertEquals("多送30元", row(gv, 0, "tvzy"));
        assertEquals("6元", row(gv, 3, "tvMoney"));
        assertEquals(View.VISIBLE, app.view("llWx").getVisibility());
        // The first package is chosen from the start, so the button already names its 100元.
        assertEquals("立即充值：100元", text(app, "tvBuy"));
        app.screenshot("pay-recharge");

        // Without a chosen channel, tvBuy only shows a toast and the order count stays the same.
        int orders = app.server.orders.size();
        app.click("tvBuy");
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, app.server.orders.size());

        // Picks the third package, at position 2; after step() the button reads 30元.
        gv.performItemClick(gv.getChildAt(2), 2, 2);
        app.step();
        assertEquals("立即充值：30元", text(app, "tvBuy"));
        app.click("llZfb");
        ((View) app.view("llZfb").getParent().getParent()).scrollTo(0, 10000);
        app.screenshot("pay-recharge-channels");
        app.click("tvBuy");
        assertTrue(app.waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()), 10000));   // Alipay answers 6001
        // The new order sits at index orders, the size counted before the purchase.
        BookServer.Order o = app.server.orders.get(orders);
        assertEquals("recharge", o.kind);
        // The 30元 package orders product c3000, with rechargeType 1 for the Alipay row.
        assertEquals("c3000", o.productId);
        assertEquals(1, o.rechargeType);
        // A cancelled payment leaves the order unpaid and the coins at 0.
        assertFalse(o.paid);
        assertEquals(0, u.coins);
        app.back();
        app.waitForActivity(HomeActivity.class);
        // Switching to the shelf tab and back to 我的 reloads the user, and the balance is still 0.
        app.click("rlBookShelf");
        mine(app);
        assertEquals("0", text(app, "tvBalance"));
    }

    @Test
    public void payScreensOrderNothingBeforeTheirDataHasLoaded() throws Exception {
        AppDriver app = AppDriver.home();
        ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no network the sheet has no data, and tvPay must leave PayNavActivity on top.
        shadowOf(cm).setActiveNetworkInfo(null);
        PayNavActivity.starActivity(app.current(), "1004", "3");
        app.waitForActivity(PayNavActivity.class);
        app.click("tvPay");
        assertTrue(app.current() instanceof PayNavActivity);
        // The network is restored before the sheet closes, so the later steps run online.
        shadowOf(cm).setActiveNetworkInfo(net);
        app.click("fvClose");
        app.waitForActivity(HomeActivity.class);

        // The server sends no products: a channel can be picked, but 立即充值 orders nothing.
        List<JsonObject> packages = app.server.catalogue.coinPackages;
        int orders = app.server.orders.size();
        try {
            app.server.catalogue.coinPackages = null;
            mine(app);
            app.click("tvRecharge");
            app.waitForActivity(RechargeActivity.class);
            assertTrue(app.waitFor(() -> app.view("llZfb").getVisibility() == View.VISIBLE, 10000));
            app.click("llZfb");
            app.click("tvBuy");
            assertTrue(app.current() instanceof RechargeActivity);
            assertEquals(orders, app.server.orders.size());
            // 联系客服 before any service config is stored: the built-in QQ number.
            ShareHelper.setString("kfJsonString", "");
            Thread.sleep(320);   // the page drops taps within 300 ms
            app.view("tvTip2").performClick();
            // getNextStartedActivity returns the activity start the shadow application recorded;
            // its data must be the mqqwpa chat URI for that number.
            assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=" + app.app.getString(R.string.hreader_kfqq),
                    shadowOf(app.app).getNextStartedActivity().getDataString());
            app.back();
            app.waitForActivity(HomeActivity.class);

            // A product under one yuan shows its gift in yuan at its own rate.
            JsonObject small = packages.get(0).deepCopy();
            small.addProperty("amount", 50);
            small.addProperty("yuebi", 50);
            small.addProperty("gift", 100);
            app.server.catalogue.coinPackages = List.of(small);
            app.click("tvRecharge");
            app.waitForActivity(RechargeActivity.class);
            AdapterView<?> gv = app.view("gv");
            assertTrue(app.waitFor(() -> gv.getAdapter().getCount() == 1, 10000));
            // With amount 50, yuebi 50 and gift 100, the gift is shown as 多送1元.
            assertEquals("多送1元", row(gv, 0, "tvzy"));
        } finally {
            app.server.catalogue.coinPackages = packages;
        }
    }

    @Test
    public void vipShowsStateAndOrdersUnpaid() throws Exception {
        AppDriver app = AppDriver.home();
        BookServer.User u = user(app);
        mine(app);
        app.click("tvOpen");
        app.waitForActivity(VipPayActivity.class);
        AdapterView<?> gv = app.view("gv");
        // The VIP page shows three products once its data and the channels have arrived.
        assertTrue(app.waitFor(() -> gv.getAdapter().getCount() == 3 && app.view("llWx").getVisibility() == View.VISIBLE, 10000));
        assertEquals("开通超级VIP", text(app, "tvIsOpen"));
        // A user without VIP sees 开通超级VIP and 暂未购买.
        assertEquals("暂未购买", text(app, "tvVIPDate"));
        assertEquals("ID:" + u.id, text(app, "tvUid"));
        assertEquals("年度VIP", row(gv, 0, "tvObjName"));
        // The row shows 198 without a unit, while the buy button adds 元.
        assertEquals("198", row(gv, 0, "tvMoney"));
        assertEquals("立即充值：198元", text(app, "tvBuy"));
        app.screenshot("pay-vip");

        int orders = app.server.orders.size();
        // As with recharge, tvBuy orders nothing until a channel is chosen.
        app.click("tvBuy");
        assertEquals(orders, app.server.orders.size());
        app.click("llZfb");
        app.click("tvBuy");
        assertTrue(app.waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()), 10000));
        BookServer.Order o = app.server.orders.get(orders);
        assertEquals("vip", o.kind);
        // The yearly VIP orders product v365; a cancelled payment leaves the order unpaid and the
        // user without VIP.
        assertEquals("v365", o.productId);
        assertFalse(o.paid);
        assertFalse(u.isVip());
        assertEquals("开通超级VIP", text(app, "tvIsOpen"));
    }

    @Test
    public void paymentResultsCancelledFailedAndPaid() throws Exception {
        AppDriver app = AppDriver.home();
        BookServer.User u = user(app);
        mine(app);
        app.click("tvRecharge");
        RechargeActivity recharge = app.waitForActivity(RechargeActivity.class);
        assertTrue(app.waitFor(() -> app.view("llWx").getVisibility() == View.VISIBLE, 10000));
        app.click("llWx");
        app.click("tvBuy");
        // Choosing WeChat makes the recharge page load a pay page into this WebView instead of
        // answering at once.
        WebView web = app.view("webView");
        assertTrue(app.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
        BookServer.Order o = app.server.orders.get(app.server.orders.size() - 1);
        // The WeChat path records rechargeType 11 on the order.
        assertEquals(11, o.rechargeType);
        runPayPage(web);                     // the page hands its pay info to the WeChat SDK, which answers cancelled
        assertTrue(app.waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the cancelled result the recharge page is back on top, with the order unpaid and
        // no coins.
        assertTrue(app.waitFor(() -> app.current() == recharge, 5000));
        assertFalse(o.paid);
        assertEquals(0, u.coins);

        // errCode -1 gives the failure toast and leaves recharge on top.
        deliver(app, -1);
        assertEquals("支付失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(app.waitFor(() -> app.current() == recharge, 5000));

        u.coins = 3300;                      // as the server would on a real payment
        // errCode 0 gives 微信支付成功.
        deliver(app, 0);
        assertEquals("微信支付成功", ShadowToast.getTextOfLatestToast());
        app.settle();
        app.back();
        app.waitForActivity(HomeActivity.class);
        assertEquals("3300", text(app, "tvBalance"));   // FmMine reloaded on the balance broadcast

        // A paid result on the VIP page: it reloads the user and shows the VIP state.
        app.click("tvOpen");
        app.waitForActivity(VipPayActivity.class);
        app.settle();
        // The server's VIP is set before the paid result arrives, so the reload it triggers sees
        // the VIP and its date.
        u.vip = true;
        u.vipExpire = "2099-12-31 23:59:59";
        deliver(app, 0);
        assertTrue(app.waitFor(() -> "尊贵的超级VIP用户".equals(text(app, "tvIsOpen")), 10000));
        assertEquals("到期时间：2099-12-31", text(app, "tvVIPDate"));
    }

    // ------------------------------------------------------------------------------- helpers

    private static BookServer.User user(AppDriver app) {
        // Unlike MineTest's user(), this returns null without failing if the server has no such
        // user.
        return app.server.users.get(ReaderConfig.getUserId());
    }

    /** The 我的 tab, which reloads the user from the server. */
    private static void mine(AppDriver app) {
        app.click("rlMine");
        // The balance to expect is read from the server, and the wait requires the tab to show
        // exactly that number.
        String coins = String.valueOf(user(app).coins);
        assertTrue(app.waitFor(() -> app.view("tvBalance") != null && coins.equals(text(app, "tvBalance")), 10000));
    }

    /** Opens the book's page as the store does and taps the chapter in its list; the reader shows the pay panel. */
    private static void openChapter(AppDriver app, String bookId, int chapter) {
        openFromList(app, bookId, chapter);
        assertTrue(app.waitFor(() -> app.view("llPay").getVisibility() == View.VISIBLE, 10000));
    }

    /** Opens the book's page as the store does and taps the chapter in its list. */
    private static void openFromList(AppDriver app, String bookId, int chapter) {
        BookInfoActivity.starActivity(app.current(), bookId, "", "1", "", "", "mall");
        app.waitForActivity(BookInfoActivity.class);
        ListView lv = app.view("listView");
        // Waits until the chapter list has at least as many rows as the chapter number.
        assertTrue(app.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= chapter, 10000));
        // Rows are zero-based, so chapter 3 is row 2; no row view is passed.
        lv.performItemClick(null, chapter - 1, chapter - 1);
        app.waitForActivity(HReaderPageReaderActivity.class);
    }

    /** The pay sheet for chapter 3 of 1004, as a web page's reading request opens it. */
    private static void paySheet(AppDriver app) {
        PayNavActivity.starActivity(app.current(), "1004", "3");
        app.waitForActivity(PayNavActivity.class);
        // A price in the form 价格：<digits> means the sheet's data has arrived.
        assertTrue(app.waitFor(() -> text(app, "tvPrice").matches("价格：\\d+.*"), 10000));
    }

    /** Does what the pay page loaded in the web view does: hands its pay info to the app's bridge. */
    private static void runPayPage(WebView web) throws Exception {
        String html;
        // Fetches the page by its last loaded URL with URL.openStream, so that URL must be
        // reachable from the test JVM.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // A non-greedy match takes the first single-quoted argument of M_YD_FUNCTION.startWxPaySDK
        // in the page; if there is none, the assertion fails with the page's HTML as its message.
        Matcher m = Pattern.compile("M_YD_FUNCTION\\.startWxPaySDK\\('(.*?)'\\)").matcher(html);
        assertTrue(html, m.find());
        ((ReaderJavascript) shadowOf(web).getJavascriptInterface("M_YD_FUNCTION")).startWxPaySDK(m.group(1));
    }

    /** WeChat comes back to the app's result page with a payment result (a test's stand-in for a real one). */
    private static void deliver(AppDriver app, int errCode) {
        // Remembers the screen below, so the wait can check that the result page closed itself.
        Activity below = app.current();
        // The result page is opened as its own activity, and onResp is then called on it directly.
        WXPayEntryActivity wx = app.open(new Intent(app.app, WXPayEntryActivity.class));
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "";
        wx.onResp(resp);
        assertTrue(app.waitFor(() -> app.current() == below, 5000));
    }

    private static String text(AppDriver app, String id) {
        return String.valueOf(((TextView) app.view(id)).getText());
    }

    private static String row(AdapterView<?> list, int position, String id) {
        // Builds the row afresh from the adapter with no convertView, so it reads a row whether or
        // not it is on screen.
        View v = list.getAdapter().getView(position, null, list);
        return String.valueOf(((TextView) v.findViewById(v.getResources().getIdentifier(id, "id", v.getContext().getPackageName()))).getText());
    }

    /** The title of the page the reader shows. */
    private static String pageTitle(AppDriver app) {
        TxtPage page = page(app);
        // Returns an empty string when there is no page or no title, so callers' contains() never
        // meets a null.
        return page == null || page.title == null ? "" : page.title;
    }

    /** The first page of the chapter the reader shows, or null. */
    private static TxtPage page(AppDriver app) {
        try {
            // mPageLoader is private, so it is read by reflection; if the field is renamed, the
            // test fails here with an AssertionError.
            java.lang.reflect.Field f = HReaderPageReaderActivity.class.getDeclaredField("mPageLoader");
            f.setAccessible(true);
            List<TxtPage> pages = ((PageLoader) f.get(app.current())).getmCurPageList();
            // Returns null while the loader has no current pages, for example before a chapter has
            // loaded.
            return pages == null || pages.isEmpty() ? null : pages.get(0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A tap in the middle of the page, which opens the reader's menus. */
    private static void tapCenter(AppDriver app) {
        View pv = app.view("read_pv_page");
        long t = SystemClock.uptimeMillis();
        float x = pv.getWidth() / 2f, y = pv.getHeight() / 2f;
        // Both events share the same down time; the up comes 50 ms after the down, at the same
        // point, so it reads as a single tap.
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Steps the driver so that the menus opened by the tap are in place before the next click.
        app.step();
    }
}
