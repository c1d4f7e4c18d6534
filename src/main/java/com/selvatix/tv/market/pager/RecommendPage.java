/*
 * Builds and maintains the recommend tab of the home screen: a horizontally scrolling grid with
 * three fixed shortcut tiles in the left column and server-driven ad, rank and game tiles to their
 * right. The constructor lays out the fixed tiles, shows a loading view and requests the recommend
 * list with caching on. The first result stored becomes cacheDatas and is laid out column by
 * column by setItemGroup and addGroup, which record tiles in adGroups and the lowest tile of each
 * column in keyGroups. Any later result is kept in httpDatas and pushed into the existing tiles by
 * refreshData and setHttpContent, which rely on adGroups keeping the order in which tiles were
 * added. onClick routes each tile by its tag, and onKey uses keyGroups to stop DOWN at the bottom
 * row.
 */
package com.selvatix.tv.market.pager;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selvatix.core.analytics.v1.domain.AnalyticsPolicy;
import com.selvatix.core.analytics.v1.statistics.AnalyticsType;
import com.selvatix.core.analytics.v1.statistics.EventId;
import com.selvatix.core.analytics.v1.statistics.IndexLogBean;
import com.selvatix.core.analytics.v1.statistics.StatisticsUtils;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.SelvatixApplication;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.LoadingView;
import com.selvatix.tv.market.dir.DirManager;
import com.selvatix.tv.market.http.ApiUrl;
import com.selvatix.tv.market.http.DaoAPI;
import com.selvatix.tv.market.http.DaoListenerAdapter;
import com.selvatix.tv.market.http.DaoRequest;
import com.selvatix.tv.market.http.ResponseResult;
import com.selvatix.tv.market.http.impl.URLConnectionDaoAPI;
import com.selvatix.tv.market.http.utils.HttpUtils;
import com.selvatix.tv.market.items.DisplayItemGroup;
import com.selvatix.tv.market.models.AdData;
import com.selvatix.tv.market.models.Category;
import com.selvatix.tv.market.pager.category.CategorySecondPage;
import com.selvatix.tv.market.pager.detail.GameDetailPage;
import com.selvatix.tv.market.utils.DataEyeStatistics;
import com.luxtone.lib.gdx.OnClickListener;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.v4.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页－推荐分页
 */
public class RecommendPage extends ScrollView implements OnClickListener {

	private Page mPage;
	
	/**
	 * Rows from a result received after cacheDatas was already set; they update the existing tiles
	 * in place rather than rebuilding the grid.
	 */
	private List<AdData> httpDatas;
	/**
	 * Rows from the first non-null result; they decide the grid's column layout and are also the
	 * baseline that refreshData compares sizes against.
	 */
	private List<AdData> cacheDatas;
	private LoadingView loadingView;
	
	/**
	 * Tiles grow by 13% unless the scale is above 1.7, e.g. at scale 1.6 item2_width becomes 440 *
	 * 1.13 = 497.2.
	 */
	private float itemScale = SelvatixApplication.scale > 1.7 ? 1.0F : 1.13F;
    private float item1_width = 310.0F * itemScale;
    private float item2_width = 440.0F * itemScale;
    private float item1_Height = 235.0F * itemScale;
    private float item2_Height = 746.0F * itemScale;
    private float item3_Height = 490.0F * itemScale;
    private float item4_Height = 236.0F * itemScale;
    private float item5_Height = 196.0F * itemScale;
    private float item6_Height = 122.0F * itemScale;
    private float itemHSpace = 26; // 横向间距
    private float itemPSpace = 20;
    private float itemPSpace2 = 16;
    public static final String HISTORY = "history";
    private int marginLeft = 130;
    /**
     * X offset of the first server column: one fixed-tile width plus one gap, 310 + 26 = 336 at
     * itemScale 1.0.
     */
    private float defaultMarginLeft = item1_width + itemHSpace;
    private int mWidth = 1920;
    /**
     * Content height derived from a fixed 1920 width; at a scale of 1.6 this gives 1200.
     */
    private int mHeight = (int) (mWidth / SelvatixApplication.scale);
    /**
     * Y of the bottom row (y grows upward); 1200 - 960 = 240 at scale 1.6, and 0 when mHeight is
     * 960.
     */
    private float bottomHeihgt = mHeight - 960;
    
