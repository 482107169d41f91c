/*
 * Each instance owns one Apache DefaultHttpClient and passes requests to HttpUtils. get and
 * downloadFileGet hand over that client and an encrypt flag. post calls HttpUtils without either.
 * Call shutdown when done to close the client's connection manager.
 */
package code.reader.common.net;

import android.content.Context;

import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 一次请求持有一个HttpClient，具体请求交给HttpUtils
 */
public class HttpProvider {

    private DefaultHttpClient httpClient;
    /** get请求是否附加公共参数 */
    private boolean encrypt;

    private HttpProvider(boolean encrypt) {
        this.encrypt = encrypt;
        httpClient = new DefaultHttpClient();
    }

    /**
     * Same as newInstance(context, true).
     */
    public static HttpProvider newInstance(Context context) {
        return newInstance(context, true);
    }

    /**
     * context is not used, and each call creates a new client.
     */
    public static HttpProvider newInstance(Context context, boolean encrypt) {
        return new HttpProvider(encrypt);
    }

    public HttpResult post(Context context, String url, Map<String, String> headerParams,
                           Map<String, String> params) throws Exception {
        return HttpUtils.post(context, url, headerParams, params);
    }

    public HttpResult get(Context context, String url, Map<String, String> headerParams,
                          Map<String, String> params, String key) throws Exception {
        return HttpUtils.get(context, url, headerParams, params, key, httpClient, encrypt);
    }

    public HttpResult downloadFileGet(Context context, String url, Map<String, String> headerParams,
                                      Map<String, String> params, String key, boolean encrypt) throws Exception {
        return HttpUtils.downloadFileGet(context, url, headerParams, params, key, httpClient, encrypt);
    }

    /**
     * Clearing the field makes a second call do nothing, and after this the client field is null.
     */
    public void shutdown() {
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
    }
}
