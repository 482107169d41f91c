/*
 * Fetches bookstore data from the server on background threads and hands the parsed results back
 * to the caller on the activity's UI thread. Every public method follows the same path: it builds
 * a query string from the shared common parameters plus its own values, encrypts that query with
 * DESedeCodec into an Authorization header, and posts it to a URL taken from ReaderConstant. It
 * then checks the JSON status, decrypts the "res" field with the same key, and parses it into
 * beans. Any failure along the way yields a null result, which is still passed to the matching
 * callback. The only state written outside the call is the "tsUrl" value that kfData stores
 * through ShareHelper.
 */
package code.reader.app.home.page.mall;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import code.reader.app.ShareHelper;
import code.reader.bean.BookInfo;
import code.reader.bean.CateGoryData;
import code.reader.bean.MKFData;
import code.reader.bean.ModuleData;
import code.reader.bean.ModuleInfo;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers only; each call starts its own thread, and there is no cancellation or queuing,
 * so overlapping calls run independently and may finish in any order.
 */
public class QRMallUtils
{

    /**
     * Loads the module list for the given gender value, which is sent twice, under "uu" and under
     * "F". The callback gets the parsed ModuleInfo list, or null if the request, status check,
     * decryption or outer JSON step fails.
     */
    public static void module(final Activity activity, String gender, ModuleCallback callback)
    {
        // The callback parameter is not final, so it is copied into a final local that the
        // anonymous Runnable classes can capture.
        final ModuleCallback moduleCallback = callback;
        new Thread(new Runnable()
        {
            public void run()
            {
                // Stays null unless parsing is reached, so null tells the caller that something
                // before parsing failed.
                ArrayList<ModuleInfo> list = null;
                try
                {
                    String url = ReaderConstant.HREADER_MALL_MODULES;
                    String query = UrlUtils.getCommonParams(TApplication.mContext);
                    query = UrlUtils.append(query, "uu", gender);
                    query = UrlUtils.append(query, "F", gender);
                    Map<String, String> headers = new HashMap<String, String>();
                    // The parameters travel only inside this encrypted header; the body is null,
                    // so the server must decrypt the header to read them.
                    headers.put("Authorization", DESedeCodec.encrypt(query, "DESEDE_KEY_PLACEHOLDER"));

                    String result = HttpHelper.postWithHeader(activity, url, headers, null);

                    if (!TextUtils.isEmpty(result))
                    {
                        JSONObject json = new JSONObject(result);
                        // A missing status defaults to -1, so a response without one is treated as
                        // a failure, like any non-zero status.
                        int status = json.optInt("status", -1);
                        String msg = json.optString("msg", "");

                        if (status == 0)
                        {
                            String resData = json.optString("res", "");
                            if (!TextUtils.isEmpty(resData))
                            {
                                try
                                {
                                    // If decryption throws, resData is blanked, so the emptiness
                                    // check below skips parsing and the result stays null.
                                    resData = DESedeCodec.decrypt(resData, "DESEDE_KEY_PLACEHOLDER");
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                    resData = "";
                                }
                                if (!TextUtils.isEmpty(resData))
                                {
                                    JSONObject jsonobject = new JSONObject(resData);
                                    // optString returns the JSON text of "freqInfos" even when it
                                    // holds an array, and parserJson2List parses that text again
                                    // as a JSONArray.
                                    resData = jsonobject.optString("freqInfos", "");
                                    list = parserJson2List(resData);
                                }
                            }
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Copied into a final local so the UI-thread Runnable can capture the value
                // computed on this worker thread.
                final ArrayList<ModuleInfo> listModule = list;
                // The callback runs on the main thread even when the result is null, so callers
                // must handle null, for example when the network is down.
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (moduleCallback != null)
                        {
                            moduleCallback.result(listModule);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Loads the content of one module. moduleInfo.type and moduleInfo.linkId select the URL, and
     * moduleInfo.size goes into the "ext" body field. A null moduleInfo throws inside the try, and
     * the callback then gets null.
     */
    public static void moduleData(final Activity activity, final ModuleInfo moduleInfo, ModuleDataCallback callback)
    {
        final ModuleDataCallback moduleDataCallback = callback;
        new Thread(new Runnable()
        {
            public void run()
            {

                ModuleData data = null;
                try
                {
                    Map<String, String> requestData = new HashMap<String, String>();
                    // For a size of "10", ext becomes {"size":"10"}; with an empty or null size it
                    // is sent as {}.
                    JSONObject extData = new JSONObject();
                    if (!TextUtils.isEmpty(moduleInfo.size))
                    {
                        extData.put("size", moduleInfo.size);
                    }
                    requestData.put("ext", extData.toString());

                    String url = ReaderConstant.getBookStoreModuleData(moduleInfo.type, moduleInfo.linkId);
                    Log.e("url", url + "=================================");
                    String query = UrlUtils.getCommonParams(TApplication.mContext);
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", DESedeCodec.encrypt(query, "DESEDE_KEY_PLACEHOLDER"));

                    // This is the only request in the class with a non-null body map, carrying the
                    // single "ext" entry.
                    String result = HttpHelper.postWithHeader(activity, url, headers, requestData);

                    if (!TextUtils.isEmpty(result))
                    {
                        JSONObject json = new JSONObject(result);
                        int status = json.optInt("status", -1);
                        String msg = json.optString("msg", "");

                        if (status == 0)
                        {
                            String resData = json.optString("res", "");
                            if (!TextUtils.isEmpty(resData))
                            {
                                try
                                {
                                    resData = DESedeCodec.decrypt(resData, "DESEDE_KEY_PLACEHOLDER");
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                    resData = "";
                                }
                                if (!TextUtils.isEmpty(resData))
                                {
                                    // Gson maps the decrypted JSON straight onto ModuleData
                                    // fields; there is no field-by-field parsing as in
                                    // parserJson2List.
                                    data = new Gson().fromJson(resData, ModuleData.class);
                                }
                            }
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                final ModuleData moduleData = data;
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (moduleDataCallback != null)
                        {
                            moduleDataCallback.result(moduleData);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Loads a page of books for a "more" listing. params must supply "id" for the URL and "page"
     * and "pageSize" for the encrypted query. A null params map throws inside the try and leads to
     * a null callback result.
     */
    public static void moreData(final Activity activity, final Map<String, String> params, BookListCallback callback)
    {
        final BookListCallback bookListCallback = callback;
        new Thread(new Runnable()
        {
            public void run()
            {
                // Declared outside the try but only used inside it.
                String url = "";
                ArrayList<BookInfo> list = null;
                try
                {
                    url = ReaderConstant.getMoreUrl(params.get("id"));
                    String query = UrlUtils.getCommonParams(TApplication.mContext);
                    // page and pageSize are passed through as strings; the code does not check
                    // whether they are numbers or within a range.
                    query = UrlUtils.append(query, "page", params.get("page"));
                    query = UrlUtils.append(query, "pageSize", params.get("pageSize"));
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", DESedeCodec.encrypt(query, "DESEDE_KEY_PLACEHOLDER"));

                    String result = HttpHelper.postWithHeader(activity, url, headers, null);

                    if (!TextUtils.isEmpty(result))
                    {
                        JSONObject json = new JSONObject(result);
                        int status = json.optInt("status", -1);
                        String msg = json.optString("msg", "");

                        if (status == 0)
                        {
                            String resData = json.optString("res", "");
                            if (!TextUtils.isEmpty(resData))
                            {
                                try
                                {
                                    resData = DESedeCodec.decrypt(resData, "DESEDE_KEY_PLACEHOLDER");
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                    resData = "";
                                }
                                if (!TextUtils.isEmpty(resData))
                                {
                                    // The inner try keeps a parser exception apart from the
                                    // request errors, but both end the same way: list stays null.
                                    try
                                    {
                                        list = BookStoreProtocol.parserJson2BookInfoListFromSearch(resData);
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                final ArrayList<BookInfo> bookInfos = list;
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (bookListCallback != null)
                        {
                            bookListCallback.result(bookInfos);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Loads one page of books in a category. categoryId selects the URL, and params supplies
     * "offset", "count", "wordsType" and "bookStatus" for the encrypted query. Unlike moreData,
     * the decrypted data is an object whose "books" field holds the book list.
     */
    public static void categoryListData(final Activity activity, final Map<String, String> params, final String categoryId, BookListCallback callback)
    {
        final BookListCallback bookListCallback = callback;
        new Thread(new Runnable()
        {
            public void run()
            {
                String url = "";
                ArrayList<BookInfo> list = null;
                try
                {
                    url = ReaderConstant.getCategoryListUrl(categoryId);
                    String query = UrlUtils.getCommonParams(TApplication.mContext);
                    // Paging here uses offset and count, not the page and pageSize that moreData
                    // uses.
                    query = UrlUtils.append(query, "offset", params.get("offset"));
                    query = UrlUtils.append(query, "count", params.get("count"));
                    query = UrlUtils.append(query, "wordsType", params.get("wordsType"));
                    query = UrlUtils.append(query, "bookStatus", params.get("bookStatus"));

                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", DESedeCodec.encrypt(query, "DESEDE_KEY_PLACEHOLDER"));

                    String result = HttpHelper.postWithHeader(activity, url, headers, null);

                    if (!TextUtils.isEmpty(result))
                    {
                        JSONObject json = new JSONObject(result);
                        int status = json.optInt("status", -1);
                        String msg = json.optString("msg", "");

                        if (status == 0)
                        {
                            String resData = json.optString("res", "");
                            if (!TextUtils.isEmpty(resData))
                            {
                                try
                                {
                                    resData = DESedeCodec.decrypt(resData, "DESEDE_KEY_PLACEHOLDER");
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                    resData = "";
                                }
                                if (!TextUtils.isEmpty(resData))
                                {
                                    JSONObject jsonobject = new JSONObject(resData);
                                    // If "books" is missing or empty, the list stays null rather
                                    // than becoming empty, so the caller cannot tell this case
                                    // from a failed request.
                                    resData = jsonobject.optString("books", "");
                                    if (!TextUtils.isEmpty(resData))
                                    {
                                        try
                                        {
                                            list = BookStoreProtocol.parserJson2BookInfoListFromSearch(resData);
                                        } catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                final ArrayList<BookInfo> bookInfos = list;
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (bookListCallback != null)
                        {
                            bookListCallback.result(bookInfos);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Loads the category list, with "parentId" fixed to "0" and the caller's fid sent as "f".
     */
    public static void category(final Activity activity, final String fid, CategoryCallback callback)
    {
        final CategoryCallback categoryCallback = callback;
        new Thread(new Runnable()
        {
            public void run()
            {
                ArrayList<CateGoryData> list = null;
                try
                {
                    String url = ReaderConstant.HREADER_GET_CATEGORY;
                    String query = UrlUtils.getCommonParams(TApplication.mContext);
                    query = UrlUtils.append(query, "parentId", "0");
                    query = UrlUtils.append(query, "f", fid);
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", DESedeCodec.encrypt(query, "DESEDE_KEY_PLACEHOLDER"));

                    String result = HttpHelper.postWithHeader(activity, url, headers, null);

                    if (!TextUtils.isEmpty(result))
                    {
                        JSONObject json = new JSONObject(result);
                        int status = json.optInt("status", -1);
                        String msg = json.optString("msg", "");

                        if (status == 0)
                        {
                            String resData = json.optString("res", "");
                            if (!TextUtils.isEmpty(resData))
                            {
                                try
                                {
                                    resData = DESedeCodec.decrypt(resData, "DESEDE_KEY_PLACEHOLDER");
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                    resData = "";
                                }

                                if (!TextUtils.isEmpty(resData))
                                {
                                    try
                                    {
                                        // The anonymous TypeToken subclass keeps the generic type
                                        // ArrayList<CateGoryData> at runtime, so Gson builds
                                        // CateGoryData elements and not untyped maps.
                                        Type type = new TypeToken<ArrayList<CateGoryData>>()
                                        {
                                        }.getType();
                                        // Gson returns null for empty JSON input, but the
                                        // emptiness check above keeps that case from reaching
                                        // here.
                                        list = new Gson().fromJson(resData, type);
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                final ArrayList<CateGoryData> cateGoryDatas = list;
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (categoryCallback != null)
                        {
                            categoryCallback.result(cateGoryDatas);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Loads app system configuration. As a side effect it stores the "tingshu" url under the
     * "tsUrl" key before building an MKFData for the callback. The thread is named so it can be
     * told apart in thread dumps.
     */
    public static void kfData(final Activity activity, KFDataCallback callback)
    {
        final KFDataCallback kfDataCallback = callback;
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {

                MKFData data = null;
                try
                {
                    String url = ReaderConstant.HREADER_KF_URL;
                    String query = UrlUtils.getCommonParams(TApplication.mContext);
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", DESedeCodec.encrypt(query, "DESEDE_KEY_PLACEHOLDER"));

                    String result = HttpHelper.postWithHeader(activity, url, headers, null);

                    if (!TextUtils.isEmpty(result))
                    {
                        JSONObject json = new JSONObject(result);
                        int status = json.optInt("status", -1);
                        if (status == 0)
                        {
                            String resData = json.optString("res", "");
                            if (!TextUtils.isEmpty(resData))
                            {
                                try
                                {
                                    resData = DESedeCodec.decrypt(resData, "DESEDE_KEY_PLACEHOLDER");
                                    // The path is res -> "appSysConf" -> "config" -> "tingshu" ->
                                    // "url", and each level is a JSON string parsed again. If
                                    // appSysConf or config is missing, new JSONObject("") throws,
                                    // so nothing is stored and data stays null.
                                    String appSysConf = new JSONObject(resData).optString("appSysConf", "");
                                    String str = new JSONObject(appSysConf).optString("config", "");
                                    str = new JSONObject(str).optString("tingshu", "");
                                    // If "tingshu" is missing, tsUrl is the empty string, and it
                                    // is still written below, replacing any earlier stored value.
                                    String tsUrl = TextUtils.isEmpty(str) ? "" : new JSONObject(str).optString("url", "");
                                    // The value is stored before the Gson parse, so it persists
                                    // even if building MKFData fails afterwards.
                                    ShareHelper.setString("tsUrl", tsUrl);
                                    // The same appSysConf text that gave the url is mapped as a
                                    // whole onto MKFData.
                                    MKFData parsed = new Gson().fromJson(appSysConf, MKFData.class);
                                    // initData runs before data is set, so if it throws, the
                                    // callback gets null rather than a half-prepared object.
                                    parsed.initData();
                                    data = parsed;
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                final MKFData kf = data;
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (kfDataCallback != null)
                        {
                            kfDataCallback.result(kf);
                        }
                    }
                });
            }
        });
        t.setName("thread_init_kf_data");
        t.start();
    }

    /**
     * Turns the "freqInfos" JSON array text into ModuleInfo beans, copying eight fields as strings
     * with "" as the default for any missing key. It never returns null: empty or invalid input
     * gives an empty list. If an element is not a JSON object, optJSONObject returns null and the
     * next optString throws; the catch then returns only the items added before that element.
     */
    private static ArrayList<ModuleInfo> parserJson2List(String resData)
    {
        ArrayList<ModuleInfo> list = new ArrayList<ModuleInfo>();
        try
        {
            JSONArray array = new JSONArray(resData);
            // With an empty array the loop is skipped and an empty list is returned, which module
            // passes to its callback as a non-null, empty result.
            if (array.length() > 0)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject o = array.optJSONObject(i);
                    // Every ModuleInfo field is assigned as a string, even values such as level
                    // and sort, so any numeric comparison is left to the caller.
                    ModuleInfo info = new ModuleInfo();
                    info.title = o.optString("title", "");
                    info.linkId = o.optString("linkId", "");
                    info.type = o.optString("type", "");
                    info.styleId = o.optString("styleId", "");
                    info.freqKey = o.optString("freqKey", "");
                    info.level = o.optString("level", "");
                    info.freqId = o.optString("freqId", "");
                    info.sort = o.optString("sort", "");
                    list.add(info);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * ----------------------- Callback -----------------------------
     */
    public interface KFDataCallback
    {

        /**
         * Called on the UI thread with the configuration, or null if any step of kfData failed,
         * including initData.
         */
        void result(MKFData kfData);
    }

    public interface ModuleCallback
    {

        /**
         * Receives null on request or decryption failure, but an empty or partial list when only
         * the array parsing fails.
         */
        void result(ArrayList<ModuleInfo> list);
    }

    public interface ModuleDataCallback
    {

        /**
         * Receives the Gson-mapped ModuleData, or null when the request, decryption or mapping
         * fails.
         */
        void result(ModuleData moduleData);
    }

    public interface BookListCallback
    {

        /**
         * Shared by moreData and categoryListData; null signals failure, or for categoryListData a
         * response without "books".
         */
        void result(ArrayList<BookInfo> bookInfos);
    }

    public interface CategoryCallback
    {

        /**
         * Receives the list from Gson, or null when the request, decryption or Gson parsing fails.
         */
        void result(ArrayList<CateGoryData> cateGoryDatas);
    }
}
