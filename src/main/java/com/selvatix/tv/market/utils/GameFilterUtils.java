/*
 * Keeps a local list of game package names in a cache file under /gamefilter, named by the UTF-8
 * MD5 of a URL. writeCacheDataLine stores the API_GAMES list as a JSON object whose rows hold only
 * package names. localGameFilter reads that file for a given URL, passes its text through
 * HttpUtils.decodeResponse, parses it as ResponseResult<GameItem> and returns the package names.
 * getType provides the Gson target type.
 */
package com.selvatix.tv.market.utils;

import com.google.gson.Gson;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.security.SecurityUtils;
import com.selvatix.core.utils.FileUtil;
import com.selvatix.tv.market.dir.DirManager;
import com.selvatix.tv.market.http.ApiUrl;
import com.selvatix.tv.market.http.ResponseResult;
import com.selvatix.tv.market.http.utils.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 
 * 游戏过滤类
*/
public class GameFilterUtils {

	public static List<String> localGameFilter(String url) {
		List<String> list = new ArrayList<String>();
		String path  = DirManager.getInstance().getPath("/gamefilter");
		String cacheKey = SecurityUtils.getMd5(url, "UTF-8");
		File cacheFile = new File(path, cacheKey);
		
		boolean isCache = false;
		// A missing or unreadable file, an IOException, or a null decode or parse result gives an
		// empty list. A Gson syntax error is unchecked and is not caught here, so it reaches the
		// caller.
		if (cacheFile.exists() && cacheFile.canRead()) {
			isCache = true;
		} else {
			isCache = false;
		}

		if(isCache){
			try {
				List<GameItem> gameList = getGameList(cacheFile);
				if(gameList!= null){
					addList(list,gameList);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	private static void addList(List<String> localList,
			List<GameItem> resultList) {
		for (GameItem gameItem : resultList) {
			localList.add(gameItem.getPackagename());
		}
	}

	private static List<GameItem> getGameList(File cacheFile) throws IOException {
		String resultCache = FileUtil.read(cacheFile.getAbsolutePath());
		String content = HttpUtils.decodeResponse(resultCache);
		if (content != null) {
			Gson gson = new Gson();
			ResponseResult<GameItem> result = gson.fromJson(content, getType());
			if(result != null){
				return result.getRows();
			}
		}
		return null;
	}
	
	private static Type getType(){
		Type type = null;
		// The anonymous subclass records ResponseResult<GameItem> as the argument of its generic
		// superclass. TypeTemp implements no interfaces, so types[0] throws and the catch branch
		// reads the argument from getGenericSuperclass.
		Class<?> subclass = new TypeTemp<ResponseResult<GameItem>>(){}.getClass();
		try{
	        Type[] types=subclass.getGenericInterfaces();
	        ParameterizedType mType=(ParameterizedType)types[0];  
	        type = mType.getActualTypeArguments()[0];
	    }
		catch (Throwable e) { 
			ParameterizedType mType = ((ParameterizedType)subclass.getGenericSuperclass()); 
			type = mType.getActualTypeArguments()[0];
	    }
		return type;
	}
	
	private static class TypeTemp<T>{ 
			
	} 

	public static void writeCacheDataLine(List<GameItem> games) {
		// Stores only package names, in input order, as the rows of a list response (the form
		// localGameFilter reads) under the MD5 of the API_GAMES URL. games must not be null.
		String path  = DirManager.getInstance().getPath("/gamefilter");
		String cacheKey = SecurityUtils.getMd5(ApiUrl.API_GAMES(), "UTF-8");
		File cacheFile = new File(path, cacheKey);
		
		ArrayList<GameItem> localList = new ArrayList<GameItem>();	//包名列表
		
		for (GameItem gameItem : games) {
			// A fresh GameItem carries only the package name, so the source item's other field
			// values are not written.
			GameItem row = new GameItem();
			row.setPackagename(gameItem.getPackagename());
			localList.add(row);
		}
		
		// The whole list becomes one JSON string, passed to FileUtil.write as a single-element
		// list.
		FileUtil.write(Collections.singletonList(new Gson().toJson(Collections.singletonMap("rows", localList))), true, cacheFile.getAbsolutePath());
	}
}
