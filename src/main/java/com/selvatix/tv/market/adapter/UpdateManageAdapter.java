/*
 * Binds the games that have pending updates, taken from GameUpdateManageImpl, to a Grid of
 * UpdateManageItem cells, and pushes live download and install state into cells already on screen.
 * getCount and getItem each call init on the shared GameUpdateManageImpl before reading, so each
 * lookup reads a freshly filtered list. updateView finds the incoming GameItem in that list by app
 * id and copies its progress fields onto the list's own item. It then redraws either the status
 * widgets through refreshStatus or the bar and size text through refreshProgress. Both of those
 * find the cell's widgets through getRefreshActors, which matches child tags built from a constant
 * prefix plus the position.
 */
package com.selvatix.tv.market.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.Formatter;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.SnapshotArray;
import com.selvatix.core.manager.DownloadManager;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.InstallManagerImpl;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.items.UpdateManageItem;
import com.selvatix.tv.market.pager.update.GameUpdateManageImpl;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.selvatix.tv.market.utils.KyxUtils;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.CullGroup;
import com.luxtone.lib.widget.Grid;
import com.luxtone.lib.widget.SeekBar;

import java.util.List;

/**
 * 管理列表的适配器
 *
 */
public class UpdateManageAdapter extends Grid.GridAdapter{


	private Page mPage;
	private Context mContext;
	/**
	 * The download manager supplies each game's status and beans; the install manager reports
	 * whether an install is running.
	 */
	private DownloadManager mDownloadManager;
	private InstallManagerImpl mInstallManager;
	private Grid grid;
	
	public UpdateManageAdapter() {
		super();
	}
	public UpdateManageAdapter(Page page, Context mContext, Grid grid) {
		mDownloadManager = DownloadManagerImpl.getInstance(mContext);
		mInstallManager = InstallManagerImpl.getInstance(mContext);
		this.mPage = page;
		this.mContext = mContext;
		this.grid = grid;
	}

	/**
	 * 获取表格控件的metadata
	 */
	public GameItem  getItem(int position) {
		// A position of -1 returns null; updateView uses -1 to mean no match was found.
		GameItem item = null;
		if(position == -1)return null;
		GameUpdateManageImpl gameUpdateInstall = GameUpdateManageImpl.getInstance(mContext);

		// The filtered list is rebuilt on every call, so positions refer to the list as it stands
		// at that moment.
		gameUpdateInstall.init(); //刷新数据
		List<GameItem> updateFilterGames = gameUpdateInstall.getUpdateFilterGames();
		
		// An empty list gives null; a non-empty list still needs position to be in range.
		if(updateFilterGames.size() > 0){
			item = updateFilterGames.get(position);
		}
		return item;
	}

	@Override
	public int getCount() {
		 GameUpdateManageImpl gameUpdateInstall = GameUpdateManageImpl.getInstance(mContext);
		 gameUpdateInstall.init(); //刷新数据
		 return gameUpdateInstall.getUpdateFilterGamesCount();

	}

	/**
	 * The grid asks for each cell here; getItem re-runs init for every cell it binds.
	 */
	@Override
	public Actor getActor(int position, Actor convertActor) {
		UpdateManageItem item = null;
		if (convertActor == null) {
			item = new UpdateManageItem(mPage, mContext);
		} else {
			// A recycled actor is cast, so this grid must only hand back UpdateManageItem actors.
			item = (UpdateManageItem) convertActor;
		}
		GameItem gameUpdateItem =getItem(position);
		// A null item leaves a recycled actor showing whatever it last displayed.
		if (gameUpdateItem != null) {
			item.setGameContent(gameUpdateItem,position);
		}
		return item;
	}


	/**
	 * Two-level tag search: first the direct child tagged CULLGROUP+position, then that group's
	 * children by their tags. Any widget without a matching tag stays null, and the method returns
	 * null when the actor is null or no group matches.
	 */
	private ActorHolder getRefreshActors(Actor itemActor,int postion){
		ActorHolder  actorHolder = new ActorHolder();
		Group itemGroup = (Group)itemActor;
		CullGroup cullGroup = null;
		if(itemGroup != null){
			SnapshotArray<Actor> children = itemGroup.getChildren();
			for(Actor child: children){
				String tag = (String)(child.getTag());
				if(tag != null &&tag.equals(UpdateManageItem.CULLGROUP+postion)){
					cullGroup = (CullGroup)child;
					break;
				}
			}
			if(cullGroup == null) return null;
			
			for(Actor child: cullGroup.getChildren()){
				String tag = (String) (child.getTag());
				if(tag != null &&(UpdateManageItem.LEFTBUTTON+postion).equals( tag)){
					actorHolder.leftButton = (Image)child;
				}else if(tag != null&&(UpdateManageItem.RIGHTBUTTON+postion).equals( tag)){
					actorHolder.rightButton = (Image)child;
				}else if(tag != null &&(UpdateManageItem.LABELSIZE+postion).equals( tag)){
					actorHolder.labelSpeed = (KyxLabel)child;
				}else if(tag != null&&(UpdateManageItem.SEEKBAR+postion).equals( tag)){
					actorHolder.seekBar = (SeekBar)child;
				}else if(tag != null&&(UpdateManageItem.LEFTLABEL+postion).equals( tag)){
					actorHolder.leftLabel = (KyxLabel)child;
				}else if(tag != null&&(UpdateManageItem.VERSIONLABEL+postion).equals( tag)){
					actorHolder.versionLabel = (KyxLabel)child;
				}
			}
			return actorHolder;
		}
		return null;
	}
	
