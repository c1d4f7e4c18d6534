/*
 * Defines a flat set of integer event codes as public static final int constants, grouped by the
 * Chinese section comments into home page, game center, game management and download events. The
 * class holds no state and no methods; each field is a fixed number that the names mark as an
 * identifier for a statistics event. Every value is distinct. The first range runs from 1001 to
 * 1040 and the second from 2001 to 2012, so a new code must be checked against both ranges before
 * it is picked.
 */
package com.selvatix.core.analytics.v1.statistics;

/**
 * Declaration order does not follow numeric order: 2012 appears before 2001, and 1008 is declared
 * last, after the 2000 range. Scan the whole class for a value rather than reading only its tail.
 * Every field is a compile-time constant, so Java copies its value into each class that reads it.
 * Changing a number here takes effect in those classes only after they are recompiled.
 */
public class EventId {
	//首页
	/**
	 * 大图
	 */
	public static final int EVENT_INDEX_BIG_IMG = 1001;
	/**
	 * 最新推荐
	 */
	public static final int EVENT_INDEX_NEWEST = 1002;
	/**
	 * 必备游戏
	 */
	public static final int EVENT_INDEX_NECESSARY = 1003;
	/**
	 * 分类
	 */
	public static final int EVENT_CATEGORY_TITLE = 1004;
	/**
	 * 游戏详情页_截图
	 */
	public static final int EVENT_GAME_SCREENSHOT = 1005;
	/**
	 * 游戏详情页_介绍
	 */
	public static final int EVENT_GAME_DESCRIPTION = 1006;
	
	//游戏中心
	/**
	 * 扫描手柄
	 */
	public static final int EVENT_SCAN_CONTROLLER = 1007;
	/**
	 * 再扫描
	 */
	public static final int EVENT_RESCAN_CONTROLLER = 1009;
	/**
	 * 手柄连接成功
	 */
	public static final int EVENT_CONTROLLER_CONNECT_SUCCESS = 1010;
	/**
	 * 手柄连接失败
	 */
	public static final int EVENT_CONTROLLER_CONNECT_FAIL = 1011;
	
	//游戏管理
	/**
	 * 安装成功
	 */
	public static final int EVENT_INSTALL_SUCCESS = 1012;
	/**
	 * 安装失败
	 */
	public static final int EVENT_INSTALL_FAIL = 1013;
	/**
	 * 立即安装
	 */
	public static final int EVENT_CLICK_INSTALL = 1014;
	/**
	 * 点击下载
	 */
	public static final int EVENT_CLICK_DOWNLOAD = 1015;
	/**
	 * 下载成功
	 */
	public static final int EVENT_DOWNLOAD_SUCCESS = 1016;
	/**
	 * 下载失败
	 */
	public static final int EVENT_DOWNLOAD_FAIL = 1017;
	/**
	 * 点击卸载
	 */
	public static final int EVENT_CLICK_UNINSTALL = 1018;
	/**
	 * 下载开始
	 */
	public static final int EVENT_LOAD_START = 1019;
	/**
	 * 下载完成
	 */
	public static final int EVENT_LOAD_FINISH = 1020;
	/**
	 * 下载失败
	 */
	public static final int EVENT_LOAD_FAIL = 1021;
	/**
	 * 下载取消
	 */
	public static final int EVENT_LOAD_CANCEL = 1022;
	/**
	 * 下载自动安装
	 */
	public static final int EVENT_DOWNLOAD_AUTO_INSTALL = 1023;
	
	/**
	 * 下载自动清理
	 */
	public static final int EVENT_DOWNLOAD_AUTO_CLEAN = 1024;
	
	/**
	 * 未完成任务
	 */
	public static final int EVENT_DOWNLOAD_UNFINISH_TASK = 1025;
	/**
	 * 软件自动更新
	 */
	public static final int EVENT_AUTO_UPDATE = 1026;
	/**
	 * 详情页展示
	 */
	public static final int EVENT_DETAIL_SHOW = 1027;
	/**
	 * 过滤_默认
	 */
	public static final int EVENT_FILTER_DEFAULT = 1028;
	/**
	 * 过滤_最近更新
	 */
	public static final int EVENT_FILTER_UPDATE = 1029;
	/**
	 * 过滤_热门
	 */
	public static final int EVENT_FILTER_HOT = 1030;
	/**
	 * 我的游戏_打开游戏
	 */
	public static final int EVENT_MYGAME_OPEN_GAME = 1031;
	/**
	 * 游戏管理_打开游戏
	 */
	public static final int EVENT_MANAGER_OPEN_GAME = 1032;
	/**
	 * 游戏管理_卸载游戏
	 */
	public static final int EVENT_MANAGER_UNINSTALL_GAME = 1033;
	/**
	 * 我的游戏_卸载游戏
	 */
	public static final int EVENT_MYGAME_UNINSTALL_GAME = 1034;
	
	/**
	 * 首页搜索键被点击
	 */
	public static final int EVENT_INDEX_SEARCH_CLICK = 1035;
	/**
	 * 下载安装路径修改
	 */
	public static final int EVENT_DOWNLOAD_INSTALL_PATH_CHANGE = 1036;
	/**
	 * 首页_广告位点击
	 */
	public static final int EVENT_INDEX_AD_CLICK = 1037;
	/**
	 * 详情页_广告位点击
	 */
	public static final int EVENT_DETAIL_AD_CLICK = 1038;
	/**
	 * 设置_下载安装路径变更
	 */
	public static final int EVENT_SETTING_DOWNLOAD_POINT_CHANGE = 1039;
	/**
	 * 列表页_广告位点击
	 */
	public static final int EVENT_CATEGORY_AD_CLICK = 1040;
	
	/**
	 * 列表页的点击号
	 */
	public static final int EVENT_ALBUM_GAME = 2012;
	/**
	 * 详情页的下载点击
	 */
	public static final int EVENT_DETAIL_DOWNLOAD_CLICK = 2001;
	/**
	 * sd卡空间足够
	 */
	public static final int EVENT_DETAIL_SDCARD_ENOUGH = 2002;
	/**
	 * 详情页的下载占比
	 */
	public static final int EVENT_DOWNLOAD_POINT = 2003;
	/**
	 * 下载暂停
	 */
	public static final int EVENT_DOWNLOAD_PAUSE = 2004;
	/**
	 * 取消下载
	 */
	public static final int EVENT_DOWNLOAD_CANCEL = 2005;
	
	/**
	 * sd卡空间不足
	 */
	public static final int EVENT_DETAIL_SDCARD_NOTENOUGH = 2006;
	/**
	 * 下载继续
	 */
	public static final int EVENT_DOWNLOAD_RESUME = 2007;
	/**
	 * 重新下载
	 */
	public static final int EVENT_CLICK_REDOWNLOAD = 2008;
	/**
	 * 下载_首次进入
	 */
	public static final int EVENT_DOWNLOAD_FIRST_DATA = 2009;
	/**
	 * 点击下载跳转
	 */
	public static final int EVENT_DOWNLOAD_REDIRECT = 2010;
	/**
	 * 下载暂停时点击继续
	 */
	public static final int EVENT_DOWNLOAD_CLICK_RESUME = 2011;
	
	/**
	 * 进入游戏中心
	 */
	public static final int EVENT_CONNECT_CONTROLLER = 1008;
}
