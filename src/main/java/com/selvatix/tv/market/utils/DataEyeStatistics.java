/*
 * Static wrappers that report ad-slot exposures, clicks, searches, downloads and screen lifecycle
 * events to the DC channel analytics SDK. Slot events build a DCResourcePair whose location id is
 * a slot constant or a key supplied by the caller, and whose resource id is the item shown. The
 * batch methods send four pairs in a single onBatchShow call. activityOnResume and activityOnPause
 * are called as a pair from each screen's lifecycle.
 */
package com.selvatix.tv.market.utils;

import android.content.Context;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCResource;
import com.dataeye.channel.DCResourceLocation;
import com.dataeye.channel.DCResourcePair;

import java.util.ArrayList;

public class DataEyeStatistics {
	
	/** 内容首页广告页  */
	public static final String CATEGORY_AD_1 = "category_ad_1";
	public static final String CATEGORY_AD_2 = "category_ad_2";
	public static final String CATEGORY_AD_3 = "category_ad_3";
	public static final String CATEGORY_AD_4 = "category_ad_4";
	/** 详情页随机广告 */
	public static final String DETAIL_AD_1 = "detail_ad_1";
	public static final String DETAIL_AD_2 = "detail_ad_2";
	public static final String DETAIL_AD_3 = "detail_ad_3";
	public static final String DETAIL_AD_4 = "detail_ad_4";
	
	/** 推荐游戏 */
	public static String RECOMMEND_AD_TYPE = "recommend_ad_type_";

	/** 显示广告位   用户展示广告时使用*/
	public static void onShow(String type, String value){
		// One pair is recorded as one exposure, with type as the location and value as the
		// resource.
		DCResourcePair resource = DCResourcePair.newBuilder().setResourceLocationId(type).setResourceId(value).build();
		DCResourceLocation.onShow(resource);
	}
	/** 一次曝光4个一起请求 */
	public static void onDetailAdShow(String[] id) {
		ArrayList<DCResourcePair> list = new ArrayList<DCResourcePair>();
		DCResourcePair res = null;
		// id must hold at least four elements, or an ArrayIndexOutOfBoundsException is thrown.
		// id[0] to id[3] map in order to DETAIL_AD_1 to DETAIL_AD_4, and any further elements are
		// ignored.
		res = DCResourcePair.newBuilder().setResourceLocationId(DETAIL_AD_1).setResourceId(id[0]).build();
		list.add(res);
		res = DCResourcePair.newBuilder().setResourceLocationId(DETAIL_AD_2).setResourceId(id[1]).build();
		list.add(res);
		res = DCResourcePair.newBuilder().setResourceLocationId(DETAIL_AD_3).setResourceId(id[2]).build();
		list.add(res);
		res = DCResourcePair.newBuilder().setResourceLocationId(DETAIL_AD_4).setResourceId(id[3]).build();
		list.add(res);
		DCResourceLocation.onBatchShow(list);
	}
	public static void onShow(String key){
		// This overload sets only the location id and leaves the resource id unset.
		DCResourcePair resource = DCResourcePair.newBuilder().setResourceLocationId(key).build();
		DCResourceLocation.onShow(resource);
	}

	
	/** 一次曝光4个一起请求 */
	public static void onCategoryAdShow(String[] id) {
		ArrayList<DCResourcePair> list = new ArrayList<DCResourcePair>();
		DCResourcePair res = null;
		// Uses the same four-slot mapping as onDetailAdShow, with CATEGORY_AD_1 to CATEGORY_AD_4.
		// id again needs at least four elements.
		res = DCResourcePair.newBuilder().setResourceLocationId(CATEGORY_AD_1).setResourceId(id[0]).build();
		list.add(res);
		res = DCResourcePair.newBuilder().setResourceLocationId(CATEGORY_AD_2).setResourceId(id[1]).build();
		list.add(res);
		res = DCResourcePair.newBuilder().setResourceLocationId(CATEGORY_AD_3).setResourceId(id[2]).build();
		list.add(res);
		res = DCResourcePair.newBuilder().setResourceLocationId(CATEGORY_AD_4).setResourceId(id[3]).build();
		list.add(res);
		DCResourceLocation.onBatchShow(list);
		
	}
	
	/** 点击广告位   点击推荐游戏，点击一次banner*/
	public static void onClick(String type, String value){
		DCResourcePair resource = DCResourcePair.newBuilder().setResourceLocationId(type).setResourceId(value).build();
		DCResourceLocation.onClick(resource);
	}
	
	/** 用户搜索关键词 */
	public static void onSearch(String key){
		DCResource.onSearch(key);
	}
	
	/** 从广告位下载 */
	public static void onDownloadFromResourceLocation(String location, String resourceId){
		// The SDK call takes resourceId first and location second, the reverse of this method's
		// parameter order.
		DCResource.onDownloadFromResourceLocation(resourceId, location);
	}
	
	/** 从搜索下载 */
	public static void onDownloadFromSearch(String resourceId, String keyword){
		DCResource.onDownloadFromSearch(resourceId, keyword);
	}
	
	/** 资源下载成功事件 */
	public static void onDownloadSuccess(String resourceId){
		DCResource.onDownloadSuccess(resourceId);
	}

	/** activity 、 fragment 在onResume方法中 */
	public static void activityOnResume(Context context){
		DCChannelAgent.onResume (context);
	}
	
	/** activity 、 fragment 在onPause方法中 */
	public static void activityOnPause(Context context){
		DCChannelAgent.onPause(context);
	}
	
	/** 应用退出或者进程退出时调用 */
	public static void applicationKillOrExit(){
		DCChannelAgent.onKillProcessOrExit();
	}
	
	/** 开启debug模式 ,主要用于调试是否接入成功*/
	public static void debugMode(boolean debug){
		DCChannelAgent.setDebugMode(debug);
	}
	
}
