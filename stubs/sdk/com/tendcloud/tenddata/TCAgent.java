// Stand-in for TalkingData's analytics agent (com.tendcloud.tenddata.TCAgent): it records nothing and sends nothing.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.Map;

public class TCAgent {

    /**
     * LOG_ON changes nothing here; in the library it turns logging on.
     */
    public static boolean LOG_ON = false;

    public static void init(Context context) {
    }

    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void setGlobalKV(String key, Object value) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, Object> params) {
    }

    public static void onPlaceOrder(String accountId, Order order) {
    }

    public static void onOrderPaySucc(String accountId, String payType, Order order) {
    }
}
