/*
 * Sends analytics events through MobclickAgent and starts update checks through UmengUpdateAgent.
 * Game events carry the item's appid, title and package name, and the error events add a code
 * field. Activity and page hooks pass straight through to the matching MobclickAgent calls.
 */
package com.selvatix.tv.market.utils;

import android.app.Activity;
import android.content.Context;

import com.selvatix.core.manager.domain.GameItem;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;

/**
 * 友盟统计事件与版本更新检查
 */
public class UmengStatistics {

	public static void downloadErrorCodeEvent(Context context, String errorCode, GameItem item) {
		HashMap<String, String> map = gameMap(item);
		// code is put after the game fields and gameMap never sets that key, so it is always the
		// caller's error code.
		map.put("code", errorCode);
		MobclickAgent.onEvent(context, "download_error", map);
	}

	public static void installErrorCodeEvent(Context context, String errorCode, GameItem item) {
		HashMap<String, String> map = gameMap(item);
		map.put("code", errorCode);
		MobclickAgent.onEvent(context, "install_error", map);
	}

	public static void gameInstall(Context context, GameItem item) {
		// The install and download events differ only in their event id, and both send the same
		// game map.
		MobclickAgent.onEvent(context, "game_install", gameMap(item));
	}

	public static void gameDownload(Activity activity, GameItem item) {
		MobclickAgent.onEvent(activity, "game_download", gameMap(item));
	}

	public static void activityOnResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void activityOnPause(Context context) {
		MobclickAgent.onPause(context);
	}

	public static void pageOnStart(String page) {
		MobclickAgent.onPageStart(page);
	}

	public static void pageOnEnd(String page) {
		MobclickAgent.onPageEnd(page);
	}

	/** 结果通过UmengUpdateAgent.setUpdateListener设置的监听返回 */
	public static void checkUpdate(Activity activity) {
		UmengUpdateAgent.update(activity);
	}

	private static HashMap<String, String> gameMap(GameItem item) {
		HashMap<String, String> map = new HashMap<String, String>();
		// A null item gives an empty map, so the event is still sent without game fields, and an
		// error event then carries only its code.
		if (item != null) {
			map.put("appid", item.getAppid());
			map.put("title", item.getTitle());
			map.put("packagename", item.getPackagename());
		}
		return map;
	}
}
