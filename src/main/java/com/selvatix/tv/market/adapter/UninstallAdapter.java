/*
 * Maps each GameItem in an internal list to an UninstallItem actor for a Grid, reusing actors the
 * grid passes back. setDatas appends to the list and clearDatas empties it, while getCount and
 * getActor read it by position.
 */
package com.selvatix.tv.market.adapter;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.items.UninstallItem;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.Grid;

import java.util.ArrayList;
import java.util.List;

/**
 * 可卸载游戏的Adapter类
 * 
 */
public class UninstallAdapter extends Grid.GridAdapter {

	private Page mPage;
	private Context mContext;
	private List<GameItem> datas = new ArrayList<GameItem>();

	public UninstallAdapter() {
		super();
	}

	public UninstallAdapter(Page mPage, Context mContext) {
		super();
		this.mPage = mPage;
		this.mContext = mContext;
	}

	public void setDatas(List<GameItem> datas) {
		this.datas.addAll(datas);
	}

	/**
	 * 清除游戏列表
	 */
	public void clearDatas() {
		if (datas != null) {
			datas.clear();
		}
	}

	public GameItem getItem(int position) {
		// An index outside 0 to getCount()-1 throws from List.get instead of returning null; the
		// null branch applies only if datas is null.
		return datas != null ? datas.get(position) : null;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Actor getActor(final int position, Actor convertActor) {
		UninstallItem item = null;
		if (convertActor == null) {
			item = new UninstallItem(mPage, mContext);
		} else {
			item = (UninstallItem) convertActor;
		}
		// With an empty list, the actor is returned without being bound to any game.
		if (datas != null && datas.size() > 0) {
			// 取得对应数据对象
			final GameItem gameItem = datas.get(position);
			// 设置数据
			item.setGameContent(gameItem);
		}
		return item;
	}

}
