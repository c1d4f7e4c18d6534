/*
 * Builds the HTTP endpoint URLs for the market server by joining static domain and path fields at
 * call time, so each method returns a fresh string. Because the fields are public and non-final,
 * reassigning them redirects every URL built afterwards.
 */
package com.selvatix.tv.market.http;

public class ApiUrl {
	/**
	 * Read on every call rather than cached, so changing this at runtime affects only URLs built
	 * after the change.
	 */
	public static String API_DOMAIN = "http://api.market.example";
	public static String API_STATISTICS_DOMAIN = "http://api3.market.example";
	public static String SERVER_SWITCH = "/tvapi5";

	public static String API_GETEMUPLUGIN() {
		return API_DOMAIN + SERVER_SWITCH + "/getemuplugin.php";
	};

	public static String API_APPLIST_UPDATE() {
		return API_DOMAIN + SERVER_SWITCH + "/applist_update.php";
	};

	public static String API_AD() {
		// Uses a fixed "/tvapi2" path instead of SERVER_SWITCH and already carries a query string,
		// so any further parameters must be joined with "&".
		return API_DOMAIN + "/tvapi2" + "/sdk_ad.php?adpid=28";
	}

	public static String API_STATISTICS() {
		// The only URL built on API_STATISTICS_DOMAIN, so moving API_DOMAIN leaves it unchanged.
		return API_STATISTICS_DOMAIN + "/countapi" + "/count.php";
	}

	// 游戏上传详情页
	public static String API_GAME_APP_DETAIL() {
		return API_DOMAIN + SERVER_SWITCH + "/game_app_detail.php";
	}

	public static String API_GAMELIST() {
		return API_DOMAIN + SERVER_SWITCH + "/game_list.php";
	}

	public static String API_HOME_HOTGAME() {
		return API_DOMAIN + SERVER_SWITCH + "/home_hotgame.php";
	}

	public static String API_ALBUMGAMELIST() {
		return API_DOMAIN + SERVER_SWITCH + "/album_gamelist.php";
	}

	public static String API_GAMELIST_HANDLE() {
		return API_DOMAIN + SERVER_SWITCH + "/game_list_handle.php";
	}

	public static String API_GAMES() {
		return API_DOMAIN + SERVER_SWITCH + "/games.php";
	}

	public static String API_ESSENTIAL() {
		return API_DOMAIN + SERVER_SWITCH + "/51kuaiapp_list.php";
	}

	public static String API_CATEGORY_AD() {
		return API_DOMAIN + SERVER_SWITCH + "/game_category_ad.php";
	}

	public static String API_CATEGORY() {
		return API_DOMAIN + SERVER_SWITCH + "/game_category.php";
	}

	public static String API_CATEGORY_GAME() {
		// Returns the same URL as API_GAMECATEGORYLIST().
		return API_DOMAIN + SERVER_SWITCH + "/game_category_list.php";
	}

	public static String API_GAMELISTSEARCH() {
		return API_DOMAIN + SERVER_SWITCH + "/game_list_select_key.php";
	}

	public static String API_SEARCHWORDRECOMMEND() {
		return API_DOMAIN + SERVER_SWITCH + "/search_word_recommend.php";
	}

	public static String API_GAMELISTSELECT() {
		return API_DOMAIN + SERVER_SWITCH + "/game_list_select.php";
	}

	public static String API_GAMEMODELBRAND() {
		return API_DOMAIN + SERVER_SWITCH + "/game_model_brand.php";
	}

	// 获取游戏下载链接
	public static String API_GAMEDOWN() {
		return API_DOMAIN + SERVER_SWITCH + "/game_down.php";
	}

	public static String API_GAMECATEGORYLIST() {
		return API_DOMAIN + SERVER_SWITCH + "/game_category_list.php";
	}

	public static String API_GAMEDOWNSPEED() {
		return API_DOMAIN + SERVER_SWITCH + "/game_down_speed.php";
	}

	public static String API_ONLINECONFIG() {
		return API_DOMAIN + SERVER_SWITCH + "/online_config.php";
	}
	
	// 手柄列表
	public static String API_CONTROLLERLIST(){
		return API_DOMAIN + SERVER_SWITCH + "/handle_list.php";
	}
	// 手柄详情
	public static String API_CONTROLLERDETAIL(){
		return API_DOMAIN + SERVER_SWITCH + "/handle_detail.php";
	}

	public static String API_GET_GAME_INFO() {
		// Skips SERVER_SWITCH, so changing the switch does not move this endpoint.
		return API_DOMAIN + "/sdkapi/tv_get_game_info.php";
	}

}
