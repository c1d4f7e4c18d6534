/*
 * Static helpers for the TV market's download and update flow: they find a game's data files
 * across every storage volume, compare install signatures, pick the download size to show, and
 * decide whether a download or install can go ahead given free space. Storage lookups go through
 * StorageHelper.getAllStorages. The package meta-data keys kyx_dataName and kyx_obbSize drive the
 * data checks, so getGameDataPath feeds both checkUpdatedGpk and UpdateGame. Results reach the UI
 * through the nested listener interfaces: UpdateGame reports to DialogListener, and
 * downloadInstallOrShowSpaceDialog reports to DownloadOrInstallListener, either at once or later
 * from a dialog added to the given Page. Both the space check and the storage dialog read the
 * saved download_install_path setting from SettingSharedPreferences.
 */
package com.selvatix.tv.market.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selvatix.core.analytics.v1.domain.AnalyticsPolicy;
import com.selvatix.core.analytics.v1.statistics.AnalyticsType;
import com.selvatix.core.analytics.v1.statistics.DownloadLogBean;
import com.selvatix.core.analytics.v1.statistics.EventId;
import com.selvatix.core.analytics.v1.statistics.StatisticsUtils;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.security.SecurityUtils;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.core.utils.StorageHelper;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.DialogOnClickListener;
import com.selvatix.tv.market.base.OperateDialog;
import com.selvatix.tv.market.base.StorageSelectDialog;
import com.selvatix.tv.market.domain.DownloadPaths;
import com.selvatix.tv.market.domain.FilePath;
import com.selvatix.tv.market.models.DialogData;
import com.selvatix.tv.market.pager.detail.GameDetailPage;
import com.selvatix.tv.market.pager.detail.RemainingSpace;
import com.selvatix.tv.market.pager.update.GameUpdateManageImpl;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 常用工具类
 * 
 */
public class KyxUtils {

	/**
	 * 下载
	 */
	public static final int TYPE_DOWNLOAD = 1000;

	/**
	 * Builds a new session id by taking the UTF-8 MD5, via SecurityUtils, of a random UUID joined
	 * with the current time in milliseconds, so each call yields a different id.
	 */
	public static String getLogSessionId() {
		String uuid = UUID.randomUUID().toString();
		long time = System.currentTimeMillis();
		String sessionId = SecurityUtils.getMd5(uuid + time, "utf-8");
		return sessionId;
	}

	/**
	 * Maps a byte count to a 0..1 value on a square-root curve that rises faster early on. The
	 * ratio is scaled to a percentage, square-rooted, multiplied by 10 and divided by 100. For
	 * example, 25 of 100 bytes gives c = 0.25, then sqrt(25) = 5 and 5 * 10 / 100 = 0.5, while a
	 * full download gives 1.0. A zero total makes the float division yield infinity or NaN rather
	 * than throw.
	 */
	public static float progressConvert(long current, long totalLenght) {
		float c = (float) current / totalLenght;
		return (float) (Math.sqrt(c * 100) * 10) / 100;
	}

	/**
	 * Applies the same curve to a progress already given as a percentage from 0 to 100. For
	 * example, 64 gives sqrt(64) * 10 / 100 = 0.8, and a negative value gives NaN.
	 */
	public static float progressConvert(int progress) {
		return (float) (Math.sqrt(progress) * 10) / 100;
	}

	/**
	 * 升级/下载存储路径存在校验
	 * 
	 * @param path
	 * @param context
	 * @return
	 */
	public static String storagesPathExist(String path, Context context) {
		// A null or empty path yields null, and a path that exists is returned unchanged. The
		// volume search below therefore only runs for a path that is missing on disk.
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File file = new File(path);
		if (file.exists()) {
			return path;
		}
		// filepath keeps the last candidate tried. When no volume holds the file, the method
		// returns the path rebuilt on the last volume, or null when there are no volumes.
		String filepath = null;
		String typePath = "/selvatix";
		// Volumes are tried in the order the list gives them, and the first one on which the
		// rebuilt file exists wins.
		List<StorageHelper.StorageVolume> list = StorageHelper.getAllStorages(true, context);
		for (StorageHelper.StorageVolume volume : list) {
			String rootPath = volume.file.getAbsolutePath();
			// Paths without "/selvatix" return null. Otherwise the part from "/selvatix" on is
			// moved to each volume root, e.g. "/mnt/sdcard/selvatix/a.apk" on root
			// "/storage/usb0" gives "/storage/usb0/selvatix/a.apk".
			int index = path.indexOf(typePath);
			if (index < 0) {
				return null;
			}
			String str = path.substring(index, path.length());
			filepath = rootPath + str;
			file = new File(filepath);
			if (file.exists()) {
				return filepath;
			}
		}
		return filepath;
	}

