/*
 * Creates one WebView and destroys it straight away so the WebView engine is loaded before first
 * use. inited is set only after this succeeds, so a failed attempt is tried again on the next
 * call.
 */
package code.reader.app;

import android.content.Context;
import android.webkit.WebView;

/**
 * 启动时预先初始化WebView内核
 */
public class WebHelper {

    private static boolean inited;

    public static void instanceView(Context context) {
        if (inited) {
            return;
        }
        // WebView初始化失败不能影响Application启动
        try {
            WebView webView = new WebView(context);
            webView.destroy();
            inited = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
