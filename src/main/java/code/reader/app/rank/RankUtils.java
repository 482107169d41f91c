/*
 * Fetches rank categories on a background thread and hands them to a callback on the UI thread.
 * The common request parameters plus two gender-dependent fields are DESede-encrypted into the
 * Authorization header sent through HttpHelper.postWithHeader. The reply's res field is decrypted
 * and parsed as a JSON array of categories. The callback always receives a list, which is empty
 * whenever the request, status or decryption step fails or yields nothing.
 */
package code.reader.app.rank;

import android.app.Activity;
import android.text.TextUtils;

import code.reader.bean.RankData;
import code.reader.common.base.TApplication;
import code.reader.common.config.ReaderConstant;
import code.reader.common.net.HttpHelper;
import code.reader.common.utils.DESedeCodec;
import code.reader.common.utils.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankUtils {
    public static void rank(final Activity activity, final String gender, final RankCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<RankData> rankData = new ArrayList<>();
                String url = "";
                try {
                    url = ReaderConstant.RANK_DATA_URL;
                    String params = UrlUtils.getCommonParams(TApplication.mContext);
                    // Any gender other than "KKG", including "KKM", maps to "19". A null gender
                    // throws here and falls to the outer catch, giving an empty list.
                    params = UrlUtils.append(params, "hh", gender.equals("KKG") ? "18" : "19");
                    params = UrlUtils.append(params, "fid", gender.equals("KKG") ? "18" : "19");
                    HashMap<String, String> header = new HashMap<>();
                    header.put("Authorization", DESedeCodec.encrypt(params, "YOUR_DESEDE_KEY_PLACEHOLDER_0000"));
                    String ret = HttpHelper.postWithHeader(activity, url, header, null);
                    if (!TextUtils.isEmpty(ret)) {
                        JSONObject result = new JSONObject(ret);
                        int status = result.optInt("status", -1);
                        String msg = result.optString("msg", "");
                        // A status other than 0, a missing status (read as -1) or an empty res
                        // leaves the list empty.
                        if (status == 0) {
                            String res = result.optString("res", "");
                            if (!TextUtils.isEmpty(res)) {
                                String decryptedData = "";
                                try {
                                    decryptedData = DESedeCodec.decrypt(res, "YOUR_DESEDE_KEY_PLACEHOLDER_0000");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!TextUtils.isEmpty(decryptedData)) {
                                    try {
                                        JSONArray array = new JSONArray(decryptedData);
                                        if (array.length() > 0) {
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject obj = array.optJSONObject(i);
                                                RankData data = new RankData();
                                                data.title = obj.optString("title", "");
                                                data.linkId = obj.optString("linkId", "");
                                                // bookInfos is handed to RankData.setBooks as a raw
                                                // string, defaulting to "{}".
                                                data.setBooks(obj.optString("bookInfos", "{}"));
                                                rankData.add(data);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A parse error partway through the array keeps the
                                        // categories already added, so the caller may get a
                                        // partial list; the outer catch, by contrast, clears
                                        // everything.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    rankData.clear();
                }

                // Delivery is posted to the activity's UI thread so the callback can touch views.
                // A null callback simply drops the result.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.result(rankData);
                        }
                    }
                });
            }
        }).start();
    }

    public interface RankCallback {
        void result(ArrayList<RankData> rankDatas);
    }
}
