// Stand-in for Umeng's crash callback (see MobclickAgent).
package com.umeng.umcrash;

public interface UMCrashCallback {
    String onCallback();
}
