/*
 * Wraps Apache HttpClient to send form POSTs, query-string GETs and file downloads, each returning
 * an HttpResult. The request builders replace null parameter and header maps with empty ones, add
 * "Accept-Encoding: gzip" through putCommonHeader, turn the maps into headers or a query string,
 * and then pass the request to execute or downloadFileExecute. Both executors register an
 * interceptor that unwraps gzip bodies. For 200, 301 and 302 they copy the status, headers,
 * cookies, entity and redirect location into the result. The string-returning downloadFileGet
 * fetches a page through HttpProvider, rewrites simple HTML tags, encrypts the text with
 * DESedeCodec and writes it to a file.
 */
package code.reader.common.net;

import android.content.Context;
import android.text.TextUtils;

import code.reader.common.utils.DESedeCodec;
import code.reader.common.utils.UrlUtils;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;

public class HttpUtils {


    /**
     * Sends params as a UTF-8 url-encoded form body on a newly created DefaultHttpClient, so no
     * cookies from earlier calls go with it; unlike get, no common params from UrlUtils are added.
     */
    public static HttpResult post(Context ctx, String url, Map<String, String> headerParams, Map<String, String> params)
            throws Exception {
        // 生成连接客户端
        DefaultHttpClient httpClient = new DefaultHttpClient();

        // 生成请求参数
        if (params == null) {
            params = new HashMap<String, String>();
        }

        List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
        for (String key : params.keySet()) {
            // Field order follows HashMap key iteration, not the order in which the caller
            // inserted the entries.
            requestParams.add(new BasicNameValuePair(key, params.get(key)));
        }
        HttpPost httpPost = new HttpPost(url);
        if (headerParams == null)
            headerParams = new HashMap<String, String>();
        // The gzip value replaces any Accept-Encoding the caller set, and a caller-supplied map is
        // changed in place.
        putCommonHeader(headerParams);
        if (headerParams != null)
            httpPost.setHeaders(assemblyHeader(headerParams));
        httpPost.setEntity(new UrlEncodedFormEntity(requestParams, "utf-8"));
        // Returns null for any status other than 200, 301 or 302, as decided in execute.
        return execute(httpClient, httpPost);
    }

    /**
     * Http GET请求
     *
     * @param context
     * @param url
     * @param headerParams
     * @param params
     * @param key
     * @param httpClient
     * @return
     * @throws Exception
     */
    public static HttpResult get(Context context, String url, Map<String, String> headerParams,
                                 Map<String, String> params, String key, DefaultHttpClient httpClient) throws Exception {
        // Delegates with encrypt set to true, so the common params are always added; key is passed
        // along unchanged.
        return get(context, url, headerParams, params, key, httpClient, true);
    }

    /**
     * Http GET请求
     *
     * @param context
     * @param url
     * @param headerParams
     * @param params
     * @param key
     * @param httpClient
     * @return
     * @throws Exception
     */
    public static HttpResult get(Context context, String url, Map<String, String> headerParams,
                                 Map<String, String> params, String key, DefaultHttpClient httpClient, boolean encrypt)
            throws Exception {
        if (params == null) {
            params = new HashMap<String, String>();
        }

        // putCommonParams writes its entries into params, which is the caller's own map when one
        // was given, before the query string is built.
        if (encrypt) {
            UrlUtils.putCommonParams(context, params, true);
        }
        StringBuilder url_text = new StringBuilder(url);
        url_text.append(params == null ? "" : assemblyParameter(url, params));
        HttpGet httpGet = new HttpGet(url_text.toString());
        if (headerParams == null)
            headerParams = new HashMap<String, String>();
        putCommonHeader(headerParams);
        if (headerParams != null)
            httpGet.setHeaders(assemblyHeader(headerParams));

        return execute(httpClient, httpGet);
    }

    /**
     * download file get
     *
     * @param context
     * @param url
     * @param headerParams
     * @param params
     * @param key
     * @param httpClient
     * @param encrypt
     * @return
     * @throws Exception
     */
    public static HttpResult downloadFileGet(Context context, String url, Map<String, String> headerParams,
                                             Map<String, String> params, String key, DefaultHttpClient httpClient, boolean encrypt)
            throws Exception {
        // Builds the request exactly like get; the only difference is downloadFileExecute, which
        // also reports a 404.
        if (params == null) {
            params = new HashMap<String, String>();
        }

        if (encrypt) {
            UrlUtils.putCommonParams(context, params, true);
        }
        StringBuilder url_text = new StringBuilder(url);
        url_text.append(params == null ? "" : assemblyParameter(url, params));
        HttpGet httpGet = new HttpGet(url_text.toString());
        if (headerParams == null)
            headerParams = new HashMap<String, String>();
        putCommonHeader(headerParams);
        if (headerParams != null)
            httpGet.setHeaders(assemblyHeader(headerParams));
        return downloadFileExecute(httpClient, httpGet);
    }

