/*
 * Generic wrapper for list responses. It holds a page of rows of type T, the total count,
 * third-level category tags and an album background URL, with read-only getters.
 */
package com.selvatix.tv.market.http;

import com.selvatix.tv.market.models.ThreeData;

import java.util.List;

/**
 * 列表接口的返回: {"rows":[...], "total":n, "sdatas":[...], "albumbg":"url"}
 */
public class ResponseResult<T> {

	private List<T> rows;

	private int total;

	private List<ThreeData> sdatas;

	private String albumbg;

	public List<T> getRows() {
		return rows;
	}

	public int getTotal() {
		return total;
	}

	public List<ThreeData> getSdatas() {
		return sdatas;
	}

	public String getAlbumbg() {
		return albumbg;
	}
}
