/*
 * Singleton around one private SharedPreferences file holding boolean and string settings. init
 * must run with a Context before any get or set; until then mPreferences is null and every
 * accessor throws.
 */
package com.selvatix.tv.market.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置项存储(一个SharedPreferences文件), 使用前需init
 */
public class SettingSharedPreferences {

	private static final String NAME = "kyx_setting";

	private static final SettingSharedPreferences INSTANCE = new SettingSharedPreferences();

	private SharedPreferences mPreferences;

	private SettingSharedPreferences() {
	}

	public static SettingSharedPreferences getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key) {
		// A missing key reads as false.
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		// apply writes to disk asynchronously, but the new value is visible to later gets on this
		// instance right away.
		mPreferences.edit().putBoolean(key, value).apply();
	}

	public String getString(String key) {
		// A missing key reads as null.
		return getString(key, null);
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public void setString(String key, String value) {
		mPreferences.edit().putString(key, value).apply();
	}
}
