/*
 * Background job that, after a one-minute delay, posts the package name, signature, title, version
 * code and version name of each locally known game as JSON to the app-list update endpoint, and is
 * itself the listener for that request. On a loaded response it calls GameUpdateManageImpl.init,
 * which loads the update lists only if they were not loaded yet, then sends a refresh_update
 * broadcast. The other callbacks only log or do nothing.
 */
package com.selvatix.tv.market.pager.update;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.dir.DirManager;
import com.selvatix.tv.market.http.ApiUrl;
import com.selvatix.tv.market.http.DaoListener;
import com.selvatix.tv.market.http.DaoRequest;
import com.selvatix.tv.market.http.ResponseResult;
import com.selvatix.tv.market.http.impl.URLConnectionDaoAPI;
import com.selvatix.tv.market.http.utils.HttpUtils;
import com.selvatix.tv.market.pager.mygame.ApplicationStore;
import com.selvatix.tv.market.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 游戏更新的后台线程
 */
public class GameUpdateRunable implements DaoListener<ResponseResult<GameItem>>,Runnable{
	private Context mContext;


	public GameUpdateRunable(Context context){
		this.mContext=context;	
	}
	@Override
	public void onLoaded(ResponseResult<GameItem> data) {
		Log.i("GameUpdateRunable",data.getRows().size()+"");
		GameUpdateManageImpl.getInstance(mContext).init();
		//发送广播
		Intent intent = new Intent();
		intent.setAction("refresh_update");
		mContext.sendBroadcast(intent);
	}
	
	@Override
	public void onError(int code) {
		Log.i("GameUpdateRunable","" );
	}
	
	@Override
	public void onEmpty() {
		Log.i("GameUpdateRunable","" );
	}
	
	@Override
	public void onPrepareRefresh() {
		
	}
	@Override
	public void onNoneUpdate() {
		
	}
	
	@Override
	public void onPrepare() {
		
	}
	@Override
	public void run() {
		try {
			// 1*60*1000 ms is one minute.
			Thread.sleep(1*60*1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		URLConnectionDaoAPI dao = new URLConnectionDaoAPI();
		dao.setCachePath(DirManager.getInstance().getPath("/cache/servers"));
		DaoRequest req = new DaoRequest();
		HashMap<String, String> params = new HashMap<String, String>();
		String url = ApiUrl.API_APPLIST_UPDATE();
		LogUtil.http("游戏更新接口" + url);
		req.setUrl(url);
		req.setCache(true);
		// 12*60*60*1000L is 43,200,000 ms, twelve hours; the L suffix makes the product long.
		req.setCacheTime(12*60*60*1000L);
		ArrayList<GameItem> appList=ApplicationStore.getInstance().getAllLocal();
		ArrayList<GameUpdateRequest> requestList = new ArrayList<GameUpdateRequest>();
		for (GameItem gameItem : appList) {
			GameUpdateRequest request = new GameUpdateRequest();
			request.setPackagename(gameItem.getPackagename());
			request.setSign(gameItem.getSignature());
			request.setTitle(gameItem.getTitle());
			request.setVersioncode(gameItem.getVersioncode());
			request.setVersionname(gameItem.getVersion());
			Log.i("request",request.toString());
			requestList.add(request);
		}
		Gson gson = new Gson();
		// Gson names the JSON keys after GameUpdateRequest's fields, e.g. packagename and
		// versioncode, so renaming a field changes the request.
		String postString = gson.toJson(requestList);
		params.put("apps", postString);
		// The body is the string HttpUtils.createGetUrl builds from the endpoint URL and the apps
		// parameter.
		String postContent = HttpUtils.createGetUrl(ApiUrl.API_APPLIST_UPDATE(), params);
		try {
			// UTF-8 is a standard charset on Java platforms, so this catch is not expected to run.
			req.setPostContent(postContent.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Results arrive through the DaoListener methods of this object.
		dao.post(req, this);
		
	}
	
	/**
	 * Holds only what is sent per game; it has setters and toString but no getters.
	 */
	private class GameUpdateRequest{
		
		
			private String packagename;
			private String versionname;
			private int versioncode;
			private String sign;
			private String title;
			
			
			public void setPackagename(String packagename) {
				this.packagename = packagename;
			}


			public void setVersionname(String versionname) {
				this.versionname = versionname;
			}


			public void setSign(String sign) {
				this.sign = sign;
			}


			public void setTitle(String title) {
				this.title = title;
			}


			public void setVersioncode(int versioncode) {
				this.versioncode = versioncode;
			}


			@Override
			public String toString() {
				return "packagename=" + packagename + "\n versionname="
						+ versionname + "\n versioncode=" + versioncode
						+ "\n sign=" + sign + "\n title=" + title;
			}
	}
}
