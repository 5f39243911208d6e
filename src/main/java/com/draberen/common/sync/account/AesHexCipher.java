/*
 * Turns a seed string and a plain text into an uppercase hex string of AES ciphertext. encrypt
 * derives a 128-bit key from the seed, encrypts the text's platform-default bytes, then renders
 * each cipher byte as two hex digits. Every checked exception thrown by the key, random and cipher
 * calls reaches the caller unchanged.
 */
package com.draberen.common.sync.account;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

class AesHexCipher {
    static String encrypt(String seed, String plainText) throws InvalidKeyException,
            NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] rawKey = getAesKey(seed.getBytes());
        byte[] result = encryptBytes(rawKey, plainText.getBytes());
        return toHex(result);
    }

    private static byte[] getAesKey(byte[] seed) throws NoSuchAlgorithmException,
            NoSuchProviderException {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        // The random source comes from a provider named by string, so this line throws
        // NoSuchProviderException where no provider of that name is installed.
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        // setSeed runs before init, so the generator is seeded before the key generator draws its
        // 128 bits from it.
        random.setSeed(seed);
        generator.init(128, random);
        return generator.generateKey().getEncoded();
    }

    private static byte[] encryptBytes(byte[] raw, byte[] clear) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // "AES" alone names no mode or padding, so the provider's default transformation is used.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static String toHex(byte[] buf) {
        // A null buffer yields an empty string rather than an exception.
        if (buf == null)
            return "";
        // Capacity is exactly two characters per byte.
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private final static String HEX = "0123456789ABCDEF";

    private static void appendHex(StringBuffer sb, byte b) {
        // The high nibble comes first; masking with 0x0f drops the sign bits the shift copies in,
        // so byte -89 (0xA7) gives index 10 then 7, appending "A7".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }
}
