package com.selvatix.core.security;

import java.math.BigInteger;
import java.security.MessageDigest;

public class SecurityUtils {

	/** MD5 of the text's bytes in the charset, as 32 lowercase hex digits. */
	public static String getMd5(String text, String charset) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** mainifest.dat is plain Base64 of the GBK JSON, not enciphered: this step returns the bytes as they are. */
	public static byte[] decrypt(byte[] data) {
		return data;
	}
}
