/*
 * Keeps the update lists for installed games. These are all offered updates read from the update
 * cache, the updates the user chose to ignore, and a filtered list of installed games whose
 * offered version code is higher than the installed one and which are not ignored. init loads both
 * caches once per process. Only a non-null update list marks it done and builds the filtered list,
 * so later calls retry until that data exists. Lookups match by app id against the filtered list,
 * and refreshIgnoreGamesList moves a game from the filtered list into the persisted ignore list.
 */
package com.selvatix.tv.market.pager.update;

import android.content.Context;

import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.utils.FileUtil;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.tv.market.utils.CacheDataUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GameUpdateManageImpl {
	private Context mContext;
	private static GameUpdateManageImpl instance = null;
	
	/**
	 * Getters return these same list objects, so changes made by callers are seen here.
	 */
	public List<GameItem>updateAllGames;
	public List<GameItem>updateIgnoreGames;
	public List<GameItem> updateFilterGames;
	
	private static boolean isInit = false;
	
	public static GameUpdateManageImpl getInstance(Context context){
		if(instance == null){
			synchronized (GameUpdateManageImpl.class) {
				if(instance == null){
					instance = new GameUpdateManageImpl(context);
				}
			}
		}
		return instance;
	}
	
	private GameUpdateManageImpl(Context context){
		this.mContext = context;
		init();
	}
	
	public void init(){
		if(!isInit){
			updateFilterGames = new ArrayList<GameItem>();
			updateAllGames = CacheDataUtils.readGameUpdataData(mContext);
			updateIgnoreGames = CacheDataUtils.readIgnoreGamesCache();
			if(updateAllGames!=null){
				isInit = true;
				filterUpdateGames();
			}
		}
	}
	
	public boolean isInit(){
		return isInit;
	}
	
	public List<GameItem> getUpdateAllGames(){
		return updateAllGames;
	}
	
	public List<GameItem> getUpdateFilterGames(){
		return updateFilterGames;
	}
	
	public List<GameItem> getUpdateIgnoreGames(){
		return updateIgnoreGames;
	}
	
	public int getUpdateFilterGamesCount(){
		return updateFilterGames.size();
	}
	public void removeUpdateFilterGame(){
		
	}
	/**
	 * 过滤充updateAllGames中过滤出需要更新到游戏
	 * @Title: filterUpdateGames
	 * @return void
	 */
	public void filterUpdateGames(){
		// Adds or removes each offered game by the current rule, so it can be rerun after
		// installs; e.g. installed code 5 with offered 7 is kept, offered 5 is dropped. Membership
		// relies on GameItem equality.
		if(updateAllGames!=null){
			for(GameItem aGameItem:updateAllGames){
				//可更新到游戏又不在忽略更新到游戏中
					if(MobileUtils.isInstalled(mContext, aGameItem.getPackagename())
							&&(aGameItem.getVersioncode() > MobileUtils
									.getPackageVersionCode(mContext, aGameItem.getPackagename()))
									&&!isudpateGamesIgnoreFilter(aGameItem) ){
						if(!updateFilterGames.contains(aGameItem)){
							updateFilterGames.add(aGameItem);
						}
					}else{
						if(updateFilterGames.contains(aGameItem)){
							updateFilterGames.remove(aGameItem);	
						}
						
					}
			}
		}
	}
	
	/**
	 * 返回需要更新的游戏
	 * @param mContext
	 * @param inGameItem
	 * @return GameItem null 代表没有需要更新到游戏
	 */
	public GameItem readGameUpdataDataFilter(Context mContext,GameItem inGameItem){
		
		if(updateFilterGames!=null&&updateFilterGames.size()>0){
			for(GameItem aGameItem:updateFilterGames){
				// Returns the first filtered entry with the same app id, or null when none matches
				// or the list is empty.
				if(inGameItem.getAppid().equals(aGameItem.getAppid())){
					return aGameItem;
				}
			}
		}
		
		return null;
	}
	/**
	 * 是否更新
	 * @Title: isNeedToUpdate
	 * @param inGameItem
	 * @return boolean
	 */
	public boolean isNeedToUpdate(GameItem inGameItem){
		return readGameUpdataDataFilter(mContext,inGameItem)!=null;
		
	}
	

	
	/**
	 * 过滤忽略更新到游戏
	 * @return
	 */
	public boolean isudpateGamesIgnoreFilter(GameItem mGameItem){
		// Matching needs the same package and the exact version code, so ignoring code 7 does not
		// hide a later offer of code 8.
		for(GameItem aGameItem:updateIgnoreGames){
			if(mGameItem.getPackagename().equals(aGameItem.getPackagename())
					&&(mGameItem.getVersioncode()==(aGameItem.getVersioncode()))){
			return true;
			}
		}
		return false;
	}
	
	/**
	 * 从updateFilterGames剔除忽略更新的游戏
	 * @param mGameItem
	 */
	public void refreshIgnoreGamesList(GameItem mGameItem){
		// The matching entry leaves the filtered list even when canIgnore refuses to add a
		// duplicate.
		GameItem ignoreUpdaeGame=getIgnoreUpdaeGame(GameUpdateManageImpl.getInstance(mContext).getUpdateFilterGames(), mGameItem);
		if(ignoreUpdaeGame!=null&&canIgnore(ignoreUpdaeGame)){
			
			updateIgnoreGames.add(ignoreUpdaeGame);
			
			writeIgnoreGames(updateIgnoreGames);
		}
	}
	
	/**
	 * Removes the first entry with the same package and version code from updateGames and returns
	 * the argument, not the list entry. Returns null if none matched or an exception was raised.
	 */
	private GameItem getIgnoreUpdaeGame(final List<GameItem> updateGames,final GameItem mGameItem){
		GameItem ignoreGameItem=null;
		Iterator<GameItem> iterator= updateGames.iterator();
		try{
			while (iterator.hasNext()) {
				GameItem tempGameItem = iterator
						.next();
				
				if(mGameItem!=null&&mGameItem.getPackagename()
						.equals(tempGameItem.getPackagename())&&(mGameItem.getVersioncode()==tempGameItem.getVersioncode())){
					iterator.remove();
					ignoreGameItem=mGameItem;
					break;
				}
			}
		}catch(Exception e){
			
		}finally{
			
		}
		return ignoreGameItem;
		
	}
	/**
	 * 是否可以忽略该游戏
	 * @param ignoreGame
	 * @return
	 */
	private boolean canIgnore(GameItem ignoreGame){
		// Stops at the first entry for the same package with an equal or lower code. Equal means
		// the game is already ignored; lower means that older entry is removed and the new one may
		// be added, e.g. ignored 5 then ignoring 7 leaves only 7.
		boolean isCanIgnore=true;
		
		Iterator<GameItem> iterator= updateIgnoreGames.iterator();
		try{
			while (iterator.hasNext()) {
				GameItem tempGameItem = iterator.next();
				
				if((ignoreGame!=null)&&(ignoreGame.getPackagename().equals(tempGameItem.getPackagename())) ){
					if(ignoreGame.getVersioncode()==tempGameItem.getVersioncode()){
						isCanIgnore=false;
						break;
					}
					else if(ignoreGame.getVersioncode()>tempGameItem.getVersioncode()){
						iterator.remove();
						break;
					}
				}
				
			}
		}catch(Exception e){
			
		}finally{
			
		}
		return isCanIgnore;
	}
	

	private void  writeIgnoreGames(List<GameItem> mIgnoreGameItems){

		FileUtil.writeObjectListToFile(mIgnoreGameItems, CacheDataUtils.GAME_IGNORE_FILE_PATH , "/ignoreGames", false,false);
	} 
	
}
