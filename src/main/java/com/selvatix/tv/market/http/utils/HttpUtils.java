/*
 * Builds GET URLs by appending sorted query parameters encoded as UTF-8. The other methods hand
 * their input straight back or delegate to that builder.
 */
package com.selvatix.tv.market.http.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class HttpUtils {

	public static String createGetUrl(String url) {
		return url;
	}

	/**
	 * url?k1=v1&k2=v2, 参数按名称排序(缓存文件名取URL的MD5), 值用UTF-8编码
	 */
	public static String createGetUrl(String url, HashMap<String, String> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		// Uses & when the URL already has a query, and otherwise starts one with ?.
		sb.append(url.indexOf('?') < 0 ? '?' : '&');
		boolean first = true;
		// A TreeMap copy sorts the keys, so the same parameters give the same URL whatever the
		// HashMap order. For example, {b=2, a=1} on "u" gives u?a=1&b=2.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (!first) {
				sb.append('&');
			}
			first = false;
			sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		return sb.toString();
	}

	public static String createGetURLMyGame(Context context, String url, HashMap<String, String> params) {
		return createGetUrl(url, params);
	}

	/** 服务器返回明文JSON, 原样返回 */
	public static String decodeResponse(String content) {
		return content;
	}

	private static String encode(String s) {
		try {
			// A null key or value becomes empty, so a null value yields "key=". URLEncoder also
			// turns spaces into +.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
