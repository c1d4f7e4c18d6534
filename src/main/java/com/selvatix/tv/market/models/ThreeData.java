/*
 * Read-only third-level category tag with an id, a title and a click flag.
 */
package com.selvatix.tv.market.models;

/**
 * 三级分类标签
 */
public class ThreeData {

	private String sid;

	private String title;

	private boolean click;

	public String getSid() {
		return sid;
	}

	public String getTitle() {
		return title;
	}

	public boolean isClick() {
		return click;
	}
}
