/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as 32 upper-case hex
 * characters, which DeviceInfo.getDeviceIdHash then cuts to 16.
 */
package tqt.weibo.cn.tqtsdk.log.stat;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as upper-case hex.
 */
public class Md5Util {
  private static String byteToHex(byte b) {
    // Masking after the shift removes sign extension, so byte -1 gives "FF" and not a negative
    // index.
    return new StringBuilder().append("0123456789ABCDEF".charAt(b >> 4 & 0xF)).append("0123456789ABCDEF".charAt(b & 0xF)).toString();
  }

  private static String bytesToHex(byte bytes[]) {
    String result = "";
    for (byte b : bytes)
      result += byteToHex(b);
    return result;
  }

  public static String md5(String inStr) {

    String rlt = inStr;

    // Null input returns null; if MD5 or UTF-8 is unavailable the input comes back unhashed.
    if (inStr != null) {
      try {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(inStr.getBytes("utf-8"));
        byte[] bytes = messageDigest.digest();
        rlt = bytesToHex(bytes);
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }

    return rlt;
  }
}
