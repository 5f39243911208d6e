/*
 * Decrypts through AesCrypto with a key from an embedded Base64 constant, returning null on any
 * failure.
 */
package com.draberen.common.sync.account;

public class SecretDecryptor {
	
	public static String decrypt(String ciphertext) {
		String plaintext = null;
		try {
			plaintext = AesCrypto.decrypt(Base64Util.decodeBase64("U01BUlRJU0FOV0lMTEZPVU5EWU9VJCNAIyRAISMjQCEhQEBAIQ=="), ciphertext);
		} catch (Exception e) {
		}
		return plaintext;
	}
	
}
