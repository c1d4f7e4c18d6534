/*
 * Hot-search entry parsed from JSON. Whether gv_id or simple_pinyin is the one that applies
 * depends on type.
 */
package com.selvatix.tv.market.models;

/**
 * 热门搜索: type "1"为游戏(gv_id), 其它为关键词(simple_pinyin)
 */
public class SearchHot {

	private String title;

	private String type;

	private String gv_id;

	private String simple_pinyin;

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getGv_id() {
		return gv_id;
	}

	public String getSimple_pinyin() {
		return simple_pinyin;
	}
}
