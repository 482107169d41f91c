/*
 * Runs three network requests, each on a new background thread, and hands the result back on the
 * UI thread through activity.runOnUiThread. A null callback is skipped. registerUserInfo and
 * checkUserInfo POST with an Authorization header holding the common parameters encrypted by
 * DESedeCodec. They expect JSON with "status" and "res", and only status 0 with a non-empty "res"
 * is decrypted and passed to UserProtocol. Registration saves the access_key inside the parser,
 * while the check refreshes the local user through UserInfoUtils.update. listenerData GETs the URL
 * saved under "tsUrl" and returns three TTS settings. Every failure reaches the callback as null
 * or an empty list rather than an exception.
 */
package code.reader.app;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import code.reader.bean.UserInfo;
import code.reader.common.config.ReaderConstant;
import code.reader.common.net.HttpHelper;
import code.reader.common.utils.DESedeCodec;
import code.reader.common.utils.UrlUtils;
import code.reader.common.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UserUtils {

    /**
     * 注册用户，成功后保存登录的Key并返回用户信息
     */
    public static void registerUserInfo(final Activity activity, final RegisterUserInfoCallback callback) {
        // The request runs off the UI thread, and the callback runs on it, where SplashActivity
        // performs its database and navigation work.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String decodeResult = "";
                UserInfo mData = null;
                try {
                    String hreaderRegisterUserUrl = ReaderConstant.HREADER_REGISTER_URL;
                    String temp = UrlUtils.getCommonParams(activity);

                    Log.i("registerUserInfo data", temp);
                    HashMap<String, String> header = new HashMap<>();
                    // The common parameter string is encrypted under the fixed key literal and
                    // sent only as a header; the POST body is null.
                    header.put("Authorization", DESedeCodec.encrypt(temp, "YOUR_DESEDE_KEY"));
                    String ret = HttpHelper.postWithHeader(activity, hreaderRegisterUserUrl, header, null);
                    Log.i("registerUserInfo result", ret);
                    if (!TextUtils.isEmpty(ret)) {
                        JSONObject json = new JSONObject(ret);
                        // A missing status reads as -1, so any response without status 0 counts as
                        // a failure and yields null.
                        int status = json.optInt("status", -1);
                        String msg = json.optString("msg", "");
                        if (status == 0) {
                            String res = json.optString("res", "");
                            if (!TextUtils.isEmpty(res)) {
                                // A decryption failure is caught here, which leaves decodeResult
                                // empty, skips parsing, and delivers null.
                                try {
                                    decodeResult = DESedeCodec.decrypt(res, "YOUR_DESEDE_KEY");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!TextUtils.isEmpty(decodeResult)) {
                                    mData = UserProtocol.parserRegisterUserInfo(decodeResult);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("registerUserInfo", "" + e.getMessage());
                }

                // The result is copied to a final local because mData is reassigned, and the
                // anonymous Runnable below can only capture effectively final variables.
                final UserInfo result = mData;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null) {
                            // The result is null after an empty response, non-zero status, empty
                            // "res", failed decryption or a failed parse. It is non-null only when
                            // UserProtocol built a user.
                            callback.result(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 注册结果回调
     */
    public interface RegisterUserInfoCallback {
        void result(UserInfo data);
    }

    /**
     * 检测用户数据，成功后更新本地用户信息
     */
    public static void checkUserInfo(final Activity activity, final CheckUserInfoCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String decodeResult = "";
                UserInfo mData = null;
                try {
                    String hreaderCheckUserUrl = ReaderConstant.HREADER_CHECK_USER_URL;
                    String temp = UrlUtils.getCommonParams(activity);
                    HashMap<String, String> header = new HashMap<>();
                    header.put("Authorization", DESedeCodec.encrypt(temp, "YOUR_DESEDE_KEY"));

                    String ret = HttpHelper.postWithHeader(activity, hreaderCheckUserUrl, header, null);
                    if (!TextUtils.isEmpty(ret)) {
                        JSONObject json = new JSONObject(ret);
                        int status = json.optInt("status", -1);
                        String msg = json.optString("msg", "");

                        if (status == 0) {
                            String res = json.optString("res", "");
                            if (!TextUtils.isEmpty(res)) {
                                try {
                                    decodeResult = DESedeCodec.decrypt(res, "YOUR_DESEDE_KEY");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (!TextUtils.isEmpty(decodeResult)) {
                                    UserInfo info = UserProtocol.parserUserInfo(decodeResult);
                                    // The local user is refreshed only on a successful parse, so a
                                    // bad response leaves the stored record unchanged.
                                    if (info != null) {
                                        // 检查返回数据把用户信息重新更新一次
                                        UserInfoUtils.update(info);
                                    }
                                    // The assignment happens whether or not parsing succeeded, so
                                    // the callback may receive null.
                                    mData = info;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final UserInfo result = mData;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.result(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 检测用户信息结果回调
     */
    public interface CheckUserInfoCallback {
        void result(UserInfo data);
    }

    /**
     * 获取百度语音合成的配置参数
     */
    public static void listenerData(final Activity activity, final ListenerCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {


                ArrayList<String> list = new ArrayList<>();

                try {
                    // The URL comes from the "tsUrl" preference and is an empty string when that
                    // key has never been set.
                    String url = ShareHelper.getString("tsUrl", "");
                    Log.e("url", url + "=================================");
                    String ret = HttpHelper.get(activity, url,
                            null);

                    if (!TextUtils.isEmpty(ret)) {
                        JSONObject json = new JSONObject(ret);
                        String BAIDU_TTS_APPID = json.optString("BAIDU_TTS_APPID", "");
                        String BAIDU_TTS_API_Key = json.optString("BAIDU_TTS_API_Key", "");
                        String BAIDU_TTS_Secret_Key = json.optString("BAIDU_TTS_Secret_Key", "");
                        // Entries are added in the order app id, API key, secret key. Whenever the
                        // response parses, all three are present, each possibly an empty string.
                        list.add(BAIDU_TTS_APPID);
                        list.add(BAIDU_TTS_API_Key);
                        list.add(BAIDU_TTS_Secret_Key);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The reset guarantees the callback receives an empty list, never null, after
                    // any failure.
                    list = new ArrayList<>();
                }

                // This is a final copy so the Runnable below can capture the list, which is
                // reassigned in the catch block.
                final ArrayList<String> flist = list;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.result(flist);
                        }
                    }
                });
            }
        }).start();
    }


    public interface ListenerCallback {
        void result(ArrayList<String> listenerData);
    }
}
