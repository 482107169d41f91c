/*
 * Runs book-store network requests on background threads and hands the results back to the UI
 * thread through the two callback interfaces. Each public method builds a parameter string from
 * UrlUtils.getCommonParams plus values specific to that request. It encrypts that whole string
 * with DESedeCodec and sends it as the Authorization header of a HttpHelper.postWithHeader call.
 * The JSON reply's status decides success: the string-returning calls decrypt the res field with
 * the same key string, while the score call checks only the status. Every failure path, including
 * exceptions, still reaches the callback with an empty string or false, so callers must treat
 * those values as failure.
 */
package code.reader.bookInfo;

import android.app.Activity;
import android.text.TextUtils;

import code.reader.common.base.TApplication;
import code.reader.common.config.ReaderConfig;
import code.reader.common.config.ReaderConstant;
import code.reader.common.net.HttpHelper;
import code.reader.common.utils.DESedeCodec;
import code.reader.common.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class BookStoreUtils {
    /**
     * Receives the decrypted res payload on the UI thread, or an empty string when the request,
     * the status check or decryption failed.
     */
    public static interface GetBookInfoCallback {
        void result(String result);
    }

    /**
     * Receives true on the UI thread only when the reply's status reads as "0"; any other status,
     * an empty reply or an exception gives false.
     */
    public static interface BookScoreCallback {
        void result(boolean result);
    }

    /**
     * Fetches detail info for bookId from a fixed URL, so the book id travels only inside the
     * encrypted parameter string.
     */
    public static void getBookDetailInfo(final Activity activity, final String bookId, final GetBookInfoCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "";
                String valDes = "";
                try {
                    String url = ReaderConstant.HREADER_GET_BOOKINFO_URL;
                    String params = UrlUtils.getCommonParams(TApplication.mContext);
                    // Concatenates "&bId=" + bookId directly onto the common parameters, so bookId
                    // 42 adds "&bId=42".
                    params += getBookIdParams(bookId);
                    Map<String, String> headerMap = new HashMap<String, String>();
                    // The parameters are carried only in this encrypted header, and the fourth
                    // argument of postWithHeader is null; the same key string decrypts the reply
                    // below.
                    headerMap.put("Authorization", DESedeCodec.encrypt(params, "YOUR_DESEDE_KEY"));
                    result = HttpHelper.postWithHeader(activity, url, headerMap, null);

                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing or non-numeric status defaults to -1, so it fails the status
                        // == 0 check and the result stays empty.
                        int status = jsonObject.optInt("status", -1);
                        String msg = jsonObject.optString("msg", "");
                        if (status == 0) {
                            valDes = jsonObject.optString("res", "");
                            if (!TextUtils.isEmpty(valDes)) {
                                try {
                                    valDes = DESedeCodec.decrypt(valDes, "YOUR_DESEDE_KEY");
                                } catch (Exception e) {
                                    // A decryption failure resets the result to empty, so the
                                    // callback never receives the still-encrypted text.
                                    valDes = "";
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the UI-thread Runnable can capture it; the callback
                // runs on the Activity's UI thread whether or not the request succeeded.
                final String finalValDes = valDes;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.result(finalValDes);
                    }
                });
            }
        });
        thread.setName("thread_getBookinfo");
        thread.start();
    }

    /**
     * Requests info through a URL built from bookId, and the params map's type entry selects extra
     * fields. Type "2" also sends pid, "3" also sends key, any other non-empty type sends only
     * type, and an empty or missing type adds nothing.
     */
    public static void bookInfo(final Activity activity, final String bookId,final Map<String, String> params, final GetBookInfoCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "";
                String valDes = "";
                try {
                    String url = ReaderConstant.bookInfoUrl(bookId);
                    String commonParams = UrlUtils.getCommonParams(TApplication.mContext);
                    if (!TextUtils.isEmpty(params.get("type"))) {
                        commonParams = UrlUtils.append(commonParams, "type", params.get("type"));
                        if (Objects.equals(params.get("type"), "2")) {
                            commonParams = UrlUtils.append(commonParams, "pid", params.get("pid"));
                        }
                        if (Objects.equals(params.get("type"), "3")) {
                            commonParams = UrlUtils.append(commonParams, "key", params.get("key"));
                        }
                    }
                    Map<String, String> headerMap = new HashMap<String, String>();
                    headerMap.put("Authorization", DESedeCodec.encrypt(commonParams, "YOUR_DESEDE_KEY"));
                    result = HttpHelper.postWithHeader(activity, url, headerMap, null);



                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.optInt("status", -1);
                        String msg = jsonObject.optString("msg", "");
                        if (status == 0) {
                            valDes = jsonObject.optString("res", "");
                            if (!TextUtils.isEmpty(valDes)) {
                                try {
                                    valDes = DESedeCodec.decrypt(valDes, "YOUR_DESEDE_KEY");
                                    // These replacements act on literal backslash-n text, not
                                    // newline characters. A doubled backslash before n becomes a
                                    // single one, then each pair of \n sequences becomes one.
                                    // String.replace does not repeat its scan, so a run of three
                                    // \n sequences becomes two.
                                    valDes = valDes.replace("\\\\n", "\\n");
                                    valDes = valDes.replace("\\n\\n", "\\n");

                                } catch (Exception e) {
                                    valDes = "";
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                final String finalValDes = valDes;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.result(finalValDes);
                    }
                });
            }
        });
        thread.setName("thread_getBookinfo");
        thread.start();
    }

    /**
     * Fetches commended books from a fixed URL, sending the fixed F value and the caller's integer
     * type along with the common parameters.
     */
    public static void bookInfoCommend(final Activity activity, final int type, final GetBookInfoCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "";
                String valDes = "";
                try {
                    String url = ReaderConstant.LAST_CAHPTER_COMMEND_BOOK_URL;
                    String commonParams = UrlUtils.getCommonParams(TApplication.mContext);
                    commonParams =UrlUtils.append(commonParams, "F", "YL");
                    commonParams = UrlUtils.append(commonParams, "type", type);

                    Map<String, String> headerMap = new HashMap<String, String>();
                    headerMap.put("Authorization", DESedeCodec.encrypt(commonParams, "YOUR_DESEDE_KEY"));
                    result = HttpHelper.postWithHeader(activity, url, headerMap, null);

                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.optInt("status", -1);
                        String msg = jsonObject.optString("msg", "");
                        if (status == 0) {
                            valDes = jsonObject.optString("res", "");
                            if (!TextUtils.isEmpty(valDes)) {
                                try {
                                    valDes = DESedeCodec.decrypt(valDes, "YOUR_DESEDE_KEY");
                                } catch (Exception e) {
                                    valDes = "";
                                    e.printStackTrace();
                                }
                                // Covers DESedeCodec.decrypt returning null, so the callback
                                // receives an empty string instead.
                                if (valDes == null) {
                                    valDes = "";
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String finalValDes = valDes;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.result(finalValDes);
                    }
                });
            }
        });
        thread.start();
    }


    /**
     * Returns a raw query fragment with no encoding applied to bookId; getBookDetailInfo is the
     * only caller here.
     */
    private static String getBookIdParams(String bookId) {
        return "&bId=" + bookId;
    }


    /**
     * Submits a rating for bookId, sending the id under both bookId and bId, together with ratings
     * and the current user id from ReaderConfig.
     */
    public static void bookScore(final Activity activity, final String bookId, final int score, final BookScoreCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean subResult = false;
                try {
                    String url = ReaderConstant.BOOK_SCORE_URL;
                    // Here the common parameters come from the activity, while the other requests
                    // use TApplication.mContext.
                    String commonParams = UrlUtils.getCommonParams(activity);
                    commonParams = UrlUtils.append(commonParams, "bookId", bookId);
                    commonParams = UrlUtils.append(commonParams, "bId", bookId);
                    commonParams = UrlUtils.append(commonParams, "ratings", score);
                    commonParams = UrlUtils.append(commonParams, "userid", ReaderConfig.getUserId());
                    Map<String, String> headerMap = new HashMap<String, String>();
                    headerMap.put("Authorization", DESedeCodec.encrypt(commonParams, "YOUR_DESEDE_KEY"));
                    String result = HttpHelper.postWithHeader(activity, url, headerMap, null);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        // Status is read as a string, so a numeric 0 in the reply also yields "0"
                        // and counts as success; no res payload is decrypted for this request.
                        String status = jsonObject.optString("status", "");
                        if (!TextUtils.isEmpty(status) && status.equals("0")) {
                            subResult = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // As in the other requests, the result is delivered on the UI thread, and it is
                // false on any failure.
                final boolean finalSubResult = subResult;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.result(finalSubResult);
                    }
                });
            }
        });
        thread.start();
    }
}
