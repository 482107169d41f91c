/*
 * Builds the common request parameters: uid, uuid, appid, channel, vc, sdk, model, sex and
 * access_key, in that order. They can be returned as a plain query string, put into a map,
 * encrypted with DESedeCodec, or Base64-encoded for the x-ext header. Null sources become empty
 * strings, so no value is ever null.
 */
package code.reader.common.utils;

import android.content.Context;
import android.os.Build;

import code.reader.app.ShareHelper;
import code.reader.common.base.TApplication;
import code.reader.common.config.ReaderConfig;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求公共参数
 */
public class UrlUtils {

    /**
     * 公共参数，形如 uid=..&uuid=..&appid=..，首尾不带"&"
     */
    public static String getCommonParams(Context context) {
        String params = "";
        for (Map.Entry<String, String> entry : commonParams(context).entrySet()) {
            // Values are joined without URL encoding. Use putCommonParams with encode set to true
            // when that is needed.
            params = append(params, entry.getKey(), entry.getValue());
        }
        return params;
    }

    /**
     * 加密后的公共参数
     */
    public static String getEncodeCommonParams(Context context) throws Exception {
        return DESedeCodec.encrypt(getCommonParams(context), "DESEDE_KEY_PLACEHOLDER");
    }

    /**
     * An empty or null params string starts a new one without "&". For example, append("", "a",
     * "1") gives "a=1", and then append("a=1", "b", "2") gives "a=1&b=2".
     */
    public static String append(String params, String key, String value) {
        if (params == null || params.length() == 0) {
            return key + "=" + value;
        }
        return params + "&" + key + "=" + value;
    }

    public static String append(String params, String key, int value) {
        return append(params, key, String.valueOf(value));
    }

    /**
     * 把公共参数放进map，encode为true时对值做URL编码
     */
    public static void putCommonParams(Context context, Map<String, String> params, boolean encode) throws Exception {
        for (Map.Entry<String, String> entry : commonParams(context).entrySet()) {
            String value = entry.getValue();
            if (encode) {
                // URLEncoder with "utf-8" declares UnsupportedEncodingException, which is why the
                // method throws Exception.
                value = URLEncoder.encode(value, "utf-8");
            }
            params.put(entry.getKey(), value);
        }
    }

    /**
     * x-ext请求头：公共参数的BASE64，单行
     */
    public static String getExt() throws Exception {
        // Uses TApplication.mContext, so it needs the application to have set it, and encodes the
        // unencoded parameter string as UTF-8.
        return ReaderBASE64.encode(getCommonParams(TApplication.mContext).getBytes("UTF-8"));
    }

    private static Map<String, String> commonParams(Context context) {
        // LinkedHashMap keeps the order of the put calls, so every output lists the parameters in
        // the same order.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("uid", nonNull(ReaderConfig.getUserId()));
        map.put("uuid", nonNull(ReaderConfig.getUUID()));
        map.put("appid", nonNull(ReaderConfig.getAppId(context)));
        map.put("channel", nonNull(ReaderConfig.getChannelId(context)));
        map.put("vc", String.valueOf(PhoneUtils.getAppVersionCode(context)));
        map.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        map.put("model", nonNull(PhoneUtils.getModelNumber()));
        map.put("sex", nonNull(ReaderConfig.getSexUser()));
        map.put("access_key", nonNull(ShareHelper.getString("access_key", "")));
        return map;
    }

    private static String nonNull(String s) {
        // Stops a null value from showing up as the text "null" after string joining, and from
        // failing in URLEncoder.
        return s == null ? "" : s;
    }
}