    /**
     * Lowest tile of each column; onKey swallows DOWN while any of these has focus.
     */
    private List<DisplayItemGroup> keyGroups = new ArrayList<DisplayItemGroup>();
    /**
     * Every server tile in the order it was added; setHttpContent finds tiles by their position in
     * this list.
     */
    private List<DisplayItemGroup> adGroups = new ArrayList<DisplayItemGroup>();


	/**
	 * Static flags, so they are shared by every instance; each is set only for the length of a
	 * background refresh and then cleared.
	 */
	public static boolean isRefreshAd = false;
	public static boolean isRefreshAd2 = false;
	
	/**
	 * Set when network data arrives while IndexPage.isRecommend is false, so the refresh is
	 * deferred; refreshData clears it.
	 */
	public static boolean refreshAd = false;
	public RecommendPage(Page mPage, int index) {
		super(mPage);
		this.mPage = mPage;
		
		// Horizontal padding of the scroll view; tile x coordinates below are measured inside it.
		configHorPadding(marginLeft);
		setSize(1920, 1080);
		setPosition(0, 0);
		initItemOne();
		initEmptyErrorView();
		requestRecommendDatas();
	}
	
	/**
	 * The loading view is added after the fixed tiles so it draws above them until a request
	 * callback dismisses it.
	 */
	private void initEmptyErrorView() {
		loadingView = new LoadingView(mPage, mWidth, mHeight);
		addActor(loadingView);
		loadingView.startAndShow();
	}
	
	/**
	 * Current column index for server tiles. It is a field so that rows appended later by
	 * refreshData continue after the last column instead of overlapping it.
	 */
	int distanceCount = 0;
	/**
	 * Position (0 top, 1 middle, 2 bottom) of the next type 5 tile within its three-tile column;
	 * it wraps to 0 when a column fills.
	 */
	private int threeTag = 0;
	private void initItemOne(){
		DisplayItemGroup disItemGroup;
		// Three fixed tiles stacked bottom-up in column 0, each one tile height plus itemPSpace
		// above the next; the history tile sits highest at bottomHeihgt + 2 * (235 + 20).
		disItemGroup = new DisplayItemGroup(mPage, R.drawable.index_history, item1_width, item1_Height, 0, bottomHeihgt + (item1_Height + itemPSpace) * 2);
		disItemGroup.setOnClickListener(this);
		disItemGroup.setName(HISTORY);
		// Negative Integer tags are the shortcut codes that onClick switches on; -1 is the history
		// tile.
		disItemGroup.setTag(-1); 
		addActor(disItemGroup);
		
		disItemGroup = new DisplayItemGroup(mPage, R.drawable.index_control, item1_width, item1_Height, 0, bottomHeihgt + (item1_Height + itemPSpace));
		disItemGroup.setOnClickListener(this);
		disItemGroup.setTag(-2); 
		addActor(disItemGroup);
		
		disItemGroup = new DisplayItemGroup(mPage, R.drawable.index_fc, item1_width, item1_Height, 0, bottomHeihgt);
		disItemGroup.setOnClickListener(this);
		disItemGroup.setTag(-4);
		addActor(disItemGroup);
		// Only the bottom tile of the column goes into keyGroups, so DOWN stops there.
		keyGroups.add(disItemGroup);
	}

	
	/**
	 * Places rows in order and decides how many columns each takes. Types 1, 3 and 4 close a
	 * column. Type 2 does not, so it shares the column with the next row, normally a type 3 tile
	 * underneath it. Three type 5 rows share one column. Rows of any other type are skipped. For
	 * example, types 1, 2, 3, 5, 5, 5 fill columns 0, 1, 1, 2, 2, 2.
	 */
	private void setItemGroup(List<AdData> datas){
		for (int i = 0; i < datas.size(); i++) {
			AdData adData = datas.get(i);
			String type = adData.getType();
			
			if (type.equals("1")){
				addGroup(distanceCount, type, adData);
				distanceCount++;
			}else if(type.equals("2")){
				addGroup(distanceCount, type, adData);
			}else if(type.equals("3")){
				addGroup(distanceCount, type, adData);
				distanceCount++;
			}else if(type.equals("4")){
				addGroup(distanceCount, type, adData);
				distanceCount++;
			}else if(type.equals("5")){
				addGroup(distanceCount, type, adData);
				// addGroup has already used the old threeTag to pick the row; the increment after
				// it moves the next type 5 tile one slot down.
				threeTag ++;
				if (threeTag == 3){
					threeTag = 0;
					distanceCount++;
				}
			}
		}
	}
	
