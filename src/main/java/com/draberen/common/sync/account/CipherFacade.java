/*
 * Decodes a fixed Base64 seed and passes it with the input to AesHexCipher.encrypt, returning the
 * hex result, or null on any exception.
 */
package com.draberen.common.sync.account;

public class CipherFacade {
    public static String decrypt(String parseStr) {
        String decryptData = null;
        try {
            String secretKey = Base64Decoder.decodeBase64("U01BUlRJU0FOV0lMTEZPVU5EWU9VJCNAIyRAISMjQCEhQEBAIQ==");
            decryptData = AesHexCipher.encrypt(secretKey, parseStr);
        } catch (Exception e) {
        }
        return decryptData;
    }
}
