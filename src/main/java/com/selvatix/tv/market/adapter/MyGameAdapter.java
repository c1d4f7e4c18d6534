/*
 * Supplies a Grid with one MyGameItem actor per GameItem held in an internal list, reusing actors
 * the grid hands back. Callers fill the list with setDatas and trim it with removeOne or
 * clearDatas, while the grid reads getCount and then getActor for each position.
 */
package com.selvatix.tv.market.adapter;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.items.MyGameItem;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.Grid;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的游戏的Adapter类
 * 
 */
public class MyGameAdapter extends Grid.GridAdapter {

	private Page mPage;
	private Context mContext;
	/**
	 * Starts empty, and setDatas appends rather than replaces, so call clearDatas first to swap in
	 * a new list.
	 */
	private List<GameItem> datas = new ArrayList<GameItem>();
	
	public MyGameAdapter() {
		super();
	}
	
	public MyGameAdapter(Page mPage, Context mContext) {
		super();
		this.mPage = mPage;
		this.mContext = mContext;
	}
	
	public void setDatas(List<GameItem> datas) {
		this.datas.addAll(datas);
	}
	
	public void removeOne(int position){
		if (datas != null) {
			// Later items shift down by one, so removing 1 from [A,B,C] leaves [A,C]; an
			// out-of-range position throws.
			datas.remove(position);
		}
	}
	
	/**
	 * 清除游戏列表
	 */
	public void clearDatas(){
		if (datas != null) {
			datas.clear();
		}
	}

	public GameItem getItem(int position) {
		return datas != null ? datas.get(position) : null;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Actor getActor(final int position, Actor convertActor) {
		MyGameItem item = null;
		if (convertActor == null) {
			item = new MyGameItem(mPage,mContext);
		} else {
			// The cast requires any recycled actor to be one this adapter built.
			item = (MyGameItem) convertActor;
		}
		if (datas != null && datas.size() > 0) {
			item.onRecycle();
			// 取得对应数据对象
			final GameItem gameItem = datas.get(position);
			// 设置数据
			item.setGameContent(gameItem);
		}
		return item;
	}

}