    /**
     * Http 请求
     *
     * @param httpClient
     * @param httpUriRequest
     * @return
     * @throws Exception
     */
    public static HttpResult execute(AbstractHttpClient httpClient, HttpUriRequest httpUriRequest) throws Exception {

        try {
            // Sets a browser-compatible hostname verifier on the default SSLSocketFactory; if this
            // throws, the error is printed and the request still goes ahead.
            SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the response entity declares a Content-Encoding with a gzip element, the entity is
        // replaced by a GzipDecompressingEntity, so the body read later through HttpResult is
        // already decompressed; other encodings leave it as received.
        httpClient.addResponseInterceptor(new HttpResponseInterceptor() {

            @Override
            public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {

                HttpEntity entity = response.getEntity();
                Header header = entity == null ? null : entity.getContentEncoding();
                if (header != null) {
                    HeaderElement[] codecs = header.getElements();
                    for (HeaderElement codec : codecs) {
                        if (codec.getName().equalsIgnoreCase("gzip")) {
                            response.setEntity(new GzipDecompressingEntity(response.getEntity()));
                            // Stops at the first gzip element so the entity is wrapped only once.
                            return;
                        }
                    }
                }

            }
        });
        // I/O and protocol errors from execute are not caught here and reach the caller.
        HttpResponse response = httpClient.execute(httpUriRequest);
        HttpResult httpResult = new HttpResult();
        if (response == null) {
            return null;
        }
        int statusCode = response.getStatusLine().getStatusCode();
        // Only 200, 301 and 302 produce a result; every other status, including 404 and 5xx, falls
        // through to the null return.
        if (HttpStatus.SC_OK == statusCode || HttpStatus.SC_MOVED_PERMANENTLY == statusCode
                || HttpStatus.SC_MOVED_TEMPORARILY == statusCode) {
            httpResult.setStatusCode(statusCode);
            httpResult.setHeaders(response.getAllHeaders());
            // Cookies come from the client's whole cookie store, so they include any set by
            // earlier requests on the same client, not only this response.
            httpResult.setCookie(assemblyCookie(httpClient.getCookieStore().getCookies()));
            httpResult.setCookieMap(assemblyCookieMap(httpClient.getCookieStore().getCookies()));
            // The entity is stored unread; the caller consumes it through HttpResult.
            httpResult.setHttpEntity(response.getEntity());
            httpResult.setRequest(httpUriRequest);

            if (HttpStatus.SC_MOVED_PERMANENTLY == statusCode || HttpStatus.SC_MOVED_TEMPORARILY == statusCode) {
                HashMap<String, Header> headerMap = httpResult.getHeaders();
                // The lookup uses the exact key "Location" in the map returned by getHeaders.
                if (headerMap != null && headerMap.get("Location") != null) {
                    httpResult.setLocation(headerMap.get("Location").getValue());
                }
            }

            return httpResult;
        }

        return null;
    }

    /**
     * Http 请求
     *
     * @param httpClient
     * @param httpUriRequest
     * @return
     * @throws Exception
     */
    public static HttpResult downloadFileExecute(AbstractHttpClient httpClient, HttpUriRequest httpUriRequest)
            throws Exception {

        try {
            SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.addResponseInterceptor(new HttpResponseInterceptor() {

            @Override
            public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {

                HttpEntity entity = response.getEntity();
                Header header = entity == null ? null : entity.getContentEncoding();
                if (header != null) {
                    HeaderElement[] codecs = header.getElements();
                    for (HeaderElement codec : codecs) {
                        if (codec.getName().equalsIgnoreCase("gzip")) {
                            response.setEntity(new GzipDecompressingEntity(response.getEntity()));
                            return;
                        }
                    }
                }

            }
        });
        HttpResponse response = httpClient.execute(httpUriRequest);
        HttpResult httpResult = new HttpResult();
        if (response == null) {
            return null;
        }
        int statusCode = response.getStatusLine().getStatusCode();
        if (HttpStatus.SC_OK == statusCode || HttpStatus.SC_MOVED_PERMANENTLY == statusCode
                || HttpStatus.SC_MOVED_TEMPORARILY == statusCode) {
            httpResult.setStatusCode(statusCode);
            httpResult.setHeaders(response.getAllHeaders());
            httpResult.setCookie(assemblyCookie(httpClient.getCookieStore().getCookies()));
            httpResult.setCookieMap(assemblyCookieMap(httpClient.getCookieStore().getCookies()));
            httpResult.setHttpEntity(response.getEntity());
            httpResult.setRequest(httpUriRequest);

            if (HttpStatus.SC_MOVED_PERMANENTLY == statusCode || HttpStatus.SC_MOVED_TEMPORARILY == statusCode) {
                HashMap<String, Header> headerMap = httpResult.getHeaders();
                if (headerMap != null && headerMap.get("Location") != null) {
                    httpResult.setLocation(headerMap.get("Location").getValue());
                }
            }
            return httpResult;
        } else if (statusCode == HttpStatus.SC_NOT_FOUND) {
            httpResult.setStatusCode(statusCode);
            return httpResult;
        }
        return null;
    }

    /**
     * 设置COOKIE
     *
     * @param cookies
     * @return
     */
    public static String assemblyCookie(List<Cookie> cookies) {
        // Joins name=value pairs with ";" and no space; e.g. cookies a=1 and b=2 give "a=1;b=2",
        // and an empty list gives "".
        StringBuffer buffer = new StringBuffer();
        for (Cookie cookie : cookies) {
            buffer.append(cookie.getName());
            buffer.append("=");
            buffer.append(cookie.getValue());
            buffer.append(";");

        }
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        return buffer.toString();
    }

    public static Map<String, String> assemblyCookieMap(List<Cookie> cookies) {
        // When two cookies share a name (e.g. different paths), only the value of the later one in
        // list order is kept.
        Map<String, String> map = new HashMap<String, String>(cookies.size());
        for (Cookie cookie : cookies) {
            map.put(cookie.getName(), cookie.getValue());
        }
        return map;
    }

    /**
     * 设置HEADER
     *
     * @param headerParams
     * @return
     */
    public static Header[] assemblyHeader(Map<String, String> headerParams) {
        // Creates one header per map entry, so each header name appears once.
        BasicHeader[] headers = new BasicHeader[headerParams.size()];
        int index = 0;
        for (String key : headerParams.keySet()) {
            headers[index] = new BasicHeader(key, headerParams.get(key));
            index++;
        }
        return headers;
    }

    public static String assemblyParameter(String url, Map<String, String> params) {
        String joinStr = "?";
        // Uses "&" when the URL already holds a "?" after its first character; indexOf > 0 means a
        // "?" at index 0 does not count.
        if (!TextUtils.isEmpty(url) && url.indexOf("?") > 0) {
            joinStr = "&";
        }
        for (String key : params.keySet()) {
            joinStr += key + "=" + params.get(key) + "&";
        }
        // Removes the trailing separator: "?k=v&" becomes "?k=v", and with no params the lone "?"
        // or "&" is removed, leaving "".
        return joinStr.substring(0, joinStr.length() - 1);
    }

    public static void putCommonHeader(Map<String, String> headerParams) {
        headerParams.put("Accept-Encoding", "gzip");
    }


    /**
     * 关闭流
     *
     * @param c
     */
    private static void closeStream(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults encrypt to false.
     */
    public static String downloadFileGet(Context context, String filePath, String url) {

        return downloadFileGet(context, filePath, url, false);
    }

    /**
     * Returns filePath on success, "error_404" when the result reports 404, and null when the
     * content is empty or any step throws; the encrypt flag is used only by
     * HttpProvider.newInstance.
     */
    public static String downloadFileGet(Context context, String filePath, String url, boolean encrypt) {

        BufferedWriter writer = null;
        HttpProvider httpProvider = null;
        try {
            httpProvider = HttpProvider.newInstance(context, encrypt);
            HttpResult result = httpProvider.downloadFileGet(context, url, null, null, "utf-8", false);
            // If result is null, the NullPointerException here is caught by the outer catch and
            // the method returns null.
            if (result.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
                return "error_404";
            }
            String content = result.httpEntityContent("utf-8");
            File file = new File(filePath);
            // Parent directories are created before the emptiness check, so a null return for
            // empty content can still leave new directories.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            try {
                // FileWriter truncates any existing file and writes in the platform default
                // charset.
                writer = new BufferedWriter(new FileWriter(file));
                // Case-insensitive opening tags of 1 to 5 letters followed by optional digits,
                // such as <p>, <div> or <h1>, become eight spaces; tags with attributes, such as
                // <p class="x">, do not match.
                content = Pattern.compile("<[a-zA-Z]{1,5}[1-6]*>", Pattern.CASE_INSENSITIVE).matcher(content)
                        .replaceAll("        ");
                // Matching closing tags become newlines; e.g. "<p>Hi</p>" ends up as "
                // Hi\n".
                content = Pattern.compile("</[a-zA-Z]{1,5}[1-6]*>", Pattern.CASE_INSENSITIVE).matcher(content)
                        .replaceAll("\n");
                // The file receives the output of DESedeCodec.encrypt, not the plain text.
                content = DESedeCodec.encrypt(content, "YOUR_DESEDE_KEY");
                writer.write(content);
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write deletes the partly written file before returning null.
                file.delete();
                return null;
            }

            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early returns, so the writer is closed and the
            // provider shut down.
            closeStream(writer);
            if (httpProvider != null) {
                httpProvider.shutdown();
            }
        }
        return null;
    }
}
