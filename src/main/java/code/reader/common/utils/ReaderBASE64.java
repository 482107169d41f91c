/*
 * Thin wrappers over Android's Base64 that use the standard alphabet.
 */
package code.reader.common.utils;

import android.util.Base64;

/**
 * 标准BASE64：编码不换行，解码忽略空白和换行
 */
public class ReaderBASE64 {

    public static String encode(byte[] data) {
        // NO_WRAP gives a single line, which is needed when the result goes into an HTTP header.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String s) {
        // Input that is not valid Base64 makes android.util.Base64 throw IllegalArgumentException.
        return Base64.decode(s, Base64.DEFAULT);
    }
}
