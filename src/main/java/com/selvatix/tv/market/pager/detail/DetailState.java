package com.selvatix.tv.market.pager.detail;

/**
 * 控件状态
 */
public enum DetailState {

	/** 默认状态 */
	DEFAULT,
	/** 下载中 */
	DOWNLOADING,
	/** 正在安装 */
	INSTALLING,
	/** 下载错误 */
	DOWNLOADERROR,
	/** 已安装 */
	INSTALLED,
	/** 未安装 */
	NOINSTALL,

	/** 重新下载 */
	REDOWNLOAD,

	/** 升级 */
	UPDATE,

	/** 等待中 */
	WAIT,
	/** 已暂停 */
	STOPED,

	/** 安装等待 */
	INSTALLWAIT;
	
}
