/*
 * Debug logging under two fixed tags, one general and one for network messages.
 */
package com.selvatix.tv.market.utils;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "kyx";

	private static final String TAG_HTTP = "kyx_http";

	public static void d(String msg) {
		// String.valueOf turns a null message into the text "null", so Log.d still receives a
		// string.
		Log.d(TAG, String.valueOf(msg));
	}

	/** 请求地址等网络日志 */
	public static void http(String msg) {
		Log.d(TAG_HTTP, String.valueOf(msg));
	}
}
