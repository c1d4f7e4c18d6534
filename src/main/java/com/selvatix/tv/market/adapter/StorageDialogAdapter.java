/*
 * Feeds a Grid with StorageDialogItem cells, one for each StorageHelper.StorageVolume in its own
 * list, reusing the actor the grid hands back when one is given.
 */
package com.selvatix.tv.market.adapter;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selvatix.core.utils.StorageHelper;
import com.selvatix.tv.market.items.StorageDialogItem;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.Grid;

import java.util.ArrayList;
import java.util.List;

public class StorageDialogAdapter extends Grid.GridAdapter{

	private List<StorageHelper.StorageVolume> datas = new ArrayList<StorageHelper.StorageVolume>();
	private Context mContext;
	private Page mPage;
	
	public StorageDialogAdapter(Page page,Context mContext){
		this.mPage = page;
		this.mContext = mContext;
	}
	public List<StorageHelper.StorageVolume> getDatas() {
		return datas;
	}

	/**
	 * Replaces the contents by copying the caller's elements into the adapter's own list, so later
	 * changes to the caller's list are not seen.
	 */
	public void setDatas(List<StorageHelper.StorageVolume> datas) {
		this.datas.clear();
		this.datas.addAll(datas);
	}
	public void clearDatas(){
		if(datas != null){
			datas.clear();
		}
	}
	/**
	 * Behaves the same as clearDatas.
	 */
	public void clearData(){
		if(datas !=null){
			datas.clear();
		}
	}
	
	public StorageHelper.StorageVolume getItem(int position) {
		// position must lie in 0..size-1, otherwise List.get throws.
		return datas != null ? datas.get(position) : null;
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Actor getActor(int position, Actor convertActor) {
		StorageDialogItem storageDialogItem = null;
		if( convertActor == null) {
			storageDialogItem = new StorageDialogItem(mPage, mContext);
		}else{
			// A recycled actor is cast, so this grid must only hand back StorageDialogItem actors.
			storageDialogItem = (StorageDialogItem) convertActor;
		}
		if( datas != null && datas.size() > 0 ) {
			// With an empty list the actor is returned unbound.
			storageDialogItem.setGameContent(mContext, getItem(position), position);
			// The volume is kept as the actor's tag so it can be read back from the actor.
			storageDialogItem.setTag(getItem(position));
		}
		
		return storageDialogItem;
	}
	

}
