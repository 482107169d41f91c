/*
 * Persists reader settings as key/value pairs through ShareHelper and manages a device identifier
 * that is kept both in those preferences and in a file under the ".android" directory of external
 * storage. initUUID is the intended start-up call: it fills the preference from the file, or
 * creates a new identifier and writes it to both places, so getUUID can later answer from
 * preferences alone. initLogFile reads a marker file to set the log flag held by ReaderConstant.
 * The remaining methods are thin getters and setters, each with a fixed key and default.
 */
package code.reader.common.config;

import android.content.Context;
import android.text.TextUtils;

import code.reader.app.ShareHelper;
import code.reader.bean.UserInfo;
import code.reader.common.utils.BrightnessUtils;
import code.reader.common.utils.FileUtils;
import code.reader.common.utils.PATHUtils;
import code.reader.common.utils.ResUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * 全局配置类
 *
 */

public class ReaderConfig {
    public ReaderConfig() {

    }

    /**
     * Does nothing when the preference already holds an identifier; exceptions are only printed,
     * so on failure the preference may stay empty.
     */
    public static void initUUID() {
        try {
            String uuid = ShareHelper.getString("qr_uuid_key", "");
            if (TextUtils.isEmpty(uuid)) {
                uuid = getUUIDBySDCARD();
                if (TextUtils.isEmpty(uuid)) {
                    // A random UUID with its dashes removed gives a 32-character hex string.
                    uuid = UUID.randomUUID().toString().replaceAll("-", "");
                    if (!TextUtils.isEmpty(uuid)) {
                        setUUID(uuid);
                        // A newly generated value goes to both stores, so it survives a reset of
                        // the preferences as long as the file remains.
                        saveUUIDToSDCARD(uuid);
                    }
                } else {
                    // Copying the file value into preferences lets later getUUID calls skip the
                    // file read.
                    setUUID(uuid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the file's contents, or an empty string when the file does not exist or cannot be
     * opened.
     */
    public static String getUUIDBySDCARD() {

        String key = PATHUtils.getUidKey();
        String filePath = PATHUtils.sdPath(".android") + key;
        // The directory is created even on a read so that saveUUIDToSDCARD can open its FileWriter
        // in an existing folder.
        FileUtils.createDir(PATHUtils.sdPath(".android"));
        File uuidFile = new File(filePath);
        String uuidStr = "";
        if (uuidFile.exists()) {

            FileReader in = null;
            BufferedReader rBuffer = null;
            try {
                in = new FileReader(uuidFile);
                rBuffer = new BufferedReader(in);
                String line = null;
                // Lines are joined with no separator, so a value split over lines reads back as
                // one string.
                while ((line = rBuffer.readLine()) != null) {
                    uuidStr += line;
                }

                return uuidStr;
            } catch (FileNotFoundException e) {

                e.printStackTrace();

            } catch (Exception e) {

                e.printStackTrace();

            } finally {

                try {
                    if (in != null) {
                        in.close();
                    }

                    if (rBuffer != null) {
                        rBuffer.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return uuidStr;
    }

    /**
     * Uses the same path as getUUIDBySDCARD, so a value written here is what that method reads
     * back.
     */
    private static void saveUUIDToSDCARD(String uuid) {
        String key = PATHUtils.getUidKey();
        String filePath = PATHUtils.sdPath(".android") + key;
        File uuidFile = new File(filePath);
        // Any old file is removed before writing; try-with-resources closes the writer even when
        // write fails, and errors are only printed.
        if (uuidFile.exists()) {
            FileUtils.delete(filePath);

        }
        try (BufferedWriter out = new BufferedWriter(new FileWriter(uuidFile))) {
            out.write(uuid);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * With no mounted card the flag is forced off; with a card it is turned on only when the
     * marker file exists.
     */
    public static void initLogFile() {
        try {
            if (!PATHUtils.isSDCardMounted()) {
                ReaderConstant.setLogFile(false);
            } else {
                String filePath = PATHUtils.sdPath(".android") + ".hpaylogtest.debug";
                File uuidFile = new File(filePath);
                // There is no else branch, so a missing marker file leaves whatever flag was
                // stored earlier.
                if (uuidFile.exists()) {
                    ReaderConstant.setLogFile(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ReaderConstant.setLogFile(false);
        }
    }

    /**
     * 是否删除缓存章节
     * @return
     */
    public static boolean getDeleteBookRes() {
        return ShareHelper.getBoolean("pre_key_delete_book_resource", true);
    }

    public static int getScreenLight(Context context) {
        // When no brightness has been saved, the current system brightness is returned as the
        // default.
        return ShareHelper.getInt("pre_key_screen_light",
                BrightnessUtils.getSystemBrightness(context));
    }

    public static void setScreenLight(int progress) {
        ShareHelper.setInt("pre_key_screen_light", progress);
    }

    /**
     * 是否跟随系统调节屏幕亮度
     * @return
     */
    public static boolean isFollowSettingLight(){
        return ShareHelper.getBoolean("pre_key_follow_setting_light", true);
   }

    public static void setFollowSettingLight(boolean isFollowSettingLight) {
        ShareHelper.setBoolean("pre_key_follow_setting_light", isFollowSettingLight);
    }

    /**
     * 设置自动购买
     * @param auto
     */
    public static void setAutoBuyChapter(boolean auto) {
        ShareHelper.setBoolean("pre_key_auto_buy", auto);
   }
    /**
     * 是否自动购买
     */
    public static boolean isAutoBuyChapter() {
        return ShareHelper.getBoolean("pre_key_auto_buy", false);
    }

    public static void setFirstAutoBuy(boolean auto){
        ShareHelper.setBoolean("pre_key_first_auto_buy", auto);
    }

    public static boolean isFirstAutoBuy(){
        return ShareHelper.getBoolean("pre_key_first_auto_buy", true);
    }

    public static boolean isShowReadHelp() {
        return ShareHelper.getBoolean("pre_key_first_show_read_help", false);
    }
    /**
     * 设置是否显示阅读帮助
     */
    public static void setShowReaderHelp(boolean showHelp) {
        ShareHelper.setBoolean("pre_key_first_show_read_help", showHelp);
    }


    /**
     * 设置Uid
     */
    public static void setUserId(UserInfo userInfo) {
        // A null argument is ignored and leaves any stored user id in place, so this cannot be
        // used to clear it.
        if (null != userInfo) {
            ShareHelper.setString("qr_userid_key", userInfo.mUserId);
        }
    }

    public static String getUserId() {
        String userId = ShareHelper.getString("qr_userid_key", "");
        return userId;
    }
    /**
     * 获取用户性别
     */
    public static String getSexUser() {
        return ShareHelper.getString("qr_user_sex_key", "");
    }
    /**
     * 设置用户性别
     */
    public static void setUserSex(String uid) {
        ShareHelper.setString("qr_user_sex_key", uid);
    }

    public static String getFindBook() {
        return ShareHelper.getString("qr_find_book_key", "");
    }

    public static void setFindBook(String key) {
        ShareHelper.setString("qr_find_book_key", key);
    }


    public static boolean getCommonNightMode() {
        // Read through the read-style accessor rather than getBoolean, with night mode off by
        // default.
        return ShareHelper.getReadStyleBoolean("hreader_read_night_mode", false);
    }

    public static String getUUID() {
        // Falls back to the file but does not write the result back to preferences; returns an
        // empty string when neither store has a value.
        String uuid = ShareHelper.getString("qr_uuid_key", "");
        if(TextUtils.isEmpty(uuid)){
            uuid = getUUIDBySDCARD();
        }
        return uuid;
    }

    public static void setUUID(String uuid) {
        ShareHelper.setString("qr_uuid_key", uuid);
    }

    public static String getAppId(Context context) {
        // The application context is passed on, so any Activity or Service context can be given
        // without being kept by the callee.
        String appid = ResUtils.getAppId(context.getApplicationContext());
        return appid;
    }

    public static String getChannelId(Context context) {
        String channelId = ResUtils.getChannelId(context.getApplicationContext());
        return channelId;
    }

    public static String getCuiGengId() {
        // Empty when unset; this class offers no setter for the key.
        return ShareHelper.getString("CuiGeng", "");
    }
}
