// Stand-in for the Umeng analytics SDK: events go to the log; online params come from ONLINE_PARAMS.
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	/** What the online-config service would send; updateOnlineConfig stores it. */
	public static final Map<String, String> ONLINE_PARAMS = new ConcurrentHashMap<String, String>();

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE);
	}

	public static void updateOnlineConfig(Context context) {
		SharedPreferences.Editor editor = prefs(context).edit();
		for (Map.Entry<String, String> e : ONLINE_PARAMS.entrySet())
			editor.putString(e.getKey(), e.getValue());
		editor.apply();
	}

	public static String getConfigParams(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.i(TAG, "onEvent " + eventId + " " + map);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context);
	}

	public static void onPageStart(String page) {
		Log.i(TAG, "onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.i(TAG, "onPageEnd " + page);
	}
}