	/**
	 * 开启所有任务
	 * 
	 * @param manager
	 */
	public static void startDownloadAllTask(DownloadManagerImpl manager) {
		// Tasks are visited by index up to the count read once here. Any status other than
		// DOWNLOADED, STARTED or STARTING, WAIT included, leads to manager.start.
		int size = manager.getDownloadCount();
		for (int i = 0; i < size; i++) {
			ManagerBean bean = manager.getDownloadBeanByIndex(i);
			if (bean.getStatus() != DownloadStatus.DOWNLOADED
					&& bean.getStatus() != DownloadStatus.STARTED
					&& bean.getStatus() != DownloadStatus.STARTING) {
				manager.start(bean.getItem());
			}

		}
	}

	/**
	 * 暂停全部任务
	 * 
	 * @param manager
	 */
	public static void stopDownloadAllTask(DownloadManagerImpl manager) {
		// Only tasks in WAIT, STARTED or STARTING are stopped. DOWNLOADED and every other status
		// are left untouched.
		int size = manager.getDownloadCount();
		for (int i = 0; i < size; i++) {
			ManagerBean bean = manager.getDownloadBeanByIndex(i);
			if (bean.getStatus() == DownloadStatus.WAIT
					|| bean.getStatus() == DownloadStatus.STARTED
					|| bean.getStatus() == DownloadStatus.STARTING) {
				manager.stop(bean.getItem());
			}
		}
	}

	/**
	 * Treats a type as PSP when it equals psp, ISO or CSO ignoring case, or when it contains ISO
	 * or CSO written all in upper case or all in lower case. For example, "game.iso" and "PSP"
	 * match, "Iso" matches only through the exact compare, and "IsoX" does not match. Null or
	 * empty input gives false.
	 */
	public static boolean isPspGameType(String type) {
		boolean isPsp = false;
		if (!TextUtils.isEmpty(type)) {
			if ("psp".equalsIgnoreCase(type) || "ISO".equalsIgnoreCase(type)
					|| "CSO".equalsIgnoreCase(type)) {
				isPsp = true;
			} else if (type.contains("ISO") || type.contains("CSO")
					|| type.contains("iso") || type.contains("cso")) {
				isPsp = true;
			}
		}
		return isPsp;
	}

