/*
 * Sends GET and POST requests through a new HttpProvider on each call and returns the body read as
 * UTF-8. Every request carries an x-ext header from UrlUtils. The result is null when offline, on
 * an exception, or when no result comes back.
 */
package code.reader.common.net;

import android.content.Context;

import code.reader.common.utils.NetUtils;
import code.reader.common.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * httpRequest 请求
 */
public class HttpHelper {

	private static final String x_ext_Key = "x-ext";

	/**
	 * post 请求
	 * 
	 * @param context
	 * @param url
	 * @param httpHeader
	 * @param params
	 * @return
	 */
	public static String postWithHeader(Context context, String url, Map<String, String> httpHeader, Map<String, String> params) {
		// Being offline gives the same null as a failed request, so callers cannot tell the two
		// apart.
		if (!NetUtils.isConnectNet(context)) {
			return null;
		}

		String result = null;
		HttpProvider httpProvider = null;

		try {
			// A non-null caller map gets the x-ext entry added to it, and the caller keeps that
			// entry afterwards.
			if (httpHeader == null) {
				httpHeader = new HashMap<String, String>(); 
			}
			httpHeader.put(x_ext_Key, UrlUtils.getExt());
			httpProvider = HttpProvider.newInstance(context);
			HttpResult httpResult = httpProvider.post(context, url, httpHeader, params);
			if (httpResult != null) {
				result = httpResult.httpEntityContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			// The provider is shut down in finally, after the body has been read, on success and
			// on failure.
			if (httpProvider != null)
				httpProvider.shutdown();
		}

		return result;
	}

	/**
	 * GET请求
	 * 
	 * @param context
	 * @param url
	 *            网络地址
	 * @param params
	 * @return
	 */
	public static String get(Context context, String url, Map<String, String> params) {
		if (!NetUtils.isConnectNet(context)) {
			return null;
		}
		
		String result = null;
		HttpProvider httpProvider = null;

		try {
			// GET sends a fresh header map holding only x-ext, and passes "utf-8" as the request
			// charset.
			Map<String, String> map = new HashMap<String, String>();
			map.put(x_ext_Key, UrlUtils.getExt());
			httpProvider = HttpProvider.newInstance(context);
			HttpResult httpResult = httpProvider.get(context, url, map, params, "utf-8");
			if (httpResult != null) {
				result = httpResult.httpEntityContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			if (httpProvider != null)
				httpProvider.shutdown();
		}

		return result;
	}
}
