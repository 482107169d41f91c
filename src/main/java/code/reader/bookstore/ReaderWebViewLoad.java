/*
 * Event codes and single callback through which ReaderWebView reports load progress, titles,
 * errors and URLs.
 */
package code.reader.bookstore;

public interface ReaderWebViewLoad {
	public static final int EVENT_ON_ERROR = 0;
	public static final int EVENT_ON_START = 1;
	public static final int EVENT_ON_FINISH = 3;
	public static final int EVENT_ON_RECV_TITLE = 4;
	public static final int EVENT_ON_PROGRESS = 5;
	public static final int EVENT_ON_HIDE_ERROR = 6;
	public static final int EVENT_ON_LOAD_URL = 8;
	
	/**
	 * arg is a URL, a title, an Integer percent, or -1 for errors.
	 */
	public void loadResult(ReaderWebView webview, int eventCode, Object arg);
}
