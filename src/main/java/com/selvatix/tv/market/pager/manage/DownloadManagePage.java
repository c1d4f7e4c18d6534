/*
 * Shows the download-management list as a one-row Grid fed by DownloadManageAdapter, and turns
 * each item click into a download, install, launch, stop or delete action through the download and
 * install manager singletons. Listeners registered in initView receive download progress, status,
 * error and package events, and repost UI work through Gdx.app.postRunnable so it runs on the
 * rendering thread; onDispose unregisters the same three listeners. When the adapter is empty a
 * skip view replaces the list. The field deletePos links the last clicked item to the delete
 * dialog and to the selection restored by notifyAdapter. The delete and file-missing dialogs share
 * one click listener and are told apart by their option ids.
 */
package com.selvatix.tv.market.pager.manage;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selvatix.core.analytics.v1.domain.AnalyticsPolicy;
import com.selvatix.core.analytics.v1.statistics.AnalyticsType;
import com.selvatix.core.analytics.v1.statistics.DownloadLogBean;
import com.selvatix.core.analytics.v1.statistics.EventId;
import com.selvatix.core.analytics.v1.statistics.StatisticsUtils;
import com.selvatix.core.install.InstallListener;
import com.selvatix.core.install.InstallTools;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.InstallManager;
import com.selvatix.core.manager.InstallManagerImpl;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.manager.ManagerConstants;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.manager.listener.DownloadListenerAdapter;
import com.selvatix.core.manager.listener.DownloadWraperListener;
import com.selvatix.core.manager.listener.InstallListenerAdapter;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.core.utils.StorageHelper;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.adapter.DownloadManageAdapter;
import com.selvatix.tv.market.base.BasePage;
import com.selvatix.tv.market.base.DialogOnClickListener;
import com.selvatix.tv.market.base.ErrorView;
import com.selvatix.tv.market.base.OperateDialog;
import com.selvatix.tv.market.domain.DownloadPaths;
import com.selvatix.tv.market.domain.FilePath;
import com.selvatix.tv.market.items.DownloadManageItem;
import com.selvatix.tv.market.models.Category;
import com.selvatix.tv.market.models.DialogData;
import com.selvatix.tv.market.pager.category.CategorySecondPage;
import com.selvatix.tv.market.pager.detail.RemainingSpace;
import com.selvatix.tv.market.pager.mygame.ApplicationStore;
import com.selvatix.tv.market.pager.update.GameApkConbineManage;
import com.selvatix.tv.market.utils.DownloadTools;
import com.selvatix.tv.market.utils.KyxUtils;
import com.selvatix.tv.market.utils.SettingSharedPreferences;
import com.luxtone.lib.gdx.OnClickListener;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.utils.Utils;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.Grid;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理页面
 *
 */
public class DownloadManagePage extends BasePage {

	// 下载和安装管理类
	private DownloadManagerImpl mDownloadManager;
	private InstallManager mInstallManager;
	//部分组件
	private DownloadManageAdapter manageAdapter;
	/**
	 * One-row grid holding a DownloadManageItem per managed download; its adapter also answers the
	 * listener lookups by package name.
	 */
	private Grid downloadGrid;
	/**
	 * Shown only while the adapter is empty; its button opens the newest-games category page.
	 */
	private ErrorView skipView;
	// 布局大小坐标参数
	private int gridMarginLeft = 220;
	/**
	 * Computed once when the page object is built, from mWidth at that moment, leaving
	 * gridMarginLeft on both sides; with mWidth 1920 this gives 1920 - 440 = 1480.
	 */
	private int gridW = mWidth - 2 * gridMarginLeft;
	/**
	 * Leaves 81 pixels above and below; with mHeight 1080 this gives 1080 - 162 = 918.
	 */
	private int gridH = mHeight - 2 * 81;
	
	/**
	 * Page-level record of which half of the items has focus, toggled in onKeyDown and pushed to
	 * every child item; the click handler reads each item's own flag instead of this one.
	 */
	private boolean isFocusLeft = true;
	
