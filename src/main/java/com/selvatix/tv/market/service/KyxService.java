/*
 * Keeps download and install work going as a foreground service. onCreate publishes the instance
 * statically, fetches the download and install manager singletons, goes foreground and creates a
 * Wi-Fi lock. A start intent whose action is the package name plus "_start" runs waiting downloads
 * and toggles the lock. One with "_install" runs waiting installs. onDestroy releases a held lock
 * and leaves the foreground state.
 */
package com.selvatix.tv.market.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.selvatix.core.manager.DownloadManager;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.InstallManager;
import com.selvatix.core.manager.InstallManagerImpl;

public class KyxService extends Service {


	/**
	 * Set in onCreate so other code can reach the running service, for example to call stopAll.
	 */
	public static KyxService INSTANCE;
	private DownloadManager manager;
	private InstallManager installManager;

	private WifiManager.WifiLock mWifiLock;


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 停止所有任务，并终止服务
	 */
	public void stopAll() {
		try {
			if (manager != null) {
				manager.stopAll();
			}
			stopSelf();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		INSTANCE = this;
		manager = DownloadManagerImpl.getInstance(this);
		installManager = InstallManagerImpl.getInstance(this);
		protectedDownload();
	}
	//防止下载程序进入休眠时断开网络
	private void protectedDownload() {
		Notification notification=new Notification(); 
		// Notification id 1 makes this a foreground service for as long as it runs.
		startForeground(1, notification);
		WifiManager wm=(WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The lock is only created here; it is acquired or released in onStartCommand.
		mWifiLock=wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
	}
	private void exitProtectedRes() {
		if(mWifiLock!=null&&mWifiLock.isHeld()) {
			mWifiLock.release();
		}
		stopSelf();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			exitProtectedRes();
			stopForeground(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no action to dispatch, so only the default result is returned.
		if(intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		String action = intent.getAction();
		if (action.equals(this.getPackageName() + "_start")) {
			if (manager == null) {
				manager = DownloadManagerImpl.getInstance(this);
			}
			manager.runWaitItems();
			//防止休眠
			if(mWifiLock.isHeld()&&manager.getRunningCount() == 0) {
				mWifiLock.release();
			}else if(!mWifiLock.isHeld()){
				mWifiLock.acquire();
			}
		}
		if (action.equals(this.getPackageName() + "_install")) {
			if (installManager == null) {
				installManager = InstallManagerImpl.getInstance(this);
			}
			installManager.runWaitItems();
		}
		return super.onStartCommand(intent, flags, startId);
	}


}
