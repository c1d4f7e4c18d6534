/*
 * Parses mainifest JSON into a Mainifest with Gson, matching keys to field names.
 */
package com.selvatix.core.install.utils;

import com.google.gson.Gson;
import com.selvatix.core.install.domain.Mainifest;

public class ParseUtils {

	public static Mainifest jsonTransMainifest(String json) {
		return new Gson().fromJson(json, Mainifest.class);
	}
}
