/*
 * Feeds a list of GameItem records into EssentialItem actors for a Grid and refreshes one shown
 * item's download state in place. updateView finds the record by appid and copies the download
 * figures into it. It then asks the grid for that position's actor and finds its flag image,
 * download group and progress bar by tag plus position through getRefreshActors. refreshStatus
 * toggles those actors from the install and download status. setGrid must be called before
 * updateView, since updateView reads grid.
 */
package com.selvatix.tv.market.adapter;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.SnapshotArray;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.items.EssentialItem;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.CullGroup;
import com.luxtone.lib.widget.Grid;
import com.luxtone.lib.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 精选界面的Adapter
 * 
 */
public class EssentialAdapter extends Grid.GridAdapter {

	private List<GameItem> datas;
	private Page mPage;
	private Context mContext;
	private Grid grid;
    /**
     * Install status compared by value, so only the string "200" counts as installed.
     */
    private final String INSTALL_SUCCESS = "200";
    
    
	public EssentialAdapter() {
		datas = new ArrayList<GameItem>();
	}
	

	public EssentialAdapter(Page page, Context context) {
		datas = new ArrayList<GameItem>();
		mPage = page;
		mContext = context;
	}

	public void setDatas(List<GameItem> gameLists) {
		// Appends to the current list, so call clearDatas first to replace its contents.
		datas.addAll(gameLists);
	}

	public void clearDatas() {
		if (datas != null) {
			datas.clear();
		}
	}
	
	private class ActorHolder{
		
		public CullGroup downloadGroup;
		public SeekBar progressBar;
		public Image flagImg;
		
	}

	public Grid getGrid() {
		return grid;
	}

	public void setGrid(Grid grid) {
		this.grid = grid;
	}

	public GameItem getItem(int position) {
		GameItem gameData = null;
		if (datas != null) {
			// Both constructors create the list, so the null branch is not taken, and an
			// out-of-range position throws from List.get.
			gameData = datas.get(position);
		}
		return gameData;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Actor getActor(int position, Actor convertView) {
		EssentialItem item;
		if (convertView == null) {
			item = new EssentialItem(mPage,mContext);
		} else {
			// A recycled actor is cast directly, so the grid must only hand back actors created by
			// this adapter.
			item = (EssentialItem) convertView;
		}
		
		// With an empty list a recycled item keeps whatever content it showed before.
		if(datas != null && datas.size() > 0){
			GameItem mGameItem = datas.get(position);
			item.setTag(mGameItem);
			item.setGameContent(mGameItem, position);
		}
		return item;
	}
	
	public void updateView(GameItem item, DownloadStatus status,String installStatus){
		int index = -1;
		for(int i=0;i<datas.size();i++){
			GameItem gameAttrs = datas.get(i);
			// Only the first record with an equal appid is updated, and with no match nothing on
			// screen changes.
			if(gameAttrs.getAppid().equals(item.getAppid())){
				index = i;
				gameAttrs.setProgress(item.getProgress());
				gameAttrs.setCurrentSize(item.getCurrentSize());
				gameAttrs.setSpeed(item.getSpeed());
				gameAttrs.setSize(item.getSize());
				break;
			}
		}
		if (index != -1) {
			Actor actor = grid.getActorAtPosition(index);
			// When the grid has no actor for that index, the stored record is still updated but no
			// actor is redrawn.
			if (actor != null) {
				ActorHolder holder = getRefreshActors(actor,index);
				GameItem gameAttrs = datas.get(index);
				refreshStatus(holder,gameAttrs,item, status, installStatus);
			}
		}
	}
	
	/**
	 * With install status "200", the flag is shown and the download views are hidden. Otherwise
	 * DOWNLOADED fills the bar to EssentialItem.widSeekBar and resets the stored progress to 0.
	 * STARTED sets the bar to the item's progress, while WAIT and STARTING prefer the progress
	 * read from file. Any other status leaves the views untouched.
	 */
	private void refreshStatus(ActorHolder holder,
			GameItem nativeItem,GameItem downItem, DownloadStatus status,
			String installStatus) {

		int defaultProgress = 0;
		// A progress of -1 is drawn as 0.
		int progress = downItem.getProgress();
		
		if(holder!=null){
			
			Image flagImg = holder.flagImg;
			CullGroup downloadGroup = holder.downloadGroup;
			SeekBar progressBar = holder.progressBar;
			
			if(INSTALL_SUCCESS.equals(installStatus)){
				flagImg.setDrawable(mPage.findTextureRegion(R.drawable.kyx_essential_installed));
				flagImg.setVisible(true);
				downloadGroup.setVisible(false);
				progressBar.setVisible(false);
			}else{
				String statusName = status.name();
				if(DownloadStatus.DOWNLOADED.name().equals(statusName)){
					//已经下载完成，正在安装
					downloadGroup.setVisible(true);
					progressBar.setVisible(true);
					//显示100%
					progressBar.setProgress(EssentialItem.widSeekBar);
					nativeItem.setProgress(0);
				}else if(!(DownloadStatus.WAIT.name().equals(statusName))&&!(DownloadStatus.STARTING.name().equals(statusName))){
					//不是等待、开始，正常下载状态
					if(DownloadStatus.STARTED.name().equals(statusName)){
						downloadGroup.setVisible(true);
						progressBar.setVisible(true);
						//设置进度
						progressBar.setProgress(progress!=-1?progress:defaultProgress);
					}
				}else{
					//等待或开始中，优先使用文件中的进度
					int progressFromFile = KyxCommonUtils.getProgressFromFile(downItem);
					// For example, a file value of 40 with item progress -1 draws 40, and both at
					// -1 draw 0.
					if(-1!=progressFromFile){
						progress = progressFromFile;
					}
					downloadGroup.setVisible(true);
					progressBar.setVisible(true);
					//设置进度
					progressBar.setProgress(progress!=-1?progress:defaultProgress);
				}
			}
			
		}


	}
	

	
	/**
	 * Searches three levels by tag, each tag being a constant plus the position: the item's
	 * CullGroup, then its download group and flag image, then the progress bar inside the download
	 * group. Actors not found stay null, and null is returned only when the actor itself is null.
	 */
	private ActorHolder getRefreshActors(Actor actor,int position){
		ActorHolder holder = new ActorHolder();
		Group itemGroup = (Group) actor;
		CullGroup cullGroup = null;
		if(itemGroup!=null){
			SnapshotArray<Actor>actors = itemGroup.getChildren();
			for(Actor temp:actors){
				String tag = (String)temp.getTag();
				 if(tag.equals(EssentialItem.CULLGROUP+position)){
					 cullGroup = (CullGroup)temp;
					 break;
				 }
			}
			if(cullGroup!=null){
				actors = cullGroup.getChildren();
				for(Actor temp:actors){
					String tag = (String)temp.getTag();
					// Calling equals on the built tag means children whose tag is null simply fail
					// to match.
					if((EssentialItem.DOWNLOADGROUP+position).equals(tag)){
						holder.downloadGroup = (CullGroup)temp;
					}else if((EssentialItem.FLAGIMG+position).equals(tag)){
						holder.flagImg = (Image)temp;
					}
				}
			}
			if(holder.downloadGroup!=null){
				actors = holder.downloadGroup.getChildren();
				for(Actor temp:actors){
					String tag = (String)temp.getTag();
					if((EssentialItem.PROGRESSBAR+position).equals(tag)){
						holder.progressBar = (SeekBar)temp;
					}
				}
			}
			
			return holder;
		}
		
		return null;
	}

}
