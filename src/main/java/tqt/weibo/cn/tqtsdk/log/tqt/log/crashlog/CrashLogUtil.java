/*
 * Holds process-wide switches for crash logging and two helpers. One helper fixes a single crash
 * file path for the process. The other encrypts text with a fresh 16-character random key and
 * returns that key, in encrypted form, beside the ciphertext. CrashCollector reads sUploadCrash,
 * sSendImmediately and sEncrypted to decide whether to write and send a report, and
 * CrashUploadTask reads sEncrypted as well.
 */
package tqt.weibo.cn.tqtsdk.log.tqt.log.crashlog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import tqt.weibo.cn.tqtsdk.kit.io.CipherUtil;
import tqt.weibo.cn.tqtsdk.kit.io.CryptoKeyUtil;
import tqt.weibo.cn.tqtsdk.kit.io.FileUtil;
import tqt.weibo.cn.tqtsdk.kit.io.RandomUtil;

public class CrashLogUtil {
    public static boolean sSaveToFile = false;
    // 是否加密崩溃日志
    public static boolean sEncrypted = true;
    // 是否将崩溃日志写入本地文件
    public static boolean sUploadCrash = true;
    // 是否上传崩溃日志
    public static boolean sSendImmediately = true;
    public static boolean sVerbose = false;
    public static boolean sTestMode = false;
    public static boolean sDebugTrace = false;

    private static String sLastPath = null;

    private static String sCrashFilePath = null;

    private static boolean sLoggable = false;

    static {
        // True only when the TQTTimingLogger tag is loggable at VERBOSE, checked once when the
        // class loads.
        sLoggable = Log.isLoggable("TQTTimingLogger", Log.VERBOSE);
    }

    public static String getLogFilePath(final Context context) {
        // The name carries the time of the first call, so every later call in the same process,
        // and each crash appended to the file, uses that same crash_<millis>.txt.
        if (TextUtils.isEmpty(sCrashFilePath)) {
            sCrashFilePath = new File(FileUtil.getCrashDir(), "crash_" + System.currentTimeMillis() + ".txt")
                    .getAbsolutePath();
        }

        return sCrashFilePath;
    }

    /**
     * 用随机生成的密钥加密内容，并返回加密后的密钥和内容
     */
    public static EncryptedPayload encryptForUpload(final String content) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // The plain random key is not returned; callers get only its encrypted form from
        // CryptoKeyUtil, beside the content encrypted with it.
        String randomKey = RandomUtil.randomString(16);
        String encryptedKey = CryptoKeyUtil.encryptKey(randomKey);
        String encryptedContent = CipherUtil.encrypt(content, randomKey);
        return new EncryptedPayload(encryptedKey, encryptedContent);
    }

}
