/*
 * Feeds a Grid with one OperateDialogItem per DialogData entry, rebinding actors the grid
 * recycles. The list is filled by setDatas, emptied by clearDatas or clearData (which do the same
 * thing), and exposed as-is through getDatas.
 */
package com.selvatix.tv.market.adapter;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selvatix.tv.market.items.OperateDialogItem;
import com.selvatix.tv.market.models.DialogData;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.Grid;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏弹出的对话框Adapter类
 * 
 * 
 */
public class OperateDialogAdapter extends Grid.GridAdapter {

	private List<DialogData> datas = new ArrayList<DialogData>();
	private Page mPage;
	private Context mContext;

	/**
	 * Leaves mPage and mContext null, and getActor passes them to each new item unchanged.
	 */
	public OperateDialogAdapter() {
		super();
	}

	public OperateDialogAdapter(Page mPage, Context mContext) {
		super();
		this.mPage = mPage;
		this.mContext = mContext;
	}

	/**
	 * 获得对话框列表
	 * 
	 * @return
	 */
	public List<DialogData> getDatas() {
		// Returns the adapter's own list, so edits made through it change getCount and what
		// getActor binds.
		return datas;
	}

	/**
	 * 向对话框列表中加入数据
	 * 
	 * @param datas
	 */
	public void setDatas(List<DialogData> datas) {
		this.datas.addAll(datas);
	}
	
	/**
	 * 清除对话框列表
	 */
	public void clearDatas(){
		if (datas != null) {
			datas.clear();
		}
	}
	
	/**
	 * 清除对话框列表
	 */
	public void clearData(){
		if (datas != null) {
			datas.clear();
		}
	}

	public DialogData getItem(int position) {
		return datas != null ? datas.get(position) : null;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Actor getActor(int position, Actor convertActor) {
		OperateDialogItem item = null;
		if (convertActor == null) {
			item = new OperateDialogItem(mPage, mContext);
		} else {
			item = (OperateDialogItem) convertActor;
		}
		if (datas != null && datas.size() > 0) {
			// 取得对应数据对象
			final DialogData data = datas.get(position);
			// 设置数据
			item.setGameContent(data,mPage,position);
			// Besides the position and page passed above, the item carries its DialogData as a
			// tag.
			item.setTag(data);
		}
		return item;
	}

}
