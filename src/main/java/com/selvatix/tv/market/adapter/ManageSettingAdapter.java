/*
 * Binds a list of GroupAttrs to a Grid as ManageSettingItemNew cells, reusing the actor the grid
 * hands back when one is given. Two public refresh methods also redraw cells that are already on
 * screen: updateRedView redraws the count badge in cell 0 from the download manager's count, and
 * updateXiaobaiView redraws the progress bar in cell 3 for the download whose package name equals
 * a fixed string. Both refreshes find a cell's widgets through getRefreshActors, which matches
 * child tags built from a constant prefix plus the position. setGrid must be called before either
 * refresh, because both read the grid field.
 */
package com.selvatix.tv.market.adapter;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.SnapshotArray;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.items.ManageSettingItemNew;
import com.selvatix.tv.market.models.GroupAttrs;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.selvatix.tv.market.utils.KyxUtils;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.CullGroup;
import com.luxtone.lib.widget.Grid;
import com.luxtone.lib.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

public class ManageSettingAdapter extends Grid.GridAdapter {

	private List<GroupAttrs> datas = new ArrayList<GroupAttrs>();
	private Context mContext;
	private Page mPage;
	private Grid grid;
	private DownloadManagerImpl mDownloadManager;
	/**
	 * When true, cell 0 shows the download-count badge: the flag is passed to every item in
	 * getActor and gates updateRedView.
	 */
	private boolean isRed = false;
	
	/**
	 * Holds the widgets found inside one cell by tag; a field stays null when no child carries the
	 * matching tag.
	 */
	public class ActorHolder{
		public Image redImg;
		public KyxLabel redCount;
		public SeekBar seekBar;
		public KyxLabel labelTitle;
	}
	
	/**
	 * Leaves mPage, mContext and mDownloadManager null, so getActor and the refresh methods get
	 * null values through this constructor.
	 */
	public ManageSettingAdapter() {
		super();
	}
	public ManageSettingAdapter(Page page, Context mContext, boolean isRed) {
		this.mPage = page;
		this.mContext = mContext;
		this.isRed  = isRed;
		this.mDownloadManager = DownloadManagerImpl.getInstance(mContext);
	}
	
	public void clearDatas() {
		if( datas != null ) {
			datas.clear();
		}
	}
	/**
	 * Appends to the current list rather than replacing it; call clearDatas first, or the same
	 * entries appear twice.
	 */
	public void setDatas(List<GroupAttrs> datas) {
		this.datas.addAll(datas);
	}
	public void setGrid(Grid grid) {
		this.grid = grid;
	}
	/**
	 * 获取表格控件的metadata
	 */
	public GroupAttrs getItem(int position) {
		// position must lie in 0..size-1, otherwise List.get throws.
		return datas != null ? datas.get(position) : null;
	}

