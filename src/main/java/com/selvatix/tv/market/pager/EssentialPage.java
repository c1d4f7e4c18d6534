/*
 * Full-screen page that fetches an app list from the server and shows it in a grid sized for six
 * items across and two rows, where a click opens, installs or downloads the chosen app. `onCreate`
 * draws the header, registers download and package listeners, builds the grid and the loading,
 * empty and error views, then starts the request. The request callbacks switch which of those
 * views is visible and push the returned rows into the adapter through `notifyDatas`. Download
 * status and progress events, and package-added events, are posted to the libGDX render thread
 * before they refresh an item view. `onDispose` removes both listeners.
 */
package com.selvatix.tv.market.pager;

import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.manager.listener.DownloadWraperListener;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.adapter.EssentialAdapter;
import com.selvatix.tv.market.base.BasePage;
import com.selvatix.tv.market.base.EmptyView;
import com.selvatix.tv.market.base.ErrorView;
import com.selvatix.tv.market.base.LoadingView;
import com.selvatix.tv.market.dir.DirManager;
import com.selvatix.tv.market.domain.DownloadPaths;
import com.selvatix.tv.market.http.ApiUrl;
import com.selvatix.tv.market.http.DaoAPI;
import com.selvatix.tv.market.http.DaoListenerAdapter;
import com.selvatix.tv.market.http.DaoRequest;
import com.selvatix.tv.market.http.ResponseResult;
import com.selvatix.tv.market.http.impl.URLConnectionDaoAPI;
import com.selvatix.tv.market.http.utils.HttpUtils;
import com.selvatix.tv.market.items.EssentialItem;
import com.selvatix.tv.market.pager.mygame.ApplicationStore;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.selvatix.tv.market.utils.KyxUtils;
import com.selvatix.tv.market.utils.LogUtil;
import com.luxtone.lib.gdx.App;
import com.luxtone.lib.gdx.OnClickListener;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.utils.Utils;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.CullGroup;
import com.luxtone.lib.widget.Grid;

import java.util.HashMap;
import java.util.List;

/**
 * 装机必备页面：以网格展示应用列表，点击可下载、安装或打开
 **/
public class EssentialPage extends BasePage {

	
	/** 查询的到的数据 */
	private List<GameItem> datas;

	private DownloadManagerImpl downloadManagerImpl;
	private Page mPage;
	private EssentialAdapter adapter;
	private Grid grid;
	/**
	 * Last grid position the user selected; it is restored when the grid regains focus and is the
	 * item focused after data loads.
	 */
	private int defaultSelect = 0;

	/**
	 * item边上阴影的宽度间距，如果修改图像后面记得测试改动
	 */
	private int widShadow = 22;

	/**
	 * 单个item宽度
	 */
	private int widItem = 284;

	/**
	 * 单个item高度
	 */
	private int heiItem = 278;

	/**
	 * 单个item宽度之间的间距
	 */
	private int widItemSpacing = 12;

	/**
	 * grid距离顶部的间距
	 */
	private int marginTopGrid = 435;
	
	/**
	 * grid宽度
	 */
	private int widGrid = widItem * 6;
	
	/**
     * grid高度
     */
	private int heiGrid = heiItem * 2;
	
	/**
     * grid 离开左边的间距
     */
	private int xGrid = 121 - widItemSpacing;
	
	/**
     * grid 离开底部的间距
     */
	private int yGrid = mHeight - heiGrid - marginTopGrid;

	private LoadingView loadingView;

	private EmptyView emptyTipGroup;

