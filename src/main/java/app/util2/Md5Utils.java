/*
 * Computes the MD5 digest of a string's UTF-8 bytes, returned either as 16 raw bytes or as hex
 * text through HexUtils.
 */
package app.util2;

import cn.velverio.component.log.FtLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Md5Utils {
    /**
     * 计算md5值，返回16进制字符串.
     * @param raw 要计算md5值的数据
     * @return 计算md5后的16进制表示字符串
     */
    public static String md5Hex(String raw) {
        // md5Bytes returns null on failure, including when raw is null, and that null is passed to
        // toHex as it is.
        return HexUtils.toHex(md5Bytes(raw));
    }

    /**
     * 计算数据的MD5值
     * @param data 要计算md5值的字符串，按UTF-8编码
     * @return 计算后的值，长度16字节，计算失败时返回null
     */
    public static byte[] md5Bytes(String data) {
        byte[] md5Bytes = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            byte[] keyb = data.getBytes("UTF-8");
            md.update(keyb);
            md5Bytes = md.digest();
        } catch (NoSuchAlgorithmException e) {
            FtLog.e("MD5Utils", "getStringMD5Data(),", e);
            md5Bytes = null;
        } catch (UnsupportedEncodingException e) {
            FtLog.e("MD5Utils", "getStringMD5Data(),", e);
            md5Bytes = null;
        } catch (NullPointerException e) {
            // A null data string throws at getBytes, and that exception is logged and turned into
            // a null return instead of being rethrown.
            FtLog.e("MD5Utils", "getStringMD5Data,", e);
            md5Bytes = null;
        }
        return md5Bytes;
    }
}
