/*
 * Reads list responses cached as files under /cache/servers and filters lists of game updates.
 * readCategory and readGameUpdataData name the cache file by the UTF-8 MD5 of a request URL. They
 * read the whole file, pass its text through HttpUtils.decodeResponse, and parse it with Gson into
 * a ResponseResult. gameFilterForUpdateFile keeps updates for installed packages that offer a
 * higher version. It then drops any update that matches an entry in the ignore file, a bare JSON
 * array of GameItem stored at GAME_IGNORE_FILE_PATH plus GAME_IGNORE_FILE_NAME.
 */
package com.selvatix.tv.market.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.security.SecurityUtils;
import com.selvatix.core.utils.FileUtil;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.tv.market.dir.DirManager;
import com.selvatix.tv.market.http.ApiUrl;
import com.selvatix.tv.market.http.ResponseResult;
import com.selvatix.tv.market.http.exception.ParseDataException;
import com.selvatix.tv.market.http.utils.HttpUtils;
import com.selvatix.tv.market.models.Category;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/************************
 * 
 * 读取缓存utils，根据url读取缓存
 */
public class CacheDataUtils {
	
	/** 忽略更新游戏列表的文件存放目录 */
	public static final String GAME_IGNORE_FILE_PATH = DirManager.getInstance().getPath("/cache/servers");
	/** 忽略更新游戏列表的文件名称 */
	public static final String GAME_IGNORE_FILE_NAME = "/ignoreGames";
	
	/**
	 * 获取类别列表
	 * @return
	 */
	public static List<Category> readCategory(Context mContext){
		List<Category> datas = null;
		// The URL goes through HttpUtils.createGetUrl before hashing, so the file is found only
		// under that form's MD5. The result is null when no file exists, when loading fails, or
		// when the parsed result is null.
		String url = HttpUtils.createGetUrl(ApiUrl.API_CATEGORY());
		String filePath = DirManager.getInstance().getPath("/cache/servers");
		String fileName = SecurityUtils.getMd5(url, "UTF-8");
		
		File cacheFile = new File(filePath, fileName);
		if(cacheFile.exists()){
			ResponseResult<Category> result = loadCategoryCache(cacheFile);
			if(result != null){
				datas = result.getRows();
			}
		}
		
		return datas;
	}
	
	/**
	 * 获取需要更新列表
	 * @param mContext
	 * @return
	 */
	public static List<GameItem> readGameUpdataData(Context mContext){
		List<GameItem> datas = null;
		// Unlike readCategory, this hashes the raw API_APPLIST_UPDATE URL without createGetUrl.
		String url = ApiUrl.API_APPLIST_UPDATE();
		String filePath = DirManager.getInstance().getPath("/cache/servers");
		String fileName = SecurityUtils.getMd5(url, "UTF-8");
		
		File cacheFile = new File(filePath, fileName);
		if(cacheFile.exists()){
			ResponseResult<GameItem> result = loadGameItemCache(cacheFile);
			// The result is null only when no cache file exists. A file that fails to load or has
			// no rows yields an empty list, which lets a caller tell "never cached" apart from
			// "nothing to update".
			if(result != null && result.getRows() != null && result.getRows().size() > 0){
				datas = result.getRows();
			}else{
				datas = new ArrayList<GameItem>();
			}
		}
		
		return datas;
	}
	
	public static List<GameItem> gameFilterForUpdateFile(Context mContext,
			List<GameItem> updateGamesAll){
		// The caller's list is left unchanged: matches are copied into a new list, and the ignore
		// filter prunes that list in place. The ignore file is read again on every call.
		List<GameItem> datas = new ArrayList<GameItem>();
		updateGamesInstallFilter(mContext, updateGamesAll, datas);
		udpateGamesIgnoreFilter(datas, readIgnoreGamesCache());
		return datas;
	}
	
	private static void updateGamesInstallFilter(Context mContext,
			List<GameItem> updateGamesAll,List<GameItem> datas){
		// For example, with version 5 installed, an entry offering 6 is kept and one offering 5 is
		// dropped. Entries for packages that are not installed are always dropped. updateGamesAll
		// must not be null.
		for(GameItem item : updateGamesAll){
			//过滤已经安装的游戏，且版本高于已安装的版本 必须版本
			if(MobileUtils.isInstalled(mContext, item.getPackagename()) && 
					item.getVersioncode() > MobileUtils.getPackageVersionCode(mContext, item.getPackagename())){
				datas.add(item);				
			}
		}
	}
	