	private ErrorView errorTipGroup;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setHeadBackground();
		mPage = this;
		initListeners();
		initReturnBtn(mPage);
		initGrid(mPage);
		initEmptyErrorLoading(mPage);
		initdatas(mPage);
	}

	/**
	 * 初始化loadingView,emptyView,errorView
	 * 
	 * @param page
	 */
	private void initEmptyErrorLoading(final Page page) {
		// The holder covers the bottom four fifths of the screen; a height of 1080 gives 864.
		Group locateGroup = new Group(page);
		int hei = mHeight * 4 / 5;
		locateGroup.setSize(mWidth, hei);
		locateGroup.setPosition(0, 0);

		// Only the loading view is guarded against re-creation; the empty and error views are
		// built anew on each call.
		if (loadingView == null) {
			loadingView = new LoadingView(page, mWidth, hei);
			locateGroup.addActor(loadingView);
		}

		emptyTipGroup = new EmptyView(page, mWidth, hei);
		errorTipGroup = new ErrorView(page, mWidth, hei);
		// Clicking the error view sends the request again.
		errorTipGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(Actor view) {
				requestDatas(page);
			}
		});

		locateGroup.addActor(emptyTipGroup);
		locateGroup.addActor(errorTipGroup);
		addActor(locateGroup);
	}

	/**
	 * 注册下载监听和应用安装、删除的监听
	 */
	private void initListeners() {
		// Both the download manager and the application store are shared instances, so the
		// listeners added here must be removed in `onDispose`.
		downloadManagerImpl = DownloadManagerImpl.getInstance(mPage.getActivity());
		downloadManagerImpl.registerWrapListener(downloadListener);

		instance = ApplicationStore.getInstance();
		instance.registerListener(packageListener);
	}

	/**
	 * 添加顶部栏的背景图片
	 */
	protected void setHeadBackground() {
		// The 380-pixel header image is anchored to the top edge of the screen.
		int headHeight = 380;
		Image image = new Image(this);
		image.setSize(mWidth, headHeight);
		image.setPosition(0, mHeight - headHeight);
		image.setDrawableResource(R.drawable.kyx_essential_head_bg);
		addActor(image);
	}

	/**
	 * 初始化顶部的返回键和标题
	 * 
	 */
	private void initReturnBtn(Page page) {
		addHead(270, 74, 91, mHeight - 100 - 20);
		// The header button stays unfocusable until `notifyDatas` enables it, after rows have been
		// shown.
		headBtn.setFocusAble(false);
		returnText.setTextSize(42);
		returnText.setText(page.getActivity().getString(R.string.kyx_essential));
	}

	/**
	 * 初始化数据
	 */
	private void initdatas(final Page page) {
		loadingView.startAndShow();
		requestDatas(page);
	}

	private void initGrid(Page page) {
		CullGroup cullGroup = new CullGroup(page);
		// The cull area is the grid plus a shadow margin on each side, 1748 × 600. Shifting it
		// left by 22 while the grid sits 22 inside puts the grid back at x = 109.
		cullGroup.setCullingArea(new Rectangle(0, 0, widGrid + widShadow * 2,
				heiGrid + widShadow * 2));
		cullGroup.setPosition(xGrid - widShadow, yGrid);
		addActor(cullGroup);

		grid = new Grid(page);
		grid.setSize(widGrid, heiGrid);
		grid.setOrientation(0);
		grid.setRowNum(6);
		grid.setPosition(widShadow, widShadow);
		grid.addInterceptKey(Keys.DPAD_DOWN);
		grid.setCull(false);
		// Pressing up from the grid moves focus to the actor named "mActionBar".
		grid.setNextFocusUp("mActionBar");

		Image focusImage = KyxCommonUtils.getNinePatch12(page);
		grid.setSelecter(focusImage, 327, 320);
		cullGroup.addActor(grid);
		grid.setItemClickListener(new AbsListView.OnItemClickListener() {
			@Override
			public void onItemClick(Actor itemView, int position, AbsListView absListView) {
				// The clicked item's tag is cast to GameItem; its download status is compared by
				// enum name.
				final GameItem mGameItem = (GameItem) itemView.getTag();
				String status = downloadManagerImpl.getStatus(mGameItem).name();
				// The installed check comes first, so an installed app is opened whatever its
				// download state. A launch failure shows a toast instead.
				if (isAppInstalled(mGameItem)) {
					try {
						MobileUtils.startApp(mPage.getActivity(), mGameItem.getPackagename());
					} catch (Exception e) {
						Utils.showToast(getActivity().getResources().getString(
								R.string.kyx_open_fail));
					}
				} else if (DownloadStatus.DOWNLOADED.name().equals(status)) {
					final ManagerBean downloadBean = downloadManagerImpl.getHistoryBean(mGameItem);
					if (downloadBean != null) {
						final GameItem downItem = downloadBean.getItem();
						if (downItem != null) {
							if (KyxUtils.isAppDownloaded(downItem)) {
								MobileUtils.install(downItem, mPage.getActivity());
							} else {
								EssentialPage.this.down(mGameItem);
							}
						}
					}
				} else if (DownloadStatus.NULL.name().equals(status)
						|| DownloadStatus.STOPED.name().equals(status)) {
					EssentialPage.this.down(mGameItem);
				}
			}
		});

		grid.setOnItemSelectedChangeListener(new AbsListView.OnItemSelectedChangeListener() {
			@Override
			public void onSelectedChanged(int position, Actor actor) {
				// Remembered so the focus listener below can restore this position.
				defaultSelect = position;
				new Thread() {
					@Override
					public void run() {
					}
				}.start();
			}
		});

		grid.setOnHasFocusChangedListener(new AbsListView.OnHasFocusChangedListener() {

			@Override
			public boolean onHasFocusedChanged(boolean hasFocus) {
				boolean handled = false;
				// On gaining focus the grid reselects the remembered position and reports the
				// event as handled; losing focus is left unhandled.
				if (hasFocus) {
					grid.setSelection(defaultSelect, true);
					handled = true;
				} else {
					handled = false;
				}
				return handled;
			}
		});

		// The adapter is created once and is given a reference back to the grid.
		if (adapter == null) {
			adapter = new EssentialAdapter(page, page.getActivity());
			adapter.setGrid(grid);
		}
		grid.setAdapter(adapter);
	}

	private boolean isAppInstalled(GameItem downedItem) {
		boolean result = false;
		// A null item counts as not installed.
		if (downedItem != null) {
			result = ApplicationStore.getInstance().isAppExist(downedItem.getPackagename());
		}
		return result;
	}

	/**
	 * Only the first download path is used. Its URL, drive id, backup path and parse flag are
	 * written onto the same GameItem object, because `downloadGameItem` is an alias, and then the
	 * download starts. A null or empty path array, or a null first entry, starts nothing.
	 */
	private void down(GameItem mGameItem) {
		if (mGameItem != null) {
			DownloadPaths[] downloadPaths = mGameItem.getDownloadPaths();
			if (downloadPaths != null && downloadPaths.length > 0) {
				DownloadPaths downloadPath = downloadPaths[0];
				if (downloadPath != null) {
					GameItem downloadGameItem = mGameItem;
					downloadGameItem.setApkpath(downloadPath.getUrl());
					downloadGameItem.setDriveType(downloadPath.getId());
					downloadGameItem.setDefaultDownloadPath(downloadPath.getBackup());
					downloadGameItem.setNeedLoadUrl(downloadPath.isParse());
					downloadManagerImpl.start(mGameItem);
				}
			}
		}
	}

	/**
	 * 请求网络数据
	 * 
	 * @param page
	 */
	private void requestDatas(final Page page) {
		final HashMap<String, String> param = new HashMap<String, String>();
		// The request carries the channel read from the "UMENG_CHANNEL" application meta-data, and
		// responses are cached under "/cache/servers".
		param.put("channel", MobileUtils.getAppMetaData(App.context, "UMENG_CHANNEL"));
		final String url = HttpUtils.createGetUrl(ApiUrl.API_ESSENTIAL(), param);
		final DaoAPI api = new URLConnectionDaoAPI();
		DaoRequest request = new DaoRequest();
		api.setCachePath(DirManager.getInstance().getPath("/cache/servers"));
		request.setCache(true);

		request.setUrl(url);
		LogUtil.http("装机必备： " + url);

		api.get(request, new DaoListenerAdapter<ResponseResult<GameItem>>() {
			@Override
			public void onLoaded(ResponseResult<GameItem> result) {
				loadingView.stopAndDimiss();
				grid.setVisible(true);
				// Rows are stored before `notifyDatas`, which reads the `datas` field rather than
				// taking a parameter.
				datas = result.getRows();
				notifyDatas();
			}

			@Override
			public void onEmpty() {
				super.onEmpty();
				loadingView.stopAndDimiss();
				emptyTipGroup.setVisible(true);
			}

			@Override
			public void onError(int errorCode) {
				super.onError(errorCode);
				loadingView.stopAndDimiss();
				// The error view takes focus so that a single click retries the request.
				errorTipGroup.requestFocus();
				errorTipGroup.setVisible(true);
			}

			@Override
			public void onPrepare() {
				// Each attempt, including a retry, starts by showing the loading view and hiding
				// the empty view, the error view and the grid.
				super.onPrepare();
				loadingView.startAndShow();
				emptyTipGroup.setVisible(false);
				errorTipGroup.setVisible(false);
				grid.setVisible(false);
			}
		});
	}

	/**
	 * grid的数据通过这里刷入
	 */
	private void notifyDatas() {
		// A null or empty list leaves the adapter untouched; `onLoaded` has already made the grid
		// visible by then.
		if (datas == null || adapter == null || datas.size() == 0) {
			return;
		}
		adapter.clearDatas();
		adapter.setDatas(datas);
		grid.notifyDataChanged();
		// Focuses the item at the remembered position, which is the first item on the initial
		// load.
		grid.getActorAtPosition(defaultSelect).requestFocus();
		headBtn.setFocusAble(true);
	}

	private GameItem getGameItem(final String packagename) {
		// Linear search that returns the first item whose package name matches, or null when no
		// data has arrived yet.
		if (datas == null) {
			return null;
		}
		for (GameItem gameItem : datas) {
			if (packagename.equals(gameItem.getPackagename())) {
				return gameItem;
			}
		}
		return null;
	}

	@Override
	public void onDispose() {
		super.onDispose();
		// Removes the same listener objects that `initListeners` registered.
		downloadManagerImpl.unregisterWrapListener(downloadListener);
		instance.unregisterListener(packageListener);
	}

	/**
	 * 下载状态和进度的监听
	 */
	private DownloadWraperListener downloadListener = new DownloadWraperListener() {

		@Override
		public void onChangeStatus(final int status, final ManagerBean bean) {
			// The download callbacks may arrive off the render thread, so item-view updates are
			// posted to the libGDX render thread.
			Gdx.app.postRunnable(new Runnable() {
				public void run() {
					mOnChangeStatus(bean);
				}
			});
		}

		@Override
		public void onDataChanged() {

		}

		@Override
		public void onProgress(final ManagerBean bean, final long progress, final long length, final String speed,
				final String percent) {
			Gdx.app.postRunnable(new Runnable() {
				public void run() {
					mOnProgress(bean);
				}
			});
		}

		private void mOnProgress(final ManagerBean bean) {
			// Throttles updates: nothing changes unless the loaded size and speed text exist and
			// more than 500 ms have passed since the record's last update time.
			final long currentTimeMillis = System.currentTimeMillis();
			long updateTime = currentTimeMillis - bean.getUpdateTime();
			if (bean.getCurrentLoaded() == null || bean.getPreviousSpeedText() == null || updateTime <= 500) {
				return;
			}

			// Progress comes from the previous progress and previous length with
			// `EssentialItem.widSeekBar`, and a result of zero or below is ignored.
			int currentProgress = KyxCommonUtils.calculateProgress(bean.getPreviousProgress(),
					bean.getPreviousLen(), EssentialItem.widSeekBar);
			if (currentProgress <= 0) {
				return;
			}

			GameItem item = bean.getItem();
			// The progress, current size and speed are written into the record's own item before
			// the adapter redraws it.
			item.setProgress(currentProgress);
			item.setCurrentSize(bean.getPreviousProgress());
			item.setSpeed(bean.getPreviousSpeedText());
			if (EssentialPage.this.adapter != null) {
				EssentialPage.this.adapter.updateView(item, bean.getStatus(), null);
			}
		}

		@Override
		public void onError(long downloadVersion, int errorCode, int status, ManagerBean bean) {

		}

		@Override
		public void onUrlLoaded(ManagerBean bean) {

		}

		@Override
		public void onDriveChanged(ManagerBean bean) {
		}

		@Override
		public void onVCodeCall(String vc, StringBuilder sb) {
			LogUtil.d("onVCodeCall");
		}

		// Only the STARTING, STARTED, DOWNLOADED and WAIT statuses refresh the item view, each in
		// the same way; any other status changes nothing here.
		final private void mOnChangeStatus(ManagerBean bean) {
			DownloadStatus status = bean.getStatus();
			if (status == DownloadStatus.STARTING || status == DownloadStatus.STARTED) {
				GameItem item = bean.getItem();
				if (EssentialPage.this.adapter != null) {
					EssentialPage.this.adapter.updateView(item, bean.getStatus(), null);
				}
			}
			if (status == DownloadStatus.DOWNLOADED) {
				GameItem item = bean.getItem();
				if (EssentialPage.this.adapter != null) {
					EssentialPage.this.adapter.updateView(item, bean.getStatus(), null);
				}
			}
			if (status == DownloadStatus.WAIT) {
				GameItem item = bean.getItem();
				if (EssentialPage.this.adapter != null) {
					EssentialPage.this.adapter.updateView(item, bean.getStatus(), null);
				}

			}
		}
	};

	/**
	 * Held so `onDispose` can unregister `packageListener` from the same store.
	 */
	ApplicationStore instance;
	/**
	 * 安装应用和删除 应用的监听
	 */
	ApplicationStore.PackageListener packageListener = new ApplicationStore.PackageListener() {

		@Override
		public void packageAdded(final String packagename) {
			// The lookup runs on the listener's calling thread and covers only apps in the current
			// list. The redraw is posted to the render thread with a null status and the string
			// "200".
			final GameItem item = getGameItem(packagename);
			if (item != null && EssentialPage.this.adapter != null) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						EssentialPage.this.adapter.updateView(item, null, "200");
					}
				});
			}
		}

		@Override
		public void packageRemoved(String packagename) {

		}

	};

}
