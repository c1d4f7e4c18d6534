/*
 * Generic wrapper for responses whose list sits under data.
 */
package com.selvatix.tv.market.http;

import java.util.List;

/**
 * {"data":[...]}
 */
public class ResponseResultTemp<T> {

	private List<T> data;

	public List<T> getData() {
		return data;
	}
}
