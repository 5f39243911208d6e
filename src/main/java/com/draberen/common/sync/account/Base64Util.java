/*
 * Decodes Base64 text to a string, sizing the buffer from the encoded length.
 */
package com.draberen.common.sync.account;

import android.util.Base64;
import android.util.Base64InputStream;

import java.io.ByteArrayInputStream;

public class Base64Util {
	
	public static String decodeBase64(String encoded) {
		byte[] buffer = new byte[getDecodedLength(encoded)];
		try {
			Base64InputStream is = new Base64InputStream(new ByteArrayInputStream(encoded.getBytes()), Base64.DEFAULT);
			is.read(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Bytes that the read does not fill stay zero, and the default charset is used.
		return new String(buffer);
	}

	// Compute the decoded length of a Base64 encoded string
	public static int getDecodedLength(String encoded) {  
		int decodedLength = (encoded.length() / 4) * 3;
		int pos = encoded.indexOf('=');
		if (pos != -1) {
			// The first '=' and every character after it each remove one byte. For example, "TQ=="
			// gives 3 - 2 = 1.
			decodedLength -= encoded.length() - pos;
		}
		return decodedLength;
	}
}