	/**
	 * The grid sizes itself from this count, so it tracks every setDatas and clearDatas call.
	 */
	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}
	@Override
	public Actor getActor(int position, Actor convertActor) {		
		ManageSettingItemNew item = null;
		// A recycled actor is cast, so this grid must only hand back ManageSettingItemNew actors.
		if (convertActor == null) {
			item = new ManageSettingItemNew(mPage, mContext);
		} else {
			item = (ManageSettingItemNew) convertActor;
		}

		if (datas != null && datas.size() > 0) {

			GroupAttrs mItem = datas.get(position);
			item.setGameContent(mItem, position,isRed);
			// The bound GroupAttrs is stored as the actor's tag so it can be read back from the
			// actor later.
			item.setTag(mItem);
		}
		
		return item;
	}

	public void  updateRedView(){
		if(isRed){
			// getActorAtPosition can return null, and that case is skipped, leaving nothing to
			// redraw.
			Actor actor  = grid.getActorAtPosition(0);
			if(actor != null){
				refreshProgress(actor,0);
		
			}
		}
	}
	
	public void  updateXiaobaiView(){
		// Position 3 is fixed, so the cell tracking this download must sit at index 3.
		Actor actor  = grid.getActorAtPosition(3);
		if(actor != null){
			refreshXiaobaiProgress(actor,3);
	
		}
		
	}
	private void refreshXiaobaiProgress(Actor actor,int postion){
		ActorHolder actorHolder = getRefreshActors(actor,postion);
		if(actorHolder != null){
			SeekBar seekBar = actorHolder.seekBar;
			KyxLabel labelTitle = actorHolder.labelTitle;
			// The cast gives access to the item's own seekbarMax, which scales the bar.
			ManageSettingItemNew seekItem = (ManageSettingItemNew)actor;
			ManagerBean item = getDownloadItem();
			// With no matching download, the title label shows in place of the bar.
			if(item == null){
				seekBar.setVisible(false);
				labelTitle.setVisible(true);
			}else{
				DownloadStatus status = mDownloadManager.getStatus(item.getItem());
				if( DownloadStatus.DOWNLOADED == status){
					seekBar.setVisible(false);
					labelTitle.setVisible(true);
				}else{
					
					seekBar.setVisible(true);
					labelTitle.setVisible(false);
					int seekbarMax = seekItem.seekbarMax;
					//计算进度
					Float progressConvert = 0f;
					
					//计算失败时进度保持为0
					try {
						// Any failure in the conversion is swallowed, so the progress stays 0.
						progressConvert = KyxUtils.progressConvert(item.getPreviousProgress(), item.getPreviousLen());
					} catch (Throwable e) {
					}
					
					// A zero or NaN ratio falls back to progress read from the file, already
					// scaled to seekbarMax. Otherwise the ratio is scaled here: for example, 0.25
					// with seekbarMax 100 sets 25.
					if(progressConvert != 0 && !progressConvert.isNaN()){
						seekBar.setProgress(progressConvert*seekbarMax);
					}else{
						seekBar.setProgress(KyxCommonUtils.getProgressFromAllFile(item.getItem(), seekbarMax));
					}
					
				}
				
			}
		}
	}
	
	
	private void refreshProgress(Actor actor,int postion){
		ActorHolder actorHolder = getRefreshActors(actor,postion);
		if(actorHolder != null){
			
			KyxLabel redCount = actorHolder.redCount;
			Image redImg =  actorHolder.redImg;
			// The badge is drawn only for cell 0 in badge mode; every other case hides it.
			if(postion == 0&&isRed){
			
				if( DownloadManagerImpl.getInstance(mContext).getCount() > 0){
					// Origin (20, 20) is the pivot that the scale actions grow and shrink around.
					final int originY = Integer.parseInt("20");
					final int originX = Integer.parseInt("20");	
					// A count of 10 or more pops the badge from 1.0 up to 1.2 over 0.2 seconds.
					// Fewer than 10 settles it from 1.2 back down to 1.0.
					if(DownloadManagerImpl.getInstance(mContext).getCount()>=10){			
						redImg.setOrigin( originX, originY );
			            redImg.addAction( Actions.sequence(Actions.scaleTo( 1.0f, 1.0f ), Actions.scaleTo( 1.2f, 1.2f , 0.2f )) );
					}else{			
						redImg.setOrigin( originX, originY );
			            redImg.addAction( Actions.sequence(Actions.scaleTo( 1.2f, 1.2f ), Actions.scaleTo( 1.0f, 1.0f , 0.2f )) );
					}
					
					
					redImg.setVisible(true);
					redCount.setVisible(true);
					redCount.setText(DownloadManagerImpl.getInstance(mContext).getCount()+"");
				}else{
					
					redImg.setVisible(false);
					redCount.setVisible(false);
				}
				
			}else{
				
				redImg.setVisible(false);
				
	    		redCount.setVisible(false);
	    		
			}	
			
			
			SeekBar seekBar = actorHolder.seekBar;
			KyxLabel labelTitle = actorHolder.labelTitle;
			// After the badge work, the bar is always hidden and the title shown for this cell.
			seekBar.setVisible(false);
			labelTitle.setVisible(true);
			
		}
	}
	
	/**
	 * Scans every download bean in index order, skipping beans with no item, and returns the first
	 * whose package name equals the fixed string. Returns null when none matches.
	 */
	public ManagerBean getDownloadItem(){
		
		ManagerBean item = null;
		int count = mDownloadManager.getDownloadCount();
		for(int i=0;i<count;i++){
			ManagerBean tempItem = mDownloadManager.getDownloadBeanByIndex(i);
			if(tempItem.getItem() == null){
				continue;
			}
			if("com.xiaobaifile.tv".equals(tempItem.getItem().getPackagename())){
				item = tempItem;
				break;
			}
			
		}
		return item;
	}
	
	/**
	 * Two-level tag search: first the direct child tagged CULLGROUP+position, then that group's
	 * children by their tags. For position 3 it looks for CULLGROUP + "3". Returns null when the
	 * actor is null or no such group exists.
	 */
	private ActorHolder  getRefreshActors(Actor itemActor,int postion){
		ActorHolder actorHolder = new ActorHolder();
		Group itemGroup = (Group)itemActor;
		if(itemGroup != null){
			CullGroup cullGroup = null;
			SnapshotArray<Actor> children = itemGroup.getChildren();
			for(Actor child: children){				
				// Every child tag must be a String or null, since the cast throws on any other
				// type.
				String tag = (String)(child.getTag());
				if(tag != null &&tag.equals(ManageSettingItemNew.CULLGROUP+postion)){
					cullGroup = (CullGroup)child;
					break;
				}
			}
			
			if(cullGroup == null) return null;
				
			for(Actor child: cullGroup.getChildren()){				
				String tag = (String)(child.getTag());
				if(tag != null && (ManageSettingItemNew.REDIMG+postion).equals( tag)){
					actorHolder.redImg = (Image)child;
				}else if(tag != null && (ManageSettingItemNew.REDTITLE+postion).equals( tag)){
					actorHolder.redCount = (KyxLabel)child;
				}else if(tag != null && (ManageSettingItemNew.SEEKBAR+postion).equals( tag)){
					actorHolder.seekBar = (SeekBar)child;
				}else if(tag != null && (ManageSettingItemNew.LABELTITLE+postion).equals( tag)){
					actorHolder.labelTitle = (KyxLabel)child;
				}
			}
			return actorHolder;
		}
		return null;
	}
	
	
}