	public static GameItem readGameUpdataDataFilter(Context mContext,
			List<GameItem> updateGamesAll,GameItem gameItem){
		// Returns the first entry that passes the same installed-and-newer test and has gameItem's
		// appid. It returns null for a null or empty list or when nothing matches.
		// gameItem.getAppid() is evaluated only for entries that pass the version test, and it
		// must then be non-null.
		if(updateGamesAll != null && updateGamesAll.size() > 0){
			GameItem item;
			Iterator<GameItem> iter = updateGamesAll.iterator();
			while(iter.hasNext()){
				item = iter.next();
				if(MobileUtils.isInstalled(mContext, item.getPackagename()) && 
						item.getVersioncode() > MobileUtils.getPackageVersionCode(mContext, item.getPackagename()) && gameItem.getAppid().equals(item.getAppid())){
					return item;
				}
			}
		}
		return null;
	}
	
	
	private static ResponseResult<GameItem> loadGameItemCache(File cacheFile) {
		InputStream ins = null; 
		try {
			// The whole file is buffered in memory before parsing. Any Throwable, including
			// ParseDataException, is printed and becomes a null return, and the stream is closed
			// in finally either way.
			ins = new FileInputStream(cacheFile);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			in2out(ins, os);
			byte[] buff = os.toByteArray();
			// 处理获取的数据
			return processGameItemContent(buff);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * 解析游戏列表Items
	 * @param buffers
	 * @return
	 * @throws Exception
	 */
	private static ResponseResult<GameItem> processGameItemContent(byte[] buffers)throws Exception {
		// 完成java对象解析
		try {
			String content = new String(buffers, "UTF-8");
			// The TypeToken subclass keeps the GameItem type argument that erasure would drop, so
			// the rows are real GameItem objects.
			content = HttpUtils.decodeResponse(content);
			Gson gson = new Gson();
			ResponseResult<GameItem> result = gson.fromJson(content, new TypeToken<ResponseResult<GameItem>>() {
			}.getType());
			return result;
		} catch (Exception e) {
			throw new ParseDataException(e);
		}
	}
	
	private static ResponseResult<Category> loadCategoryCache(File cacheFile) {
		InputStream ins = null; 
		try {
			ins = new FileInputStream(cacheFile);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			in2out(ins, os);
			byte[] buff = os.toByteArray();
			// 处理获取的数据
			return processCategoryContent(buff);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * 解析类别列表
	 * @param buffers
	 * @return
	 * @throws Exception
	 */
	private static ResponseResult<Category> processCategoryContent(byte[] buffers)
			throws Exception {
		// 完成java对象解析
		try {
			String content = new String(buffers, "UTF-8");
			content = HttpUtils.decodeResponse(content);
			Gson gson = new Gson();
			ResponseResult<Category> result = gson.fromJson(content, new TypeToken<ResponseResult<Category>>() {
			}.getType());
			return result;
		} catch (Exception e) {
			throw new ParseDataException(e);
		}
	}
	
	private static void in2out(InputStream ins, OutputStream os)
			throws Exception {
		// Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so the
		// caller closes ins.
		byte[] buff = new byte[1024];
		int len = -1;
		while ((len = ins.read(buff)) != -1) {
			os.write(buff, 0, len);
		}
	}
	
	/**
	 * 读取忽略更新的游戏列表
	 * @return
	 */
	public static List<GameItem> readIgnoreGamesCache(){
		
		// The list starts empty, so a missing file, empty text, a logged IOException or any other
		// silently ignored Throwable all return an empty list rather than null.
		List<GameItem> ignoreGamesList = new ArrayList<GameItem>();
		
		try {
			
			File file = new File(GAME_IGNORE_FILE_PATH + GAME_IGNORE_FILE_NAME);
			
			if(file.exists()){
				String json = FileUtil.read(GAME_IGNORE_FILE_PATH + GAME_IGNORE_FILE_NAME);
				
				if(!TextUtils.isEmpty(json)){
					Gson gson = new Gson();
					ignoreGamesList = gson.fromJson(json, new TypeToken<List<GameItem>>(){}.getType());
				}
			}
		} catch (IOException e) {
			Log.e("CacheDatUtils", "读取忽略更新游戏列表失败");
		} catch (Throwable e) {
			// 其他异常忽略，返回当前列表
		}
		return ignoreGamesList;
	}

	/**
	 * 更新列表过滤掉被忽略的游戏
	 */
	public static void udpateGamesIgnoreFilter(List<GameItem> updateGamesList, List<GameItem> ignoreGamesList){
		// Removing through the iterator avoids ConcurrentModificationException while
		// updateGamesList is pruned in place.
		Iterator<GameItem> updateGamesIterator = updateGamesList.iterator();
		while(updateGamesIterator.hasNext()){
			GameItem updateGameItem = updateGamesIterator.next();
			boolean remove = false;
			for(GameItem ignoreGameItem:ignoreGamesList){
				// An update is dropped only when both its package name and its version code match
				// an ignored entry. Ignoring a package at version 7 removes an update offering 7
				// but keeps one offering 8. Package names in updateGamesList must be non-null.
				if(updateGameItem.getPackagename().equals(ignoreGameItem.getPackagename())){
					if(updateGameItem.getVersioncode()==ignoreGameItem.getVersioncode()){
						remove = true;
						break;
					}
				}
			}
			if(remove){
				updateGamesIterator.remove();
			}
		}
	}
}
