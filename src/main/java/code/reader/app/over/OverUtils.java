/*
 * Fetches one page of books off the main thread and hands the result to a callback on the UI
 * thread. The query string is the common parameters plus offset and count. It is encrypted with
 * DESedeCodec and sent as the Authorization header of a POST with no body. The reply's "res" field
 * is decrypted, and the "books" field inside it is parsed into BookInfo objects. A failure at any
 * step leaves the result null, and the null is still delivered.
 */
package code.reader.app.over;

import android.app.Activity;
import android.text.TextUtils;

import code.reader.bean.BookInfo;
import code.reader.bookstore.BookStoreProtocol;
import code.reader.common.base.TApplication;
import code.reader.common.config.ReaderConstant;
import code.reader.common.net.HttpHelper;
import code.reader.common.utils.DESedeCodec;
import code.reader.common.utils.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class OverUtils {

    public static void overList(final Activity activity, final int offset, final int count, final BookListCallback callback) {
        // Each call starts its own thread, which holds the activity reference until the result is
        // posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<BookInfo> result = null;
                try {
                    String url = ReaderConstant.OVER_DATA_URL;
                    // Example: offset 20 and count 10 append offset=20 and count=10 to the common
                    // parameters before encryption.
                    String params = UrlUtils.append(UrlUtils.append(UrlUtils.getCommonParams(TApplication.mContext), "offset", offset), "count", count);
                    HashMap<String, String> header = new HashMap<>();
                    header.put("Authorization", DESedeCodec.encrypt(params, "DESEDE_KEY_PLACEHOLDER"));
                    String response = HttpHelper.postWithHeader(activity, url, header, null);
                    if (!TextUtils.isEmpty(response)) {
                        // A missing "res" field becomes an empty string. If decryption throws, the
                        // error is printed and decrypted stays empty, so no parsing follows and
                        // the result stays null.
                        String res = new JSONObject(response).optString("res", "");
                        String decrypted = "";
                        try {
                            decrypted = DESedeCodec.decrypt(res, "DESEDE_KEY_PLACEHOLDER");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(decrypted)) {
                            res = new JSONObject(decrypted).optString("books", "");
                            if (!TextUtils.isEmpty(res)) {
                                try {
                                    // A parse exception is caught here on its own, so the result
                                    // stays null but the callback is still posted below.
                                    result = BookStoreProtocol.parserJson2BookInfoListFromSearch(res);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ArrayList<BookInfo> bookInfos = result;
                // The callback always runs on the UI thread, so callers may touch views directly.
                // It is skipped only when callback is null.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.result(bookInfos);
                        }
                    }
                });
            }
        }).start();
    }




    /**
     * Receives the parsed books, or null when the request, decryption or parsing failed, or when
     * the reply had no books field.
     */
    public interface BookListCallback {
        void result(ArrayList<BookInfo> bookList);
    }

}