	/**
	 * 选择下载点对话框
	 */
	private OperateDialog dialog;
	/**
	 * Created on first use and then reused; it carries no data, so confirming it acts on
	 * deletePos.
	 */
	private OperateDialog deleteDialog;
	/**
	 * Created on first use and rebound to the failed bean on each show.
	 */
	private OperateDialog fileMissDialog;
	/**
	 * Options of the download-point dialog, rebuilt from the item's download paths whenever that
	 * dialog is rebuilt.
	 */
	private List<DialogData> dialogDatas;

	/**
	 * Stays -1 until the first item click, then holds the position of the most recently clicked
	 * item, whichever half was clicked.
	 */
	private int deletePos = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHead(250, 74, 117,
				mHeight - 106 - 20);

		returnText.setText(getActivity().getResources().getString(
				R.string.kyx_manager_downManage));
		// The skip view must exist before initView, because initView calls notifyAdapter, which
		// shows or hides skipView.
		initSkipView(this);
		initView();
	}

	/**
	 * The page argument is only used by the click handler to look up the category texture.
	 */
	private void initSkipView(Page page) {
		skipView = new ErrorView(this);
		Resources resources = getActivity().getResources();
		skipView.setTipsText(resources.getString(R.string.kyx_no_games));
		skipView.setBtnText(resources.getString(R.string.kyx_go_newest));
		
		skipView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(Actor e) {
				// Builds the category that CategorySecondPage receives under the key "category",
				// titled with the newest-games string and using the newest-game texture.
				Category category = new Category(
						-1,
						getActivity().getResources().getString(
								R.string.kyx_category_newest_game), null, 0,
						page.findTextureRegion(R.drawable.kyx_category_newgame));

				Bundle bundle = new Bundle();
				bundle.putSerializable("category", category);
				startPage(CategorySecondPage.class, bundle);
			}

		});
		addActor(skipView);
	}

	private void initView() {
		downloadGrid = new Grid(this);
		downloadGrid.setSize(gridW, gridH);
		downloadGrid.setPosition(gridMarginLeft, 0 * mHeight / 1080);
		downloadGrid.setRowNum(1);
		addActor(downloadGrid);

		downloadGrid.setItemClickListener(new AbsListView.OnItemClickListener() {

			@Override
			public void onItemClick(Actor itemView, int position, AbsListView grid) {
				// The grid hands back the item actor, so the cast gives access to that item's own
				// focus half.
				DownloadManageItem downloadManageItem = (DownloadManageItem) itemView;
				if (downloadManageItem != null) {
					
					ManagerBean bean = manageAdapter.getItem(position);
					// Recorded before either branch so that a delete confirmed later, and the
					// selection restored by notifyAdapter, refer to this row.
					deletePos = position;
					// Left half runs the status action for the row; right half pins the selection
					// on this row and asks whether to delete it.
					boolean focusLeft = downloadManageItem.isFocusLeft();
					if(focusLeft){
						clickStatusOperate(bean);
					}else {
						grid.setSelection(position, true);
						showDeleteDialog();
					}
				}
			}

		});

		// The adapter must be attached before notifyAdapter reads its count; the managers are only
		// needed once listener events arrive.
		manageAdapter = new DownloadManageAdapter(this, getActivity(),downloadGrid);
		downloadGrid.setAdapter(manageAdapter);
		notifyAdapter();
		
		mDownloadManager = DownloadManagerImpl.getInstance(getActivity());
		mInstallManager = InstallManagerImpl.getInstance(getActivity());
		// These three registrations are undone in onDispose; adding a listener here without
		// removing it there keeps this page receiving events after it is gone.
		mDownloadManager.registerWrapListener(downloadWraperListener);
		mInstallManager.registerListener(installListener);
		ApplicationStore.getInstance().registerListener(packageListener);
	}
	
	/**
	 * Refreshes the grid, then either shows the skip view or restores the selection near
	 * deletePos. For example with 3 rows and deletePos 2, 3 >= 3 keeps row 2 selected; after that
	 * last row is deleted there are 2 rows, 2 >= 3 fails, and row 1 is selected instead.
	 */
	private void notifyAdapter() {
		downloadGrid.notifyDataChanged();
		if (manageAdapter.getCount() == 0) {
			headBtn.requestFocus();
			// With nothing to list, focus goes to the skip view so its button can be pressed.
			skipView.requestFocus();
			skipView.setVisible(true);
		}else {
			skipView.setVisible(false);
			if (manageAdapter.getCount() >= deletePos+1) {
				downloadGrid.setSelection(deletePos, true);
			}else {
				downloadGrid.setSelection(deletePos-1, true);
			}
		}
	}
	
    /**
     * 安装监听
     */
    private InstallListener<ManagerBean> installListener = new InstallListenerAdapter() {

        // Runs after an install succeeds: the row is looked up by package name and the size is
        // formatted before posting, and the posted runnable switches the row back to its version
        // line, which reads as the version string plus the version, " / " and the size.
        @Override
        public void onSuccess(final ManagerBean bean, Boolean silent) {
            super.onSuccess(bean, silent);
            final DownloadManageAdapter.ActorHolder holder = manageAdapter.getActorHolder(bean
                    .getItem().getPackagename());
            final Actor actor = manageAdapter.getActor(bean.getItem()
                    .getPackagename());
            final GameItem item = bean.getItem();
            final String itemSizeStr = Formatter.formatFileSize(getActivity(),
            		item.getSize().longValue());
            //更新UI必须在OpenGL主线程中执行
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    // A row that is not currently built gives null holder or actor, and then
                    // nothing is updated.
                    if (holder != null && actor != null) {
                        holder.versionLabel.setVisible(true);
                        holder.seekBar.setVisible(false);
                        holder.labelSize.setVisible(false);
                        holder.leftLabel.setText(getString(R.string.kyx_manager_install));
                        String versionStr = getString(R.string.kyx_manager_version);
                        versionStr += item.getVersion();
                        versionStr += " / ";
                        versionStr += itemSizeStr;
                        holder.versionLabel.setText(versionStr);
                    }
                }
            });
        }

        // Shows the seek bar and size label in place of the version line while an install is
        // progressing.
        @Override
        public void onProgress(final Long progress, final Long totalSize,
                final Long currentItemSize, final Long currentItemLoadedLength,
                final ManagerBean bean) {
            super.onProgress(progress, totalSize, currentItemSize,
                    currentItemLoadedLength, bean);
            final DownloadManageAdapter.ActorHolder holder = manageAdapter.getActorHolder(bean
                    .getItem().getPackagename());
            final Actor actor = manageAdapter.getActor(bean.getItem()
                    .getPackagename());
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    if (holder != null && actor != null) {
                        holder.versionLabel.setVisible(false);
                        holder.seekBar.setVisible(true);
                        holder.labelSize.setVisible(true);
                        DownloadManageItem downloadManageItem = (DownloadManageItem) actor;
                        int max = downloadManageItem.seekbarMax;
                        float progressRatio = 0f;
                        try {
                        	// The ratio comes from the bean's previous progress and length; any
                        	// failure is swallowed and leaves the ratio at 0.
                        	progressRatio = KyxUtils.progressConvert(bean.getPreviousProgress(), bean.getPreviousLen());
						} catch (Throwable e) {
						}
                        // The bar is only moved for non-zero progress. It is scaled by the item's
                        // seekbarMax, so a ratio of 0.25 with seekbarMax 1000 sets 250.
                        if (progress != 0) {
                            holder.seekBar.setProgress(progressRatio * max);
                        }
                        // Uses the bean's stored size text and falls back to the short-formatted
                        // previous length when that text is empty.
                        String size = bean.getPreviousSizeText();
                        if (TextUtils.isEmpty(size)) {
                            size = Formatter.formatShortFileSize(getActivity(),
                                    bean.getPreviousLen());
                        }
                        holder.labelSize.setText(size);
                    }
                }
            });
        }

        // Install about to start: the bar is set to its maximum but hidden, the version line shows
        // the ready-to-install text, and the left label offers cancel.
        @Override
        public void onPrepare(final Boolean silent, final ManagerBean bean) {
            final DownloadManageAdapter.ActorHolder holder = manageAdapter.getActorHolder(bean
                    .getItem().getPackagename());
            final Actor actor = manageAdapter.getActor(bean.getItem()
                    .getPackagename());
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {

                    if (holder != null && actor != null) {
                        holder.versionLabel.setVisible(true);
                        holder.seekBar.setVisible(false);
                        holder.labelSize.setVisible(false);
                        DownloadManageItem downloadManageItem = (DownloadManageItem) actor;
                        holder.seekBar.setProgress(downloadManageItem.seekbarMax);
                        holder.versionLabel.setText(getString(R.string.kyx_manager_ready_install));
                        holder.leftLabel.setText(getString(R.string.kyx_manager_cancel));
                    }
                }
            });
        }

        // Unlike the other install callbacks, the row lookup happens inside the posted runnable;
        // the row is restored to its install label and version / short size text.
        @Override
        public void onCancel(final ManagerBean bean) {
            super.onCancel(bean);
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    final DownloadManageAdapter.ActorHolder holder = manageAdapter.getActorHolder(bean
                            .getItem().getPackagename());
                    final Actor actor = manageAdapter.getActor(bean.getItem()
                            .getPackagename());
                    final GameItem item = bean.getItem();
                    String itemSizeStr = Formatter.formatShortFileSize(getActivity(),
                    		item.getSize());
                    if (holder != null && actor != null) {
                        holder.versionLabel.setVisible(true);
                        holder.seekBar.setVisible(false);
                        holder.labelSize.setVisible(false);
                        holder.leftLabel.setText(getString(R.string.kyx_manager_install));
                        String versionStr = getString(R.string.kyx_manager_version);
                        versionStr += item.getVersion();
                        versionStr += " / ";
                        versionStr += itemSizeStr;
                        holder.versionLabel.setText(versionStr);
                    }
                
                }
            });

        }

        @Override
        public void onError(final Integer errorCode, Throwable ex,
                final ManagerBean bean) {
            super.onError(errorCode, ex, bean);
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    // File-missing and card-removed errors get the re-download dialog; any other
                    // code becomes a toast with the installer's detailed message.
                    if (errorCode == ManagerConstants.FILE_MISSING || errorCode == ManagerConstants.CARD_REMOVED) {
                        showFileMissDialog(errorCode, bean);
                    } else {
                    	 String msg = InstallTools.getDetailErrorString(getActivity(),errorCode);
                         Utils.showToast(msg);
                    }
                }
            });

        }
    };
    
    /**
     * 点击状态并处理事件
     * @param bean
     */
	private void clickStatusOperate(ManagerBean bean) {
		// 先判断是否是升级item，没有安装，已安装
		GameItem item = bean.getItem();
		// The status is read before the branches; the first branch ignores it and only checks
		// whether the package is installed and not a download item.
		DownloadStatus itemStatus = mDownloadManager.getStatus(item);
		// 根据item的状态和开启状态判断
		String packageName = item.getPackagename();
		
		// Installed and not a download item: a running install is stopped, otherwise the local and
		// offered version codes decide between upgrading and launching.
		if (MobileUtils.isInstalled(getActivity(), packageName)	&& (!mDownloadManager.isDownloadItem(item))) {
			
			if(mInstallManager.isRunning(bean)){
				mInstallManager.stop(bean);
			}
			else{
				int downloadVersionCode = item.getVersioncode();
				GameItem localGame = ApplicationStore.getInstance().getLocalGame(
						packageName);
				// A missing local entry keeps -1, so for example an offered versioncode of 7
				// against local 5 or against a missing entry both upgrade, while local 7 launches
				// the app.
				int localVersionCode = -1;
				if (localGame != null) {
					localVersionCode = localGame.getVersioncode();
				}
				if (localVersionCode < downloadVersionCode) {
					
					// The upgrade installs a copy of the item wrapped in a new bean marked
					// DOWNLOADED, and the install only starts from the apkCombine callback.
					final GameItem gameItemCopy = KyxUtils.returnGameItem(bean.getItem());
					
					final ManagerBean managerBean = new ManagerBean(-2,DownloadStatus.DOWNLOADED, gameItemCopy);
					GameApkConbineManage.getInstance(getActivity()).apkCombine(this, getActivity(), managerBean.getItem(), new GameApkConbineManage.APKConbineCallBack() {
		                @Override
		                public void onCallBack() {
		                    mInstallManager.install(managerBean);
		                }
		            },false);
				} else {
					try {
						// Launch failures are printed and otherwise ignored.
						MobileUtils.startApp(getActivity(), packageName);
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			}
		} else if (DownloadStatus.STOPED == itemStatus || DownloadStatus.ERROR == itemStatus) {
			// 下载停止,暂停继续
			if (item.getAgainTag() == 1) {
				// Items with again tag 1 pick a download point first; other items resume at once.
				openDownloadPointDialog(item);
			} else {
				mDownloadManager.start(item);
			}
			// The resume click is logged in both cases, also when the download-point dialog is
			// then dismissed without a choice.
			sendDownloadLog(item);
		} else if (DownloadStatus.DOWNLOADED == itemStatus) {
			// 安装中，点击安装和停止
			if(mInstallManager.isRunning(bean)){
				// For a downloaded item each click toggles the install: stop when running, start
				// otherwise.
				mInstallManager.stop(bean);
			}
			else{
				mInstallManager.install(bean);
			}
		} else if (DownloadStatus.STARTED == itemStatus || DownloadStatus.STARTING == itemStatus) {
			// 下载中，点击停止下载
			mDownloadManager.stop(item);
		} else if (DownloadStatus.WAIT == itemStatus) {
			// Waiting items are stopped like running ones; statuses not matched above leave the
			// click without effect.
			mDownloadManager.stop(item);
		}
	}
	
	private void openDownloadPointDialog(GameItem item) {
		DownloadPaths[] paths = item.getDownloadPaths();
		// The option list and the dialog are built again for another item, from its download paths.
		if (dialog == null || dialog.getData() != item) {
			dialogDatas = new ArrayList<DialogData>();
			for(DownloadPaths downloadPaths : paths){
				dialogDatas.add(new DialogData(downloadPaths.getId(),downloadPaths.getName()));
			}
			String tip = getActivity().getResources().getString(R.string.kyx_download_point_tip);
			dialog = new OperateDialog(this, tip, dialogDatas);
			dialog.setFocusAble(true);
			dialog.setDialogOnClickListener(downloadPathDialogListener);
			addActor(dialog);
		}

		// Binding the item on every show lets downloadPathDialogListener read which item the
		// choice belongs to.
		dialog.setData(item);
		dialog.show();
	}
	
    /**
     * 选择下载点之后具体处理的下载监听事件
     */
	private DialogOnClickListener downloadPathDialogListener = new DialogOnClickListener() {
			
			@Override
			public void onClick(Actor itemView,int position,Object obj) {
				// The dialog's bound item is the one to download, and the chosen option's id is
				// matched against that item's path ids.
				GameItem item = (GameItem) dialog.getData();
				DialogData data = (DialogData) obj;
				DownloadPaths[] paths = item.getDownloadPaths();
				for (DownloadPaths path : paths) {
					//首先看id是否匹配
					if(data.getId() == path.getId()){						
						// The loop does not stop at a match, so every path whose id equals the
						// chosen id starts a download.
						startDownload(item, path);
						if(dialog.isShown()){
							dialog.dismiss();
						}
						//保存默认下载点
						String point = SettingSharedPreferences.getInstance().getString("defaultdownloadpoint");
						// The chosen point is saved as the default, as its id text, only when no
						// default has been stored yet.
						if(TextUtils.isEmpty(point)){
							SettingSharedPreferences.getInstance().setString("defaultdownloadpoint", path.getId() + "");
						}
					}
				}
			}
		};
		
		/**
		 * 根据下载点(路径)来开始下载
		 * 
		 * @param downloadGameItem
		 * @param path
		 */
		private void startDownload(GameItem downloadGameItem,
				DownloadPaths path) {
			// The path's file list is copied onto the item only when it is non-empty; otherwise
			// the item keeps the files it already had.
			List<FilePath> paths = path.getFiles();
			if (paths != null && paths.size()>0) {
				downloadGameItem.setFiles(new ArrayList<FilePath>(paths));
			}
			// The item takes the path's URL, id as drive type, backup as default path and parse
			// flag before the download manager starts it.
			downloadGameItem.setApkpath(path.getUrl());
			// 给具体下载点进行编号
			downloadGameItem.setDriveType(path.getId());
			downloadGameItem.setDefaultDownloadPath(path.getBackup());
			downloadGameItem.setNeedLoadUrl(path.isParse());
			mDownloadManager.start(downloadGameItem);
		}
		
		private void sendDownloadLog(GameItem item) {
			// Any failure while building or sending the log is swallowed so logging never blocks
			// the resume.
			try {
				DownloadLogBean log = new DownloadLogBean(AnalyticsType.ROOT_DOWNLOAD_MODULE);
				log.setLogSessionId(item.getLogSessionId());
				log.setEventid(EventId.EVENT_DOWNLOAD_CLICK_RESUME);
				log.setTitle(item.getTitle());
				log.setPackagename(item.getPackagename());
				log.setVersionname(item.getVersion());
				log.setVersioncode(item.getVersioncode());
				log.setGameSize(item.getSize());
				StatisticsUtils.sendLog(getActivity(), log,
						AnalyticsPolicy.REALTIME);
			} catch (Throwable e) {

			}
		}
	
	@Override
	public boolean onKeyDown(int keycode) {
		// RIGHT from the left half moves every built item to its right half and LEFT moves them
		// back; other keys and repeated presses change nothing here.
		if(isFocusLeft && keycode == Keys.RIGHT){
			for (Actor actor : downloadGrid.getChildren()) {
				DownloadManageItem downloadManageItem = (DownloadManageItem) actor;
				if(downloadManageItem != null){
					downloadManageItem.setFocusLeft(false);
				}
			}
			isFocusLeft = false;
		}else if(!isFocusLeft && keycode == Keys.LEFT){
			for (Actor actor : downloadGrid.getChildren()) {
				DownloadManageItem downloadManageItem = (DownloadManageItem) actor;
				if(downloadManageItem != null){
					downloadManageItem.setFocusLeft(true);
				}
			}
			isFocusLeft = true;
		}
		// The key is always passed on, so the grid and page still handle navigation after the
		// focus half changes.
		return super.onKeyDown(keycode);
	}
	
    /**
     * 下载进度监听
     */
    private DownloadWraperListener downloadWraperListener = new DownloadListenerAdapter() {

        @Override
        public void onProgress(final ManagerBean bean, long progress, long len,
                String speed, String percent) {
            super.onProgress(bean, progress, len, speed, percent);
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    // Each progress tick redraws only the row of that bean.
                    manageAdapter.updateView(bean);
                }
            });
        }

        @Override
        public void onChangeStatus(int status, final ManagerBean bean) {
            super.onChangeStatus(status, bean);
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    manageAdapter.updateView(bean);
                }
            });
        }
        
        @Override
        public void onDataChanged() {
            super.onDataChanged();
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    // A change in the managed list rebuilds the grid and shows or hides the skip
                    // view through notifyAdapter.
                    notifyAdapter();
                }
            });
        }

        @Override
        public void onError(long downloadVersion, final int errorCode,
                int status, final ManagerBean bean) {
            super.onError(downloadVersion, errorCode, status, bean);
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    // Routed like install errors, except that other codes use the download tool's
                    // message and the row is redrawn to show the error state.
                    if (errorCode == ManagerConstants.FILE_MISSING || errorCode == ManagerConstants.CARD_REMOVED) {
                        showFileMissDialog(errorCode, bean);
                    } else {
                        int resId = DownloadTools.getErrorStringId(errorCode);
                        String errStr = getActivity().getString(resId);
                        Utils.showToast(errStr);
                        if(manageAdapter != null)
                        	manageAdapter.updateView(bean);
                    }
                }
            });
        }
    };

    /**
     * 待安装列表数据监听
     */
    private ApplicationStore.PackageListener packageListener = new ApplicationStore.PackageListener() {
        
        @Override
        public void packageRemoved(String packagename) {
        	// An install or removal outside the page refreshes the row of that package, so its
        	// label follows the installed state.
        	manageAdapter.updateView(packagename);
        }
        
        @Override
        public void packageAdded(String packagename) {
        	manageAdapter.updateView(packagename);
        }
    };
	
    @Override
    public void onDispose() {
        // Mirrors the registrations made in initView, done before the base page disposes.
        mDownloadManager.unregisterWrapListener(downloadWraperListener);
        mInstallManager.unregisterListener(installListener);
        ApplicationStore.getInstance().unregisterListener(packageListener);
        super.onDispose();
    }

	/**
	 * 显示文件丢失对话框
	 */
	private void showFileMissDialog(int type, ManagerBean bean){
		// Card removal gets its own tip; every other code uses the file-not-found tip.
		String tip = getActivity().getResources().getString(R.string.kyx_detail_dialog_redownload_file_not_exit);
		if(type == ManagerConstants.CARD_REMOVED){
			tip  = getActivity().getResources().getString(R.string.kyx_detail_dialog_redownload_sdcard_out);
		}
		List<DialogData> fileDialogDatas = new ArrayList<DialogData>();
		fileDialogDatas.add(new DialogData(3,getActivity().getResources().getString(R.string.dialog_redownload_btn)));
		fileDialogDatas.add(new DialogData(4,getActivity().getResources().getString(R.string.dialog_cancle_btn)));
		// The dialog is created once and its tip is refreshed on reuse. Its buttons stay fixed as
		// ids 3 and 4, and it is bound to the failed item, which its re-download acts on.
		if(fileMissDialog == null){
			fileMissDialog = new OperateDialog(this, tip, fileDialogDatas);
			fileMissDialog.setDialogOnClickListener(dialogOnClickListener);
			this.addActor(fileMissDialog);
		}else{
			fileMissDialog.setTip(tip);
		}
		fileMissDialog.setData(bean);
		fileMissDialog.show();
	}
	
	
	/**
	 * The options are 1 for delete and 2 for cancel, handled by dialogOnClickListener.
	 */
	private void showDeleteDialog(){
		String tip = getActivity().getResources().getString(R.string.dialog_download_delete_title);
		List<DialogData> fileDialogDatas = new ArrayList<DialogData>();
		fileDialogDatas.add(new DialogData(1,getActivity().getResources().getString(R.string.dialog_download_delete_btn)));
		fileDialogDatas.add(new DialogData(2,getActivity().getResources().getString(R.string.dialog_cancle_btn)));
		if(deleteDialog == null){
			deleteDialog = new OperateDialog(this, tip, fileDialogDatas);
			deleteDialog.setDialogOnClickListener(dialogOnClickListener);
			this.addActor(deleteDialog);
		}
		deleteDialog.show();
	}
	
	/**
	 * 对话框的点击监听实现类
	 */
	private DialogOnClickListener dialogOnClickListener = new DialogOnClickListener() {
		
		@Override
		public void onClick(Actor itemView, int position, Object obj) {
			DialogData data = (DialogData) obj;
			// Both dialogs share this listener, so ids 1/2 (delete dialog) and 3/4 (file missing
			// dialog) must stay distinct. The delete dialog acts on deletePos, the item clicked
			// last; the file missing dialog on the item it is bound to.
			switch (data.getId()) {
			case 1:
				// Nothing happens before any item was clicked; the dialog is only dismissed after
				// a bean was found and its download cancelled.
				if(deletePos != -1){
					ManagerBean bean = manageAdapter.getItem(deletePos);
					if (bean != null && bean.getItem() != null) {
						mDownloadManager.cancel(bean.getItem());	
						if(deleteDialog.isShown()){
							deleteDialog.dismiss();
						}
					}
				}
				break;
			case 2:
				if(deleteDialog.isShown()){
					deleteDialog.dismiss();
				}
				break;
			case 3:
				// The bean bound by showFileMissDialog is the one re-downloaded.
				if (fileMissDialog.getData() != null) {
					ManagerBean managerBean = (ManagerBean) fileMissDialog.getData();
					if (managerBean != null && managerBean.getItem() != null) {

						// gpk and obb files need writable storage, so without it a toast is shown
						// and the dialog stays open.
						if(!StorageHelper.isEnvironmentAvailable() && ("gpk".equalsIgnoreCase(managerBean.getItem().getFileType()) || "obb".equalsIgnoreCase(managerBean.getItem().getFileType()))){
							Utils.showToast("该系统不支持读写，请插入SD或TF卡重试。");
							break;
						}
						
						try {
							GameItem gameItem = managerBean.getItem();
							DownloadLogBean log = new DownloadLogBean(AnalyticsType.ROOT_DOWNLOAD_MODULE);
							log.setLogSessionId(gameItem.getLogSessionId());
							log.setEventid(EventId.EVENT_CLICK_REDOWNLOAD);
							log.setGameSize(gameItem.getSize());
							log.setTitle(gameItem.getTitle());
							log.setPackagename(gameItem.getPackagename());
							log.setVersionname(gameItem.getVersion());
							log.setVersioncode(gameItem.getVersioncode());
							StatisticsUtils.sendLog(getActivity(), log,AnalyticsPolicy.REALTIME);
						} catch (Throwable e) {
						}
						// The old download is cancelled first, and the download is started again
						// only from the onType callback once a storage location is settled.
						mDownloadManager.cancel(managerBean.getItem());							
						KyxUtils.downloadInstallOrShowSpaceDialog(mPage,getActivity(), managerBean.getItem(), KyxUtils.TYPE_DOWNLOAD, new KyxUtils.DownloadOrInstallListener() {
							
							@Override
							public void onType(int type, int location) {
								// SETTING uses the stored install path, falling back to external memory;
								// DEFAULT uses external memory. Downloads go under /selvatix/downloads/
								// while the obb path is the root itself. Any other value keeps the
								// current paths.
								switch (location) {
								case RemainingSpace.SETTING:
									mDownloadManager.changeDownloadPath(SettingSharedPreferences.getInstance()
											.getString("download_install_path",MobileUtils.getExternalMemoryFile(getActivity()).getAbsolutePath()) + "/selvatix/downloads/");
									mDownloadManager
									.setObbExternalPath(SettingSharedPreferences.getInstance()
											.getString("download_install_path",MobileUtils.getExternalMemoryFile(getActivity()).getAbsolutePath()));
									break;
								case RemainingSpace.DEFAULT:
									mDownloadManager.changeDownloadPath(MobileUtils.getExternalMemoryPath(getActivity()) + "/selvatix/downloads/");
									mDownloadManager.setObbExternalPath(MobileUtils.getExternalMemoryPath(getActivity()) + "/");
									break;
								default:
									break;
								}
								// Starts with whichever paths the switch left in place, then logs
								// the action as a resume click.
								mDownloadManager.start(managerBean.getItem());
								try {
									GameItem item = managerBean.getItem();
									DownloadLogBean log = new DownloadLogBean(AnalyticsType.ROOT_DOWNLOAD_MODULE);
									log.setLogSessionId(item.getLogSessionId());
									log.setEventid(EventId.EVENT_DOWNLOAD_CLICK_RESUME);
									log.setTitle(item.getTitle());
									log.setPackagename(item.getPackagename());
									log.setVersionname(item.getVersion());
									log.setVersioncode(item.getVersioncode());
									log.setGameSize(item.getSize());
									StatisticsUtils.sendLog(getActivity(), log,AnalyticsPolicy.REALTIME);
								} catch (Throwable e) {
								}								
							}
						});
						// The dialog closes as soon as the request is made, without waiting for
						// the onType callback.
						if(fileMissDialog.isShown()){
							fileMissDialog.dismiss();
						}
					}
				}
				break;
			case 4:
				// Cancel only closes the dialog; the failed download stays as it is.
				if(fileMissDialog.isShown()){
					fileMissDialog.dismiss();
				}
				break;
			}
		}
	};
}
