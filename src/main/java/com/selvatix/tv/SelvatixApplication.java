/*
 * Sets up the TV market app process: it fixes a virtual 1920-pixel-wide screen for layout scaling,
 * initializes preferences and storage, and connects the shared download and install managers to
 * listeners held by this application object. Download callbacks report errors and, when the
 * "direct_install" setting is on, pass finished packages through the APK combine step and then to
 * the installer. Install callbacks copy progress into the download history bean and send analytics
 * logs. Once the download database reports it is ready, a receiver for system package add and
 * remove broadcasts refreshes update data, may delete used install packs and logs uninstalls.
 */
package com.selvatix.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.selvatix.core.analytics.v1.domain.AnalyticsPolicy;
import com.selvatix.core.analytics.v1.statistics.AnalyticsType;
import com.selvatix.core.analytics.v1.statistics.EventId;
import com.selvatix.core.analytics.v1.statistics.InstallLogBean;
import com.selvatix.core.analytics.v1.statistics.StatisticsUtils;
import com.selvatix.core.analytics.v1.statistics.UninstallLogBean;
import com.selvatix.core.install.InstallListener;
import com.selvatix.core.manager.DownloadManager;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.InstallManagerImpl;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.manager.ManagerConstants;
import com.selvatix.core.manager.checker.DownloadCheckerImpl;
import com.selvatix.core.manager.databases.impl.DatabaseProviderImpl;
import com.selvatix.core.manager.domain.DownloadOptions;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.manager.listener.DatabaseInitListener;
import com.selvatix.core.manager.listener.DownloadListenerAdapter;
import com.selvatix.core.manager.listener.DownloadWraperListener;
import com.selvatix.core.manager.listener.InstallListenerAdapter;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.tv.market.dir.DirManager;
import com.selvatix.tv.market.gamecontroller.support.ViewUtils;
import com.selvatix.tv.market.pager.update.GameApkConbineManage;
import com.selvatix.tv.market.pager.update.GameUpdateManageImpl;
import com.selvatix.tv.market.utils.DataEyeStatistics;
import com.selvatix.tv.market.utils.KyxUtils;
import com.selvatix.tv.market.utils.SettingSharedPreferences;
import com.selvatix.tv.market.utils.UmengStatistics;
import com.luxtone.lib.gdx.App;
import com.luxtone.lib.utils.ScreenAdapterUtil;

import java.text.DecimalFormat;

