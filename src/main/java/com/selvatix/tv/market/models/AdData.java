/*
 * Home-page recommendation slot as parsed from JSON. It holds a type, an image, link text in k=v
 * pairs, a title and a ranking list of games, exposed through read-only getters.
 */
package com.selvatix.tv.market.models;

import com.selvatix.core.manager.domain.GameItem;

import java.util.List;

/**
 * 首页推荐位: type "1".."5", img, href "k=v,k=v", title, rankarr(排行榜)
 */
public class AdData {

	private String type;

	private String img;

	private String href;

	private String title;

	private List<GameItem> rankarr;

	public String getType() {
		return type;
	}

	public String getImg() {
		return img;
	}

	public String getHref() {
		return href;
	}

	public String getTitle() {
		return title;
	}

	public List<GameItem> getRankarr() {
		return rankarr;
	}
}
