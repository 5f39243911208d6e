/*
 * Decrypts hex-encoded AES ciphertext with a key derived from a passphrase. The passphrase bytes
 * seed a SHA1PRNG from the "Crypto" provider, a KeyGenerator draws a 128-bit key from it, and the
 * hex text is turned into bytes and run through the cipher in decrypt mode.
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
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
  
  /**
   * 解密.
   * @param key password
   * @param ciphertext 密文
   */
  public static String decrypt(String key, String ciphertext) throws InvalidKeyException,
      NoSuchAlgorithmException, NoSuchProviderException,
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    byte[] raw = generateKey(key.getBytes());
    byte[] encrypted = hexToBytes(ciphertext);
    byte[] result = crypt(raw, encrypted); 
    // The decrypted bytes are turned into text with the platform default charset.
    return new String(result);
  }
  
  // Derives a 128-bit AES key from a SHA1PRNG seeded with the given bytes
  public static byte[] generateKey(byte[] key) throws NoSuchAlgorithmException, NoSuchProviderException {
    KeyGenerator kgen = KeyGenerator.getInstance("AES");
    SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
    sr.setSeed(key);
    kgen.init(128, sr);
    SecretKey skey = kgen.generateKey();
    return skey.getEncoded();
  }

  private static byte[] crypt(byte[] raw, byte[] text) throws InvalidKeyException,
      NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
    Cipher cipher = Cipher.getInstance("AES");
    cipher.init(Cipher.DECRYPT_MODE, skeySpec);
    return cipher.doFinal(text);
  }

  // convert hex into byte
  private static byte[] hexToBytes(String hex) {
    // Two hex digits make one byte, and an odd trailing digit is dropped. For example, "0aff"
    // gives {0x0a, -1}, since the byteValue of 0xff wraps to -1.
    int length = hex.length() / 2;
    byte[] buff = new byte[length];
    for (int i = 0; i < length; i++) {
      String hexPart = hex.substring(2 * i, 2 * i + 2);
      // A non-hex pair throws NumberFormatException, which is unchecked and reaches the caller.
      buff[i] = Integer.valueOf(hexPart, 16).byteValue();
    }
    return buff;
  }

}
