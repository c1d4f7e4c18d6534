/*
 * Keeps an in-memory catalog of installed, non-system packages, split into games and apps and held
 * in static lists behind a lazily created singleton. A load fetches a server list of game package
 * names, then files each installed package into localGames if it is on that list and into
 * localApps otherwise. Games are ordered newest-installed first, and the end of each load is
 * signalled to the DoListeners added through addDoListener. The nested PackageReceiver keeps both
 * lists current from package add and remove broadcasts. It forwards each change to the registered
 * PackageListeners.
 */
package com.selvatix.tv.market.pager.mygame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.security.SecurityUtils;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.dir.DirManager;
import com.selvatix.tv.market.http.ApiUrl;
import com.selvatix.tv.market.http.DaoAPI;
import com.selvatix.tv.market.http.DaoListenerAdapter;
import com.selvatix.tv.market.http.DaoRequest;
import com.selvatix.tv.market.http.ResponseResultTemp;
import com.selvatix.tv.market.http.impl.URLConnectionDaoAPI;
import com.selvatix.tv.market.http.utils.HttpUtils;
import com.selvatix.tv.market.utils.JsonParser;
import com.selvatix.tv.market.utils.LogUtil;
import com.selvatix.tv.market.utils.SettingSharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ApplicationStore {
	
	private static ApplicationStore instance;
	/**
	 * Static and wrapped with Collections.synchronizedList so that PackageReceiver can reach it
	 * without an instance; it is null until the first getInstance call.
	 */
	static List<GameItem> localGames;
	private static List<GameItem> localApps;
	/**
	 * A set, so registering the same listener twice keeps only one entry.
	 */
	static HashSet<PackageListener> mListeners = new HashSet<ApplicationStore.PackageListener>();
	
	/**
	 * Created together with the singleton in getInstance; every entry is called with null each
	 * time a load finishes, and this class never removes entries.
	 */
	private static ArrayList<DoListener> listDoListeners;
	
	private boolean init = false;
	/**
	 * Becomes true when a load finishes after an earlier one already has; callers clear it through
	 * setRefresh.
	 */
	private boolean isRefresh = false;
	
	
	private ApplicationStore(){
		localGames = Collections.synchronizedList(new ArrayList<GameItem>());
		localApps = Collections.synchronizedList( new ArrayList<GameItem>());
	}
	
	/**
	 * Lazy creation without locking; the first call also creates the DoListener list.
	 */
	public static ApplicationStore getInstance(){
		if(instance == null){
			instance = new ApplicationStore();
			listDoListeners = new ArrayList<DoListener>();
		}
		return instance;
	}
	
	public boolean isRefresh() {
		return isRefresh;
	}

	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	/**
	 * Matches case-insensitively against games first, then apps; a null or empty name returns
	 * false.
	 */
	public boolean isEssentialAppExist(String packagename){
		if(TextUtils.isEmpty(packagename)){
			return false;
		}
		
		for(GameItem item:localGames){
			if(item.getPackagename().equalsIgnoreCase(packagename)){
				return true;
			}
		}
		
		for(GameItem item:localApps){
			if(item.getPackagename().equalsIgnoreCase(packagename)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same lookup as isEssentialAppExist: games then apps, case-insensitive, and false for an
	 * empty name.
	 */
	public boolean isAppExist(String packagename){
		if(TextUtils.isEmpty(packagename)){
			return false;
		}
		for (GameItem item : localGames) {
			if (item.getPackagename().equalsIgnoreCase(packagename)) {
				return true;
			}
		}
		for (GameItem item : localApps) {
			if (item.getPackagename().equalsIgnoreCase(packagename)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Runs the load on a new thread and returns at once; isInit turns true only once the filter
	 * request's callback has filed the packages.
	 */
	public void init(final Context context) {
		new Thread() {
			@Override
			public void run() {
				initDatas(context);
			}
		}.start();
	}

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	public List<GameItem> getLocalGames(){
		return localGames;
	}
	
	/**
	 * 获取指定包名的游戏
	 * @param packageName
	 * @return
	 */
	public GameItem getLocalGame(String packageName){
		
		// Unlike the exists checks, this match is case-sensitive, and packageName must not be
		// null.
		for (GameItem app : localGames) {
			if (packageName.equals(app.getPackagename())) {
				return app;
			}
		}
		return null;
	}
	/**
	 * 查询指定包名的应用
	 * @param packageName
	 * @return
	 */
	public GameItem getAll(String packageName){
		for(GameItem app:localGames){
			if(packageName.equals(app.getPackagename())){
				return app;
			}
		}
		for(GameItem app:localApps){
			if(packageName.equals(app.getPackagename())){
				return app;
			}
		}
		return null;
	}
	
	public void addDoListener(DoListener doListener){
		if(listDoListeners == null || doListener == null){
			return;
		}
		listDoListeners.add(doListener);
	}

	/**
	 * Returns a new list, apps then games, sorted newest first as a whole; sorting the copy leaves
	 * the stored lists' order untouched.
	 */
	public ArrayList<GameItem> getAllLocal(){
		ArrayList<GameItem> all = new ArrayList<GameItem>();
		all.addAll(localApps);
		all.addAll(localGames);
		sort(all);
		return all;
	}
	
	/**
	 * Skips an item whose package name is already present, compared case-insensitively.
	 */
	static void addGameItem(GameItem info){
		if(isContains(localGames, info) == false){
			localGames.add(info);
		}
	}
	
	/**
	 * Removes only the first exact, case-sensitive match, then stops.
	 */
	private void removeGameItem(String packageName){
		Iterator<GameItem> it = localGames.iterator();
		while(it.hasNext()){
			GameItem app = it.next();
			if(app.getPackagename().equals(packageName)){
				it.remove();
				return;
			}
		}
	}
	
	static void addAppItem(GameItem info){
		if(isContains(localApps, info) == false){
			localApps.add(info);
		}
	}
	
	private void removeAppItem(String packageName){
		Iterator<GameItem> it = localApps.iterator();
		while(it.hasNext()){
			GameItem app = it.next();
			if(app.getPackagename().equals(packageName)){
				it.remove();
				return;
			}
		}
	}
	
	private void initDatas(final Context cxt) {		
		 // The installed packages are read once, before the request, and filed later in its
		 // callback.
		 final List<PackageInfo> packages = cxt.getPackageManager().getInstalledPackages(0);
		requestFilterDatas(cxt, new DoListener() {
			
			@Override
			public void toDo(Object obj) {
				List<String> gameList = (ArrayList<String>) obj;
				// Holding the ApplicationInfo class lock keeps this sift from overlapping with
				// other code that locks the same class.
				synchronized(ApplicationInfo.class){
					sift(cxt,packages,gameList);
				}
				// If init is still true from an earlier load, this completion is marked as a
				// refresh; the first load only sets init.
				if(init){
					isRefresh = true;
				}
				init = true;
				doInitComplete();
			}
			
			private void doInitComplete() {
				// Each listener receives null and must read the results back through the getters.
				for(DoListener listener:listDoListeners){
					listener.toDo(null);
				}
			}
		});		
	}
	
	/**
	 * 查询游戏
	 * @param cxt
	 * @param packages
	 * @param gameList
	 */
	private static void sift(Context cxt, List<PackageInfo> packages, List<String> gameList) {
		List<ResolveInfo> resolveinfos = getResolveInfo(cxt.getPackageManager());
		for(int i =0;i<packages.size();i++){
			PackageInfo packageInfo = packages.get(i);
			ApplicationInfo applicationInfo = packageInfo.applicationInfo;
			//过滤系统应用
			if( (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <=0 ){
				boolean isGame = false;
				// The comparison ignores case, so "Com.A.Game" on the server list marks the
				// installed "com.a.game" as a game.
				for(String packagename:gameList){
					if(packagename.equalsIgnoreCase(packageInfo.packageName)){
						isGame = true;
						break;
					}
				}
				GameItem tmpInfo = buildGameItemByPackageInfo(packageInfo, cxt, resolveinfos);
				if(isGame){
					if(isContains(localGames, tmpInfo)==false){
						localGames.add(tmpInfo);
					}
				}else{
					if(isContains(localApps, tmpInfo) == false){
						// This app's own package never enters localApps; only the apps branch
						// checks for it.
						if(isSelvatix(cxt, tmpInfo) == false){
							localApps.add(tmpInfo);
						}
					}
				}
			}
		}
		// Only games are sorted here; localApps keeps the order of the installed-package list.
		sort(localGames);
	}
	
	private static boolean isSelvatix(Context context,GameItem item){
		return item.getPackagename().equalsIgnoreCase(context.getPackageName());
	}
	
	private static boolean isContains(List<GameItem> list,GameItem tmpInfo){
		boolean result = false;
		if(list != null){
			for(GameItem info:list){
				if(info.getPackagename().equalsIgnoreCase(tmpInfo.getPackagename())){
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	static void sort(List<GameItem> list) {
		Collections.sort(list, new Comparator<GameItem>() {
			@Override
			public int compare(GameItem lhs, GameItem rhs) {
				int sort;
				// Descending by first install time: lhs 200 and rhs 100 give -1, so the newer lhs
				// comes first; equal times give 0.
				if (lhs.getFirstInstallTime() - rhs.getFirstInstallTime() > 0) { 
					sort = -1;
				} else if (lhs.getFirstInstallTime() - rhs.getFirstInstallTime() < 0) {
					sort = 1;
				} else {
					sort = 0;
				}
				return sort;
			}
		});
	}
	
	public void refresh(Context cxt){
		// Both lists stay empty until the reload's callback fills them; if the request fails, every
		// package is listed as an app.
		localApps.clear();
		localGames.clear();
		initDatas(cxt);
	}
	
	public interface PackageListener {
		void packageAdded(String packageName);

		void packageRemoved(String packageName);
	}

	public static class PackageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context cxt, final Intent intent) {
			// The filter list is fetched again for each added package before that package is
			// filed.
			if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
				requestFilterDatas(cxt, new DoListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void toDo(Object obj) {
						List<String> gameList = (ArrayList<String>) obj;
						// The broadcast data has the form "package:" followed by the name;
						// stripping the prefix leaves the bare package name.
						String packageName = intent.getDataString().trim().replace("package:", "");
						List<ResolveInfo> resolveinfos = getResolveInfo(cxt.getPackageManager());
						PackageInfo packageInfo;
						try {
							packageInfo = cxt.getPackageManager().getPackageInfo(packageName, 0);
						} catch (NameNotFoundException e) {
							// A package that cannot be found is dropped, and no PackageListener is
							// told about it.
							return;
						}
						ApplicationInfo applicationInfo = packageInfo.applicationInfo;
						//过滤系统应用
						if((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0 ){
							boolean isGame = false;
							for(String packagename:gameList){
								if(packagename.equalsIgnoreCase(packageName)){
									isGame = true;
									break;
								}
							}
							GameItem tmpInfo = buildGameItemByPackageInfo(packageInfo, cxt,resolveinfos);
							if(isGame){
								if(isContains(localGames, tmpInfo)==false){
									localGames.add(tmpInfo);
								}
								// Games are re-sorted after each insert so the newest stays first;
								// apps are appended without sorting.
								sort(localGames);
							}else{
								if(isContains(localApps,tmpInfo)==false){
									if(isSelvatix(cxt, tmpInfo)==false){
										localApps.add(tmpInfo);
									}
								}
							}
						}
						
						// This loop sits outside the filing step, so listeners are told even about
						// system packages and duplicates; a listener that throws does not stop the
						// others.
						for (PackageListener listener : mListeners) {
							try {
								listener.packageAdded(packageName);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				// Unlike the add path, the name is not trimmed here.
				String packageName = intent.getDataString().replace("package:", "");
				//在系统中如果删除本应用的时候不需要删除
				if (packageName.equalsIgnoreCase(cxt.getPackageName())) {
					return ;
				}
				// Before the singleton exists, nothing is pruned and no listener is told.
				if (instance != null) {
					instance.removeGameItem(packageName);
					instance.removeAppItem(packageName);
					for (PackageListener listener : mListeners) {
						try {
							listener.packageRemoved(packageName);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

	}
	
	/**
	 * Size is the byte length of the public APK file, the signature is the MD5 of
	 * getApplicationSignature's result in UTF-8, and the main activity comes from the launcher
	 * list, null when the package has none.
	 */
	static GameItem buildGameItemByPackageInfo(PackageInfo packageInfo, Context cxt,
			List<ResolveInfo> resolveinfos) {
		ApplicationInfo applicationInfo = packageInfo.applicationInfo;
		PackageManager packageManager = cxt.getPackageManager();
		GameItem tmpInfo = new GameItem();
		long firstInstallTime = packageInfo.firstInstallTime;
		String packageName = packageInfo.packageName;
		tmpInfo.setFirstInstallTime(firstInstallTime);
		tmpInfo.setMainAcitivtyName(getMainActivityName(packageName, resolveinfos));
		tmpInfo.setTitle(applicationInfo.loadLabel(packageManager).toString());
		tmpInfo.setPackagename(packageName);
		tmpInfo.setVersion(packageInfo.versionName);
		tmpInfo.setVersioncode(packageInfo.versionCode);
		tmpInfo.setSize(new File(applicationInfo.publicSourceDir).length());
		tmpInfo.setLocal(true);
		tmpInfo.setSignature(SecurityUtils.getMd5(MobileUtils.getApplicationSignature(packageName, cxt), "UTF-8"));
		return tmpInfo;
	}
	
	private static String getMainActivityName(String packageName, List<ResolveInfo> resolveinfos) {
		String activityName = null;
		for (ResolveInfo info : resolveinfos) {
			if (packageName.equals(info.activityInfo.packageName)) {
				activityName = info.activityInfo.name;
				break;
			}
		}
		return activityName;
	}
	
	static List<ResolveInfo> getResolveInfo(PackageManager packageManager){
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);  
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Lists every activity matching MAIN with CATEGORY_LAUNCHER; getMainActivityName takes the
		// first match for each package.
		List<ResolveInfo> resolveinfos = packageManager.queryIntentActivities(mainIntent, PackageManager.GET_INTENT_FILTERS);
		return resolveinfos;
	}
	
	public void registerListener(PackageListener mListener){
		mListeners.add(mListener);
	}
	
	public void unregisterListener(PackageListener mListener){
		mListeners.remove(mListener);
	}
	
	
	/**
	 * Requests the game filter list with tid=1 and passes the listener a list of package names:
	 * the names read on load, or an empty list on an empty or failed response.
	 */
	private static void requestFilterDatas(Context context,final DoListener listener){
		HashMap<String, String> params = new HashMap<String, String>(); 
		params.put("tid", "1");
		String url = HttpUtils.createGetURLMyGame(context, ApiUrl.API_GAMES(), params);
		DaoAPI api = new URLConnectionDaoAPI();
		DaoRequest request = new DaoRequest();
		api.setCachePath(DirManager.getInstance().getPath("/gamefilter"));
		request.setUrl(url);
		LogUtil.http(url);
		SettingSharedPreferences settingSharedPreferences = SettingSharedPreferences.getInstance();
		// The first run after install uses a cache time of 0 and then clears the flag; later calls
		// use 12*3600*1000 = 43,200,000 ms (twelve hours).
		boolean firstInstall = settingSharedPreferences.getBoolean("first_install", true);
		if (firstInstall) {
			request.setCacheTime(0);
			settingSharedPreferences.setBoolean("first_install", false);
		} else {
			request.setCacheTime(12*3600*1000);
		}
		final Resources res = context.getResources();
		api.get(request, new DaoListenerAdapter<ResponseResultTemp<Object>>(){
			@Override
			public void onLoaded(ResponseResultTemp<Object> result) {
				ArrayList<String> gameList = new ArrayList<String>();
				try {
					// Each element of data is re-serialized to JSON and read back as a list of
					// GameItem, and only the package names are kept.
					Iterator<?> iterator = result.getData().iterator();
					while (iterator.hasNext()) {
						Object o = iterator.next();
						String jsonString = JsonParser.writeValueAsString(o);
						List<GameItem> rows = JsonParser.readValue(jsonString, new TypeReference<List<GameItem>>() {});
						// Only when the localized filter title equals the literal here is the same
						// JSON also read as RecommendeGames, with its rows appended.
						if ("推荐游戏".equalsIgnoreCase(res.getString(R.string.kyx_mygame_fliter_title))) {
							RecommendeGames games = JsonParser.readValue(jsonString, RecommendeGames.class);
							rows.addAll(games.getRows());
						}
						addList(gameList,rows);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A response that cannot be read still completes, with the names read so far.
				listener.toDo(gameList);
			};
			
			@Override
			public void onEmpty() {
				listener.toDo(new ArrayList<String>());
			}
			
			@Override
			public void onError(int errorCode) {
				super.onError(errorCode);
				// Without the list every package counts as an app, and the load still completes.
				listener.toDo(new ArrayList<String>());
			}
		});	
	}
	

	/**
	 * Appends package names in row order and keeps any duplicates.
	 */
	static void addList(ArrayList<String> gameList, List<GameItem> resultList){
		for (GameItem item : resultList) {
			gameList.add(item.getPackagename());
		}
	}
}
