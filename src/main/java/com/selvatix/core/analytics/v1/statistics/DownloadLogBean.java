/*
 * Log record for one game download. Besides the base fields it carries the game's identity, a
 * session id, the addresses tried, progress, space figures and the server's reply or error. All
 * fields are plain state filled through setters. The only logic is in the two constructors, which
 * differ in whether a software version is passed to BaseLogBean.
 */
package com.selvatix.core.analytics.v1.statistics;

import com.selvatix.core.analytics.v1.domain.BaseLogBean;

public class DownloadLogBean extends BaseLogBean {

	/**
	 * A fixed serialVersionUID keeps earlier serialized forms readable after fields are added, as
	 * long as it stays 1.
	 */
	private static final long serialVersionUID = 1L;
	
	//游戏的包名
	private String packagename;
	//游戏的版本名称
	private String versionname;
	//游戏的版本code
	private int versioncode;
	// 这次日志的ID
	private String logSessionId;
	/**
	 * code is kept separately from statusCode, and nothing here links the two.
	 */
	private int code;
	//游戏的名称
	private String title;
	//游戏的url地址
	private String url;
	//下载的路径
	private String downloadPath;
	//下载的百分比
	private int downloadPoint;
	//下载地址
	private String downloadUrl;
	//备用的下载地址
	private String backupUrl;
	//剩余可用空间
	private long storageSize;
	//游戏的大小
	private long gameSize;
	//服务器端返回状态码
	private int statusCode;
	// 游戏下载地址的IP
	private String serverIp;
	//游戏下载异常信息
	private String errorMsg;

	/**
	 * Passes softwareversion on to BaseLogBean. The one-argument form leaves it to BaseLogBean's
	 * single-argument constructor.
	 */
	public DownloadLogBean(String number, int softwareversion) {
		super(number, softwareversion);
	}
	public DownloadLogBean(String number) {
		super(number);
	}
	public String getPackagename() {
		return packagename;
	}
	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}
	public String getVersionname() {
		return versionname;
	}
	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}
	public int getVersioncode() {
		return versioncode;
	}
	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getLogSessionId() {
		return logSessionId;
	}
	public void setLogSessionId(String logSessionId) {
		this.logSessionId = logSessionId;
	}
	public String getDownloadPath() {
		return downloadPath;
	}
	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}
	public int getDownloadPoint() {
		return downloadPoint;
	}
	public void setDownloadPoint(int downloadPoint) {
		this.downloadPoint = downloadPoint;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getBackupUrl() {
		return backupUrl;
	}
	public void setBackupUrl(String backupUrl) {
		this.backupUrl = backupUrl;
	}
	public long getStorageSize() {
		return storageSize;
	}
	public void setStorageSize(long storageSize) {
		this.storageSize = storageSize;
	}
	public long getGameSize() {
		return gameSize;
	}
	public void setGameSize(long gameSize) {
		this.gameSize = gameSize;
	}
	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	public String getServerIp() {
		return serverIp;
	}
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

}
