/*
 * Lists games that have pending updates in a single-row grid and takes each one through download,
 * pause, resume, re-download, install, cancel-install and ignore. A click reads the game's status
 * from the download manager and turns it into an operation code, which operateClick dispatches.
 * Which half of the item holds focus decides whether the click does this or opens the ignore
 * dialog. Download, install and package callbacks that act post their work with
 * Gdx.app.postRunnable, so adapter refreshes run on the render thread. regist adds the three
 * listeners in onCreate and onDispose removes them. Two lazily built OperateDialogs handle
 * re-download after a lost file and confirming an ignore.
 */
package com.selvatix.tv.market.pager.update;

import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selvatix.core.install.InstallListener;
import com.selvatix.core.install.InstallTools;
import com.selvatix.core.install.domain.Mainifest;
import com.selvatix.core.manager.DownloadManager;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.InstallManagerImpl;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.manager.ManagerConstants;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.manager.listener.DownloadListenerAdapter;
import com.selvatix.core.manager.listener.DownloadWraperListener;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.tv.fuction.fcemulator.FCNesProxy;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.adapter.UpdateManageAdapter;
import com.selvatix.tv.market.base.BasePage;
import com.selvatix.tv.market.base.DialogOnClickListener;
import com.selvatix.tv.market.base.EmptyView;
import com.selvatix.tv.market.base.OperateDialog;
import com.selvatix.tv.market.domain.DownloadPaths;
import com.selvatix.tv.market.domain.FilePath;
import com.selvatix.tv.market.items.UpdateManageItem;
import com.selvatix.tv.market.models.DialogData;
import com.selvatix.tv.market.pager.detail.RemainingSpace;
import com.selvatix.tv.market.pager.mygame.ApplicationStore;
import com.selvatix.tv.market.utils.DownloadTools;
import com.selvatix.tv.market.utils.KyxUtils;
import com.selvatix.tv.market.utils.LogUtil;
import com.selvatix.tv.market.utils.SettingSharedPreferences;
import com.luxtone.lib.utils.Utils;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.Grid;

import java.util.ArrayList;
import java.util.List;

public class UpdateManagePage extends BasePage {

	private Grid downloadGrid;
	private int gridMarginLeft = 220;
	/**
	 * The width leaves 220 pixels on each side, matching gridMarginLeft; for example, an mWidth of
	 * 1920 gives a grid 1480 wide.
	 */
	private int gridW = mWidth - 440;
	private int gridH = mHeight - 162;
	private UpdateManageAdapter updateManageAdapter;
	/**
	 * Holds the game from the last grid click; the ignore dialog's confirm button acts on this
	 * item, so a click must set it first.
	 */
	private GameItem mGameItem;
	/**
	 * Tracks which half of every item has focus; onKeyDown toggles it, and each item reports its
	 * own copy through isFocusLeft when clicked.
	 */
	private boolean isFocusLeft = true;
	/**
	 * Operation codes that only operateClick reads; they only need to be distinct from each other.
	 */
	private static final int INSTALL = 808;
	private static final int DELETE = 809;
	private static final int DOWNLOAD = 810;
	private static final int PAUSE = 812;
	private static final int WAIT = 813;
	private static final int CANCELINSTALL = 814;
	private static final int RE_DOWNLOAD = 815;
	private static final int KEEP_DOWN = 816;
	private static final int IGNORE_UPDATE = 817;
	
	/**
	 * The last clicked position, which notifyAdapter uses to restore the selection after the list
	 * changes.
	 */
	private int mPosition = 0;
	private EmptyView emptyTipGroup;
	
	private DownloadManager mDownloadManager;
	private InstallManagerImpl mInstallManager;
	
