// Stand-in for the payment SDK's pay task (com.alipay.sdk.app.PayTask): a billing stand-in that never pays and
// contacts no one. pay answers "cancelled by the user" (6001); payInterceptorWithUrl takes only a pay-cashier URL
// and reports 6001 for it.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

    static final String RESULT_CANCELLED = "6001";

    public PayTask(Activity activity) {
    }

    /** Called off the UI thread, as the real one must be; always answers cancelled. */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={" + RESULT_CANCELLED + "};memo={用户取消};result={}";
    }

    /**
     * Returns true, and later calls callback from another thread with result code 6001, only for a URL of the
     * payment service's web cashier (its host ends with alipay.com); false for every other URL.
     */
    public boolean payInterceptorWithUrl(String url, boolean showLoading, final H5PayCallback callback) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com"))) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onPayResult(new H5PayResultModel(RESULT_CANCELLED, ""));
            }
        }, "pay-interceptor").start();
        return true;
    }
}
