// Stands in for the book service the reader app talks to (JSON API, chapter files, covers, banners, H5 pages):
// a small HTTP server on 127.0.0.1 that the app's start and the tests run in-process. It answers from
// catalogue.json and keeps its users and orders in memory; nothing here credits coins or VIP, and no
// recharge or VIP order is ever paid.
package bookserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import bookserver.Catalogue.Book;
import bookserver.Catalogue.Chapter;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BookServer {

    // The key literals exactly as the client code that calls each endpoint spells them.
    static final String KA = "YOUR_DESEDE_KEY", KB = "DESEDE_KEY_PLACEHOLDER",
            KC_RANK = "YOUR_DESEDE_KEY_PLACEHOLDER_0000", KC_FEEDBACK = "YOUR_DESEDE_KEY_PLACEHOLDER_24B";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8",
            HTML = "text/html; charset=utf-8", PNG = "image/png";

    public static class User {
        public String id, uuid, accessKey, createTime;
        public int coins;
        public boolean vip;
        public String vipExpire = "";   // yyyy-MM-dd HH:mm:ss; empty = no end date
        public boolean autoBuy;         // the auto flag of the last /content/download
        public final Map<String, Set<Integer>> bought = new HashMap<>();   // bookId -> chapter ids
        public final Map<String, Integer> ratings = new HashMap<>();       // bookId -> 1..10
        int recommendTurn;

        public boolean isVip() {
            return vip && (vipExpire.isEmpty() || vipExpire.compareTo(now()) > 0);
        }

        /** Free chapters and bought ones may be read; a VIP whose end date has not passed reads every chapter. */
        public boolean canRead(Book b, int chapterId) {
            Chapter c = b.chapter(chapterId);
            return c != null && (c.vip == 0 || isVip() || bought.getOrDefault(b.id, Set.of()).contains(chapterId));
        }
    }

    public static class Order {
        public String id, kind, userId, createTime;        // kind: consume | recharge | vip
        public String bookId = "", productId = "";
        public final List<Integer> chapterIds = new ArrayList<>();
        public boolean wholeBook;
        public int price;          // consume: coins
        public int amount;         // recharge / vip: fen
        public int rechargeType;
        public boolean paid;       // consume: coins taken and chapters recorded; recharge / vip: never set here
    }

    public final Catalogue catalogue = Catalogue.load();
    public final Map<String, User> users = new LinkedHashMap<>();               // by user id
    public final List<Order> orders = new ArrayList<>();
    public final List<Map<String, String>> reports = new ArrayList<>();         // /content/update
    public final List<Map<String, String>> feedback = new ArrayList<>();        // /content/feedback
    public String kfType;          // which customer-service kind /content/initConfig hands out
    public final int port;

    private static BookServer running;
    private final Map<String, String> tokens = new HashMap<>();   // download token -> bookId/chapterId
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private volatile boolean down;

    public static synchronized BookServer start() {
        if (running == null) {
            try {
                running = new BookServer(Integer.getInteger("reader.port", 18080));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    public static BookServer get() {
        return running;
    }

    /** While down, every request is answered with HTTP 500. */
    public void setDown(boolean down) {
        this.down = down;
    }

    private BookServer(int port) throws IOException {
        this.port = port;
        kfType = catalogue.kf.get("type").getAsString();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "book-server");
            t.setDaemon(true);
            return t;
        }));
        // Started from a daemon thread: the dispatcher thread inherits that, so the server does not keep the JVM alive.
        Thread t = new Thread(http::start);
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply reply(int code, String type, String body) {
        return new Reply(code, type, body.getBytes(UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            if (down) {
                r = reply(500, TEXT, "服务暂不可用");
            } else {
                synchronized (this) {
                    r = route(ex);
                }
            }
        } catch (Exception e) {
            r = reply(500, TEXT, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(r.body);
        }
        ex.close();
    }

    private Reply route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port);
        Map<String, String> query = pairs(ex.getRequestURI().getRawQuery());
        Matcher m;
        if ((m = match("/pic/(\\w+)/\\1\\.jpg", path)) != null) return resource("covers/" + m.group(1) + ".png");
        if ((m = match("/banners/([\\w-]+\\.png)", path)) != null) return resource("banners/" + m.group(1));
        if ((m = match("/chapterlist/(\\w+)\\.json", path)) != null) return chapterList(m.group(1));
        if ((m = match("/chapter/(\\w+)/(\\d+)\\.txt", path)) != null) return chapterText(m.group(1), m.group(2), query.get("t"));
        if (path.equals("/web/pages/help.html")) return helpPage();
        if ((m = match("/pages/([^&?/]+).*", path)) != null) return page(m.group(1));
        if ((m = match("/pay/(\\w+)", path)) != null) return payPage(m.group(1));
        if (path.equals("/config/tts")) return reply(200, JSON, gson.toJson(catalogue.tts));
        return api(ex, path, base, query);
    }

    // ------------------------------------------------------------------------------------------- API

    private static String keyFor(String path) {
        if (path.equals("/content/frequencyBangdan")) return KC_RANK;
        if (path.equals("/content/feedback") || path.equals("/content/feedbackOption")) return KC_FEEDBACK;
        if (path.startsWith("/user/") || path.startsWith("/recharge/") || path.startsWith("/content/book")
                || path.equals("/content/userRatings") || path.equals("/content/chapterFile")
                || path.equals("/content/download") || path.equals("/content/order") || path.equals("/content/buy")) return KA;
        if (path.startsWith("/content/") || path.equals("/search") || path.startsWith("/search/")) return KB;
        return null;
    }

    private Reply api(HttpExchange ex, String path, String base, Map<String, String> query) throws Exception {
        String key = keyFor(path);
        if (key == null) return reply(404, TEXT, "not found");
        // /content/update: its caller is not in the tree, so any of the app's keys is accepted.
        List<String> keys = path.equals("/content/update") ? List.of(KC_FEEDBACK, KA, KB) : List.of(key);
        Map<String, String> p = null;
        for (String k : keys) {
            if ((p = authorization(ex.getRequestHeaders().getFirst("Authorization"), k)) != null) break;
        }
        if (p == null) return envelope(-1, "鉴权失败", null, null);
        String gender = "KKM".equals(p.get("sex")) ? "KKM" : "KKG";
        Matcher m;
        switch (path) {
            case "/user/login":
                User nu = user(p);
                return ok(key, map("access_key", nu.accessKey, "vip_remaindate", remainDays(nu), "canReceiveVipGift", 0,
                        "userInfo", userJson(nu)));
            case "/user/info":
                return ok(key, userJson(user(p)));
            case "/content/initConfig":
                String kf = gson.toJson(catalogue.kf.get(kfType)).replace("{base}", base);
                return ok(key, map("appSysConf", map("config", map("tingshu", map("url", base + "/config/tts")),
                        "kf_type", kfType, "kf_params", kf)));
            case "/content/index": {
                List<Object> infos = new ArrayList<>();
                int sort = 0;
                for (Catalogue.Module md : catalogue.modules.get("KKM".equals(p.get("uu")) ? "KKM" : "KKG")) {
                    infos.add(map("title", md.title, "linkId", md.linkId, "type", md.type, "styleId", md.styleId,
                            "freqKey", md.linkId, "level", "1", "freqId", md.linkId, "sort", String.valueOf(++sort)));
                }
                return ok(key, map("freqInfos", infos));
            }
            case "/content/categories": {
                String g = "mm".equals(p.get("f")) ? "KKM" : "gg".equals(p.get("f")) ? "KKG" : gender;
                List<Object> cats = new ArrayList<>();
                for (Catalogue.Category c : catalogue.categories) {
                    if (!c.gender.equals(g)) continue;
                    List<String> names = new ArrayList<>();
                    for (Book b : catalogue.books) if (b.category.equals(c.id) && names.size() < 3) names.add(b.name);
                    cats.add(map("id", c.id, "category", c.name, "recommend_book", names, "logo_url", "", "parent_id", "0"));
                }
                return ok(key, cats);
            }
            case "/content/frequencyBangdan": {
                String g = "18".equals(p.get("hh")) ? "KKG" : "KKM";
                List<Object> ranks = new ArrayList<>();
                for (Catalogue.Rank r : catalogue.ranks.get(g)) {
                    List<Book> books = catalogue.booksOf(g);
                    Comparator<Book> order = switch (r.sort) {
                        case "words" -> Comparator.comparingLong(b -> b.words);
                        case "createTime" -> Comparator.comparing(b -> b.createTime);
                        default -> Comparator.comparingDouble(b -> Double.parseDouble(b.score));
                    };
                    books.sort(order.reversed());
                    List<Object> infos = new ArrayList<>();
                    for (Book b : books) infos.add(shapeI(b));
                    ranks.add(map("title", r.title, "linkId", r.linkId, "bookInfos", infos));
                }
                return ok(key, ranks);
            }
            case "/content/completeState/books": {
                List<Book> done = new ArrayList<>();
                for (Book b : catalogue.books) if (b.complete == 1) done.add(b);
                return ok(key, map("books", shapeS(slice(done, num(p.get("offset"), 0), num(p.get("count"), 10)))));
            }
            case "/content/recommend": {
                List<Object> l = new ArrayList<>();
                for (String id : catalogue.recommend.get(gender)) l.add(shapeF(catalogue.book(id)));
                return ok(key, l);
            }
            case "/content/chapter/updateinfo": {
                // Only books that were sent and have more chapters here than the client knows of.
                List<Object> l = new ArrayList<>();
                for (String item : p.getOrDefault("chkInfo", "").split(";")) {
                    String[] idLast = item.split(":");
                    Book b = idLast.length == 2 ? catalogue.book(idLast[0].trim()) : null;
                    if (b == null || num(idLast[1], 0) >= b.chapters.size()) continue;
                    l.add(map("bookId", b.id, "chapterId", b.chapters.size(),
                            "chapterName", b.chapters.get(b.chapters.size() - 1).title, "updateTime", b.updateTime));
                }
                return ok(key, l);
            }
            case "/search/hot": {
                List<Object> l = new ArrayList<>();
                for (String w : catalogue.hotWords) l.add(map("searchWord", w));
                return ok(key, map("hotkeys", l));
            }
            case "/search/auto": {
                String word = p.getOrDefault("key", p.getOrDefault("query", "")).trim();
                Set<String> l = new LinkedHashSet<>();
                if (!word.isEmpty()) {
                    for (Book b : catalogue.books) {
                        if (has(b.name, word)) l.add(b.name);
                        if (has(b.author, word)) l.add(b.author);
                        for (String k : b.keywords.split(",")) if (has(k, word)) l.add(k);
                    }
                    for (String w : catalogue.hotWords) if (has(w, word)) l.add(w);
                }
                // This endpoint's client reads the cipher from "data", not "res".
                return reply(200, JSON, gson.toJson(map("status", 0, "msg", "",
                        "data", encrypt(gson.toJson(new ArrayList<>(l).subList(0, Math.min(10, l.size()))), key))));
            }
            case "/search": {
                String word = p.getOrDefault("key", "").trim();
                List<Book> found = new ArrayList<>();
                for (Book b : catalogue.books) {
                    if (!word.isEmpty() && (has(b.name, word) || has(b.author, word) || has(b.keywords, word))) found.add(b);
                }
                return ok(key, map("books", shapeS(found)));
            }
            case "/content/book": {
                Book b = catalogue.book(p.getOrDefault("bId", ""));
                return b == null ? fail("图书不存在") : ok(key, shapeD(b));
            }
            case "/content/book/lastChapterRecommend": {
                // No book id is sent, so the next book of the reader's gender is handed out in turn.
                List<Book> books = catalogue.booksOf(gender);
                User u = user(p);
                return ok(key, shapeI(books.get(u.recommendTurn++ % books.size())));
            }
            case "/content/userRatings": {
                Book b = catalogue.book(p.getOrDefault("bookId", p.getOrDefault("bId", "")));
                int r = num(p.get("ratings"), 0);
                if (b == null || r < 1 || r > 10) return fail("评分失败");
                user(p).ratings.put(b.id, r);
                return envelope(0, "评分成功", null, null);
            }
            case "/content/chapterFile": {
                Book b = catalogue.book(p.getOrDefault("bId", ""));
                return b == null ? fail("图书不存在") : ok(key, base + "/chapterlist/" + b.id + ".json");
            }
            case "/content/download":
                return download(user(p), p, base);
            case "/content/order":
                return order(user(p), p);
            case "/content/buy":
                return buy(user(p), query.getOrDefault("orderId", p.getOrDefault("orderId", "")));
            case "/recharge/amount":
                return ok(key, catalogue.coinPackages);
            case "/recharge/vipAmount":
                return ok(key, catalogue.vipPackages);
            case "/recharge/pay_channel":
                return ok(key, catalogue.payChannels);
            case "/recharge/order":
                return rechargeOrder(user(p), p, base);
            case "/content/feedback":
                feedback.add(p);
                return envelope(0, "提交成功", null, null);
            case "/content/feedbackOption":
                return ok(key, String.join(",", catalogue.feedbackScenes));
            case "/content/update":
                reports.add(p);
                return envelope(0, "提交成功", null, null);
            default:
                break;
        }
        if ((m = match("/content/index/([^/]+)/([^/]+)", path)) != null) {
            return moduleData(m.group(1), m.group(2), pairs(new String(ex.getRequestBody().readAllBytes(), UTF_8)).get("ext"));
        }
        if ((m = match("/content/bd/([^/]+)", path)) != null) {
            Catalogue.Module md = catalogue.module(m.group(1));
            if (md == null) return fail("列表不存在");
            int size = Math.max(1, num(p.get("pageSize"), 10));
            return ok(key, shapeS(slice(books(md.books), (Math.max(1, num(p.get("page"), 1)) - 1) * size, size)));
        }
        if ((m = match("/content/category/([^/]+)/books", path)) != null) {
            List<Book> l = new ArrayList<>();
            String wordsType = p.getOrDefault("wordsType", ""), status = p.getOrDefault("bookStatus", "");
            for (Book b : catalogue.books) {
                if (b.category.equals(m.group(1)) && wordsIn(b.words, wordsType)
                        && (status.isEmpty() || status.equals(String.valueOf(b.complete)))) l.add(b);
            }
            return ok(key, map("books", shapeS(slice(l, num(p.get("offset"), 0), num(p.get("count"), 10)))));
        }
        if ((m = match("/content/book/([^/]+)", path)) != null) {
            Book b = catalogue.book(m.group(1));
            return b == null ? fail("图书不存在") : ok(key, map("book", shapeI(b)));
        }
        return reply(404, TEXT, "not found");
    }

    private Reply moduleData(String type, String linkId, String ext) throws GeneralSecurityException {
        if (type.equals("5")) {   // the menu row the client adds itself; it only waits for an answer
            return ok(KB, map("title", "菜单", "moreTitle", "", "resources", gson.toJson(catalogue.menu),
                    "moreUrl", "", "sourceId", "", "aaaid", linkId));
        }
        Catalogue.Module md = catalogue.module(linkId);
        if (md == null) return fail("模块不存在");
        if (md.type.equals("3")) {
            return ok(KB, map("title", md.title, "moreTitle", "", "resources", gson.toJson(md.banners),
                    "moreUrl", "", "sourceId", "", "aaaid", md.linkId));
        }
        int size = Integer.MAX_VALUE;
        try {
            size = num(JsonParser.parseString(ext).getAsJsonObject().get("size").getAsString(), size);
        } catch (Exception e) {
            // no size asked for: the whole module
        }
        return ok(KB, map("title", md.title, "moreTitle", "更多", "resources", gson.toJson(shapeS(slice(books(md.books), 0, size))),
                "moreUrl", "/content/bd/" + md.linkId, "sourceId", "", "aaaid", md.linkId));
    }

    // --------------------------------------------------------------------------------- paying

    private Reply download(User u, Map<String, String> p, String base) throws GeneralSecurityException {
        Book b = catalogue.book(p.getOrDefault("bId", ""));
        int cid = num(p.get("cId"), 0);
        if (b == null || b.chapter(cid) == null) return envelope(2, "章节不存在", null, null);
        u.autoBuy = "1".equals(p.get("auto"));
        if (!u.canRead(b, cid)) {
            if (b.wholePrice > 0) return envelope(1, "本书需整本购买后阅读", null, null);
            if (!u.autoBuy) return envelope(1, "本章为付费章节，请购买后阅读", null, null);
            if (u.coins < b.price) return envelope(1, "余额不足，请充值后阅读", null, null);
            settle(u, consumeOrder(u, b, cid));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, b.id + "/" + cid);
        return ok(KA, map("downloadUrl", base + "/chapter/" + b.id + "/" + cid + ".txt?t=" + token));
    }

    private Reply order(User u, Map<String, String> p) throws GeneralSecurityException {
        Book b = catalogue.book(p.getOrDefault("bId", p.getOrDefault("bookId", "")));
        int cid = num(p.getOrDefault("cId", p.get("chapterId")), 0);
        if (b == null || b.chapter(cid) == null) return fail("章节不存在");
        Order o = consumeOrder(u, b, cid);
        StringBuilder ids = new StringBuilder();
        for (int id : o.chapterIds) ids.append(ids.length() > 0 ? "," : "").append(id);
        return ok(KA, map("consumeOrder", map("userId", u.id, "orderId", o.id, "goodsType", o.wholeBook ? 2 : 1,
                        "parentId", b.id, "goodsIds", ids.toString(), "goodsSize", o.chapterIds.size(), "origPrice", o.price,
                        "feeUnit", o.wholeBook ? 10 : 1, "price", o.price, "vipPrice", o.price, "realAmount", o.price,
                        "giftAmount", 0, "vipAmount", 0, "status", 0, "platId", 1, "marketId", "", "createTime", o.createTime),
                "chapterContent", map("content", "<p>" + b.chapter(cid).text.get(0) + "</p>")));
    }

    private Reply buy(User u, String orderId) {
        Order o = findOrder(orderId);
        if (o == null || !o.kind.equals("consume") || !o.userId.equals(u.id)) return fail("订单不存在");
        if (!o.paid) {
            if (u.coins < o.price) return fail("余额不足");
            settle(u, o);
        }
        return reply(200, TEXT, "success");
    }

    /** An unpaid order for the chapter, or for every chapter not yet bought when the book is sold whole. */
    private Order consumeOrder(User u, Book b, int cid) {
        Order o = newOrder("consume", u);
        o.bookId = b.id;
        o.wholeBook = b.wholePrice > 0;
        for (int i = 1; i <= b.chapters.size(); i++) {
            if ((o.wholeBook || i == cid) && !u.canRead(b, i)) o.chapterIds.add(i);
        }
        o.price = o.chapterIds.isEmpty() ? 0 : o.wholeBook ? b.wholePrice : b.price;
        return o;
    }

    private void settle(User u, Order o) {
        u.coins -= o.price;
        u.bought.computeIfAbsent(o.bookId, k -> new TreeSet<>()).addAll(o.chapterIds);
        o.paid = true;
    }

    private Reply rechargeOrder(User u, Map<String, String> p, String base) throws GeneralSecurityException {
        String pid = p.getOrDefault("product_id", "");
        int type = num(p.get("recharge_type"), -1);
        JsonObject product = null, channel = null;
        String kind = "recharge";
        for (JsonObject j : catalogue.coinPackages) if (j.get("productId").getAsString().equals(pid)) product = j;
        for (JsonObject j : catalogue.vipPackages) if (j.get("productId").getAsString().equals(pid)) { product = j; kind = "vip"; }
        for (JsonObject j : catalogue.payChannels) if (j.get("rechargeType").getAsInt() == type) channel = j;
        if (product == null) return fail("商品不存在");
        if (channel == null) return fail("支付方式不可用");
        Order o = newOrder(kind, u);
        o.productId = pid;
        o.amount = product.get("amount").getAsInt();
        o.rechargeType = type;
        o.bookId = p.getOrDefault("bId", "");
        if (num(p.get("cId"), 0) > 0) o.chapterIds.add(num(p.get("cId"), 0));
        String yuan = String.format("%d.%02d", o.amount / 100, o.amount % 100);
        String payUrl = "APP".equals(channel.get("payType").getAsString())
                ? "out_trade_no=" + o.id + "&total_amount=" + yuan + "&subject=" + URLEncoder.encode(product.get("productName").getAsString(), UTF_8)
                : base + "/pay/" + o.id;
        return ok(KA, map("rechargeType", type, "payUrl", payUrl));
    }

    private Order newOrder(String kind, User u) {
        Order o = new Order();
        o.id = String.format("%s%06d", kind.equals("consume") ? "C" : kind.equals("vip") ? "V" : "R", orders.size() + 1);
        o.kind = kind;
        o.userId = u.id;
        o.createTime = now();
        orders.add(o);
        return o;
    }

    private Order findOrder(String id) {
        for (Order o : orders) if (o.id.equals(id)) return o;
        return null;
    }

    // --------------------------------------------------------------------------------- users

    /** The user named by uid when known, else the one registered for this uuid (registered now if new). */
    private User user(Map<String, String> p) {
        User u = users.get(p.getOrDefault("uid", ""));
        if (u != null) return u;
        String uuid = p.getOrDefault("uuid", "");
        for (User x : users.values()) if (x.uuid.equals(uuid)) return x;
        u = new User();
        u.id = String.valueOf(100001 + users.size());
        u.uuid = uuid;
        u.accessKey = UUID.randomUUID().toString().replace("-", "");
        u.createTime = now();
        users.put(u.id, u);
        return u;
    }

    private Map<String, Object> userJson(User u) {
        Map<String, Object> j = map("baseInfo", map("userId", u.id, "status", 0, "user_name", "", "user_pwd", "", "header_url", "",
                        "gender", 0, "age", 18, "bindPhone", "", "email", "", "qq", "", "wchat", "", "createTime", u.createTime),
                "isOpenVip", u.isVip() ? 1 : 0, "isOld", 0, "vipExpireTime", u.isVip() ? u.vipExpire : "",
                "vip_remaindate", remainDays(u), "canReceiveVipGift", 0, "vipGiftAmount", 0, "lastVipGiftReceiveTime", "",
                "balance", u.coins, "goldcoin2", 0);
        for (int i = 1; i <= 6; i++) j.put("keyexr" + i, "");
        return j;
    }

    private static long remainDays(User u) {
        try {
            return u.isVip() ? ChronoUnit.DAYS.between(LocalDateTime.now(), LocalDateTime.parse(u.vipExpire, TIME)) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    // --------------------------------------------------------------------------------- book shapes

    private List<Book> books(List<String> ids) {
        List<Book> l = new ArrayList<>();
        for (String id : ids) if (catalogue.book(id) != null) l.add(catalogue.book(id));
        return l;
    }

    private List<Object> shapeS(List<Book> books) {
        List<Object> l = new ArrayList<>();
        for (Book b : books) {
            l.add(map("bookId", b.id, "bookName", b.name, "author", b.author, "description", b.description, "words", b.words,
                    "keywords", b.keywords, "lastChapterId", b.chapters.size(), "complete_state", b.complete, "hero", b.hero,
                    "score", b.score, "tag", b.tags));
        }
        return l;
    }

    private Map<String, Object> shapeI(Book b) {
        Chapter first = b.chapters.get(0);
        return map("bookId", b.id, "bookName", b.name, "author", b.author, "description", b.description,
                "bookType", num(b.category, 0), "complete_state", b.complete, "words", String.format("%.1f万字", b.words / 10000.0),
                "bookStatus", b.complete == 1 ? "完结" : "连载", "price", String.valueOf(b.wholePrice > 0 ? b.wholePrice : b.price),
                "createTime", b.createTime, "updateTime", b.updateTime, "lastChapterId", b.chapters.size(),
                "categoryName", catalogue.category(b.category).name, "score", b.score, "tag", b.tags, "isFavorite", false,
                "firstChapterName", first.title, "firstChapterContent", String.join("\n", first.text));
    }

    private Map<String, Object> shapeF(Book b) {
        return map("picUrl", "/pic/" + b.id + "/" + b.id + ".jpg", "bookId", b.id, "bookName", b.name, "author", b.author,
                "book_publish", "", "description", b.description, "book_type", num(b.category, 0),
                "book_type2", catalogue.category(b.category).name, "book_type3", "", "file_type", 0, "words", b.words,
                "finsh_flag", b.complete, "lastChapterId", b.chapters.size());
    }

    private Map<String, Object> shapeD(Book b) {
        return map("book_id", b.id, "book_name", b.name, "book_author", b.author, "book_desc", b.description,
                "book_type", num(b.category, 0), "finsh_flag", b.complete, "book_words", b.words, "book_publish", "",
                "book_type2", catalogue.category(b.category).name, "book_type3", "", "file_type", 0);
    }

    private static boolean wordsIn(long w, String type) {
        switch (type) {
            case "1": return w < 300000;
            case "2": return w >= 300000 && w < 500000;
            case "3": return w >= 500000 && w < 1000000;
            case "4": return w >= 1000000 && w < 2000000;
            case "5": return w >= 2000000;
            default: return true;
        }
    }

    // --------------------------------------------------------------------------------- files and pages

    private Reply resource(String name) throws IOException {
        try (InputStream in = BookServer.class.getClassLoader().getResourceAsStream(name)) {
            return in == null ? reply(404, TEXT, "not found") : new Reply(200, PNG, in.readAllBytes());
        }
    }

    private Reply chapterList(String bookId) {
        Book b = catalogue.book(bookId);
        if (b == null) return reply(404, TEXT, "not found");
        List<Object> l = new ArrayList<>();
        for (int i = 1; i <= b.chapters.size(); i++) {
            Chapter c = b.chapter(i);
            l.add(map("id", i, "title", c.title, "words", c.words(), "price", c.vip == 1 && b.wholePrice == 0 ? b.price : 0,
                    "is_vip", c.vip));
        }
        return reply(200, JSON, gson.toJson(map("chapterinfo", l)));
    }

    /** Chapter text, only through a URL handed out by /content/download. */
    private Reply chapterText(String bookId, String chapterId, String token) {
        Book b = catalogue.book(bookId);
        Chapter c = b == null ? null : b.chapter(num(chapterId, 0));
        if (c == null) return reply(404, TEXT, "not found");
        if (token == null || !(bookId + "/" + chapterId).equals(tokens.get(token))) return reply(403, TEXT, "forbidden");
        StringBuilder s = new StringBuilder();
        for (String para : c.text) s.append("<p>").append(para).append("</p>");
        return reply(200, TEXT, s.toString());
    }

    private Reply helpPage() {
        StringBuilder s = new StringBuilder("<h3>帮助中心</h3>");
        for (Map<String, String> qa : catalogue.help) s.append("<p><b>").append(esc(qa.get("q"))).append("</b><br>").append(esc(qa.get("a"))).append("</p>");
        s.append("<ul>");
        for (Catalogue.Page pg : catalogue.pages) s.append("<li><a href=\"/pages/").append(pg.id).append("\">").append(esc(pg.title)).append("</a></li>");
        return html("帮助中心", s.append("</ul>").toString());
    }

    private Reply page(String id) {
        Catalogue.Page pg = catalogue.page(id);
        if (pg == null) return reply(404, TEXT, "not found");
        StringBuilder s = new StringBuilder("<h3>").append(esc(pg.title)).append("</h3>");
        for (String para : pg.text) s.append("<p>").append(esc(para)).append("</p>");
        return html(pg.title, s.toString());
    }

    /**
     * Where a web pay channel's payUrl leads: shows the order; nothing can be paid here. For a WeChat order
     * (recharge types 11, 5) the page hands its pay info to the app's WeChat SDK through the bridge.
     */
    private Reply payPage(String id) {
        Order o = findOrder(id);
        if (o == null || o.kind.equals("consume")) return reply(404, TEXT, "not found");
        String wx = o.rechargeType == 11 || o.rechargeType == 5
                ? "<script>M_YD_FUNCTION.startWxPaySDK('" + gson.toJson(map("appid", "", "partnerid", "", "prepayid", o.id,
                        "package", "Sign=WXPay", "noncestr", o.id, "timestamp", "0", "sign", "")) + "')</script>" : "";
        return html("支付", "<h3>订单 " + o.id + "</h3><p>商品：" + esc(o.productId) + "</p><p>金额：" + o.amount / 100 + "."
                + String.format("%02d", o.amount % 100) + "元</p><p>" + (o.paid ? "已支付" : "未支付") + "</p>" + wx);
    }

    private static Reply html(String title, String body) {
        return reply(200, HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // --------------------------------------------------------------------------------- envelope and crypto

    private Reply envelope(int status, String msg, String key, Object payload) throws GeneralSecurityException {
        String res = payload == null ? "" : encrypt(payload instanceof String ? (String) payload : gson.toJson(payload), key);
        return reply(200, JSON, gson.toJson(map("status", status, "msg", msg, "res", res)));
    }

    private Reply ok(String key, Object payload) throws GeneralSecurityException {
        return envelope(0, "", key, payload);
    }

    private Reply fail(String msg) {
        try {
            return envelope(1, msg, null, null);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Authorization header decrypted with this key into its k=v pairs, or null if it does not decrypt. */
    private static Map<String, String> authorization(String header, String key) {
        if (header == null) return null;
        try {
            String text = decrypt(header, key);
            return text.contains("=") ? pairs(text) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Keys shorter than 24 bytes are padded with zero bytes; longer ones count with their first 24. */
    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(UTF_8), 24), "DESede"));
        return c;
    }

    public static String encrypt(String text, String key) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(UTF_8)));
    }

    public static String decrypt(String base64, String key) throws GeneralSecurityException {
        String s = base64.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(s)), UTF_8);
    }

    // --------------------------------------------------------------------------------- small helpers

    private static Map<String, String> pairs(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), decode(kv.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;   // not URL-encoded after all
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Matcher match(String regex, String s) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.matches() ? m : null;
    }

    private static <T> List<T> slice(List<T> l, int from, int count) {
        int a = Math.min(Math.max(0, from), l.size());
        return l.subList(a, (int) Math.min(l.size(), (long) a + Math.max(0, count)));
    }

    private static boolean has(String field, String word) {
        return field != null && field.toLowerCase().contains(word.toLowerCase());
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
