/*
 * Builds a full APK for a game update by applying a patch to the installed package's APK, on a
 * fixed pool of three threads. apkCombine scans the game's file entries. For an entry of type 4 it
 * reuses an already merged APK in the update directory, or else shows an optional blocking dialog
 * and queues an UpdateAPKCombine task. The task patches, records the output path on the GameItem,
 * closes the dialog and calls back, so the callback may run on a pool thread instead of the
 * caller's.
 */
package com.selvatix.tv.market.pager.update;

import android.content.Context;
import android.content.pm.PackageManager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.OperateDialog;
import com.selvatix.tv.market.dir.DirManager;
import com.selvatix.tv.market.domain.FilePath;
import com.selvatix.tv.market.models.DialogData;
import com.luxtone.lib.gdx.OnkeyListener;
import com.luxtone.lib.gdx.Page;
import com.muzhiwan.updateapp.PatchClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 合并文件
 */
public class GameApkConbineManage {
	
	private Context mContext;
	
	private ExecutorService threadPools = null;
	
	private static final int MAX_THREAD_NUM = 3;
	private static GameApkConbineManage INSTANCE = null;
	
	public UpdateAPKCombine apkCombine;
	
	public GameApkConbineManage(Context context) {
		this.mContext = context;
		threadPools = Executors.newFixedThreadPool(MAX_THREAD_NUM);
	}
	
	/**
	 * Check and creation both sit inside the class lock, so concurrent first calls make one
	 * instance; the context passed to later calls is ignored.
	 */
	public static GameApkConbineManage getInstance(Context context) {
		synchronized (GameApkConbineManage.class) {
			if (INSTANCE == null) {
				INSTANCE = new GameApkConbineManage(context);
			}
		}
		
		return INSTANCE;
	}
	
	/**
	 * 合成apk
	 * @param context 
	 * @param gameItem 游戏
	 * @param callBack 回调
	 * @param isAutoInstall 是否自动安装，如果为true，则不显示提示
	 * @return void
	 */
	public void apkCombine(Page page, Context context, GameItem gameItem, APKConbineCallBack callBack, boolean isAutoInstall) {
		// A null or empty list means there is nothing to merge, so the callback runs at once on
		// the caller's thread.
		ArrayList<FilePath> filePaths = gameItem.getFiles();
		if (filePaths != null && filePaths.size() > 0) {
			boolean isConbine = false;
			for (FilePath filePath : filePaths) {
				// The name depends only on the game, not on the entry, e.g. package com.demo.game
				// at version 1.2 gives <update dir>/com.demo.game1.2.apk.
				String sourcePath = DirManager.getInstance().getPath("/update") +
						"/" + gameItem.getPackagename() + gameItem.getVersion() + ".apk";
				File file = new File(sourcePath);
				//合并
				if (filePath.getFileType() == 4) {
					isConbine = true;
					// An existing file is taken as a finished merge and reused, with the callback
					// run synchronously.
					if (!file.exists()) {
						OperateDialog dialog = null;
						if (!isAutoInstall) {
							dialog = showDiolag(page);
						}
						apkCombine = new UpdateAPKCombine(gameItem, filePath, callBack, dialog);
						threadPools.execute(apkCombine);
					} else {
						gameItem.setSavePath(sourcePath);
						callBack.onCallBack();
					}
				}
				
			}
			if (!isConbine) {
				callBack.onCallBack();
			}
		} else {
			callBack.onCallBack();
		}
	}
	
	/**
	 * Its key listener returns true for every key, and in this code the dialog is dismissed only
	 * by UpdateAPKCombine.run.
	 */
	private OperateDialog showDiolag(Page page) {
		String operateMag = mContext.getResources().getString(R.string.update_dialog_combine);
		List<DialogData> itemDatas = new ArrayList<DialogData>();
		final OperateDialog combineDialog = new OperateDialog(page, operateMag, itemDatas);
		page.addActor(combineDialog);
		combineDialog.show();
		combineDialog.setOnkeyListener(new OnkeyListener() {
			
			@Override
			public boolean onKey(Actor actor, int keycode) {
				return true;
			}
		});
		combineDialog.setNotKeyBack(true);
		return combineDialog;
	}
	
	public interface APKConbineCallBack {
		void onCallBack();
	}
	
	private class UpdateAPKCombine implements Runnable {
		
		private GameItem gameItem;
		private FilePath filePath;
		
		private APKConbineCallBack callBack;
		
		private OperateDialog dialog;
		
		public UpdateAPKCombine (GameItem gameItem, FilePath filePath
				, APKConbineCallBack callBack, OperateDialog dialog) {
			this.gameItem = gameItem;
			this.filePath = filePath;
			this.callBack = callBack;
			this.dialog = dialog;
		}
		@Override
		public void run() {
			try {
				// Throws NameNotFoundException when the package is not installed, which skips
				// patching and goes to the outer handler.
				String sourcePath = mContext.getPackageManager().getApplicationInfo(gameItem.getPackagename(), 0).sourceDir;
				String targetPath = DirManager.getInstance().getPath("/update");
				String patchPath = filePath.getPath() + filePath.getFileName();
				targetPath = targetPath + "/" + gameItem.getPackagename() + gameItem.getVersion() + ".apk";
				try {
					PatchClient.applyPatch(sourcePath, targetPath, patchPath);
					// The save path is set only after the patch succeeds.
					gameItem.setSavePath(targetPath);
					if (dialog != null) {
						dialog.dismiss();
					}
				} catch (IOException e) {
					e.printStackTrace();
					// The partial output is removed so that apkCombine does not later take it for
					// a finished merge; the save path is left as it was, as when the package is not
					// installed.
					File file = new File(targetPath);
					if (file.exists()) {
						file.delete();
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						return;
					} 
					if (dialog != null) {
						dialog.dismiss();
					}
					callBack.onCallBack();
					return;
				} 
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
				callBack.onCallBack();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				callBack.onCallBack();
			}
		}
		
	}
}
