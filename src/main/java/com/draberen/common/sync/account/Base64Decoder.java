/*
 * Decodes a Base64 string into a platform-charset String by sizing a buffer from the input length
 * and padding, then reading once from a Base64InputStream.
 */
package com.draberen.common.sync.account;

import android.util.Base64InputStream;

import java.io.ByteArrayInputStream;

class Base64Decoder {

    static String decodeBase64(String data) {
        byte[] buf = new byte[decodedLength(data)];
        try {
            Base64InputStream input = new Base64InputStream(new ByteArrayInputStream(data.getBytes()), 0);
            // Exceptions are printed and swallowed, so unread buffer positions stay zero.
            input.read(buf);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return new String(buf);
    }

    private static int decodedLength(String pArray) {
        // A 24-character input with '=' at index 22 gives 18 - 2 = 16 bytes.
        int len = pArray.length() / 4 * 3;
        int pad = pArray.indexOf('=');
        if (pad != -1) {
            len -= pArray.length() - pad;
        }
        return len;
    }
}
