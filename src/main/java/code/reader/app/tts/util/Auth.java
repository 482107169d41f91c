/*
 * Supplies the speech engine's credentials from three keys stored in ShareHelper. It keeps one
 * shared instance, but getInstance re-reads and checks the values on every call. If any value is
 * missing or empty, getInstance throws AuthCheckException instead of returning, and the fields
 * keep whatever that failed read stored.
 */
package code.reader.app.tts.util;

import android.content.Context;
import android.text.TextUtils;

import code.reader.app.ShareHelper;

/**
 * 听书引擎的鉴权信息：appId、appKey、secretKey 由 HomeActivity 从服务器取得后存入
 * ShareHelper（bdListenAppID / bdListenAppKey / bdListenSecretKey）。缺少任何一项时抛出 AuthCheckException。
 * sn 为离线授权序列号，本应用没有，返回 null。
 */
public class Auth {

    /**
     * Only ever read and written while holding the Auth.class lock.
     */
    private static volatile Auth instance;

    private String appId;
    private String appKey;
    private String secretKey;

    private Auth() {
    }

    /**
     * 每次调用都重新读取存储的鉴权信息并检查，所以服务器后来下发的新值也会生效。
     */
    public static Auth getInstance(Context context) {
        // The lock covers creating the instance and also load, so two callers cannot interleave
        // their writes to the three fields.
        synchronized (Auth.class) {
            if (instance == null) {
                instance = new Auth();
            }
            // If this throws, the instance is still kept and holds the values from this read. A
            // later call that succeeds overwrites them.
            instance.load();
            return instance;
        }
    }

    private void load() {
        appId = ShareHelper.getString("bdListenAppID", null);
        appKey = ShareHelper.getString("bdListenAppKey", null);
        secretKey = ShareHelper.getString("bdListenSecretKey", null);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secretKey)) {
            throw new AuthCheckException("听书鉴权信息缺失：appId、appKey、secretKey 均不能为空");
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    /**
     * Always null, so callers get no offline serial number.
     */
    public String getSn() {
        return null;
    }

    /**
     * An unchecked exception, so getInstance callers are not forced to declare or catch it.
     */
    public static class AuthCheckException extends RuntimeException {
        public AuthCheckException(String message) {
            super(message);
        }
    }
}
