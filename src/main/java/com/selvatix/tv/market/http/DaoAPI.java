/*
 * GET and POST requests hand their typed result to a DaoListener, and responses can be cached
 * under a settable directory.
 */
package com.selvatix.tv.market.http;

/**
 * 数据请求接口,结果通过DaoListener回调
 */
public interface DaoAPI {

	<T> void get(DaoRequest request, DaoListener<T> listener);

	<T> void post(DaoRequest request, DaoListener<T> listener);

	void setCachePath(String cachePath);
}
