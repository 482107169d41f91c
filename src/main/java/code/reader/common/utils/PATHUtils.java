/*
 * Builds every storage path under a work directory on external storage, named by TApplication's
 * file space name; each path ends with a separator. init must run before the directories are used.
 * It first migrates an older layout by moving or renaming folders: ydreader to the work dir, books
 * to fiction, tmp to cache, font to typeface. It then creates the current directories. The book
 * migration also runs FileUtils.encrypt, but only when the system.dll marker is missing.
 */
package code.reader.common.utils;

import android.os.Environment;

import code.reader.common.base.TApplication;

import java.io.File;

public class PATHUtils {

    /**
     * Computed once when the class loads, so TApplication.instance must already be set by then. A
     * uid key of "abc" gives ".abc_mm_r_id".
     */
    private static final String UID_KEY = "." + TApplication.instance.getUidKey() + "_mm_r_id";

    public static String getUidKey() {
        return UID_KEY;
    }

    public static void init() {
        // Migration has to come before the createDir calls. If the work dir were created first,
        // checkWorkDir would find it existing and delete the old ydreader folder instead of
        // renaming it.
        PATHUtils.changeFilePath();
        FileUtils.createDir(PATHUtils.getWorkDir());
        FileUtils.createDir(PATHUtils.getBookDir());
        FileUtils.createDir(PATHUtils.getPicCachePath());
        FileUtils.createDir(PATHUtils.getCacheDir());
        FileUtils.createDir(PATHUtils.getFontPath());
    }

    private static void changeFilePath() {
        checkWorkDir();
        checkBookDir();
        checkCacheDir();
        checkFontDir();
    }

    private static void checkWorkDir() {
        String oldWorkDir = PATHUtils.sdPath("ydreader");
        String workDir = getWorkDir();
        File oldFile = new File(oldWorkDir);
        File newFile = new File(workDir);
        // When both exist, the new directory wins and the old one is deleted with its contents.
        // When only the old one exists, it is renamed into place.
        if (newFile.exists()) {
            if (oldFile.exists()) {
                FileUtils.deleteDir(oldFile);
            }
        } else {
            if (oldFile.exists()) {
                FileUtils.rename(oldWorkDir, workDir);
            }
        }
    }

    private static void checkBookDir() {
        String oldBookDir = getWorkDir() + "books/";
        String newBookDir = getWorkDir() + "fiction/";
        File oldFile = new File(oldBookDir);
        File newFile = new File(newBookDir);
        // The rename is attempted whenever the old folder exists, whether or not fiction/ already
        // exists.
        if (oldFile.exists()) {
            FileUtils.rename(oldBookDir, newBookDir);
        }
        // system.dll acts as a marker. While it is absent, each init runs checkEncryptionBooks,
        // which creates it after encrypting, so later inits skip encryption.
        if (newFile.exists()) {
            String secretFile = newBookDir + "system.dll";
            File secret = new File(secretFile);
            if (!secret.exists()) {
                checkEncryptionBooks();
            }
        }
    }

    private static void checkCacheDir() {
        String oldCachedDir = getWorkDir() + "tmp/";
        String newCachedDir = getWorkDir() + "cache/";
        File oldFile = new File(oldCachedDir);
        if (oldFile.exists()) {
            FileUtils.rename(oldCachedDir, newCachedDir);
        }
    }

    private static void checkFontDir() {
        String oldFontDir = getWorkDir() + "font/";
        String newFontDir = getWorkDir() + "typeface/";
        File oldFont = new File(oldFontDir);
        if (oldFont.exists()) {
            FileUtils.rename(oldFontDir, newFontDir);
        }
    }

    private static void checkEncryptionBooks() {
        FileUtils.encrypt();
        String secretFile = getBookDir() + "system.dll";
        File file = new File(secretFile);
        if (!file.exists()) {
            // The marker is created as a directory, not a file; only its existence is checked.
            file.mkdirs();
        }
    }

    /**
     * 是否有外存卡
     */
    public static boolean isSDCardMounted() {
        // Only the exact MEDIA_MOUNTED state counts; read-only and other states give false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Gives the external storage root plus appName and a trailing separator, e.g.
     * "<root>/ydreader/".
     */
    public static String sdPath(String appName) {
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory())
                .append(File.separator).append(appName).append(File.separator);
        return sb.toString();
    }

    public static String getWorkDir() {
        StringBuilder sb = new StringBuilder();
        // Rebuilt on every call rather than cached. The trailing separator lets the subfolder
        // getters append "fiction/", "cache/" and so on directly.
        sb.append(Environment.getExternalStorageDirectory())
                .append(File.separator)
                .append(TApplication.instance.getFileSpaceName())
                .append(File.separator);
        return sb.toString();
    }

    public static String getBookDir() {
        return getWorkDir() + "fiction/";
    }

    public static String getPicCachePath() {
        return getWorkDir() + "pics/";
    }

    public static String getCacheDir() {
        return getWorkDir() + "cache/";
    }


    public static String getCacheChapListPath(String bookId) {
        // The same per-book layout exists under both cache/ and fiction/; bookId is inserted as
        // given, with no checks.
        return getCacheDir() + bookId + File.separator
                + "chapterInfo.json";
    }

    public static String getChapListPath(String bookId) {
        return getBookDir() + bookId + File.separator
                + "chapterInfo.json";
    }

    public static String getBookPath(String bookId) {
        return getBookDir() + bookId + File.separator;
    }

    public static String getCacheBookPath(String bookId) {
        return getCacheDir() + bookId + File.separator;
    }

    public static String getFontPath() {
        return getWorkDir() + "typeface/";
    }
}
