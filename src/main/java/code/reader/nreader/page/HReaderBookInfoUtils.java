/*
 * Static helpers build the paths of a book's chapter text files, load and parse the locally saved
 * chapter list, delete a book's chapter list and directories, and record the reader's last
 * position. Chapter files use one naming pattern in both the book folder and the cache folder, and
 * saveReadShedule stores the book-folder path in TableLastRead. The loading, deleting and saving
 * methods catch and print their failures, so callers get null or no effect instead of an
 * exception.
 */
package code.reader.nreader.page;

import code.reader.bean.ChapListInfo;
import code.reader.common.db.TableLastRead;
import code.reader.common.utils.FileUtils;
import code.reader.common.utils.PATHUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class HReaderBookInfoUtils {
    /**
     * Example: bookId "42" and chapId "7" give "new_42_7.txt".
     */
    public static String getChapterFileName(String bookId, String chapId) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("new_");
        stringBuilder.append(bookId);
        stringBuilder.append("_");
        stringBuilder.append(chapId);
        stringBuilder.append(".txt");
        return stringBuilder.toString();
    }

    public static String getChapterFilePath(String bookId, String chapId) {
        // bookId is appended to getBookDir() with no separator added here; the separator and the
        // file name follow it.
        String bookFolderPath = PATHUtils.getBookDir() + bookId;
        return bookFolderPath + File.separator + getChapterFileName(bookId, chapId);
    }

    public static String getChapterCacheFilePath(String bookId, String chapId) {
        String cacheFolderPath = PATHUtils.getCacheDir() + bookId;
        return cacheFolderPath + File.separator + getChapterFileName(bookId, chapId);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 章节列表
    ///////////////////////////////////////////////////////////////////////////

    public static boolean hasBookChapList(ChapListInfo chapListInfo) {
        // True only for a non-null list holding at least one chapter, so the empty ChapListInfo
        // the parser returns counts as having no list.
        return chapListInfo != null && chapListInfo.getChapterinfos() != null && chapListInfo.getChapterinfos().size() != 0;
    }

    /**
     * 读取本地的chapList
     */
    public static ChapListInfo getHReaderBookChapList(String bookId) {
        final String chapListFilePath = PATHUtils.getChapListPath(bookId);
        File file = new File(chapListFilePath);
        // A missing or unreadable file returns null without opening a stream.
        if (!file.exists() || !file.canRead()) {
            return null;
        }
        ChapListInfo chapListInfo = null;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            // The file holds the encrypted text, and the parser decrypts it before reading the
            // JSON.
            String jsonStr = FileUtils.readString(isr);
            chapListInfo = HReaderBookProtocol.parserJson2BookChapListInfo(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
            // Any read or parse failure gives null, the same result as a missing file.
            chapListInfo = null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (isr != null) {
                    isr.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chapListInfo;
    }

    /**
     * 删除chapList下载文件
     *
     * @param bookId
     */
    public static void deleteChapListFile(String bookId) {
        try {
            String chapListPath = PATHUtils.getChapListPath(bookId);
            String cacheChapListPath = PATHUtils.getCacheChapListPath(bookId);
            // Both deletes share one try, so an exception from the first skips the second.
            FileUtils.delete(chapListPath);
            FileUtils.delete(cacheChapListPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除书籍目录及缓存目录
     *
     * @param bookId
     */
    public static void deleteBookDirByBookId(String bookId) {
        try {
            final String bookPath = PATHUtils.getBookPath(bookId);
            final String cacheBookPath = PATHUtils.getCacheBookPath(bookId);
            File bookDir = new File(bookPath);
            // Each folder is checked on its own, so a missing book folder does not stop the cache
            // folder from being deleted.
            if (bookDir.exists()) FileUtils.deleteDir(bookDir);
            File cacheBookDir = new File(cacheBookPath);
            if (cacheBookDir.exists()) FileUtils.deleteDir(cacheBookDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按照 bookId chapId chapName进度
     * 插入表数据
     *
     * @param progressPosition 阅读进度
     */
    public static void saveReadShedule(String bookId, int chapId, String chapName, int progressPosition) {
        try {
            // The numeric chapId is turned into text to build the chapter file path that is stored
            // with the name, id and progress.
            TableLastRead.insertOrUpdate(bookId, HReaderBookInfoUtils.getChapterFilePath(bookId, chapId + ""), chapName, chapId, progressPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
