/*
 * Static read/write helpers over two preference stores held as TApplication fields: mDefaultPref
 * for general keys and mReaderStylePref for reader style and listening settings. Every getter
 * returns the caller's default when the key is absent. Every setter saves with commit(), which
 * writes to disk synchronously on the calling thread before it returns.
 */
package code.reader.app;

import code.reader.common.base.TApplication;

public class ShareHelper {
    public static String getString(String key, String value) {
        return TApplication.mDefaultPref.getString(key, value);
    }

    public static void setString(String key, String value) {
        TApplication.mDefaultPref.edit().putString(key, value).commit();
    }

    public static int getInt(String key, int value) {
        return TApplication.mDefaultPref.getInt(key, value);
    }

    public static void setInt(String key, int value) {
        TApplication.mDefaultPref.edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean value) {
        return TApplication.mDefaultPref.getBoolean(key, value);
    }

    public static void setBoolean(String key, boolean value) {
        TApplication.mDefaultPref.edit().putBoolean(key, value).commit();
    }

    /**
     * Reads the reader-style store, so a key here is separate from a key of the same name in the
     * default store used by getInt.
     */
    public static int getReadStyleInt(String key, int value) {
        return TApplication.mReaderStylePref.getInt(key, value);
    }

    public static void setReadStyleInt(String key, int value) {
        TApplication.mReaderStylePref.edit().putInt(key, value).commit();
    }

    /**
     * The key string "getDayBCForPosition" is shared with setDayBCForPosition below. The value
     * defaults to 0 when nothing has been saved yet.
     */
    public static int getDayBCForPosition() {
        return TApplication.mReaderStylePref.getInt("getDayBCForPosition", 0);
    }

    public static void setDayBCForPosition(int position) {
        TApplication.mReaderStylePref.edit().putInt("getDayBCForPosition", position).commit();
    }

    public static boolean getReadStyleBoolean(String key, boolean value) {
        return TApplication.mReaderStylePref.getBoolean(key, value);
    }

    public static void setReadStyleBoolean(String key, boolean value) {
        TApplication.mReaderStylePref.edit().putBoolean(key, value).commit();
    }

    public static void setListenSpeed(int value) {
        TApplication.mReaderStylePref.edit().putInt("listen_speed", value).commit();
    }

    /**
     * Defaults to 5 until setListenSpeed has stored a value under the same "listen_speed" key.
     */
    public static int getListenSpeed() {
        return TApplication.mReaderStylePref.getInt("listen_speed", 5);
    }

    public static void setListenSpeaker(int value) {
        TApplication.mReaderStylePref.edit().putInt("listen_speaker", value).commit();
    }

    /**
     * Defaults to 1 until setListenSpeaker has written "listen_speaker".
     */
    public static int getListenSpeaker() {
        return TApplication.mReaderStylePref.getInt("listen_speaker", 1);
    }
}
