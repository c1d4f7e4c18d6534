// Stand-in for the Umeng analytics SDK: events go to the log; the online parameters come from the stand-in of
// Umeng's server, the local market server at SERVER.
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	/** Where the Umeng stand-ins send their requests; the host points it at the local market server. */
	public static volatile String SERVER;

	/** How long a request may take before the stand-ins give up on it, in ms. */
	public static final int TIMEOUT = 3000;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE);
	}

	/** Fetches the app's online parameters and stores them; when the server can't be reached, the stored ones stay. */
	public static void updateOnlineConfig(Context context) {
		try {
			SharedPreferences.Editor editor = prefs(context).edit();
			for (Map.Entry<String, JsonElement> e : get("/umeng/online_config?package=" + context.getPackageName()).entrySet()) {
				editor.putString(e.getKey(), e.getValue().getAsString());
			}
			editor.apply();
		} catch (Exception e) {
			Log.w(TAG, "online config: " + e);
		}
	}

	/** The JSON object the server answers to a GET of path. */
	public static JsonObject get(String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		try {
			return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
		} finally {
			c.disconnect();
		}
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
