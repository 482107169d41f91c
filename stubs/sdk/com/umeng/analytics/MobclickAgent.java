// Stand-in for Umeng analytics (com.umeng.umsdk): its served classes lack the stack map frames a JVM
// verifies, so they cannot load under Robolectric. Analytics only: it sends and keeps nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public enum PageMode { AUTO, MANUAL }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
    }
}
