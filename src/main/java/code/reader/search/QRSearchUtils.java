/*
 * Fetches search data from the reader's server for three uses: hot keywords, type-ahead
 * suggestions and book search results. Each public method starts its own background thread, builds
 * the common request parameters, encrypts them with DES_KEY into the Authorization header, and
 * posts with no body through HttpHelper. A reply is used only when its JSON status is 0; its
 * payload field is then decrypted with the same key and parsed. The parsed result, or null after a
 * failure along the way, reaches the callback on the activity's UI thread, so callers can touch
 * views directly.
 */
package code.reader.search;

import android.app.Activity;
import android.text.TextUtils;

import code.reader.bean.BookInfo;
import code.reader.bookstore.BookStoreProtocol;
import code.reader.common.base.TApplication;
import code.reader.common.config.ReaderConstant;
import code.reader.common.net.HttpHelper;
import code.reader.common.utils.DESedeCodec;
import code.reader.common.utils.UrlUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QRSearchUtils {

    // 请求参数与响应数据的加解密密钥
    private static final String DES_KEY = "DESEDE_KEY_PLACEHOLDER";

    /**
     * Receives hot keywords on the UI thread; the list is null unless the reply had status 0 and a
     * non-empty decrypted hotkeys value.
     */
    public interface HotSearchCallback {
        void hotKey(ArrayList<String> list);
    }

    /**
     * 热门搜索
     */
    public static void hotSearch(final Activity activity, final HotSearchCallback callback) {
        // Network I/O runs off the main thread; only the final callback hops back through
        // runOnUiThread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> list = null;
                try {
                    String url = ReaderConstant.HREADER_GET_SEARCH_HOT_KEY;
                    String param = UrlUtils.getCommonParams(TApplication.mContext);

                    HashMap<String, String> headerMap = new HashMap<String, String>();
                    // The encrypted parameters travel in the Authorization header, and the request
                    // body passed to HttpHelper is null.
                    headerMap.put("Authorization", DESedeCodec.encrypt(param, DES_KEY));
                    String jsonRes = HttpHelper.postWithHeader(activity, url, headerMap, null);

                    if (!TextUtils.isEmpty(jsonRes)) {
                        JSONObject obj = new JSONObject(jsonRes);
                        // A missing status reads as -1, so a reply without one is treated as a
                        // failure.
                        int status = obj.optInt("status", -1);
                        obj.optString("msg", "");
                        if (status == 0) {
                            String res = obj.optString("res", "");
                            if (!TextUtils.isEmpty(res)) {
                                String resDecode = "";
                                // A decryption error leaves resDecode empty, which skips parsing
                                // and keeps the result null.
                                try {
                                    resDecode = DESedeCodec.decrypt(res, DES_KEY);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!TextUtils.isEmpty(resDecode)) {
                                    JSONObject objRes = new JSONObject(resDecode);
                                    // The decrypted payload is read as an object whose hotkeys
                                    // value is taken as JSON array text, e.g.
                                    // {"hotkeys":[{"searchWord":"x"}]} yields ["x"].
                                    String hotkeys = objRes.optString("hotkeys", "");
                                    if (!TextUtils.isEmpty(hotkeys)) {
                                        try {
                                            list = parserJson2StrList(hotkeys);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the UI-thread Runnable can capture it.
                final ArrayList<String> hotKey = list;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.hotKey(hotKey);
                    }
                });
            }
        });
        thread.setName("thread_register_user_info");
        thread.start();
    }

    /**
     * Collects each element's searchWord, using "" when an element lacks it. If an element is not
     * an object, the resulting exception stops the loop and the words read so far are returned.
     * Unparsable input gives an empty list, not null.
     */
    private static ArrayList<String> parserJson2StrList(String json) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(json);
            if (arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.optJSONObject(i);
                    list.add(obj.optString("searchWord", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Receives suggestions for the typed word on the UI thread, or null when no suggestion array
     * could be obtained.
     */
    public interface AutoWordCallback {
        void autoWord(ArrayList<String> list);
    }

    /**
     * 智能提示
     */
    public static void autoWord(final Activity activity, final String word, final AutoWordCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> list = null;
                try {
                    String url = ReaderConstant.HREADER_GET_SEARCH_AUTO_WORD;
                    String param = UrlUtils.getCommonParams(activity);
                    // The typed word is sent twice, under both key and query.
                    param = UrlUtils.append(param, "key", word);
                    param = UrlUtils.append(param, "query", word);

                    HashMap<String, String> headerMap = new HashMap<String, String>();
                    headerMap.put("Authorization", DESedeCodec.encrypt(param, DES_KEY));
                    String jsonRes = HttpHelper.postWithHeader(activity, url, headerMap, null);

                    if (!TextUtils.isEmpty(jsonRes)) {
                        JSONObject obj = new JSONObject(jsonRes);
                        int status = obj.optInt("status", -1);
                        obj.optString("msg", "");
                        if (status == 0) {
                            // Unlike the other two requests, this reply carries its encrypted
                            // payload in data, not res.
                            String res = obj.optString("data", "");
                            if (!TextUtils.isEmpty(res)) {
                                String resDecode = "";
                                try {
                                    resDecode = DESedeCodec.decrypt(res, DES_KEY);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!TextUtils.isEmpty(resDecode)) {
                                    try {
                                        // The decrypted payload must be a plain JSON array of
                                        // strings, e.g. ["abc","abcd"]; the TypeToken keeps the
                                        // generic element type for Gson.
                                        Type type = new TypeToken<ArrayList<String>>() {
                                        }.getType();
                                        Gson gson = new Gson();
                                        list = gson.fromJson(resDecode, type);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ArrayList<String> words = list;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.autoWord(words);
                    }
                });
            }
        }).start();
    }

    /**
     * Receives matching books on the UI thread: null when the request or decryption fails, and an
     * empty list when the reply named neither books nor a bookId.
     */
    public interface SearchCallback {
        void result(ArrayList<BookInfo> bookInfoList);
    }

    /**
     * 搜索
     */
    public static void search(final Activity activity, final String key, final SearchCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<BookInfo> list = null;
                try {
                    String url = ReaderConstant.HREADER_GET_SEARCH;
                    String param = UrlUtils.getCommonParams(TApplication.mContext);
                    param = UrlUtils.append(param, "key", key);

                    HashMap<String, String> headerMap = new HashMap<String, String>();
                    headerMap.put("Authorization", DESedeCodec.encrypt(param, DES_KEY));
                    String jsonRes = HttpHelper.postWithHeader(activity, url, headerMap, null);

                    if (!TextUtils.isEmpty(jsonRes)) {
                        JSONObject obj = new JSONObject(jsonRes);
                        int status = obj.optInt("status", -1);
                        obj.optString("msg", "");
                        if (status == 0) {
                            String res = obj.optString("res", "");
                            if (!TextUtils.isEmpty(res)) {
                                String resDecode = "";
                                try {
                                    resDecode = DESedeCodec.decrypt(res, DES_KEY);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!TextUtils.isEmpty(resDecode)) {
                                    JSONObject resObj = new JSONObject(resDecode);
                                    String books = resObj.optString("books", "");
                                    // 如果搜索结果中有books，则解析为书籍列表
                                    if (books == null || books.equals("")) {
                                        // 搜索结果中没有books，则按bookId生成结果
                                        String bookId = resObj.optString("bookId", "");
                                        // Without books the reply is taken as a direct hit: a
                                        // non-empty bookId gives a one-element list whose BookInfo
                                        // carries only that id, while an empty bookId gives an
                                        // empty list.
                                        BookInfo info = new BookInfo();
                                        info.mBookId = bookId;
                                        list = new ArrayList<>();
                                        if (!bookId.isEmpty()) list.add(info);
                                    } else if (!TextUtils.isEmpty(books)) {
                                        // Otherwise the books text is handed to BookStoreProtocol
                                        // to be parsed into BookInfo entries.
                                        list = BookStoreProtocol.parserJson2BookInfoListFromSearch(books);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ArrayList<BookInfo> listRes = list;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.result(listRes);
                    }
                });
            }
        }).start();
    }
}