	private GameUpdateManageImpl gameUpdateManageImpl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHead(180, 74, 117, mHeight - 106 - 20);
		returnText.setText(getActivity().getResources().getString(R.string.kyx_update));
		returnText.setText(getString(R.string.kyx_update));
		// initErrorView must run before initView, because initView ends with notifyAdapter, which
		// calls setVisible on emptyTipGroup.
		regist();
		initErrorView();
		initView();
	}
	
	/**
	 * 初始化空页面显示内容
	 * 
	 */
	private void initErrorView() {
		emptyTipGroup = new EmptyView(this);
		addActor(emptyTipGroup);
	}
	
	private void regist(){
		// The update-management singleton is initialised before the grid and adapter are built in
		// initView.
		gameUpdateManageImpl = GameUpdateManageImpl.getInstance(getActivity());
		gameUpdateManageImpl.init();
		mDownloadManager = DownloadManagerImpl.getInstance(getActivity());
		mDownloadManager.registerWrapListener(downloadListener);
		
		mInstallManager = InstallManagerImpl.getInstance(getActivity());
		mInstallManager.registerListener(installListener);
		
		ApplicationStore.getInstance().registerListener(packageListener);
	}
	
	private void initView() {

		downloadGrid = new Grid(this);
		downloadGrid.setSize(gridW, gridH);
		downloadGrid.setPosition(gridMarginLeft, 0);
		// One row makes the grid a horizontal strip of items.
		downloadGrid.setRowNum(1);
		addActor(downloadGrid);
		
		downloadGrid.setItemClickListener(new AbsListView.OnItemClickListener() {
			@Override
			public void onItemClick(Actor itemView, int position, AbsListView grid) {
				UpdateManageItem updateManageItem = (UpdateManageItem) itemView;
				mPosition = position;
				if(updateManageItem != null){
					// With focus on the left half, the click runs a status-driven action; with
					// focus on the right half, it opens the ignore dialog instead.
					boolean focusLeft = updateManageItem.isFocusLeft();
					mGameItem = updateManageAdapter.getItem(position);
					if(focusLeft){
						// DOWNLOADED maps to install, or to cancel-install if an install is
						// running or queued. STARTED, STARTING and WAIT map to pause. STOPED
						// resumes the download. Any other status starts a fresh download after the
						// space and location check.
						DownloadStatus status = mDownloadManager.getStatus(mGameItem);
						
						// Comparing names gives the same result as comparing the enum constants
						// directly.
						if(status.name().equals(DownloadStatus.DOWNLOADED.name())){
							// A finished download is looked up in history, and that bean's item,
							// not the adapter's, is passed on.
							ManagerBean bean = mDownloadManager.getHistoryBean(mGameItem);
							if(bean != null){
								
								if(mInstallManager.isRunning(bean) || mInstallManager.isWait(bean)){
									operateClick(bean.getItem(), CANCELINSTALL);
								}else {
									if(bean != null)
										operateClick(bean.getItem(), INSTALL);
								}
							}
						}else if(status.name().equals(DownloadStatus.STARTED.name()) || status.name().equals(DownloadStatus.STARTING.name()) || status.name().equals(DownloadStatus.WAIT.name())){
							operateClick(mGameItem, PAUSE);
						}else if(status.name().equals(DownloadStatus.STOPED.name())){
							// A stopped download is still an active record, so it comes from
							// getDownloadBean; if that returns null, the click does nothing.
							ManagerBean bean = mDownloadManager.getDownloadBean(mGameItem);
							if(bean != null)
								operateClick(bean.getItem(), KEEP_DOWN);
						}else {
							KyxUtils.downloadInstallOrShowSpaceDialog(UpdateManagePage.this,getActivity(), mGameItem, KyxUtils.TYPE_DOWNLOAD, new KyxUtils.DownloadOrInstallListener() {
								
								@Override
								public void onType(int type,int location) {
									// SETTING uses the saved install path, falling back to
									// external memory. DEFAULT uses the external memory path.
									// Any other value keeps the current paths. The download path
									// gets "/selvatix/downloads/" appended, so "/mnt/sdcard"
									// becomes "/mnt/sdcard/selvatix/downloads/", while the obb
									// path stays at the root.
									switch (location) {
									case RemainingSpace.SETTING:
										mDownloadManager.changeDownloadPath(SettingSharedPreferences.getInstance().getString("download_install_path", MobileUtils.getExternalMemoryFile(getActivity()).getAbsolutePath())+"/selvatix/downloads/");
										mDownloadManager.setObbExternalPath(SettingSharedPreferences.getInstance().getString("download_install_path", MobileUtils.getExternalMemoryFile(getActivity()).getAbsolutePath()));
										break;
									case RemainingSpace.DEFAULT:
	
										mDownloadManager.changeDownloadPath(MobileUtils.getExternalMemoryPath(getActivity())+"/selvatix/downloads/");
										mDownloadManager.setObbExternalPath(MobileUtils.getExternalMemoryPath(getActivity())+"/");
										
										break;
	
									default:
										break;
									}
									// When checkUpdatedGpk is true, the user sees the
									// update-failed toast and the game goes through RE_DOWNLOAD,
									// using its again-download paths; otherwise it goes through
									// the normal update flow.
									if(KyxUtils.checkUpdatedGpk(mGameItem, getActivity())){
										Utils.showToast(getActivity().getResources().getString(R.string.kyx_update_fail));
										operateClick(mGameItem, RE_DOWNLOAD);
									}else {
										operateClick(mGameItem, DOWNLOAD);
									}
								}
							});
						}
					}else {
						showIgnoreDialog();
					}
				}
			}
		});
		
		// The selection-change callback is left empty; moving the selection triggers no work here.
		downloadGrid.setOnItemSelectedChangeListener(new AbsListView.OnItemSelectedChangeListener() {
			
			@Override
			public void onSelectedChanged(int position, Actor actor) {
				
			}
		});
		
		// The adapter needs the grid, so it is built after it; notifyAdapter then sets the first
		// selection and the visibility of the empty view.
		updateManageAdapter = new UpdateManageAdapter(this,getActivity(),downloadGrid);
		downloadGrid.setAdapter(updateManageAdapter);
		notifyAdapter();
	}
	
	/**
	 * One dialog is shared by download errors and install errors that report a missing file or a
	 * removed card.
	 */
	private OperateDialog ReDownloadDialog;
	/**
	 * Only -8002 selects the card-removed text; every other code, -8001 included, gets the
	 * file-missing text. The dialog is built once; later calls refresh its tip, and each call
	 * binds it to the failed game, which the re-download acts on.
	 */
	private void showExtractSdcardForReDownload(int errorCode, GameItem failedItem){
		String tip; 
		if(errorCode==ManagerConstants.CARD_REMOVED)
			tip= getActivity().getResources().getString(R.string.kyx_detail_dialog_redownload_sdcard_out);
		else
			tip= getActivity().getResources().getString(R.string.kyx_detail_dialog_redownload_file_not_exit);
			
		// Button ids 1 and 2 are what fileDialogOnClickListener checks: 1 re-downloads and any
		// other id just closes the dialog.
		List<DialogData> fileDialogDatas =new ArrayList<DialogData>();
		fileDialogDatas.add(new DialogData(1, getActivity().getResources().getString(R.string.dialog_redownload_btn)));
		fileDialogDatas.add(new DialogData(2, getActivity().getResources().getString(R.string.dialog_cancle_btn)));
		if(ReDownloadDialog==null){
			ReDownloadDialog=new OperateDialog(UpdateManagePage.this, tip, fileDialogDatas);
			ReDownloadDialog.setDialogOnClickListener(fileDialogOnClickListener);
			addActor(ReDownloadDialog);
		}else{
			ReDownloadDialog.setTip(tip);
		}
		ReDownloadDialog.setData(failedItem);
		ReDownloadDialog.show();
		
	}
	
	private DialogOnClickListener fileDialogOnClickListener = new DialogOnClickListener() {
		
		@Override
		public void onClick(Actor itemView, int position, Object obj) {
			// The dialog passes the chosen DialogData as obj; the game itself is read back from
			// the dialog's data.
			DialogData data = (DialogData) obj;
			if(data.getId() == 1){
				final GameItem failedItem = (GameItem) ReDownloadDialog.getData();
				// The active download record is preferred; the history record is used only when
				// there is no active one.
				final ManagerBean downloadBean = mDownloadManager.getDownloadBean(failedItem);
				ManagerBean historyBean;
				if(downloadBean == null){
					historyBean = mDownloadManager.getHistoryBean(failedItem);
				}else{
					historyBean = downloadBean;
				}
				// If neither record exists, pressing re-download does nothing and the dialog stays
				// open.
				if(historyBean != null){
					final GameItem downGameItem = historyBean.getItem();
					// The current download of the game is cancelled before the space and location
					// check starts a new one.
					mDownloadManager.cancel(downGameItem);
					
					KyxUtils.downloadInstallOrShowSpaceDialog(UpdateManagePage.this, getActivity(), downGameItem,
							KyxUtils.TYPE_DOWNLOAD,
							new KyxUtils.DownloadOrInstallListener() {

								@Override
								public void onType(int type,int location) {
									switch (location) {
									case RemainingSpace.SETTING:
										mDownloadManager.changeDownloadPath(SettingSharedPreferences.getInstance().getString("download_install_path", MobileUtils.getExternalMemoryFile(getActivity()).getAbsolutePath())+"/selvatix/downloads/");
										mDownloadManager.setObbExternalPath(SettingSharedPreferences.getInstance().getString("download_install_path", MobileUtils.getExternalMemoryFile(getActivity()).getAbsolutePath()));
										break;
									case RemainingSpace.DEFAULT:

										mDownloadManager.changeDownloadPath(MobileUtils.getExternalMemoryPath(getActivity())+"/selvatix/downloads/");
										mDownloadManager.setObbExternalPath(MobileUtils.getExternalMemoryPath(getActivity())+"/");
										
										break;

									default:
										break;
									}
									// The check and the chosen operation use the item stored in
									// the dialog, while the cancel above used the bean's item.
									if(KyxUtils.checkUpdatedGpk(failedItem, getActivity())){
										Utils.showToast(getActivity().getResources().getString(R.string.kyx_update_fail));
										operateClick(failedItem, RE_DOWNLOAD);
									}else {
										operateClick(failedItem, DOWNLOAD);
									}
								}
							});
					// The dialog closes straight after the request is made; the path callback can
					// still run after that.
					if(ReDownloadDialog.isShown()){
						ReDownloadDialog.dismiss();
					}
				}
			}else if(ReDownloadDialog.isShown()){
				ReDownloadDialog.dismiss();
			}
		}
	};
	
	@Override
	public void onDispose() {
		// These calls mirror regist; without them the singletons would keep posting refreshes to
		// this page's adapter after disposal.
		mDownloadManager.unregisterWrapListener(downloadListener);
		mInstallManager.unregisterListener(installListener);
		ApplicationStore.getInstance().unregisterListener(packageListener);
		super.onDispose();
	}
	
	private ApplicationStore.PackageListener packageListener = new ApplicationStore.PackageListener() {
		@Override
		public void packageRemoved(String packagename) {//卸载
			// Package events can come from outside the render thread, so the refresh is posted;
			// notifyAdapter then re-reads the list and fixes the selection and empty view.
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					notifyAdapter();
				}
			});
		}
		
		@Override
		public void packageAdded(String packagename) {//安装
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					notifyAdapter();
				}
			});
		}
	};
	
	private DownloadWraperListener downloadListener = new DownloadListenerAdapter() {
		@Override
		public void onChangeStatus(int status,final ManagerBean bean) {
			// Only STOPED, ERROR, STARTING, STARTED, DOWNLOADED and WAIT refresh the item, all
			// with the same flags; any other status is ignored.
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					GameItem currentItem = bean.getItem();
					currentItem.getTitle();
					if(bean.getStatus()==DownloadStatus.STOPED){
						if (updateManageAdapter != null) {
							updateManageAdapter.updateView(bean.getItem(),false,true);
						}
					}
					if(bean.getStatus()==DownloadStatus.ERROR){
						if (updateManageAdapter != null) {
							updateManageAdapter.updateView(bean.getItem(),false,true);
						}
					}
					if(bean.getStatus()==DownloadStatus.STARTING || bean.getStatus()==DownloadStatus.STARTED){
						if (updateManageAdapter != null) {
							updateManageAdapter.updateView(bean.getItem(),false,true);
						}
					}
					if(bean.getStatus()==DownloadStatus.DOWNLOADED){
						if (updateManageAdapter != null) {
							updateManageAdapter.updateView(bean.getItem(),false,true);
						}
					}
					if(bean.getStatus()==DownloadStatus.WAIT){
						if (updateManageAdapter != null) {
							updateManageAdapter.updateView(bean.getItem(),false,true);
						}
					}
				}
			});
		}
		
		@Override
		public void onProgress(ManagerBean bean, long progressl, long len, final String speed, String percent) {
			LogUtil.d("onProgress："+len);
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					// Progress comes from the bean's stored previous values, not the callback
					// arguments. The fraction is scaled by seekbarMax and cast to int, so any
					// partial step is dropped.
					int progress = (int) (KyxUtils.progressConvert(bean.getPreviousProgress(), bean.getPreviousLen()) * UpdateManageItem.seekbarMax);
					GameItem item = bean.getItem();
					item.setProgress(progress);
					item.setCurrentSize(bean.getPreviousProgress());
					item.setSpeed(bean.getPreviousSpeedText());
					item.setSize(bean.getPreviousLen());
					if (updateManageAdapter != null) {
						updateManageAdapter.updateView(item,true,false);
					}
				}
			});
		}

		@Override
		public void onError(long downloadVersion, final int errorCode, int status, final ManagerBean bean) {
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					
					// A missing file or removed card opens the re-download dialog for this game;
					// any other code shows a toast built from DownloadTools and refreshes the
					// item.
					if(errorCode==ManagerConstants.FILE_MISSING||errorCode==ManagerConstants.CARD_REMOVED){
						
						showExtractSdcardForReDownload(errorCode, bean.getItem());
					
					}else{
						
						String errorStr = getActivity().getResources().getString(DownloadTools.getErrorStringId(errorCode));
						Utils.showToast(errorStr);
						if (updateManageAdapter != null) {
							updateManageAdapter.updateView(bean.getItem(),true,true);
						}
						
					}
				}
			});
		}
		
		@Override
		public void onDataChanged() {
			LogUtil.d("onDataChanged");
			// The posted runnable is empty, so a data-change event only produces the log line.
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {	
				}
			});
		}
	};
	
	private InstallListener<ManagerBean> installListener = new InstallListener<ManagerBean>() {
		
		@Override
		public void onSuccess(final ManagerBean bean,Boolean silent) {
			// After a successful install, the game's item is refreshed on the render thread.
			LogUtil.d("InstallListener onSuccess");
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					if (updateManageAdapter != null) {
						updateManageAdapter.updateView(bean.getItem(),false,true);
					}
				}
			});
		}

		@Override
		public boolean continueProcess() {
			// Always returns false to the install manager.
			return false;
		}

		@Override
		public void onInstallApk(ManagerBean bean) {

		}

		@Override
		public void notifyData() {
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					
				}
			});
		}
		
		@Override
		public void onLoadAttributes(ManagerBean manager, Mainifest mainifest,
				String param) {
			
		}

		@Override
		public void onError(final Integer errorCode, Throwable ex,final ManagerBean bean) {
			LogUtil.d(" InstallListener onError");
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					// Errors split the same way as download errors, but the toast text uses the
					// bean's own error code rather than the callback argument.
					if(errorCode==ManagerConstants.FILE_MISSING||errorCode==ManagerConstants.CARD_REMOVED){
						
						showExtractSdcardForReDownload(errorCode, bean.getItem());
						
					}else{
						
						String errorStr = InstallTools.getDetailErrorString(getActivity(), bean.getErrorCode());
						Utils.showToast(errorStr);
						if (updateManageAdapter != null) {
							updateManageAdapter.updateView(bean.getItem(),false,true);
						}
					}
				}
			});
		}

		@Override
		public void onProgress(Long totalLen, Long totalSize, Long len, Long size,
				final ManagerBean bean) {
			LogUtil.d(" InstallListener onProgress");
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					long currentTime = System.currentTimeMillis();
					long previousTime = bean.getUpdateTime();
					// Limits refreshes to about one per second per bean. For example, if the last
					// update was at 5000 ms, a callback at 5800 is skipped and one at 6001 updates
					// and resets the time.
					if (currentTime - previousTime > 1000) {
						bean.setUpdateTime(System.currentTimeMillis());
						int progress = (int) (KyxUtils.progressConvert(bean.getPreviousProgress(), bean.getPreviousLen())*UpdateManageItem.seekbarMax);
						final GameItem item = bean.getItem();
						item.setProgress(progress);
						// Here the size comes from the callback's totalSize, while the download
						// path above uses the bean's previous length.
						item.setSize(totalSize);
						item.setCurrentIntallSize(bean.getPreviousProgress());
						updateManageAdapter.updateView(item,false,false);
					}
				}
			});
			
		}
		
		@Override
		public void verifyComplete(final ManagerBean bean) {
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					if (updateManageAdapter != null) {
						updateManageAdapter.updateView(bean.getItem(),false,true);
					}
				}
			});
		}
		
		@Override
		public void onPrepare(Boolean silent,ManagerBean bean) {
			// The history bean is marked for verification on the calling thread, before the
			// refresh is posted; a null history bean here would throw.
			ManagerBean downloadBean = bean;
			final GameItem item = downloadBean.getItem();
			downloadBean = mDownloadManager.getHistoryBean(item);
			downloadBean.setVerify(true);
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					if (updateManageAdapter != null) {
						updateManageAdapter.updateView(item,false,true);
					}
				}
			});
		}
		
		@Override
		public void onCancel(ManagerBean bean) {
			// The item is captured before posting, so the runnable does not read the bean later.
			final GameItem item = bean.getItem();
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					if (updateManageAdapter != null) {
						updateManageAdapter.updateView(item,false,true);
					}
				}
			});
		}

		@Override
		public void onLaunchSystemInstall(ManagerBean bean) {
			
		}

		@Override
		public void onConfirmDataPath(String savePath, ManagerBean bean,
				String extraFileName) {
			
		}
	};
	
	private void redownloadOperation(final GameItem downGameItem){
		// Each again-download path that qualifies starts a download. An obb game needs a file list
		// and any other type needs a URL, so several qualifying paths mean several start calls for
		// the same item.
		DownloadPaths paths[] = downGameItem.getAgainDownloadPaths();
		if (paths != null && paths.length > 0) {
			for (DownloadPaths downloadPath : paths) {
				if("obb".equalsIgnoreCase(downGameItem.getFileType())){
					if(downloadPath.getFiles() != null){
						startDownload(downGameItem, downloadPath);
					}
				}else if(downloadPath.getUrl() != null){
					startDownload(downGameItem, downloadPath);
				}
			}
		}
	}
	
	private void startDownload(GameItem downGameItem,DownloadPaths downloadPath){
		// The file list is copied only when it is non-empty; otherwise the item keeps whatever
		// files it already had.
		List<FilePath> paths = downloadPath.getFiles();
		if (paths!= null && paths.size() > 0) {
			List<FilePath> filePaths = new ArrayList<FilePath>(paths);
			downGameItem.setFiles(filePaths);
		}
		// The item takes its URL, drive type, backup path and parse flag from the chosen path
		// before the manager starts it.
		downGameItem.setApkpath(downloadPath.getUrl());
		downGameItem.setDriveType(downloadPath.getId());
		downGameItem.setDefaultDownloadPath(downloadPath.getBackup());
		downGameItem.setNeedLoadUrl(downloadPath.isParse());
		
		Utils.showToast(new StringBuilder(getActivity().getResources().getString(R.string.kyx_detail_ready_down)).append(" ").append(downGameItem.getTitle()).toString());
		
		mDownloadManager.start(downGameItem);
	}
	
	private void updateOperation(GameItem mGameItem){
		// UpdateGame decides whether the update may go ahead; on canDo only the first download
		// path is used, and a null or empty array does nothing.
		KyxUtils.UpdateGame(UpdateManagePage.this, mGameItem, getActivity(),
		new KyxUtils.DialogListener() {

			@Override
			public void canNotDo(GameItem mGameItem) {

			}

			@Override
			public void canDo(GameItem mGameItem) {
				DownloadPaths paths[] = mGameItem.getDownloadPaths();
				if (paths != null && paths.length > 0) {
					DownloadPaths downloadPath = paths[0];
					if (downloadPath != null) {
						startDownload(mGameItem, downloadPath);
					}
				}
			}
		});
	}
	
	private void installOperation(GameItem item){
		// Installing needs a history record; with none, nothing happens.
		final ManagerBean bean = mDownloadManager.getHistoryBean(item);
		if(bean != null){
			boolean run = true;
			// A substring test, so any file type containing "nes" opens the emulator with the
			// saved file instead of installing.
			if(item.getFileType().contains("nes")){
				FCNesProxy.getInstance().loadNes(getActivity(), bean.getItem().getSavePath());
				run = false;
			}
		
			if(run){
			
				// A new DOWNLOADED bean with id -2 wraps the item from returnGameItem. The install
				// is handed to the install manager only when apkCombine calls back.
				GameItem gameItem = KyxUtils.returnGameItem(bean.getItem());
				final ManagerBean managerBean = new ManagerBean(-2, DownloadStatus.DOWNLOADED, gameItem);
				GameApkConbineManage.getInstance(getActivity()).apkCombine(
						UpdateManagePage.this, 
						getActivity(), 
						managerBean.getItem(),
						new GameApkConbineManage.APKConbineCallBack() {
							
							@Override
							public void onCallBack() {
								mInstallManager.install(managerBean);
							}
						},false);
			}
		}
	}
	
	private void ignoreGamesOperation(GameItem item){
		// The ignore list is updated before notifyAdapter, so the grid re-reads the adapter with
		// the new list.
		gameUpdateManageImpl.refreshIgnoreGamesList(item);
		notifyAdapter();
		Utils.showToast(new StringBuilder(String.valueOf(item.getTitle())).append(" ").append(getActivity().getResources().getString(R.string.kyx_update_ignored)).toString());
	}
	
	private void notifyAdapter(){
		// An empty list moves focus to the head button and shows the empty view. Otherwise the old
		// position is kept if it still exists, or the one before it. For example, with mPosition 2
		// and 2 items left, item 1 is selected.
		downloadGrid.notifyDataChanged();
		if (updateManageAdapter.getCount() == 0) {
			headBtn.requestFocus();
			emptyTipGroup.setVisible(true);
		}else{
			emptyTipGroup.setVisible(false);
			if(updateManageAdapter.getCount() >= mPosition+1){
				downloadGrid.setSelection(mPosition, true);
			}else{
				downloadGrid.setSelection(mPosition-1, true);
			}
		}
	}
	
	/**
	 * Maps an operation code to a manager call; a code that matches no case is ignored.
	 */
	private void operateClick(GameItem item,int code){
		switch (code) {

		case INSTALL:
			installOperation(item);
			break;
		case DOWNLOAD:
			updateOperation(item);
			break;
		case KEEP_DOWN:
			mDownloadManager.start(item);
			break;
		case RE_DOWNLOAD:
			redownloadOperation(item);
			break;
		case PAUSE:
			mDownloadManager.stop(item);
			break;
		case CANCELINSTALL:
			// Cancelling an install needs the history bean, since install records are looked up
			// there.
			ManagerBean cancelbean = mDownloadManager.getHistoryBean(item);
			mInstallManager.stop(cancelbean);
			break;
		case DELETE:
			mDownloadManager.cancel(item);
			break;
		case IGNORE_UPDATE:
			ignoreGamesOperation(item);
			break;
		}
	}
	
	/**
	 * 左右切换
	 */
	@Override
	public boolean onKeyDown(int keycode) {
		
		// RIGHT while focus is on the left moves every visible item's focus right, and LEFT does
		// the reverse. The key is always passed on to super as well.
		if(isFocusLeft && keycode == Keys.RIGHT){
			for(Actor actor:downloadGrid.getChildren()){
				UpdateManageItem updateManageItem = (UpdateManageItem) actor;
				if(updateManageItem != null){
					updateManageItem.setFocusLeft(false);
				}
			}
			isFocusLeft=false;
		}else if(!isFocusLeft && keycode == Keys.LEFT){
			for(Actor actor:downloadGrid.getChildren()){
				UpdateManageItem updateManageItem = (UpdateManageItem) actor;
				if(updateManageItem != null){
					updateManageItem.setFocusLeft(true);
				}
			}
			isFocusLeft=true;
		}
		
		return super.onKeyDown(keycode);
	}
	
	/**
	 * Built once and reused; its tip and buttons never change, and it acts on mGameItem, not on
	 * data stored in the dialog.
	 */
	private OperateDialog ignoreDialog;
	private void showIgnoreDialog(){
		String tip = getActivity().getResources().getString(R.string.dialog_update_ignore_title);
		List<DialogData> fileDialogDatas =new ArrayList<DialogData>();
		fileDialogDatas.add(new DialogData(1, getActivity().getResources().getString(R.string.dialog_update_ignore_btn)));
		fileDialogDatas.add(new DialogData(2, getActivity().getResources().getString(R.string.dialog_cancle_btn)));
		
		if(ignoreDialog==null){
			ignoreDialog=new OperateDialog(UpdateManagePage.this,tip,fileDialogDatas);
			ignoreDialog.setDialogOnClickListener(dialogOnClickListener);
			addActor(ignoreDialog);
		}
		ignoreDialog.show();
	}
	
	
	private DialogOnClickListener dialogOnClickListener = new DialogOnClickListener() {
		
		@Override
		public void onClick(Actor itemView, int position, Object obj) {
			DialogData data = (DialogData) obj;
			int id = data.getId();
			switch (id) {
			case 1:
				ignoreDialog.dismiss();
				// The dialog closes before the ignore runs, and the ignore applies to the game
				// from the most recent grid click.
				operateClick(mGameItem, IGNORE_UPDATE);
				break;
			case 2:
				ignoreDialog.dismiss();
				break;

			default:
				break;
			}
		}

	};
}