	/**
	 * Creates the tiles for one row at column distanceCount. The x of a column is (item2_width +
	 * itemHSpace) * distanceCount + defaultMarginLeft, e.g. column 2 at itemScale 1.0 is 466 * 2 +
	 * 336 = 1268. The tag is set to the AdData, which onClick reads back.
	 */
	private void addGroup(int distanceCount, String type, AdData adData) {
		DisplayItemGroup disItemGroup;
		if (type.equals("1")){
			disItemGroup = new DisplayItemGroup(mPage, type, adData.getImg(), item2_width, item2_Height, (item2_width + itemHSpace) * distanceCount + defaultMarginLeft, bottomHeihgt);
			disItemGroup.setOnClickListener(this);
			disItemGroup.setTag(adData); 
			// The tile name is the value after '=' in the second comma-separated field of href.
			// onClick later uses this name as the id of the page it opens, so href must have at
			// least two fields and the second must contain '='.
			disItemGroup.setName(adData.getHref().split(",")[1].split("=")[1] + "");
			addActor(disItemGroup);
			adGroups.add(disItemGroup);
			keyGroups.add(disItemGroup);
		}else if(type.equals("2")){
			// The type 2 tile starts one short tile plus a gap above the bottom, leaving room for
			// the type 3 tile that shares its column.
			disItemGroup = new DisplayItemGroup(mPage, type, adData.getImg(), item2_width, item3_Height, (item2_width + itemHSpace) * distanceCount + defaultMarginLeft, bottomHeihgt + (item4_Height + itemPSpace));
			disItemGroup.setTag(adData);
			disItemGroup.setOnClickListener(this);
			disItemGroup.setName(adData.getHref().split(",")[1].split("=")[1] + "");
			addActor(disItemGroup);
			adGroups.add(disItemGroup);
		}else if(type.equals("3")){
			disItemGroup = new DisplayItemGroup(mPage, type, adData.getImg(), item2_width, item4_Height, (item2_width + itemHSpace) * distanceCount + defaultMarginLeft, bottomHeihgt);
			disItemGroup.setOnClickListener(this);
			disItemGroup.setTag(adData);
			disItemGroup.setName(adData.getHref().split(",")[1].split("=")[1]  + "");
			addActor(disItemGroup);
			keyGroups.add(disItemGroup);
			adGroups.add(disItemGroup);
		}else if(type.equals("4")){
			// The rank list puts entry 0 on top as a taller tile and entries 1 to 4 below it, each
			// step being item6_Height + itemPSpace2 (122 + 16 at itemScale 1.0). Each entry gets
			// the Integer tag 4 and is named by its app id, so a click always opens the detail
			// page.
			DisplayItemGroup rankGroup = null;
			for (int i = 0; i < adData.getRankarr().size(); i++) {
				GameItem item = adData.getRankarr().get(i);
				if (i == 0){
					rankGroup = new DisplayItemGroup(mPage, item, 1, item2_width, item5_Height, (item2_width + itemHSpace) * distanceCount + defaultMarginLeft, bottomHeihgt + (item6_Height + itemPSpace2) * 4);
				}else if (i == 1){
					rankGroup = new DisplayItemGroup(mPage, item, 2, item2_width, item6_Height, (item2_width + itemHSpace) * distanceCount + defaultMarginLeft, bottomHeihgt + (item6_Height + itemPSpace2) * 3);
				}else if (i == 2){
					rankGroup = new DisplayItemGroup(mPage, item, 3, item2_width, item6_Height, (item2_width + itemHSpace) * distanceCount + defaultMarginLeft, bottomHeihgt + (item6_Height + itemPSpace2) * 2);
				}else if (i == 3){
					rankGroup = new DisplayItemGroup(mPage, item, 4, item2_width, item6_Height, (item2_width + itemHSpace) * distanceCount + defaultMarginLeft, bottomHeihgt + (item6_Height + itemPSpace2));
				}else if (i == 4){
					// The fifth entry sits at the bottom of the column, so it is the rank tile
					// registered for DOWN handling.
					rankGroup = new DisplayItemGroup(mPage, item, 5, item2_width, item6_Height, (item2_width + itemHSpace) * distanceCount + defaultMarginLeft, bottomHeihgt);
					keyGroups.add(rankGroup);
				}
				if (rankGroup == null) continue;
				rankGroup.setName(item.getAppid() + "");
				rankGroup.setTag(4);
				rankGroup.setOnClickListener(this);
				addActor(rankGroup);
				adGroups.add(rankGroup);
			}
		}else if(type.equals("5")){
			// Picks the slot from threeTag: two short tiles plus gaps up for 0, one for 1, and the
			// bottom for 2.
			float hegiht = bottomHeihgt;
			if (threeTag == 0){
				hegiht = bottomHeihgt + (item4_Height + itemPSpace) * 2;
			}else if(threeTag == 1){
				hegiht = bottomHeihgt + (item4_Height + itemPSpace);
			}else{
				hegiht = bottomHeihgt;
			}
			disItemGroup = new DisplayItemGroup(mPage, type, adData.getImg(), item2_width, item4_Height, (item2_width + itemHSpace) * distanceCount + defaultMarginLeft, hegiht);
			disItemGroup.setOnClickListener(this);
			disItemGroup.setTag(adData);
			disItemGroup.setName(adData.getHref().split(",")[1].split("=")[1] + "");
			addActor(disItemGroup);
			// Only the bottom tile of a type 5 column is added to keyGroups.
			if(threeTag == 2) {
				keyGroups.add(disItemGroup);
			}
			adGroups.add(disItemGroup);
		}
	}
	
	
	/**
	 * 获取推荐数据
	 */
	private void requestRecommendDatas() {
		String url = HttpUtils.createGetUrl(ApiUrl.API_HOME_HOTGAME());
		DaoAPI dao = new URLConnectionDaoAPI();
		dao.setCachePath(DirManager.getInstance().getPath(
				"/cache/servers"));
		DaoRequest request = new DaoRequest();
		// Both flags are set, and onLoaded expects to be called once with cached data and possibly
		// again with fresh data, telling the two apart by whether cacheDatas is already set.
		request.setCache(true);
 		request.setCacheAndRefresh(true);
		request.setUrl(url);
		dao.get(request,
				new DaoListenerAdapter<ResponseResult<AdData>>() {

					@Override
					public void onLoaded(final ResponseResult<AdData> result) {
						loadingView.stopAndDimiss();
						// A null result or null rows only dismisses the loading view, leaving the
						// fixed tiles alone.
						if(result != null && result.getRows() != null){
							if (cacheDatas != null){
								httpDatas = result.getRows();
								// If the recommend tab is showing, the tiles are refreshed now;
								// otherwise refreshAd records that fresh data is waiting.
								if (IndexPage.isRecommend){
									refreshData();
								}else{
									refreshAd = true;
								}
							}else{
								cacheDatas = result.getRows();
								// The tiles are built through Gdx.app.postRunnable so actors
								// change only on the render thread. isRefreshAd2 stays true for
								// about 500 ms around that work.
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										isRefreshAd2 = true;
										Gdx.app.postRunnable(new Runnable() {
											
											@Override
											public void run() {
												if (cacheDatas != null && cacheDatas.size() > 0) {
													setItemGroup(cacheDatas); // 刷新缓存显示
													
												}
												
											}
										});
										
										try {
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										} 
										isRefreshAd2 = false;
										
									}
								}).start();
							}
							
							
							// Every received row except rank rows is reported as shown, using the
							// same location format as onClick. A badly formed href only loses its
							// report, because the exception is caught.
							for (int i=0; i<result.getRows().size(); i++) {
								AdData adData = result.getRows().get(i);
								String intentMsg = adData.getHref();
							
								if (!"4".equals(adData.getType())) {
									
									try {
										String dataeyesLocation = (DataEyeStatistics.RECOMMEND_AD_TYPE +   
												adData.getType() + "_" + intentMsg.split(",")[1].split("=")[1]);
										DataEyeStatistics.onShow(dataeyesLocation);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					

					@Override
					public void onEmpty() {
						loadingView.stopAndDimiss();
					}

					@Override
					public void onPrepare() {
						
					}

					@Override
					public void onError(int code) {
						loadingView.stopAndDimiss();
					}

					@Override
					public void onPrepareRefresh() {
						
					}

					@Override
					public void onNoneUpdate() {
						
					}
				});
	}
	
	/**
	 * Applies httpDatas to the tiles built from cacheDatas. Indices both lists share are updated
	 * in place, and extra http rows become new columns after the existing ones. Extra cached tiles
	 * are left unchanged. For example, 6 cached rows and 8 http rows update rows 0 to 5 and append
	 * rows 6 and 7.
	 */
	public void refreshData(){
		refreshAd = false;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (httpDatas != null && httpDatas.size() > 0) {
					// isRefreshAd is raised about 200 ms before the tiles change and lowered about
					// 500 ms after posting; it is skipped entirely when httpDatas is empty.
					isRefreshAd = true;
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// The size comparison and all tile updates run on the render thread, where
					// actors may be changed.
					Gdx.app.postRunnable(new Runnable() {
						
						@Override
						public void run() {
							int cacheSize = cacheDatas.size();
							int httpSize = httpDatas.size();
							if (httpSize == cacheSize) {
								for (int i = 0; i < httpSize; i++) {
									setHttpContent(i);
								}
							} else if (httpSize > cacheSize) {
								for (int i = 0; i < cacheSize; i++) {
									setHttpContent(i);
								}
								
								// The new rows go through setItemGroup, which continues from the
								// current distanceCount and threeTag.
								List<AdData> newData = new ArrayList<AdData>();
								for (int i = cacheSize; i < httpSize; i++) {  
									newData.add(httpDatas.get(i));
								}
								
								setItemGroup(newData); // 配置新位置添加
								
							} else if (httpSize < cacheSize){  // 多余的不需要
								for (int i = 0; i < httpSize; i++) {
									setHttpContent(i);
								}
							}
						}
					});
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isRefreshAd = false;
				}
				
				
			}
		}).start();
	}

	/**
	 * Maps http row i to tiles by position in adGroups, assuming the first three rows each made
	 * one tile, row 3 is the rank list with five tiles at 3 to 7, and each later row made one
	 * tile. Row 5 then maps to 5 + 4 = 9. The update changes image, name and tag but not the
	 * tile's position or size.
	 */
	private void setHttpContent(int i) {
		// Rank entry j refreshes the title, icon and name of tile j + 3.
		if (httpDatas.get(i).getType().equals("4")) { // 排行
			for (int j = 0; j < httpDatas.get(i).getRankarr().size(); j++) {
				adGroups.get(j+3).refreshTopContent(getPage(), httpDatas.get(i).getRankarr().get(j).getTitle(), httpDatas.get(i).getRankarr().get(j).getIconpath());
				adGroups.get(j+3).setName(httpDatas.get(i).getRankarr().get(j).getAppid() + "");
			}
		} else {
			if (i < 3) {
				adGroups.get(i).setName(httpDatas.get(i).getHref().split(",")[1].split("=")[1] + "");
				adGroups.get(i).setTag(httpDatas.get(i));
				adGroups.get(i).refreshContent(getPage(), httpDatas.get(i).getType(), httpDatas.get(i).getImg());
			}else {
				// The offset of 4 skips the four extra tiles the rank row added beyond its own
				// slot.
				adGroups.get(i+4).setName(httpDatas.get(i).getHref().split(",")[1].split("=")[1] + "");
				adGroups.get(i+4).setTag(httpDatas.get(i));
				adGroups.get(i+4).refreshContent(getPage(), httpDatas.get(i).getType(), httpDatas.get(i).getImg());
			}
		}
	}

	/**
	 * Routes a click by tag. An Integer tag is a shortcut code, or 4 for rank entries. An AdData
	 * tag is turned into a number from its type; a type that is not a number throws here. The page
	 * is opened before the analytics log, and log failures are caught, so they do not stop
	 * navigation.
	 */
	@Override
	public void onClick(Actor actor) {
		int tag = 0;
		AdData adData = null;
		if (actor.getTag() instanceof Integer) {
			tag = (Integer) actor.getTag();
		}else if(actor.getTag() instanceof AdData){
			adData = (AdData) actor.getTag();
			tag = Integer.valueOf(adData.getType());
		}
		// The category titles below come from the activity's string resources.
		Resources r = getPage().getActivity().getResources();
		switch (tag) {
		case -2: // 遥控
			Bundle bundle2 = new Bundle();
			Category c= new Category();
			c.setTid(-6);
			c.setType(0);
			c.setTitle(r.getString(R.string.kyx_remote));
			bundle2.putSerializable("category", c);
			mPage.startPage(CategorySecondPage.class,bundle2);
			try {
				IndexLogBean indexLogBean = new IndexLogBean(AnalyticsType.ROOT_INDEX_MODULE);
				indexLogBean.setEventid(EventId.EVENT_INDEX_AD_CLICK);
				indexLogBean.setAppid(0);
				indexLogBean.setTitle("remote_control");
				StatisticsUtils.sendLog(this.getPage().getActivity(),
						indexLogBean, AnalyticsPolicy.REALTIME);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
			
		case -3:  // 必备游戏
			mPage.startPage(EssentialPage.class);
			try {
				IndexLogBean indexLogBean = new IndexLogBean(AnalyticsType.ROOT_INDEX_MODULE);
				indexLogBean.setEventid(EventId.EVENT_INDEX_AD_CLICK);
				indexLogBean.setAppid(0);
				indexLogBean.setTitle("essential");
				StatisticsUtils.sendLog(this.getPage().getActivity(),
						indexLogBean, AnalyticsPolicy.REALTIME);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
			
		case -4:  // 分类FC
			Bundle bundle3 = new Bundle();
			Category category = new Category();
			category.setTid(-3);
			category.setType(1);
			category.setTitle(r.getString(R.string.kyx_category_nes_game));
			bundle3.putSerializable("category", category);
			mPage.startPage(CategorySecondPage.class,bundle3);
			
			try {
				IndexLogBean indexLogBean = new IndexLogBean(AnalyticsType.ROOT_INDEX_MODULE);
				indexLogBean.setEventid(EventId.EVENT_INDEX_AD_CLICK);
				indexLogBean.setAppid(0);
				indexLogBean.setTitle("emulator");
				StatisticsUtils.sendLog(this.getPage().getActivity(),
						indexLogBean, AnalyticsPolicy.REALTIME);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
			
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			String appId;
			if (adData != null){
				// The value of the first href field selects the target. A value of "2" opens
				// AlbumPage with the tile name as the album id. Any other value falls through to
				// the game detail page.
				String type = adData.getHref().split(",")[0].split("=")[1];
				if (!TextUtils.isEmpty(type) && type.equals("2")) {
					appId = actor.getName();
					Bundle albumBundle = new Bundle();
					albumBundle.putString("id", appId);
					albumBundle.putString("title", adData.getTitle());
					mPage.startPage(AlbumPage.class, albumBundle);
					// This break leaves the whole switch, so an album click sends neither the
					// detail page's statistics nor its log.
					break;
				}
			}
			
			// For rank tiles adData is null, so they always reach this point with tag 4, and their
			// name is the app id.
			appId = actor.getName();
			Bundle detailBundle = new Bundle();
			detailBundle.putString("appid", appId);
			detailBundle.putString("source", "source_category_other");
			// The same location string is passed to the detail page and to the click event, so
			// both name the tile by ad type and id.
			String localtion = DataEyeStatistics.RECOMMEND_AD_TYPE + tag + "_" + appId;
			detailBundle.putString("source_location", localtion);
			mPage.startPage(GameDetailPage.class, detailBundle);
			
			DataEyeStatistics.onClick(localtion, appId);
			try {
				IndexLogBean indexLogBean = new IndexLogBean(AnalyticsType.ROOT_INDEX_MODULE);
				indexLogBean.setEventid(EventId.EVENT_INDEX_AD_CLICK);
				// A name that is not a number makes parseLong throw; the catch below drops only
				// this log.
				indexLogBean.setAppid(Long.parseLong(appId));
				indexLogBean.setLocation(tag);
				StatisticsUtils.sendLog(this.getPage().getActivity(),
						indexLogBean, AnalyticsPolicy.REALTIME);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
		// The history tile opens a category page with tid -7.
		case -1:
			Bundle bundle4 = new Bundle();
			Category category1 = new Category();
			category1.setTid(-7);
			category1.setType(0);
			category1.setTitle(r.getString(R.string.kyx_nes));
			bundle4.putSerializable("category", category1);
			mPage.startPage(CategorySecondPage.class,bundle4);
			try {
				IndexLogBean indexLogBean = new IndexLogBean(AnalyticsType.ROOT_INDEX_MODULE);
				indexLogBean.setEventid(EventId.EVENT_INDEX_AD_CLICK);
				indexLogBean.setAppid(0);
				indexLogBean.setTitle("virtual_contraller");
				StatisticsUtils.sendLog(this.getPage().getActivity(),
						indexLogBean, AnalyticsPolicy.REALTIME);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * Returning true consumes the key, so focus stays on the bottom row; every other key and case
	 * is handled by the scroll view.
	 */
	@Override
	public boolean onKey(int keyCode) {
		switch (keyCode) {
		case Keys.DOWN:
			// swallow DOWN while a bottom-row item has focus
			for (DisplayItemGroup disItemGroup : keyGroups) {
				if(disItemGroup.isFocused()) {
					return true;
				}
			}
			break;
		default:
			break;
		}
		return super.onKey(keyCode);
	}

}
