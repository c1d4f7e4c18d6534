/*
 * JSON wrapper whose rows hold the list of recommended games.
 */
package com.selvatix.tv.market.pager.mygame;

import com.selvatix.core.manager.domain.GameItem;

import java.util.List;

/**
 * 推荐游戏列表 {"rows":[...]}
 */
public class RecommendeGames {

	private List<GameItem> rows;

	public List<GameItem> getRows() {
		return rows;
	}
}
