/*
 * Decides whether the package named by WEIXIN_PACKAGE is installed with a versionName of at least
 * MIN_VERSION, comparing the dotted parts as numbers one at a time.
 */
package code.reader.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 微信H5支付检查
 */
public class WeixinQDUtils {

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";
    /**
     * Compared part by part with the leading digits of each dotted part of versionName; a part
     * that is missing counts as 0.
     */
    private static final int[] MIN_VERSION = {6, 0, 2};

    /**
     * 已安装微信且版本不低于6.0.2
     */
    public static boolean isCanUseWeixinPay(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            if (info == null || info.versionName == null) {
                return false;
            }
            String[] parts = info.versionName.split("\\.");
            for (int i = 0; i < MIN_VERSION.length; i++) {
                int v = i < parts.length ? leadingInt(parts[i]) : 0;
                if (v != MIN_VERSION[i]) {
                    return v > MIN_VERSION[i];
                }
            }
            return true;
        } catch (Exception e) {
            // NameNotFoundException：未安装
            return false;
        }
    }

    /**
     * "2_abc" -> 2
     */
    private static int leadingInt(String s) {
        // Reads digits until the first non-digit, so "beta" gives 0.
        int n = 0;
        for (int i = 0; i < s.length() && Character.isDigit(s.charAt(i)); i++) {
            n = n * 10 + (s.charAt(i) - '0');
        }
        return n;
    }
}
