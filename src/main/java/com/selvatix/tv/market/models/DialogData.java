/*
 * Immutable dialog option that pairs a numeric id with its display text.
 */
package com.selvatix.tv.market.models;

/**
 * 对话框选项: id与显示文字
 */
public class DialogData {

	private int id;

	private String text;

	public DialogData(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}
}
