/*
 * Holds the status code, response headers keyed by name, and the entity of an HTTP response, and
 * turns the entity into a string on request.
 */
package code.reader.common.net;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

public class HttpResult {
	private int statusCode;
	private HashMap<String, Header> headerAll;
	private HttpEntity httpEntity;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public HashMap<String, Header> getHeaders() {
		return headerAll;
	}

	/**
	 * Headers that share a name overwrite one another, so only the last is kept. A null array
	 * throws.
	 */
	public void setHeaders(Header[] headers) {
		headerAll = new HashMap<String, Header>();
		for (Header header : headers) {
			headerAll.put(header.getName(), header);
		}
	}

	public void setRequest(HttpUriRequest currentReq) {
	}

	public void setCookie(String enCookieText) {
	}

	public void setCookieMap(Map<String, String> cookieArray) {
	}

	public void setLocation(String location) {
	}

	public void setHttpEntity(HttpEntity httpEntity) {
		this.httpEntity = httpEntity;
	}

	public String httpEntityContent() {
		return httpEntityContent("UTF-8");
	}

	/**
	 * Returns null on any read failure, including a null entity, which EntityUtils rejects.
	 */
	public String httpEntityContent(String charset) {
		String s = null;
		try {
			s = EntityUtils.toString(httpEntity, charset);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
}
