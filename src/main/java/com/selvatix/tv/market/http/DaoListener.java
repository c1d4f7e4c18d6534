/*
 * Callbacks for a request's stages and its possible outcomes.
 */
package com.selvatix.tv.market.http;

/**
 * 请求回调,T为Gson解析的结果类型
 */
public interface DaoListener<T> {

	void onPrepare();

	void onPrepareRefresh();

	void onLoaded(T result);

	void onEmpty();

	void onError(int errorCode);

	void onNoneUpdate();
}
