/*
 * File helpers for book storage: recursive DESede encryption of book text files, recursive and
 * filtered deletion, stream copying, whole-text reading, renaming and existence checks. The
 * encryption walks a directory tree. For each file it writes the encrypted text to a sibling whose
 * name has a "new_" prefix, then deletes the plain file. Most methods report failure through a
 * false result or a printed stack trace rather than by throwing.
 */
package code.reader.common.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

public class FileUtils {

    /**
     * 加密所有txt
     */
    public static void encrypt() {
        FileUtils.encrypt(new File(PATHUtils.getBookDir()), null);
    }

    /**
     * 加密txt文件目录
     */
    public static boolean encrypt(File dir, FilenameFilter filter) {
        // Null input returns false.
        if (dir == null)
            return false;
        if (dir.isDirectory()) {
            // The top-level call passes no filter, so every direct child of the book directory is
            // visited; deeper directories only list names ending in .txt that lack the new_
            // prefix.
            File[] filtedFiles = dir.listFiles(filter);
            for (File child : filtedFiles) {
                // Stops at the first child that fails and returns false; children already
                // processed stay encrypted.
                boolean encrypted = FileUtils.encrypt(child, new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String filename) {
                        String lower = filename.toLowerCase();
                        // Skips output files, which carry the new_ prefix, so a later run does not
                        // encrypt them again.
                        return lower.endsWith(".txt") && !lower.startsWith("new_");
                    }
                });
                if (!encrypted)
                    return encrypted;
            }
            return true;
        } else {
            // A leftover new_ file for this name is deleted before the file is encrypted again.
            File nFile = new File(dir.getParent() + File.separator + "new_" + dir.getName());
            if (nFile.exists() && dir.exists()) {
                nFile.delete();
            }
            try {
                return FileUtils.encryptFile(dir);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * 加密txt文件
     */
    private static boolean encryptFile(File afile) throws Exception {
        // Reads line by line and appends "\n" to each line, so line endings become "\n" and the
        // text always ends with one. The whole text is encrypted into the new_ sibling and only
        // then is the original deleted. On an exception the original stays, and encrypt returns
        // false.
        File nFile = new File(afile.getParent() + File.separator + "new_" + afile.getName());
        String textLine = "";
        String line;
        StringBuffer str = new StringBuffer(textLine);
        try (FileReader fileReader = new FileReader(afile);
             BufferedReader buffer = new BufferedReader(fileReader)) {
            while ((line = buffer.readLine()) != null) {
                str.append(line + "\n");
            }
        }
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(nFile))) {
            bw.write(DESedeCodec.encrypt(str.toString(), "REPLACE_WITH_DESEDE_KEY_32_CHARS"));
            bw.flush();
        }
        return afile.delete();
    }


    /**
     * 删除文件目录
     */
    public static boolean deleteDir(File dir) {
        return deleteDir(dir, null);
    }

    /**
     * 删除文件目录
     */
    public static boolean deleteDir(File dir, FilenameFilter filter) {
        // Returns false for a nonexistent path. With a filter, each level deletes only matching
        // children, so a directory that still holds non-matching entries cannot be removed and the
        // call returns false; the first failure stops the walk.
        if (!dir.exists())
            return false;

        if (dir.isDirectory()) {
            String[] children = dir.list(filter);
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]), filter);
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * 删除文件目录下面的内容，不删除自己
     */
    public static boolean deleteChildDir(File dir, FilenameFilter filter) {
        // Same walk as deleteDir but keeps dir itself; when dir is a plain file it returns true
        // and leaves the file in place.
        if (!dir.exists())
            return false;

        if (dir.isDirectory()) {
            String[] children = dir.list(filter);
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]), filter);
                if (!success) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 复制文件
     *
     * @param srcFile     源文件路径
     * @param desFile     目标文件路径
     * @param isDelSource 是否删除源文件
     */
    public static void copy(String srcFile, String desFile, boolean isDelSource) {
        File src = new File(srcFile);
        File des = new File(desFile);
        InputStream is = null;
        OutputStream os = null;
        try {
            // Creates any absent parent directories of the target. The source is deleted only when
            // isDelSource is set and the copy finished without error; any failure is only printed,
            // and both streams are closed in finally.
            if (!des.getParentFile().exists()) {
                des.getParentFile().mkdirs();
            }
            is = new FileInputStream(src);
            os = new FileOutputStream(des);
            copyLarge(is, os);

            if (isDelSource && src.exists()) {
                src.delete();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static long copyLarge(InputStream input, OutputStream output)
            throws IOException {
        // Copies in 4096-byte chunks until read returns -1; copy ignores the returned byte count.
        return copyLarge(input, output, new byte[4096]);
    }

    private static long copyLarge(InputStream input, OutputStream output, byte[] buffer)
            throws IOException {
        long count = 0;
        int n;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Reads all lines, each followed by "\n", so empty input gives an empty string; the reader is
     * not closed here.
     */
    public static String readString(Reader input) throws IOException {
        BufferedReader reader = FileUtils.toBufferedReader(input);
        StringBuilder builder = new StringBuilder();
        String buffer = reader.readLine();
        while (buffer != null) {
            builder.append(buffer + "\n");
            buffer = reader.readLine();
        }
        return builder.toString();
    }

    private static BufferedReader toBufferedReader(Reader reader) {
        return reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(
                reader);
    }

    public static boolean rename(String strOri, String strNew) {
        // Empty paths return false; an existing file at strNew is deleted first so renameTo can
        // take its place.
        if (TextUtils.isEmpty(strOri))
            return false;

        if (TextUtils.isEmpty(strNew))
            return false;
        delete(strNew);
        File ori = new File(strOri);
        File newf = new File(strNew);
        return ori.renameTo(newf);
    }

    public static void delete(String path) {
        try {
            if (TextUtils.isEmpty(path))
                return;
            File file = new File(path);
            // Only plain files are removed; directories and nonexistent paths are left as they
            // are.
            if (file.isFile() && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建文件目录
     *
     * @param path 文件路径
     */
    public static void createDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // mkdirs also creates absent parent directories, and its result is ignored.
            file.mkdirs();
        }

    }

    /**
     * 判断文件路径是否存在
     *
     * @param path 文件(夹)路径
     */
    public static boolean isExist(String path) {
        if (TextUtils.isEmpty(path))
            return false;

        File file = new File(path);
        // Counts only files: an existing directory returns false.
        if (file.isDirectory())
            return false;
        return file.exists();
    }

}
