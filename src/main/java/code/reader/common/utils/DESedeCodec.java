package code.reader.common.utils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DESedeCodec
{
    /**
     * 由密钥字节生成DESede密钥
     * @param BASE64Key 密钥字节
     * @throws Exception
     */
    private static Key toKey(byte[] BASE64Key) throws Exception
    {
        // A key shorter than the 24 bytes DESede needs is padded with zero bytes.
        DESedeKeySpec spec = new DESedeKeySpec(java.util.Arrays.copyOf(BASE64Key, Math.max(24, BASE64Key.length)));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        SecretKey secretKey = keyFactory.generateSecret(spec);
        return secretKey;
    }

    /**
     * 可以将需要加密的字符串加密
     * @param str 需要加密的字符串
     * @param BASE64Key 密钥字符串
     * @throws Exception
     */
    public static String encrypt(String str, String BASE64Key) throws Exception
    {
        Key secretKey = toKey(BASE64Key.getBytes("utf-8"));
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");    //Java用的是这种算法模式/填充模式
        cipher.init(1, secretKey);
        byte[] bytes = cipher.doFinal(str.getBytes("utf-8"));
        return ReaderBASE64.encode(bytes);
    }

    /**
     * 将加密后的字符串解密
     * @param str 加密后的字符串
     * @param BASE64Key 密钥
     * @throws Exception
     */
    public static String decrypt(String str, String BASE64Key) throws Exception
    {
        Key secretKey = toKey(BASE64Key.getBytes("utf-8"));
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(2, secretKey);
        byte[] bytes = cipher.doFinal(ReaderBASE64.decode(str));
        return new String(bytes, "utf-8");
    }
}
