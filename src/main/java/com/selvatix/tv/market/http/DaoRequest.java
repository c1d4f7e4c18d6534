/*
 * Mutable settings for one request: the URL, GET or POST mode with an optional body, and cache
 * options. The encryption and stop queries are fixed at false here.
 */
package com.selvatix.tv.market.http;

/**
 * 一次请求的参数. 默认使用缓存, 缓存有效期一小时.
 */
public class DaoRequest {

	public static enum Mode {
		GET, POST
	}

	private String url;

	private Mode mode = Mode.GET;

	/**
	 * Body bytes sent with POST, null until set.
	 */
	private byte[] postContent;

	private boolean cache = true;

	/**
	 * False by default and stored apart from the cache flag. Turning it on leaves cache as it is.
	 */
	private boolean cacheAndRefresh;

	/**
	 * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
	 */
	private long cacheTime = 60 * 60 * 1000L;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public byte[] getPostContent() {
		return postContent;
	}

	public void setPostContent(byte[] postContent) {
		this.postContent = postContent;
	}

	public boolean isCache() {
		return cache;
	}

	public void setCache(boolean cache) {
		this.cache = cache;
	}

	public boolean isCacheAndRefresh() {
		return cacheAndRefresh;
	}

	public void setCacheAndRefresh(boolean cacheAndRefresh) {
		this.cacheAndRefresh = cacheAndRefresh;
	}

	public long getCacheTime() {
		return cacheTime;
	}

	public void setCacheTime(long cacheTime) {
		this.cacheTime = cacheTime;
	}

	/** 服务器返回明文JSON */
	public boolean isEncypt() {
		return false;
	}

	public boolean isStoped() {
		return false;
	}
}