	/**
	 * isDownload chooses the fields to copy: progress, current size, speed and size for a
	 * download, or progress and installed size for an install. isRefreshStatus chooses a status
	 * redraw over a progress redraw.
	 */
	public void updateView(GameItem gameItem, boolean isDownload ,boolean isRefreshStatus){
		
		/*
		 * 页面上 正在显示的item可能是向上翻页的item，项目位置不是gameItem所在位置，需要自己去匹配是否是当前显示的项目
		 */
		 int position = -1;
		// Each pass calls getCount and getItem, and both re-run init; the loop stops at the first
		// matching app id.
		for(int i =0 ;i < getCount() ; i++){
			GameItem tempItem = getItem(i);
			if(tempItem.getAppid().equals(gameItem.getAppid())){
				position = i;
				if(isDownload){
					tempItem.setProgress(gameItem.getProgress());
					tempItem.setCurrentSize(gameItem.getCurrentSize());
					tempItem.setSpeed(gameItem.getSpeed());
					tempItem.setSize(gameItem.getSize());
				}else{
					tempItem.setProgress(gameItem.getProgress());
					tempItem.setCurrentIntallSize(gameItem.getCurrentIntallSize());
				}
				break;
			}
			
		}
		if (position == -1) {
			return;
		}
		
		// A game whose cell is not on screen gets no redraw.
		Actor itemActor = grid.getActorAtPosition(position);
		if(itemActor == null){return ;}	
		// The item is read again after its fields were copied.
		GameItem tempItem = getItem(position);
		
		if(isRefreshStatus){
			refreshStatus(tempItem, itemActor, position);
		}else{
			String downSize;
			String downTolSize;
			if(isDownload){
				// The result of progressConvert is treated as a fraction of the total size. For
				// example, 0.25 of 120,000,000 bytes gives 30,000,000, which is then formatted for
				// display.
				float progress = KyxUtils.progressConvert(tempItem.getCurrentSize(), tempItem.getSize());
		    	long currentLength = (long) ( tempItem.getSize() * progress );
		    	
		    	downSize = Formatter.formatFileSize(mContext, currentLength);
		    	downTolSize = KyxUtils.getDownTolSize(gameItem, tempItem, mContext, true);
			}else{
				float progress = KyxUtils.progressConvert(tempItem.getCurrentIntallSize(), tempItem.getSize());
		    	long currentLength = (long) ( tempItem.getSize() * progress );
		    	
		    	downSize = Formatter.formatFileSize(mContext, currentLength);
		    	// A null size is formatted as 0.
		    	downTolSize = Formatter.formatFileSize(mContext,tempItem.getSize() != null ? tempItem.getSize() : 0);
			}
	    	
	    	// Builds text of the form "done/total".
	    	String down_tol = downSize+"/"+downTolSize;
	    	refreshProgress(tempItem, itemActor,position, down_tol);
			
		}
		
	}
	
	/**
	 * Shows the bar at the item's stored progress, hides the version label, and shows the given
	 * size text in place of it.
	 */
	private void refreshProgress(GameItem item,Actor itemActor, int postion,String progressText){
		ActorHolder  holder = this.getRefreshActors(itemActor, postion);
		if(holder != null){
			KyxLabel labelSpeed = holder.labelSpeed;
			KyxLabel versionLabel = holder.versionLabel;
			SeekBar seekBar = holder.seekBar;					
			seekBar.setVisible(true);
			seekBar.setProgress(item.getProgress());
			versionLabel.setVisible(false);		
			labelSpeed.setVisible(true);
			labelSpeed.setText(progressText);
		}
	}
	
