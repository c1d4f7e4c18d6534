/*
 * One settings row whose title is fixed at construction. Detail and status can be changed later to
 * update the text the row shows.
 */
package com.selvatix.tv.market.models;

/**
 * 设置项: 标题, 说明, 状态
 */
public class SettingAttrs {

	private String title;

	private String detail;

	/**
	 * Status is free text, not a fixed set of values.
	 */
	private String status;

	public SettingAttrs(String title, String detail, String status) {
		this.title = title;
		this.detail = detail;
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