	/**
	 * Reads the installed package's meta-data and reports data present when kyx_dataName is set
	 * and is not apk in any letter case. Any Throwable, for example from asking for a package that
	 * is not installed, is swallowed and gives false.
	 */
	public static boolean isHaveGameData(String packageName, Context context) {
		boolean hasData = false;
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo applicationInfo = pm.getApplicationInfo(
					packageName, PackageManager.GET_META_DATA);
			Bundle metaData = applicationInfo.metaData;
			String dataName = metaData.getString("kyx_dataName");
			String obbSize = metaData.getString("kyx_obbSize");
			obbSize = obbSize.replace("_", "");
			if (!TextUtils.isEmpty(dataName) && !"apk".equalsIgnoreCase(dataName)) {
				hasData = true;
			}
		} catch (Throwable e) {
		}
		return hasData;
	}

	/**
	 * 检测psp数据文件是否存在于sdcard上，如果存在返回obb文件的存放目录，一般为根目录的地址
	 * 
	 * @param packageName
	 * @param context
	 * @return
	 */
	public static String getGameDataPath(String packageName, Context context) {
		// Collects the absolute root of every storage volume, so dataPathCheck can probe each root
		// followed by /Android/obb/ or /Android/data/ and the package name.
		List<StorageHelper.StorageVolume> list = StorageHelper.getAllStorages(true, context);
		List<String> listStr = new ArrayList<String>();
		for (StorageHelper.StorageVolume volume : list) {
			listStr.add(volume.file.getAbsolutePath());
		}
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo applicationInfo = pm.getApplicationInfo(
					packageName, PackageManager.GET_META_DATA);
			Bundle metaData = applicationInfo.metaData;
			// kyx_dataName gives the data file names, comma separated when there are several, and
			// kyx_obbSize gives their byte sizes in the same order. Underscores are stripped from
			// the sizes before parsing, so "1_048_576" becomes 1048576.
			String dataName = metaData.getString("kyx_dataName");
			String obbSize = metaData.getString("kyx_obbSize");
			obbSize = obbSize.replace("_", "");
			String path = "";
			// For gpk, the only check is that a kyx_data entry exists under
			// /Android/data/<package> on some volume, with no size check. A miss gives an empty
			// string.
			if("gpk".equalsIgnoreCase(dataName)){
				path = dataPathCheck(listStr,packageName,"kyx_data", "/Android/data/");
				return path == null ? "" : path;
			}else if (dataName.endsWith(".obb")) {
				// obb文件
				if (dataName.contains(",")) {
					// 存在多个文件
					String names[] = dataName.split(",");
					// Names and sizes are paired by index, so sizes must have at least as many
					// entries as names; otherwise the outer catch turns the failure into an empty
					// result. Every file must be found and must match its size, and the first miss
					// returns empty. Each name is looked up on its own, so the directory returned
					// is the one found for the last name.
					String[] sizes = obbSize.split(",");
					int len = names.length;
					for (int i = 0; i < len; i++) {
						String name = names[i];
						long size = Long.parseLong(sizes[i]);
						path = dataPathCheck(listStr, packageName, name, "/Android/obb/");
						if(path == null){
							return "";
						}
						if(!obbSizeCheck(new File(path, name), size)){
							return "";
						}
					}
					return path;
				} else {
					// 只有一个obb文件
					String name = dataName;
					// The single file must sit in some root's /Android/obb/<package>/ directory
					// with exactly the parsed byte length.
					long size = Long.parseLong(obbSize);
					path = dataPathCheck(listStr, packageName, name, "/Android/obb/");
					if(path == null){
						return "";
					}
					if(!obbSizeCheck(new File(path, name), size)){
						return "";
					}else {
						return path;
					}
				}
			} else {
				// 不是obb文件 不支持
			}
		} catch (Throwable e) {
		}
		// The result is an empty string, never null, when the data is absent, of an unsupported
		// kind, or its check threw. checkUpdatedGpk and UpdateGame both test the result with
		// TextUtils.isEmpty.
		return "";
	}
	
	/**
	 * Returns the first directory, built as root + type + packageName, that contains name, trying
	 * roots in list order, or null when none does. For example, root /storage/usb0, type
	 * /Android/obb/ and package com.x give /storage/usb0/Android/obb/com.x. The result is the
	 * directory, not the file.
	 */
	private static String dataPathCheck(List<String> listStr, String packageName, String name, String type){
		String path = null;
		for (String p : listStr) {
			path = p + type + packageName;
			File file = new File(path, name);
			if (file.exists()) {
				return path;
			}
			// The reset makes a miss on the last root return null rather than that root's
			// candidate.
			path = null;
		}
		return path;
	}

	/**
	 * Only an exact byte match passes. A missing file has length 0, so it passes only when the
	 * expected size is 0.
	 */
	private static boolean obbSizeCheck(File file, long size){
		if(file.length() != size){
			return false;
		}
		return true;
	}
	
	/**
	 * 获取路径所在存储的根目录，路径为空时返回外部存储目录
	 * 
	 * @param path
	 * @param context
	 * @return
	 */
	public static String getStorageRootPath(String path, Context context) {
		// Given a path, returns the first volume root that appears anywhere in it, with a trailing
		// slash, or an empty string when none matches. Given no path, returns the external storage
		// directory without a trailing slash. Matching uses contains, so
		// /storage/usb0/Android/obb/com.x gives /storage/usb0/.
		String stroageRootPath = "";
		List<StorageHelper.StorageVolume> list = StorageHelper.getAllStorages(true, context);
		if (!TextUtils.isEmpty(path)) {
			for (StorageHelper.StorageVolume volume : list) {
				if (path.contains(volume.file.getAbsolutePath())) {
					stroageRootPath = volume.file.getAbsolutePath() + "/";
					return stroageRootPath;
				}
			}
		} else {
			stroageRootPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}
		return stroageRootPath;
	}

	/**
	 * 比对签名是否一样
	 * 
	 * @param packageName
	 * @param mGameItemSignature
	 * @param mContext
	 * @return 一样返回true，不一样返回false
	 */
	public static boolean isSignaturesSame(String packageName,
			String mGameItemSignature, Context mContext) {
		// Hashes the installed app's signature string with MD5 (UTF-8) and compares it with the
		// expected value, which must therefore already be in MD5 form. equals is case-sensitive,
		// and an empty signature gives false without hashing.
		String signatures = MobileUtils.getApplicationSignature(packageName,
				mContext);
		if (TextUtils.isEmpty(signatures)) {
			return false;
		}
		return SecurityUtils.getMd5(signatures, "UTF-8").equals(
				mGameItemSignature);
	}

	/**
	 * 更新提示弹出框
	 * 
	 * @param page
	 * @param updateOrNot
	 *            是否更新
	 * @param mContext
	 * @param mGameItem
	 * @param dialogListener
	 * @param mGameItemObbPath
	 */
	private static void showSureDialog(Page page, boolean updateOrNot,
			Context mContext, GameItem mGameItem,
			final DialogListener dialogListener, final String mGameItemObbPath) {
		// Builds a confirm dialog with two buttons added in order, confirm then cancel; the
		// listener's position check depends on that order.
		String tip = mContext.getResources().getString(
				R.string.update_dialog_isnot);
		List<DialogData> fileDialogDatas = new ArrayList<DialogData>();
		fileDialogDatas
				.add(new DialogData(1, mContext.getResources().getString(
						R.string.update_dialog_sure_btn)));
		fileDialogDatas
				.add(new DialogData(2, mContext.getResources().getString(
						R.string.update_dialog_cancle_btn)));
		// The dialog and the item are final so the anonymous listener can reach them, and that
		// listener dismisses this same dialog after either choice.
		final OperateDialog reDownloadDialog = new OperateDialog(page, tip,
				fileDialogDatas);
		final GameItem item = mGameItem;
		reDownloadDialog.setDialogOnClickListener(new DialogOnClickListener() {
			@Override
			public void onClick(Actor itemView, int position, Object data) {
				// Position 0 is the first button added, the confirm button. On cancel a toast is
				// shown and canNotDo is called.
				if (position == 0) {
					
					// On confirm with updateOrNot set, the data root is set to the volume that
					// holds the found data. With an empty obb path, getStorageRootPath falls back
					// to the external storage directory.
					if(updateOrNot){
						item.setDataRootPath(getStorageRootPath(
								mGameItemObbPath, mContext));
					}
					if(dialogListener != null){
						dialogListener.canDo(item);
					}
				} else {
					Utils.showToast(item.getTitle() + " 更新取消");
					if(dialogListener != null){
						dialogListener.canNotDo(item);
					}
				}
				// Dismissal comes after the listener call, so the callback runs while the dialog
				// is still shown.
				if (reDownloadDialog.isShown()) {
					reDownloadDialog.dismiss();
				}
			}
		});
		page.addActor(reDownloadDialog);
		reDownloadDialog.show();
	}

	/**
	 * 更新游戏
	 * 
	 * @param page
	 *            当前顶层容器
	 * @param mContext
	 * @param mGameItem
	 *            item对象
	 * @param dialogListener
	 */
	public static void UpdateGame(Page page, GameItem mGameItem,
			Context mContext, DialogListener dialogListener) {
		// updateOrNot is always true here. When the installed signature matches the item's, the
		// update goes ahead at once, with no dialog, and dialogListener is called without a null
		// check, so it must be non-null. Otherwise the user must confirm first and may cancel. On
		// the matching path the data root is set only when game data was found; on a mismatch the
		// dialog sets it on confirm even when none was found.
		boolean updateOrNot = true;
		String mGameItemPackageName = mGameItem.getPackagename();
		String mGameItemObbPath = KyxUtils.getGameDataPath(
				mGameItemPackageName, mContext);
		if (KyxUtils.isSignaturesSame(mGameItemPackageName,
				mGameItem.getSignature(), mContext)) {
			// 如果签名一样就不改有data游戏的data地址
			if (updateOrNot && !TextUtils.isEmpty(mGameItemObbPath)) {
				mGameItem.setDataRootPath(KyxUtils.getStorageRootPath(
						mGameItemObbPath, mContext));
			}
			dialogListener.canDo(mGameItem);
		} else {
			showSureDialog(page, updateOrNot, mContext, mGameItem,
					dialogListener, mGameItemObbPath);
		}
	}

	/**
	 * 判断gpk类型是否被升级过
	 * 
	 * @param gameItem
	 * @return true为重新加压,false为无需重娇压
	 */
	public static boolean checkUpdatedGpk(GameItem gameItem, Context mContext) {
		// Returns true when the installed package declares data in its meta-data but
		// getGameDataPath cannot find that data with the expected sizes. A null item leaves the
		// package name empty, which makes isHaveGameData fail and return false.
		boolean isRedownload = false;
		String mGameItemPackageName = "";
		try {
			if (gameItem != null) {
				mGameItemPackageName = gameItem.getPackagename();
			}
			if (KyxUtils.isHaveGameData(mGameItemPackageName, mContext)) {
				if (TextUtils.isEmpty(KyxUtils.getGameDataPath(
						mGameItemPackageName, mContext))) {
					isRedownload = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		return isRedownload;
	}

	/**
	 * 计算下载大小
	 * 
	 * @param gameItem
	 * @param item
	 * @param mContext
	 * @param isUpdatePage
	 * @return
	 */
	public static String getDownTolSize(GameItem gameItem, GameItem item,
			Context mContext, boolean isUpdatePage) {
		// Picks the size to show. When the redownload paths match the stored item's files, the
		// full package size is shown; otherwise the item's pathsize is shown when it is positive,
		// and otherwise the full size again. A null size counts as 0.
		String downSize = "";
		// Outside the update page the gameItem argument is replaced by the stored update record
		// for item, so the argument only matters when isUpdatePage is true.
		if (!isUpdatePage) {
			GameUpdateManageImpl manager = GameUpdateManageImpl
					.getInstance(mContext);
			gameItem = manager.readGameUpdataDataFilter(mContext, item);
		}
		// isRedownload reads the stored record, while every size shown comes from item.
		DownloadPaths[] againDownloadPathsArray = item.getAgainDownloadPaths();
		if (againDownloadPathsArray != null
				&& isRedownload(gameItem, againDownloadPathsArray)) {
			downSize = Formatter.formatFileSize(
					mContext,
					item.getSize() != null ? item.getSize() : 0);
		} else if (item.getPathsize() > 0) {
			downSize = Formatter.formatFileSize(mContext, item.getPathsize());

		} else {
			downSize = Formatter.formatFileSize(
					mContext,
					item.getSize() != null ? item.getSize() : 0);
		}
		return downSize;
	}

	/**
	 * 判断已有文件与再次下载路径中的文件地址是否一致
	 * 
	 * @param reDownloadItem
	 * @param againDownloadPaths
	 * @return true 一致,false 不一致
	 */
	private static boolean isRedownload(GameItem reDownloadItem,
			DownloadPaths[] againDownloadPaths) {
		// Only the first DownloadPaths entry is compared, so the array must have at least one
		// entry. With no file list on that entry the result is false. With no file list on the
		// stored item, the item's apk path must equal the entry's URL.
		boolean isRedown = false;
		List<FilePath> redownList = reDownloadItem.getFiles();
		DownloadPaths downloadPaths = againDownloadPaths[0];
		List<FilePath> list = downloadPaths.getFiles();
		if (list == null) {
			return isRedown;
		}
		if (redownList == null) {
			isRedown = reDownloadItem.getApkpath().equals(
					downloadPaths.getUrl());
			return isRedown;
		}
		// 同类型文件有一项地址不同就返回false
		int size = 0;
		// For each stored file the first entry of the same type decides, and a URL mismatch
		// returns false at once. A stored file with no entry of its type is not treated as a
		// mismatch.
		for (FilePath rePath : redownList) {
			for (FilePath path : list) {
				if (rePath.getFileType() != path.getFileType()) {
					continue;
				}
				if (!rePath.getUrl().equals(path.getUrl())) {
					return isRedown;
				}
				break;
			}
			size++;
		}
		if (redownList.size() == size) {
			isRedown = true;
		}
		return isRedown;
	}

	/**
	 * @param gameItem
	 *            ,要复制的对象
	 * */
	public static GameItem returnGameItem(GameItem gameItem) {
		// Builds a new GameItem and sets each listed property from the source through its setter.
		// Any property not set here keeps whatever the constructor gives it.
		GameItem item = new GameItem();
		item.setAdaptation(gameItem.getAdaptation());
		item.setAgainDownloadPaths(gameItem.getAgainDownloadPaths());
		item.setApkpath(gameItem.getApkpath());
		item.setAppid(gameItem.getAppid());
		item.setCategory(gameItem.getCategory());
		item.setContentlength(gameItem.getContentlength());
		item.setCurrentIntallSize(gameItem.getCurrentIntallSize());
		item.setCurrentSize(gameItem.getCurrentSize());
		item.setDatainstallsdcard(gameItem.isDatainstallsdcard());
		item.setDatapackcount(gameItem.getDatapackcount());
		item.setDataRootPath(gameItem.getDataRootPath());
		item.setDefaultDownloadPath(gameItem.getDefaultDownloadPath());
		item.setDescription(gameItem.getDescription());
		item.setDownloaderVersion(gameItem.getDownloaderVersion());
		item.setDownloadPaths(gameItem.getDownloadPaths());
		item.setDownloadscount(gameItem.getDownloadscount());
		item.setDownloadStartTime(gameItem.getDownloadStartTime());
		item.setDownloadUseTime(gameItem.getDownloadUseTime());
		item.setDrives(gameItem.getDrives());
		item.setDriveTime(gameItem.getDriveTime());
		item.setDriveType(gameItem.getDriveType());
		item.setFiles(gameItem.getFiles());
		item.setFileType(gameItem.getFileType());
		item.setIconpath(gameItem.getIconpath());
		item.setLanguage(gameItem.getLanguage());
		item.setLocal(gameItem.isLocal());
		item.setLogSessionId(gameItem.getLogSessionId());
		item.setMainAcitivtyName(gameItem.getMainAcitivtyName());
		item.setNeedLoadUrl(gameItem.needLoadUrl());
		item.setNewest(gameItem.getNewest());
		item.setOperateTime(gameItem.getOperateTime());
		item.setPackagename(gameItem.getPackagename());
		item.setPathsize(gameItem.getPathsize());
		item.setProgress(gameItem.getProgress());
		item.setPropCamera(gameItem.isPropCamera());
		item.setPropCustomController(gameItem.isPropCommonController());
		item.setSignature(gameItem.getSignature());
		item.setType(gameItem.getType());
		item.setUnzipsize(gameItem.getUnzipsize());
		item.setTitle(gameItem.getTitle());
		item.setVersion(gameItem.getVersion());
		item.setVersioncode(gameItem.getVersioncode());
		item.setSavePath(gameItem.getSavePath());
		item.setSize(gameItem.getSize());
		return item;
	}

	/**
	 * 判断是否已经下载
	 * 
	 * @param mGameItem
	 * @return
	 */
	public static boolean isAppDownloaded(GameItem mGameItem) {
		// True only when the item has a non-empty save path and a file exists there. The file's
		// size and completeness are not checked.
		boolean isFileExists = false;
		String apkPath = mGameItem.getSavePath();
		if (TextUtils.isEmpty(apkPath)) {
			return isFileExists;
		}
		isFileExists = new File(apkPath).exists();
		return isFileExists;
	}

	/**
	 * 判断该游戏下载路径文件是否存在
	 * 
	 * @param item
	 * @return
	 */
	public static boolean savefileExists(GameItem item) {
		// True when at least one expected file exists. A file list on the first download path
		// marks a multi-file package, in which case each of the item's own files is checked: type
		// 1 under its name plus .temp, every other type under path plus file name. Without that
		// list only the apk save path is checked. getDownloadPaths must have at least one entry.
		boolean isexists = false;
		List<FilePath> downloadPathFiles = item.getDownloadPaths()[0].getFiles();
		if (downloadPathFiles != null) {
			// 多包文件
			List<FilePath> filelist = item.getFiles();
			for (FilePath filePath : filelist) {
				if (filePath.getFileType() == 1) {
					String path = filePath.getPath() + filePath.getFileName()
							+ ".temp";
					File file = new File(path);
					if (file.exists()) {
						isexists = true;
					}
				} else if (filePath.getFileType() == 4) {
					String fileSavePath = filePath.getPath()
							+ filePath.getFileName();
					if (fileSavePath != null) {
						File file = new File(fileSavePath);
						if (file.exists()) {
							isexists = true;
						}
					}
				} else {
					String path = filePath.getPath() + filePath.getFileName();
					File file = new File(path);
					if (file.exists()) {
						isexists = true;
					}
				}
			}
		} else {
			// 只有APK
			String fileSavePath = item.getSavePath();
			if (fileSavePath != null) {
				File file = new File(fileSavePath);
				if (file.exists()) {
					isexists = true;
				} else {
					isexists = false;
				}
			}
		}
		return isexists;
	}

	/**
	 * Returns true only when MobileUtils reports a total size of 0 or less for the path and
	 * nothing exists at it.
	 */
	public static boolean isDownloadInstallPathExit(String downloadInstallPath) {
		if (MobileUtils.getTotalMemorySize(downloadInstallPath) <= 0
				&& !new File(downloadInstallPath).exists()) {
			return true;
		}
		return false;
	}

	/**
	 * 点击下载或者安装空间足够或不足够提示
	 * 
	 * @param page
	 * @param mContext
	 * @param item
	 * @param type
	 *            类型 下载或者安装
	 * @param downloadOrInstallListener
	 */
	public static void downloadInstallOrShowSpaceDialog(Page page,
			Context mContext, GameItem item, int type,
			DownloadOrInstallListener downloadOrInstallListener) {
		// For an item whose data goes to a card, the saved download_install_path, which defaults
		// to the external storage directory, must exist and pass StorageHelper.isRW. Otherwise the
		// storage picker is shown and the method returns without checking space.
		if (item.isDatainstallsdcard()) {
			// 判断SharedPreferences
			String savePath = SettingSharedPreferences.getInstance().getString(
					"download_install_path",
					MobileUtils.getExternalMemoryFile(mContext)
							.getAbsolutePath());
			File externalFile = new File(savePath);
			boolean flag = externalFile.exists();
			if (!flag
					|| (flag && !StorageHelper
							.isRW(savePath))) {
				startSdcardActivityDialog(page, mContext, item,
						downloadOrInstallListener);
				return;
			}
		}
		// More than one volume means there is another place to choose, which is when the picker is
		// offered instead of a toast.
		int storageSize = StorageHelper.getAllStorages(true, mContext).size();
		// RemainingSpace's result selects the outcome. Any value not handled by a case does
		// nothing, and no listener is called.
		int spaceType = RemainingSpace.storeSpaceHandler(mContext, item);
		switch (spaceType) {
		// SETTING: a card-bound item goes on at once with SETTING. Any other item gets the picker
		// when there are several volumes, or a no-space toast and a not-enough-space log event
		// when there is one.
		case RemainingSpace.SETTING:
			if (item.isDatainstallsdcard()) {
				downloadOrInstallListener
						.onType(type, RemainingSpace.SETTING);
			} else {
				if (storageSize > 1) { // 可选择安装路径
					startSdcardActivityDialog(page, mContext, item,
							downloadOrInstallListener);
				} else {
					Utils.showToast("空间不足，请插入存储卡后再下载。");
					try {
						// Any Throwable from building or sending the log is swallowed, so
						// analytics errors do not reach the caller.
						DownloadLogBean downloadLogBean = new DownloadLogBean(
								AnalyticsType.ROOT_DOWNLOAD_MODULE);
						downloadLogBean.setEventid(EventId.EVENT_DETAIL_SDCARD_NOTENOUGH);
						downloadLogBean.setLogSessionId(item.getLogSessionId());
						downloadLogBean.setTitle(item.getTitle());
						downloadLogBean.setGameSize(item.getSize());
						downloadLogBean.setPackagename(item.getPackagename());
						downloadLogBean.setVersionname(item.getVersion());
						downloadLogBean.setVersioncode(item.getVersioncode());
						StatisticsUtils.sendLog(
								mContext.getApplicationContext(),
								downloadLogBean, AnalyticsPolicy.REALTIME);
					} catch (Throwable e) {
					}
				}
			}
			break;
		case RemainingSpace.DEFAULT:
			downloadOrInstallListener.onType(type,
					RemainingSpace.DEFAULT);
			break;
		// NONE: a card-bound item gets the picker, or the insert-a-card toast when there is one
		// volume. Any other item gets a toast asking to free device space. Each toast path logs
		// EVENT_DETAIL_SDCARD_NOTENOUGH, and the listener is not called directly.
		case RemainingSpace.NONE:
			if (item.isDatainstallsdcard()) {
				if (storageSize > 1) {
					startSdcardActivityDialog(page, mContext, item,
							downloadOrInstallListener);
				} else {
					Utils.showToast("空间不足，请插入存储卡后再下载。");
					try {
						DownloadLogBean downloadLogBean = new DownloadLogBean(
								AnalyticsType.ROOT_DOWNLOAD_MODULE);
						downloadLogBean.setEventid(EventId.EVENT_DETAIL_SDCARD_NOTENOUGH);
						downloadLogBean.setLogSessionId(item.getLogSessionId());
						downloadLogBean.setTitle(item.getTitle());
						downloadLogBean.setGameSize(item.getSize());
						downloadLogBean.setPackagename(item.getPackagename());
						downloadLogBean.setVersionname(item.getVersion());
						downloadLogBean.setVersioncode(item.getVersioncode());
						StatisticsUtils.sendLog(
								mContext.getApplicationContext(),
								downloadLogBean, AnalyticsPolicy.REALTIME);
					} catch (Throwable e) {

					}
				}
			} else {
				Utils.showToast("设备空间不足,请清理空间后再尝试。");
				try {
					DownloadLogBean downloadLogBean = new DownloadLogBean(
							AnalyticsType.ROOT_DOWNLOAD_MODULE);
					downloadLogBean.setEventid(EventId.EVENT_DETAIL_SDCARD_NOTENOUGH);
					downloadLogBean.setLogSessionId(item.getLogSessionId());
					downloadLogBean.setTitle(item.getTitle());
					downloadLogBean.setGameSize(item.getSize());
					downloadLogBean.setPackagename(item.getPackagename());
					downloadLogBean.setVersionname(item.getVersion());
					downloadLogBean.setVersioncode(item.getVersioncode());
					StatisticsUtils.sendLog(mContext.getApplicationContext(),
							downloadLogBean, AnalyticsPolicy.REALTIME);
				} catch (Throwable e) {
				}
			}
			break;
		// ALL: the location follows only the item's card flag, SETTING for a card-bound item and
		// DEFAULT for the rest.
		case RemainingSpace.ALL:
			if (item.isDatainstallsdcard()) {
				downloadOrInstallListener.onType(type,
						RemainingSpace.SETTING);
			} else {
				downloadOrInstallListener.onType(type,
						RemainingSpace.DEFAULT);
			}
			break;
		}
	}

	/**
	 * 启动存储卡选择弹出框
	 * 
	 * @param page
	 * @param mContext
	 * @param mGameItem
	 * @param downloadOrInstallListener
	 */
	private static void startSdcardActivityDialog(Page page,
			final Context mContext, final GameItem mGameItem,
			final DownloadOrInstallListener downloadOrInstallListener) {
		// Shows the storage picker sized for the item. On any click it clears first_download,
		// reports TYPE_DOWNLOAD with SETTING whatever position was clicked, and then logs the
		// chosen path with its free space.
		StorageSelectDialog storageSelectDialog = new StorageSelectDialog(page,
				GameDetailPage.class.getSimpleName(), mGameItem.getSize());
		storageSelectDialog
				.setDialogOnClickListener(new DialogOnClickListener() {
					@Override
					public void onClick(Actor itemView, int position,
							Object data) {
						SettingSharedPreferences
								.getInstance()
								.setBoolean(
										"first_download",
										false);
						downloadOrInstallListener
								.onType(KyxUtils.TYPE_DOWNLOAD,
										RemainingSpace.SETTING);
						try {
							// The logged path is the saved download_install_path, with the same
							// external-storage fallback that downloadInstallOrShowSpaceDialog
							// uses.
							String path = SettingSharedPreferences
									.getInstance()
									.getString(
											"download_install_path",
											MobileUtils
													.getExternalMemoryFile(
															mContext)
													.getAbsolutePath());
							DownloadLogBean downloadLogBean = new DownloadLogBean(
									AnalyticsType.ROOT_DOWNLOAD_MODULE);
							downloadLogBean.setDownloadPath(path);
							downloadLogBean
									.setStorageSize(MobileUtils
											.getAvailableMemorySize(path));
							downloadLogBean.setLogSessionId(mGameItem
									.getLogSessionId());
							downloadLogBean.setEventid(EventId.EVENT_DETAIL_SDCARD_ENOUGH);
							downloadLogBean.setGameSize(mGameItem.getSize());
							downloadLogBean.setTitle(mGameItem.getTitle());
							downloadLogBean.setPackagename(mGameItem
									.getPackagename());
							downloadLogBean.setVersionname(mGameItem
									.getVersion());
							downloadLogBean.setVersioncode(mGameItem
									.getVersioncode());
							StatisticsUtils.sendLog(
									mContext.getApplicationContext(),
									downloadLogBean, AnalyticsPolicy.REALTIME);
						} catch (Throwable e) {
						}
					}
				});
		page.addActor(storageSelectDialog);
		storageSelectDialog.show();
	}

	/**
	 * 下载或安装空间检查结果回调
	 * 
	 */
	public interface DownloadOrInstallListener {
		/**
		 * 通知下载或者安装类型对象
		 * 
		 * @param type
		 *            下载或者安装
		 * @param location
		 *            安装位置
		 */
		void onType(int type, int location);
	}

	/**
	 * 通知是否可以进行更新 在 {@link KyxUtils}.UpdateGame 调用
	 * 
	 */
	public interface DialogListener {
		/**
		 * 可以进行更新时回调
		 */
		void canDo(GameItem gameItem);

		/**
		 * 不可以进行更新时回调
		 */
		void canNotDo(GameItem gameItem);
	}

	/**
	 * psp插件安装完成监听接口
	 * 
	 */
	public interface PspPluginListener {
		/**
		 * 完成之后调动
		 */
		void onFinish();
	}
	
	/**
	 * Blocks the calling thread. An interrupt ends the wait early and is only printed, and the
	 * thread's interrupt flag is left cleared.
	 */
	public static void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
