/*
 * Holds the module numbers used for analytics. LogService.getNumbers uses reflection to read every
 * field whose name starts with ROOT and casts each value to String. A new constant reaches the
 * engine only if it is a String with that prefix.
 */
package com.selvatix.core.analytics.v1.statistics;

public interface AnalyticsType {
	//安装
	public static final String ROOT_INSTALL_MODULE = "60001";
	//下载
	public static final String ROOT_DOWNLOAD_MODULE = "60002";
	//卸载
	public static final String ROOT_UNINSTALL_MODULE = "60003";
	//开机时间
	public static final String ROOT_BOOT_MODULE = "60004";
    //首页分类
	public static final String ROOT_INDEX_MODULE = "60005";
	//分类列表
	public static final String ROOT_CATEGORY_MODULE = "60006";
	//游戏详情
	public static final String ROOT_DETAIL_MODULE = "60007";
	//手柄连接
	public static final String ROOT_CONTROLLER_MODULE = "60008";
	//图片浏览
	public static final String ROOT_PICTURE_MODULE = "60009";
	//手柄按键使用情况
	public static final String ROOT_CONTROLLER_KEY_MODULE = "60010";
	//设置统计
	public static final String ROOT_SETTING_MODULE = "60011";
	//筛选统计
	public static final String ROOT_FILTER_MODULE = "60012";
}
