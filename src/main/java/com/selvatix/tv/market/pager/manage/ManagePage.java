/*
 * Builds the management screen: a three-row grid of four tiles whose clicks open the download,
 * update and uninstall pages, or handle one hard-coded package. The constructor creates the grid
 * and adapter first, then fills the tile list, then registers a download listener. That listener's
 * callbacks are posted to the libGDX render thread to refresh the adapter's views. The static
 * defaultSelect picks the tile selected whenever the grid gains focus. Losing focus on the group
 * resets it to 0 and passes the current row on to SettingPage.defaultSelect.
 */
package com.selvatix.tv.market.pager.manage;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.manager.listener.DownloadListenerAdapter;
import com.selvatix.core.manager.listener.DownloadWraperListener;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.tv.SelvatixApplication;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.adapter.ManageSettingAdapter;
import com.selvatix.tv.market.base.XiaobaiDialog;
import com.selvatix.tv.market.dir.DirManager;
import com.selvatix.tv.market.domain.DownloadPaths;
import com.selvatix.tv.market.http.ApiUrl;
import com.selvatix.tv.market.http.DaoAPI;
import com.selvatix.tv.market.http.DaoListenerAdapter;
import com.selvatix.tv.market.http.DaoRequest;
import com.selvatix.tv.market.http.ResponseResult;
import com.selvatix.tv.market.http.impl.URLConnectionDaoAPI;
import com.selvatix.tv.market.http.utils.HttpUtils;
import com.selvatix.tv.market.models.GroupAttrs;
import com.selvatix.tv.market.pager.setting.SettingPage;
import com.selvatix.tv.market.pager.update.UpdateManagePage;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.selvatix.tv.market.utils.LogUtil;
import com.luxtone.lib.gdx.OnClickListener;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.utils.Utils;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.Grid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ManagePage extends Group{
	private Grid grid;
	private ManageSettingAdapter adapter;
	private List<GroupAttrs> datas;
	private int mWidth = 1920;
	/**
	 * The height keeps the 1920-wide layout at the application's scale ratio, and heiGrid below is
	 * derived from it.
	 */
	private int mHeight = (int) (1920/SelvatixApplication.scale);
	/**
	 * Shared by every instance and writable from outside; it is read each time the grid gains
	 * focus and reset to 0 when this group loses focus.
	 */
	public static int defaultSelect = 0;
	

	/**
	 * Holds the grid's latest selected position so that onHasFocusChanged can map it to a row for
	 * SettingPage.
	 */
	private int currentSelect = 0;

	private int widSpace = 14;
	private int widItem = 558;
	private int heiItem = 346;
	/**
	 * Three item widths: 558 * 3 = 1674 pixels; heiGrid on the next lines works out to mHeight
	 * minus 200.
	 */
	private int widGrid = widItem * 3;
	private int heiGrid = mHeight - (214-widSpace);
	private int xGrid = 119;
	private int yGrid = 0;

	public ManagePage(Page page) {
		super(page);
		setSize(mWidth, mHeight); 
		// initGrid must run first: initdatas only pushes the tiles into the adapter when both the
		// adapter and the grid already exist, so swapping these calls would leave the grid empty.
		initGrid(page);
		initdatas(page);
		// Registered once per instance; download events then reach the adapter through
		// downloadListener.
		DownloadManagerImpl.getInstance(getPage().getActivity()).registerWrapListener(downloadListener);
	}

	private void initdatas(Page page) {
		Activity cxt = page.getActivity();
		datas= new ArrayList<GroupAttrs>();
		// The order of these four entries fixes the positions 0 to 3 that onItemClick switches on.
		datas.add(new GroupAttrs(1,R.drawable.index_manage_download_icon, cxt.getString(R.string.kyx_manager_downManage)));
		datas.add(new GroupAttrs(2,R.drawable.index_manage_update_icon, cxt.getString(R.string.kyx_manager_update)));
		datas.add(new GroupAttrs(3,R.drawable.index_manage_uninstall_icon, cxt.getString(R.string.kyx_manager_uninstall)));
		datas.add(new GroupAttrs(4, R.drawable.index_manage_upan_icon, cxt.getString(R.string.kyx_manager_usbInstall)));
		if(adapter != null && grid != null){
			adapter.clearDatas();
			adapter.setDatas(datas);
			grid.notifyDataChanged();
		}
	}
	
	private void initGrid(final Page page) {
		grid = new Grid(page);
		grid.setSize(widGrid, heiGrid);
		grid.setOrientation(0);
		grid.setRowNum(3);
		grid.setPosition(xGrid, yGrid);
		grid.addInterceptKey(Keys.DPAD_DOWN);
		grid.setCull(false);
		// The selector is the item size minus both side spaces, enlarged by 9% and padded by 44:
		// width (558-28)*1.09 = 577.7, truncated to 577, plus 44 = 621; height (346-28)*1.09 =
		// 346.6, truncated to 346, plus 44 = 390.
		grid.setSelecter(KyxCommonUtils.getNinePatch8(page), (int) ((widItem-widSpace*2)*1.09)+44, (int) ((heiItem-widSpace*2)*1.09)+44);
		addActor(grid);
		
		grid.setItemClickListener(new AbsListView.OnItemClickListener() {
			
			@Override
			public void onItemClick(Actor itemView, int position, AbsListView grid) {
				// Positions follow the order of datas: 0 opens downloads, 1 updates, 2 uninstall,
				// and 3 is the fixed-package tile.
				if(position == 0){
					getPage().startPage(DownloadManagePage.class);
				}else if(position == 1){
					getPage().startPage(UpdateManagePage.class);
				}else if(position == 2){
					getPage().startPage(UninstallPage.class);
				}else if (position == 3) {
					// Both lookups run before the installed check, so they are done even when the
					// package is already installed.
					ManagerBean item = DownloadManagerImpl.getInstance(getPage().getActivity()).getHistoryItem("com.xiaobaifile.tv");
					ManagerBean downloadItem = getDownloadItem();
					// Fallback order: launch if installed, else install the finished item from
					// history, else start the queued download, else show a dialog whose click
					// fetches the package info from the server.
					if (MobileUtils.isInstalled(getPage().getActivity(), "com.xiaobaifile.tv")) {
						// Launches the package through an ACTION_MAIN intent carrying an "open"
						// extra, with FLAG_ACTIVITY_NEW_TASK set.
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_MAIN);  
						intent.setPackage("com.xiaobaifile.tv");
						intent.putExtra("open", "Apk");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
						getPage().getActivity().startActivity(intent);  
					} else if (item != null && item.getItem() != null) {
						MobileUtils.install(item.getItem(), getPage().getActivity());
					} else if (downloadItem != null && downloadItem.getItem() != null) {
						DownloadManagerImpl.getInstance(getPage().getActivity()).start(downloadItem.getItem());
					} else {
						final XiaobaiDialog dialog = new XiaobaiDialog(getPage());
						dialog.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(Actor actor) {
								// The request is asynchronous, so the dialog is dismissed right
								// away rather than after the download starts.
								requestXiaobaiFile();
								if (dialog.isShown()) {
									dialog.dismiss();
								}
							}
						});
						if (!dialog.isShown()) {
							dialog.show();
						}
					}
				}
			}
			
			
			
			// Scans the download queue by index and returns the first bean whose item has the
			// fixed package name; it returns null if nothing matches or the queue is empty.
			public ManagerBean getDownloadItem() {
				int count = DownloadManagerImpl.getInstance(getPage().getActivity()).getDownloadCount();
				for (int i = 0; i < count; i++) {
					ManagerBean item = DownloadManagerImpl.getInstance(getPage().getActivity()).getDownloadBeanByIndex(i);
					if (item.getItem() != null && "com.xiaobaifile.tv".equals(item.getItem().getPackagename())) {
						return item;
					}
				}
				return null;
			}
		});
		
		grid.setOnItemSelectedChangeListener(new AbsListView.OnItemSelectedChangeListener() {
			
			@Override
			public void onSelectedChanged(int position, Actor itemView) {
				currentSelect = position;
			}
		});
		
		grid.setOnHasFocusChangedListener(new AbsListView.OnHasFocusChangedListener() {
			
			@Override
			public boolean onHasFocusedChanged(boolean getFocus) {
				if(getFocus){
					// On gaining focus, selects defaultSelect and returns true to report the event
					// as handled; losing focus returns false.
					grid.setSelection(defaultSelect,true);
					return true;
				}
				return false;
			}
		});

		// The null check keeps a single adapter, and it is linked to the grid both ways, through
		// setGrid and setAdapter.
		if(adapter == null){
			adapter = new ManageSettingAdapter(page,page.getActivity(), true);
			adapter.setGrid(grid);
		}
		grid.setAdapter(adapter);
	}
	
	
	/**
	 * Each callback only posts work with Gdx.app.postRunnable, so the adapter is touched on the
	 * libGDX render thread rather than on whatever thread the download manager calls from.
	 * Progress and status changes refresh the package view, and data changes refresh the red badge
	 * view.
	 */
	private DownloadWraperListener downloadListener = new DownloadListenerAdapter() {
		@Override
		public void onProgress(ManagerBean bean, long progress, long len,
				String combinedSpeed, String percentString) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					notifyXiaobaiAdapter();
				}
			});
		}
		
		@Override
		public void onDataChanged() {
				LogUtil.d("onDataChanged");
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						notifyAdapter();
					}
				});
		}
		
		
		@Override
		public void onChangeStatus(int status, ManagerBean bean) {
			super.onChangeStatus(status, bean);
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					notifyXiaobaiAdapter();
				}
			});
		}
	};
	
	public void notifyAdapter() {
		adapter.updateRedView();
	}
	
	
	/**
	 * Builds a GET request for the game-info API with the fixed package name, cached for
	 * 7*24*3600*1000 = 604,800,000 ms (seven days), a value that still fits in an int.
	 */
	private void requestXiaobaiFile() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("packagename", "com.xiaobaifile.tv");
		String url = HttpUtils.createGetUrl(ApiUrl.API_GET_GAME_INFO(), params);
		DaoAPI dao = new URLConnectionDaoAPI();
		
		dao.setCachePath(DirManager.getInstance().getPath("/cache/servers"));  
		DaoRequest request = new DaoRequest();
		request.setCache(true);
		request.setCacheTime(7*24*3600*1000);
		request.setUrl(url);
		dao.get(request, new DaoListenerAdapter<ResponseResult<GameItem>>() {
			@Override
			public void onLoaded(ResponseResult<GameItem> result) {
				try {
					// Uses the first row only. If there are no rows, or anything below throws, nothing
					// starts and the error tip is shown.
					GameItem item = result.getRows().get(0);
					// downloadInit must run before start so that the item carries its download URL
					// and path settings.
					downloadInit(item);
					DownloadManagerImpl.getInstance(getPage().getActivity()).start(item);
				} catch (Throwable t) {
					Utils.showToast(getPage().getActivity().getString(R.string.kyx_xiaobai_error_tip));
				}
			}
			// Copies the first download path's URL, id, backup and parse flag onto the item; an
			// item with no path array is left unchanged.
			public void downloadInit(GameItem downloadGameItem) {
		        DownloadPaths[] downloadPaths = downloadGameItem.getDownloadPaths();
		        if(downloadPaths != null) {
		        	DownloadPaths downloadPath = downloadPaths[0];
		            downloadGameItem.setApkpath(downloadPath.getUrl());
		            downloadGameItem.setDriveType(downloadPath.getId());
		            downloadGameItem.setDefaultDownloadPath(downloadPath.getBackup());
		            downloadGameItem.setNeedLoadUrl(downloadPath.isParse());
		        }
			}
			@Override
			public void onError(int errorCode) {
				super.onError(errorCode);
				String msg = getPage().getActivity().getString(R.string.kyx_xiaobai_error_tip);
				Utils.showToast(msg);
			}

			@Override
			public void onEmpty() {
				super.onEmpty();
				String msg = getPage().getActivity().getString(R.string.kyx_xiaobai_empty_tip);
				Utils.showToast(msg);
			}
		});
	}
	
	public void notifyXiaobaiAdapter() {
		adapter.updateXiaobaiView();
	}
	
	@Override
	protected void onHasFocusChanged(boolean hasFocus) {
		super.onHasFocusChanged(hasFocus);
		if(!hasFocus){
			defaultSelect = 0;
			// The next visit starts at tile 0, and the settings page's selection is derived from
			// the row of the last selected tile through calculateCurrentLine and getRightSelect.
			SettingPage.defaultSelect = KyxCommonUtils.getRightSelect(KyxCommonUtils.calculateCurrentLine(currentSelect));
		}
	}
}
