/*
 * Turns standard Base64 text into bytes with Android's Base64 decoder.
 */
package com.selvatix.core.security;

import android.util.Base64;

public class Base {

	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
