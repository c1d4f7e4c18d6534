/*
 * DaoListener with empty methods. Subclasses override just the callbacks they need, and the rest
 * do nothing.
 */
package com.selvatix.tv.market.http;

public class DaoListenerAdapter<T> implements DaoListener<T> {

	@Override
	public void onPrepare() {
	}

	@Override
	public void onPrepareRefresh() {
	}

	@Override
	public void onLoaded(T result) {
	}

	@Override
	public void onEmpty() {
	}

	@Override
	public void onError(int errorCode) {
	}

	@Override
	public void onNoneUpdate() {
	}
}