public class SelvatixApplication extends App {
	/**
	 * Assigned to the application itself in onCreate, so it is null before that point.
	 */
	public static Context mContext;
	/**
	 * Default virtual height; onCreate recomputes it as screenWidth divided by scale.
	 */
	public static int screenHeight=1080;
	/**
	 * Stays at 16:9 unless onCreate finds that the device ratio rounds to the same one-decimal
	 * value as 4:3.
	 */
	public static float scale=16f/9f;
	/**
	 * Assigned in onCreate; the direct-install thread calls through it.
	 */
	public GameApkConbineManage apkConbineManage=null;
	/**
	 * Virtual layout width that both the height and ViewUtils.SCALE are derived from.
	 */
	private int screenWidth=1920;

	
	//下载管理
	private DownloadWraperListener mDownloadWrapper = new DownloadListenerAdapter(){

		// Forwards the manager's call error code as a string, with the game item, to the
		// statistics helper.
		@Override
		public void onError(long downloadVersion, int callErrorCode,
				int item_errorcode, ManagerBean data) {
			final GameItem gameItem = data.getItem();	
			UmengStatistics.downloadErrorCodeEvent(SelvatixApplication.this.getApplicationContext(), callErrorCode+"", gameItem);
		}

		@Override
		public void onChangeStatus(int statusCode, final ManagerBean data) {
			final GameItem gameItem = data.getItem();
			// Only STATUS_DOWNLOADED is handled; it reports a download success and may start a direct
			// install. Every other status is ignored here.
			if (statusCode == ManagerConstants.STATUS_DOWNLOADED) {
				DataEyeStatistics.onDownloadSuccess(gameItem.getPackagename());
				// The setting is read each time a download finishes, so changing it affects the
				// next finished download.
				final boolean directInstall = SettingSharedPreferences.getInstance().getBoolean("direct_install");
				if (directInstall) {
					final GameItem item = data.getItem();
					// The file type is lowercased and matched as a substring, so "ISO" and
					// "game.cso" both match; such items stay downloaded but get no automatic
					// install.
					if(item.getFileType().toLowerCase().contains("nes")||item.getFileType().toLowerCase().contains("iso")||item.getFileType().toLowerCase().contains("cso"))return; //模拟器过滤
					// Combining and installing run on a new thread rather than on the thread that
					// delivered the status change.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// An interrupt during the 200 ms wait is only printed, and the
								// combine step still runs.
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							GameItem gameItem = KyxUtils.returnGameItem(item);
							// The bean is built once here and captured by the callback, so the
							// installer receives the converted item with DOWNLOADED status.
							final ManagerBean managerBean = new ManagerBean(-2, DownloadStatus.DOWNLOADED, gameItem); 
							// The install call sits inside the callback, so it only happens after
							// the combine step reports back.
							apkConbineManage.apkCombine(null,mContext, gameItem, new GameApkConbineManage.APKConbineCallBack() {
								@Override
								public void onCallBack() {
									InstallManagerImpl.getInstance(getApplicationContext()).install(managerBean);
								}
							}, true);
						}
					}).start();
				}
			}
		}
	};

	private InstallListener<ManagerBean> mInstallListener = new InstallListenerAdapter() {
		@Override
		public void onSuccess(ManagerBean data, Boolean silent) {
			final GameItem gameItem = data.getItem();
			// Resetting the history bean's progress to 0 clears the install percentage that
			// onProgress writes there.
			DownloadManagerImpl.getInstance(getApplicationContext()).getHistoryBean(data.getItem()).setProgress(0);
			try {
				InstallLogBean logBean = new InstallLogBean(AnalyticsType.ROOT_INSTALL_MODULE);
				logBean.setEventid(EventId.EVENT_INSTALL_SUCCESS);
				// Code 1 marks success; onError logs the installer's error code instead, and
				// onPrepare logs 0.
				logBean.setCode(1);
				logBean.setTitle(gameItem.getTitle());
				logBean.setPackagename(gameItem.getPackagename());
				logBean.setVersionname(gameItem.getVersion());
				logBean.setVersioncode(gameItem.getVersioncode());
				logBean.setPath(gameItem.getSavePath());
				// Any failure while building or sending the log is caught, so analytics cannot
				// interrupt the install callback.
				StatisticsUtils.sendLog(SelvatixApplication.this.getApplicationContext(), logBean, AnalyticsPolicy.REALTIME);
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}
		@Override
		public void onError(Integer errorCode, Throwable throwable, ManagerBean data) {
			final GameItem gameItem = data.getItem();	
			// Failure also resets progress, before the error is reported to both statistics
			// channels.
			DownloadManagerImpl.getInstance(getApplicationContext()).getHistoryBean(data.getItem()).setProgress(0);
			UmengStatistics.installErrorCodeEvent(SelvatixApplication.this.getApplicationContext(), errorCode+"", gameItem);			
			try {
				InstallLogBean logBean = new InstallLogBean(AnalyticsType.ROOT_INSTALL_MODULE);
				logBean.setEventid(EventId.EVENT_INSTALL_FAIL);
				logBean.setCode(errorCode);
				logBean.setTitle(gameItem.getTitle());
				logBean.setPackagename(gameItem.getPackagename());
				logBean.setVersionname(gameItem.getVersion());
				logBean.setVersioncode(gameItem.getVersioncode());
				logBean.setPath(gameItem.getSavePath());
				StatisticsUtils.sendLog(SelvatixApplication.this.getApplicationContext(), logBean, AnalyticsPolicy.REALTIME);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		@Override
		public void onProgress(Long downloaded, Long total, Long curItemLen, Long curItemLoadedLen, ManagerBean data) {
			//整个安装进度
			long installDone=data.getPreviousProgress();
			long installLen=data.getPreviousLen();
			// The percentage comes from the bean's previous progress and length: 30 done of 120
			// gives 0.25 × 100 = 25.
			int installProgress=(int) (((double)installDone/installLen)*100);
			ManagerBean historyBean = DownloadManagerImpl.getInstance(getApplicationContext()).getHistoryBean(data.getItem());
			historyBean.setProgress(installProgress);
		}
		
		@Override
		public void onCancel(ManagerBean data) {
			// A cancelled install leaves no progress showing in the history bean.
			DownloadManagerImpl.getInstance(getApplicationContext()).getHistoryBean(data.getItem()).setProgress(0);
		}
		@Override
		public void onPrepare(Boolean silent, ManagerBean data) {
			final GameItem gameItem = data.getItem();
			UmengStatistics.gameInstall(getApplicationContext(), gameItem);
			try {
				InstallLogBean logBean = new InstallLogBean(AnalyticsType.ROOT_INSTALL_MODULE);
				logBean.setEventid(EventId.EVENT_CLICK_INSTALL);
				logBean.setCode(0);
				logBean.setTitle(gameItem.getTitle());
				logBean.setPackagename(gameItem.getPackagename());
				logBean.setVersionname(gameItem.getVersion());
				logBean.setVersioncode(gameItem.getVersioncode());
				logBean.setPath(gameItem.getSavePath());
				StatisticsUtils.sendLog(SelvatixApplication.this.getApplicationContext(), logBean, AnalyticsPolicy.REALTIME);
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
			// The install base path is set after logging, to the storage root that contains the
			// item's save path.
			data.setInstallBasePath(KyxUtils.getStorageRootPath(gameItem.getSavePath(), SelvatixApplication.this.getApplicationContext()));
		}

		// No action is taken when a data path is confirmed.
		@Override
		public void onConfirmDataPath(String destPath, ManagerBean data, String packageName) {
		}
	};

	@Override
	public void onCreate() {
		// ViewUtils.SCALE is based on the real pixel width only, so it does not depend on the
		// aspect check below.
		initScreenScale();
	    DisplayMetrics dm = getResources().getDisplayMetrics();
	    int width = dm.widthPixels;
	    int height = dm.heightPixels;
	    float dev_scale = (float)width / (float)height;
	    DecimalFormat fnum = new DecimalFormat("#.#");
	    // Both ratios are rounded to one decimal: 1024×768 gives 1.3333 → 1.3, which matches 4/3 →
	    // 1.3, while 1920×1080 gives 1.8 and keeps 16:9.
	    dev_scale = Float.parseFloat(fnum.format(dev_scale));
	    float m_scale = (float)4/(float)3;
	    m_scale = Float.parseFloat(fnum.format(m_scale));
	    if(dev_scale == m_scale){
	    	// When the ratio matches, the exact ratio is used, so a 4:3 device gets a virtual
	    	// height of about 1440 instead of about 1080.
	    	scale=(float)width/(float)height;
	    }
		screenHeight = (int) (screenWidth/scale);
		// The virtual size is passed to ScreenAdapterUtil before super.onCreate() runs.
		ScreenAdapterUtil.configDevScreenSize(screenWidth, screenHeight);//设置手机分辨率
		
		super.onCreate();
		mContext = this;
		SettingSharedPreferences.getInstance().init(this.getApplicationContext()); //初始化SharedPreferences工具类
		DirManager.getInstance().init(this.getApplicationContext()); //物理设备管理
		// Preferences must be ready before the download path is read from them further down.
		SettingSharedPreferences.getInstance().init(this.getApplicationContext());
		//注册下载与安装监听
		DownloadManagerImpl.getInstance(this.getApplicationContext()).registerWrapListener(mDownloadWrapper);
		InstallManagerImpl.getInstance(this.getApplicationContext()).registerListener(mInstallListener);		
		apkConbineManage=GameApkConbineManage.getInstance(this);
		
		if (!DownloadManagerImpl.getInstance(this.getApplicationContext()).isInited()) {
			DownloadOptions options = new DownloadOptions();
			options.downloadBasePath=ManagerConstants.DB_PATH;
			options.limiter=2;			
			options.managerListener=new SplashDownloadManagerListener();
			options.keepWakelock=true;
			// The saved "download_install_path" preference wins; otherwise the external memory
			// directory is used.
			String downloadPath=SettingSharedPreferences.getInstance().getString("download_install_path",(MobileUtils.getExternalMemoryFile(this.getApplicationContext()).getAbsolutePath()));
			// This replaces the value set above, e.g. "/mnt/sdcard" becomes
			// "/mnt/sdcard/selvatix/downloads/".
			options.downloadBasePath=downloadPath+"/selvatix/downloads/";
			// OBB files and the install base use the root path itself, not the downloads
			// subfolder.
			DownloadManagerImpl.getInstance(this.getApplicationContext()).setObbExternalPath(downloadPath);
			InstallManagerImpl.getInstance(this.getApplicationContext()).setBasePath(downloadPath);
			// The database initialization reports back through the options' managerListener, which
			// registers the package receiver.
			DownloadManagerImpl.getInstance(this).init(new DatabaseProviderImpl(), new DownloadCheckerImpl(), options);
		}
	}

	private void initScreenScale(){
	    DisplayMetrics dm = getResources().getDisplayMetrics();
		// For example, a 1280-pixel-wide display gives 1280 / 1920 ≈ 0.667.
		ViewUtils.SCALE = dm.widthPixels/(float)screenWidth;
	}
	
	
	@Override
	public Typeface getFontTypeface(){
		// Each call creates a new Typeface from the asset file.
		return Typeface.createFromAsset(context.getAssets(),"font/FZLTCHJW_his.ttf");
	}
	
	private class SplashDownloadManagerListener implements DatabaseInitListener {
		private SplashDownloadManagerListener() {
		}
		@Override
		public void onDatabaseInited() {
			//监听本地APK安装状态
			final IntentFilter mSystemInstallFilter = new IntentFilter();
			mSystemInstallFilter.addAction("android.intent.action.PACKAGE_ADDED");
			mSystemInstallFilter.addAction("android.intent.action.PACKAGE_REMOVED");
			mSystemInstallFilter.addDataScheme("package");		
			// The receiver is only registered on this path, that is, when this start performed the
			// download manager's first initialization.
			SelvatixApplication.this.getApplicationContext().registerReceiver(SelvatixApplication.this.mSystemInstallReceiver,mSystemInstallFilter);
		}
		@Override
		public void onDatabaseInitedError() {
		}
	}
	private BroadcastReceiver mSystemInstallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Added packages trigger an update-list refresh and optional cleanup; removed packages
			// trigger an uninstall log.
			if(intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				GameUpdateManageImpl updateManage = GameUpdateManageImpl.getInstance(SelvatixApplication.this.getApplicationContext());
				updateManage.init();
				// The update manager is initialized and re-filtered on every package install,
				// including installs made outside this app.
				updateManage.filterUpdateGames();
				DownloadManager manager = null;
				try {
					// The data string has the form "package:com.example.game", and removing the
					// prefix leaves the package name.
					String packageName = intent.getDataString().replace("package:", "");
					manager = DownloadManagerImpl.getInstance(SelvatixApplication.this.getApplicationContext());
					// Packages that never went through the download manager have no history entry
					// and are left alone.
					ManagerBean data = manager.getHistoryItem(packageName);
					if (data != null) {
						// The install pack is deleted only when the "installed_delete" setting is
						// on.
						boolean isDel = SettingSharedPreferences.getInstance().getBoolean("installed_delete");
						if (isDel)
							manager.deleteInstallPack(data);
					}

				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			} else if(intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
				try {
					String packageName = intent.getDataString().replace("package:", "");
					// Event 1018 records an uninstall by package name, with the package's label,
					// version and last update time while the system still has them.
					UninstallLogBean logBean = new UninstallLogBean(AnalyticsType.ROOT_UNINSTALL_MODULE);
					logBean.setEventid(EventId.EVENT_CLICK_UNINSTALL);
					logBean.setPackagename(packageName);
					try {
						// The lookup can fail once the package is gone; the catch below keeps the
						// log with only the name.
						PackageInfo packageInfo = SelvatixApplication.this.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
						logBean.setTitle(packageInfo.applicationInfo.loadLabel(SelvatixApplication.this.getApplicationContext().getPackageManager()).toString());
						logBean.setVersionname(packageInfo.versionName);
						logBean.setVersioncode(packageInfo.versionCode);
						logBean.setInstallDate(packageInfo.lastUpdateTime);
					} catch (PackageManager.NameNotFoundException e) {
						// removed: the name is all that is left
					}
					// The log is sent whether or not the package details were found.
					StatisticsUtils.sendLog(SelvatixApplication.this.getApplicationContext(), logBean, AnalyticsPolicy.REALTIME);
				}catch (Throwable throwable){
					throwable.printStackTrace();
				}
			}
		}
	};
}
