/*
 * Runs the bookshelf's local database work and its network requests on new background threads, and
 * delivers each result back on the activity's UI thread. Deleting and querying touch the shelf
 * tables. The update check and the find-book request build the common URL parameters, triple-DES
 * encrypt them into an Authorization header, POST with a null body, then decrypt the "res" field
 * of a status-0 reply. Update results are written back per book through
 * TableBookShelf.updateHasUP. Callbacks may be null, and every callback call is guarded.
 */
package code.reader.app;

import android.app.Activity;
import android.text.TextUtils;

import code.reader.bean.BookInfo;
import code.reader.bean.CheckUpInfo;
import code.reader.bookstore.BookStoreProtocol;
import code.reader.common.config.ReaderConfig;
import code.reader.common.config.ReaderConstant;
import code.reader.common.db.TableBookShelf;
import code.reader.common.db.TableLastRead;
import code.reader.common.net.HttpHelper;
import code.reader.common.utils.DESedeCodec;
import code.reader.common.utils.NetUtils;
import code.reader.common.utils.UrlUtils;
import code.reader.nreader.page.HReaderBookInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookShelfUtils {
    /**
     * 删除书架本地数据库中的内容
     */
    public static void deleteBook(final Activity act, final String bookId, final BookDeleteCallback callback) {
        // The deletes run off the UI thread. The callback fires only after the shelf row, the
        // last-read row and, if enabled, the book's files have been removed.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                TableBookShelf.deleteByBookId(bookId);
                TableLastRead.deleteByBookId(bookId);
                // The config flag decides whether the downloaded book directory is deleted along
                // with the database rows.
                if (ReaderConfig.getDeleteBookRes()) {
                    HReaderBookInfoUtils.deleteBookDirByBookId(bookId);
                }
                act.runOnUiThread(new Runnable() {
                    public void run() {
                        if (callback != null) callback.callback();
                    }
                });
            }
        });
        thread.start();
    }


    /**
     * 查询书籍信息
     */
    public static void queryBook(final Activity act, final QueryBookCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The full shelf list is read on the worker thread and handed unchanged to the
                // callback on the UI thread. Whatever queryAll returns is passed on, even if it is
                // empty.
                final ArrayList<BookInfo> hReaderBookInfos = TableBookShelf.queryAll();
                act.runOnUiThread(new Runnable() {
                    public void run() {
                        if (callback != null) callback.result(hReaderBookInfos);
                    }
                });
            }
        });
        thread.start();
    }

    public static void checkBookUpdate(final Activity act, final ArrayList<BookInfo> bookInfos, final BookCheckUpdateCallback callback) {
        // A null or empty list returns at once, so no thread starts and the callback is never
        // called.
        if (bookInfos == null || bookInfos.size() == 0)
            return;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    String chkInfo = "";
                    // Builds "bookId:lastChapterId;" for each book. Books "a" at chapter 12 and
                    // "b" at chapter 5 give "a:12;b:5;".
                    for (BookInfo bookInfo : bookInfos) {
                        int chapterId = bookInfo.mChapIdlast;
                        chkInfo += (bookInfo.mBookId + ":" + chapterId + ";");
                    }
                    String service = ReaderConstant.HREADER_CHAPLIST_CHECK;
                    String params = UrlUtils.getCommonParams(act);
                    // Adds "&chkInfo=a:12;b:5;" to the common parameters, and the whole string is
                    // then encrypted.
                    params += getCheckBookUpdateParams(chkInfo);
                    String key = "DESEDE_KEY_PLACEHOLDER";

                    String authorization = DESedeCodec.encrypt(params, key);
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", authorization);

                    // The request data travels only inside the encrypted Authorization header. The
                    // POST body is null.
                    String response = HttpHelper.postWithHeader(act, service, headers, null);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jo = new JSONObject(response);
                        int status = jo.optInt("status", -1);
                        String msg = jo.optString("msg", "");
                        // Any status other than 0, including a missing one, which reads as -1,
                        // skips all updates. The callback still runs afterwards.
                        if (status == 0) {

                            String res = jo.optString("res", "");
                            if (!TextUtils.isEmpty(res)) {
                                String data = "";
                                try {
                                    // If decryption fails, data stays empty and the update step is
                                    // skipped.
                                    data = DESedeCodec.decrypt(res, key);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!TextUtils.isEmpty(data)) {
                                    ArrayList<CheckUpInfo> parserRes = parserJson2BookCheckUp(data);
                                    if (parserRes != null && parserRes.size() > 0) {
                                        //表示有更新
                                        Map<String, BookInfo> bookInfoMap = new HashMap<>();
                                        for (int i = 0; i < bookInfos.size(); i++) {
                                            BookInfo bookInfo = bookInfos.get(i);
                                            bookInfoMap.put(bookInfo.mBookId, bookInfo);
                                        }
                                        for (CheckUpInfo info : parserRes) {
                                            String bookId = info.getBookId();
                                            BookInfo bookInfo = bookInfoMap.get(bookId);
                                            int lastRead = bookInfo.mChapIdlast;//最后阅读章节
                                            int netLast = info.getChapterIdLast();
                                            // isUp holds the server's newest chapter id only when
                                            // it is ahead of the local last chapter, and 0
                                            // otherwise. With local 10 and server 12 it stores 12.
                                            // With local 12 and server 12 it stores 0.
                                            int isUp = 0;
                                            if (lastRead < netLast) {
                                                isUp = netLast;
                                            }
                                            TableBookShelf.updateHasUP(bookId, isUp, info);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after the try block, so the UI callback fires whether the request
                // succeeded, failed or threw.
                act.runOnUiThread(new Runnable() {
                    public void run() {
                        if (callback != null) callback.hasupdate();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Returns the parameter fragment with its leading "&", so it can be appended straight to the
     * common parameters.
     */
    private static String getCheckBookUpdateParams(String checkBook) {
        String params = "";
        params += "&chkInfo=" + checkBook;
        return params;
    }

    public interface BookCheckUpdateCallback {
        void hasupdate();
    }

    public interface BookDeleteCallback {
        void callback();
    }

    public interface QueryBookCallback {
        void result(ArrayList<BookInfo> hReaderBookInfos);
    }

    public static void getFindBook(final Activity activity, final FinBookCallback findBookCallback) {

        // With no network connection the method returns silently, and findBookCallback is never
        // called.
        if(!NetUtils.isConnectNet(activity.getApplicationContext()))return;
        Thread bookStoreThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<BookInfo> tmpBookInfos = null;
                try {
                    String service = ReaderConstant.HREADER_FIND_URL;
                    String params = UrlUtils.getCommonParams(activity);
                    String key = "DESEDE_KEY_PLACEHOLDER";

                    String authorization = DESedeCodec.encrypt(params, key);
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", authorization);
                    String response = HttpHelper.postWithHeader(activity, service, headers, null);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jo = new JSONObject(response);
                        int status = jo.optInt("status", -1);
                        String msg = jo.optString("msg", "");
                        if (status == 0) {

                            String res = jo.optString("res", "");
                            if (!TextUtils.isEmpty(res)) {
                                String data = "";
                                try {
                                    data = DESedeCodec.decrypt(res, key);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!TextUtils.isEmpty(data)) {
                                    tmpBookInfos = BookStoreProtocol.parserJson2FindBookInfos(data);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy is needed for the inner Runnable. It is null when the request,
                // decryption or parsing did not produce a result.
                final ArrayList<BookInfo> finalTmpBookInfos = tmpBookInfos;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (findBookCallback != null) findBookCallback.result(finalTmpBookInfos);
                    }
                });
            }
        });
        bookStoreThread.setName("thread_findbook");
        bookStoreThread.start();

    }

    public interface FinBookCallback {
        void result(ArrayList<BookInfo> bookInfos);
    }

    /**
     * Turns the decrypted JSON array into CheckUpInfo entries. An empty string, an empty array or
     * a parse error returns null. Array items that are not objects are skipped, and missing fields
     * default to "" or chapter 0.
     */
    public static ArrayList<CheckUpInfo> parserJson2BookCheckUp(String res) {
        if (TextUtils.isEmpty(res))
            return null;
        try {
            JSONArray ja = new JSONArray(res);
            if (ja.length() == 0)
                return null;
            ArrayList<CheckUpInfo> checkUpInfos = new ArrayList<CheckUpInfo>();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.optJSONObject(i);
                if (jo != null) {
                    String bookId = jo.optString("bookId", "");
                    int chapterId = jo.optInt("chapterId", 0);
                    String chapterName = jo.optString("chapterName", "");
                    String updateTime = jo.optString("updateTime", "");

                    CheckUpInfo checkUpInfo = new CheckUpInfo();
                    checkUpInfo.setBookId(bookId);
                    checkUpInfo.setChapterIdLast(chapterId);
                    checkUpInfo.setChapterNameLast(chapterName);
                    checkUpInfo.setUpdateTime(updateTime);
                    checkUpInfos.add(checkUpInfo);
                }
            }
            return checkUpInfos;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