	/**
	 * Picks the cell's widget states from the game's download status: each status sets the bar,
	 * the labels and the left-button text.
	 */
	private void refreshStatus(GameItem item,Actor itemActor,int postion) {		
		Resources resource = mContext.getResources();
		ActorHolder holder = this.getRefreshActors(itemActor, postion);
		if(holder != null){
			
			SeekBar seekBar =(SeekBar)holder.seekBar;
			KyxLabel labelSpeed = holder.labelSpeed;
			KyxLabel leftLabel = holder.leftLabel;
			KyxLabel versionLabel = holder.versionLabel;
	
			DownloadStatus status = mDownloadManager.getStatus(item);
			ManagerBean bean = mDownloadManager.getDownloadBean(item);//获得已经下载的长度
			
			// Stopped: the saved ratio is scaled to seekbarMax, and a zero result falls back to
			// progress read from the file. If that is still zero, the bar is hidden and the
			// version label shown.
			if(status == DownloadStatus.STOPED){
				int progress = (int) (KyxUtils.progressConvert(bean.getPreviousProgress(), bean.getPreviousLen()) * UpdateManageItem.seekbarMax);
				
				if(progress == 0){
					
					if(bean != null){
						progress = (int) KyxCommonUtils.getProgressFromAllFile(bean.getItem(), UpdateManageItem.seekbarMax);						
					}
				}
				labelSpeed.setText(resource.getString(R.string.kyx_stoped));
				seekBar.setProgress(progress);
				versionLabel.setVisible(false);
				leftLabel.setText(resource.getString(R.string.kyx_down_continue));
				if(progress == 0){
					seekBar.setVisible(false);
					versionLabel.setVisible(true);
				}
			}
			else if(status == DownloadStatus.ERROR){
				// Error hides the bar and offers a download again.
				labelSpeed.setText(resource.getString(R.string.kyx_down_error));
				seekBar.setVisible(false);
				versionLabel.setVisible(true);
				leftLabel.setText(resource.getString(R.string.kyx_down));

			}else if(status == DownloadStatus.STARTED
					||status == DownloadStatus.STARTING){
				// While downloading, the item's live progress replaces the saved ratio whenever it
				// is non-zero.
				seekBar.setVisible(true);
				versionLabel.setVisible(false);
				int progress = (int)(KyxUtils.progressConvert(bean.getPreviousProgress(), bean.getPreviousLen()) * UpdateManageItem.seekbarMax) ;
				
				if (item.getProgress() != 0) {
					progress = item.getProgress();
				}
				seekBar.setProgress(progress);
				
				String downTolSize = KyxUtils.getDownTolSize(bean.getItem(), item, mContext, true);
				float progressConvert = KyxUtils.progressConvert(item.getCurrentSize(), item.getSize());
				long currentLength = (long) ( item.getSize() * progressConvert);

		    	String downSize;
				// The size text changes only when some bytes are counted, so a zero length keeps
				// the previous text.
				if (currentLength > 0) {
					downSize = Formatter.formatFileSize(mContext, currentLength);

					String down_tol = downSize + "/" + downTolSize;
					labelSpeed.setText(down_tol);
				}
			
				leftLabel.setText(resource.getString(R.string.kyx_down_stop));
			}else if(status == DownloadStatus.WAIT){
	
				// Waiting shows the bar at the saved progress and a waiting label.
				int progress = (int) (KyxUtils.progressConvert(bean.getPreviousProgress(), bean.getPreviousLen()) * UpdateManageItem.seekbarMax);
				versionLabel.setVisible(false);
				seekBar.setProgress(progress);
				seekBar.setVisible(true);
				
				labelSpeed.setText(resource.getString(R.string.kyx_down_wait));
				leftLabel.setText(resource.getString(R.string.kyx_down_stop));
			}else if(status == DownloadStatus.DOWNLOADED){
				
				// Downloaded: the history bean decides the state. A running, verified install
				// shows the installing text, and a running but unverified one leaves the widgets
				// as they are. Otherwise the cell offers install and shows the version and size.
				ManagerBean historyBean = mDownloadManager.getHistoryBean(item);
				boolean running = mInstallManager.isRunning(historyBean);
				
				if(running){
					if (historyBean.isVerify()) {
						versionLabel.setVisible(true);
						versionLabel.setText(resource.getString(R.string.kyx_ready_installing));
						seekBar.setVisible(false);
						
						leftLabel.setText(resource.getString(R.string.kyx_cancel));
						labelSpeed.setText(resource.getString(R.string.kyx_detail_install_currenttly));
					}

				}
				else{
						leftLabel.setText(resource.getString(R.string.kyx_install));
						seekBar.setVisible(false);
						versionLabel.setVisible(true);
						labelSpeed.setVisible(false);
						
						// Yields text such as "<version label><version> / <short size>".
						String fileSize = android.text.format.Formatter.formatShortFileSize(mContext, item.getSize());
						String versionText = resource.getString(R.string.kyx_manager_version);
						versionText = versionText +item.getVersion();
						versionText = versionText+" / ";
						versionText = versionText + fileSize;
						versionLabel.setText(versionText);
				}
	
			}else{
				// Any other status hides the bar and the speed label and shows the version label.
				seekBar.setVisible(false);
				versionLabel.setVisible(true);
				labelSpeed.setVisible(false);
			}		
		}
	}

	
	/**
	 * Holds the widgets found inside one cell by tag; a field stays null when no child carries the
	 * matching tag.
	 */
	public class ActorHolder{		
		public Image leftButton;
		public Image rightButton;
		public KyxLabel labelSpeed;
		public SeekBar seekBar;
		public KyxLabel leftLabel;
		public KyxLabel versionLabel;
	}
	

}
