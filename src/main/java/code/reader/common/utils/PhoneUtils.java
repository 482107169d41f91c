/*
 * Static helpers that read device, app, screen, telephony and clipboard data, and launch a chat
 * intent. Almost every method catches its own exceptions and returns a default, "" or 0, instead
 * of throwing. A missing permission or service therefore shows up only as an empty result and a
 * printed stack trace. The Build-derived strings for model, release and brand are URL-encoded as
 * UTF-8, and so is a non-empty manufacturer. The telephony getters each fetch TelephonyManager on
 * their own, and all methods are stateless.
 */
package code.reader.common.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PhoneUtils {

    /**
     * Returns the device's platform SDK level, not this app's version; getAppVersionCode gives the
     * latter.
     */
    public static int getVersionCode() {
        int v = 0;
        try {
            v = Build.VERSION.SDK_INT;

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return v;
    }

    public static int getAppVersionCode(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            // Returns 0 if the package lookup or any other step throws.
            return info.versionCode;
        }  catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int displayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int displayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getScreenPix(Context context) {
        // Width then height in pixels joined by "*", e.g. 1080 by 1920 gives "1080*1920".
        return new StringBuilder().append(PhoneUtils.displayWidth(context))
                .append("*").append(PhoneUtils.displayHeight(context))
                .toString();
    }

    public static String getIMEI(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return deviceId;
            }
            // Whatever getDeviceId returns is passed through unchanged, including null. Only a
            // missing manager or an exception leaves "" here.
            deviceId = tm.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    public static String getIMSI(Context context) {
        String subscriberId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return subscriberId;
            }
            subscriberId = tm.getSubscriberId();
            // Normalised the same way as getICCID: trimmed, with null mapped to "".
            if (subscriberId != null) {
                subscriberId = subscriberId.trim();
            } else {
                subscriberId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subscriberId;
    }

    public static String getICCID(Context context) {
        String simSerialNumber = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return simSerialNumber;
            }
            simSerialNumber = tm.getSimSerialNumber();
            if (simSerialNumber != null) {
                simSerialNumber = simSerialNumber.trim();
            } else {
                simSerialNumber = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return simSerialNumber;
    }

    public static String getModelNumber() {
        String number = "";
        try {
            // URLEncoder turns spaces into "+" and escapes other unsafe characters, so "A B"
            // becomes "A+B". The result is "" only if encoding throws.
            number = URLEncoder.encode(Build.MODEL, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return number;
    }

    public static String getAndroidVersion() {
        String version = "";
        try {
            version = URLEncoder.encode(Build.VERSION.RELEASE, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getBrand() {
        String brand = "";
        try {
            brand = URLEncoder.encode(Build.BRAND, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return brand;
    }

    public static String getFirm() {
        String manuf = "";
        try {
            manuf = Build.MANUFACTURER;
            if (manuf == null) {
                manuf = "";
            }
            // A manufacturer of "unknown", in any letter case, is treated like a missing one and
            // returns "". Only non-empty values are URL-encoded.
            if (manuf.equalsIgnoreCase("unknown")) {
                manuf = "";
            }
            if (!TextUtils.isEmpty(manuf)) {
                manuf = URLEncoder.encode(manuf, "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return manuf;
    }


    /**
     * 打开一个QQ聊天会话窗口
     */
    public static void openChatQQ(Context context, String uin) {
        // uin is appended without encoding. If no app handles the mqqwpa scheme, the startActivity
        // exception is caught and nothing happens.
        String uriStr = "mqqwpa://im/chat?chat_type=wpa&uin=" + uin;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(uriStr)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getClipboardText(Context context) {
        String text = "";
        try {
            ClipboardManager mCM = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // Returns the text of the clip's first item only. No clip, no items, non-text content
            // or any exception, including a null manager, gives "".
            if (mCM.hasPrimaryClip()) {
                ClipData cd = mCM.getPrimaryClip();
                if (cd != null && cd.getItemCount() > 0) {
                    CharSequence csq = cd.getItemAt(0).getText();
                    if (csq != null) {
                        text = csq.toString();
                    }
                }
            }
        } catch (Exception e) {

        }
        return text;
    }
}
