/*
 * Shows the user's games in a six-per-row grid: installed games from ApplicationStore come first,
 * then downloaded but not installed entries from the download manager. Three sources can rebuild
 * the list: a "refresh_mygame" broadcast, package add and remove callbacks, and download data
 * changes. Each one goes through notifyDatas, which posts the adapter update to the render thread
 * and then restores the selection by a code (INIT, REMOVE, ADD, NEX_OPERATE) or by a grid index.
 * Clicking an item opens a dialog, and the chosen action runs on a worker thread against the item
 * at mSelected.
 */
package com.selvatix.tv.market.pager.mygame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.selvatix.core.analytics.v1.domain.AnalyticsPolicy;
import com.selvatix.core.analytics.v1.statistics.AnalyticsType;
import com.selvatix.core.analytics.v1.statistics.EventId;
import com.selvatix.core.analytics.v1.statistics.StatisticsUtils;
import com.selvatix.core.analytics.v1.statistics.UninstallLogBean;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.manager.listener.DownloadListenerAdapter;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.tv.SelvatixApplication;
import com.selvatix.tv.fuction.fcemulator.FCNesProxy;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.adapter.MyGameAdapter;
import com.selvatix.tv.market.base.DialogOnClickListener;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.base.OperateDialog;
import com.selvatix.tv.market.models.DialogData;
import com.selvatix.tv.market.pager.IndexPage;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.selvatix.tv.market.utils.KyxUtils;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.utils.Utils;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.CullGroup;
import com.luxtone.lib.widget.Grid;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class MyGamePage extends Group {
	private Grid grid;
	private MyGameAdapter adapter;
	private int mSelected = 0;
	private List<GameItem> datas;
	private List<GameItem> unInstalldatas;

	private float mWidth = 1920;
	/**
	 * Height follows the width and the application's scale; with a scale of 1920/1080, for
	 * example, this gives 1080.
	 */
	private int mHeight = (int) (mWidth / SelvatixApplication.scale);

	private Page mPage;

	private boolean init;

	/**
	 * OPEN and UNINSTALL match the DialogData ids that initDialogDatas numbers from 1. The
	 * negative values are focus modes for notifyDatas and getFocus, where non-negative values mean
	 * grid positions, so they must stay negative.
	 */
	private final int OPEN = 1;
	private final int UNINSTALL = 2;
	private final int INIT = -2;
	private final int REMOVE = -1;
	private final int ADD = -3;
	private final int NEX_OPERATE = -4;

	/**
	 * Mirrors whether this group has focus (see onHasFocusChanged); selection moves after package
	 * changes only happen while it is true.
	 */
	private boolean OPERATE = false;

	private final String GAME_TYPE_NES = "nes";

	private OperateDialog dialog;
	
	private KyxLabel emptyView;

	private ArrayList<DialogData> dialogDatas;

	private DownloadManagerImpl downloadManagerImpl;

	private int widShadow = 22;
	private int widItem = 284;
	/**
	 * Six columns of 284 give 1704 wide; with a height of 1080 the grid area is 1080 - 202 = 878
	 * tall.
	 */
	private int widGrid = widItem *6;
	private int heiGrid = mHeight - 202;
	
	private int xGrid = 118;
	private int yGrid = 0;

	/**
	 * Tracked so that DPAD_UP can send focus from the grid to the action bar.
	 */
	private boolean isGridFocus = false;
	

	public MyGamePage(Page page) {
		super(page);
		mPage = page;
		setSize(mWidth, mHeight);

		// Dialog data, grid, adapter and empty view are built before getApplicationDatas registers
		// listeners, because those callbacks reach notifyDatas, which uses all of them.
		initDialogDatas(page);

		initGrid(page);
		
		initEmptyErrorLoading(page);

		getApplicationDatas(page);

		registerReciver();
	}
	
	private void initEmptyErrorLoading(Page page) {
		int size = 48;
		
		emptyView = new KyxLabel(page);
		emptyView.setText(page.getActivity().getResources().getString(R.string.kyx_mygame_empty));
		emptyView.setSize(mWidth, mHeight);
		emptyView.setAlignment(1);
		emptyView.setTextSize(size);
		emptyView.setPosition(0, 0);

		// Added after the grid's group, so it draws above it; notifyDatas toggles it against the
		// grid.
		addActor(emptyView);
	}

	BroadcastReceiver refreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// initdatas reloads only on first load or when the store is flagged for refresh, so
			// other broadcasts change nothing.
			initdatas();
		}
	};

	private void registerReciver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_mygame");
		getPage().getActivity().registerReceiver(refreshBroadcastReceiver,
				filter);
	}

	private void getApplicationDatas(Page page) {
		final ApplicationStore instance = ApplicationStore.getInstance(
				);
		instance.registerListener(packageListener);

		downloadManagerImpl = DownloadManagerImpl
				.getInstance(page.getActivity());
		downloadManagerImpl.registerWrapListener(new DownloadListenerAdapter() {
			@Override
			public void onDataChanged() {
				super.onDataChanged();

				List<GameItem> uninstallGamesGet = getUninstallGames();

				// Rebuilds when the first non-empty list arrives while none is stored, or when the
				// count differs from the stored list. For example, 2 stored and 3 fetched
				// rebuilds, but 2 stored and 2 different items fetched does not.
				if (isInit(uninstallGamesGet) || !isDataSame(uninstallGamesGet)) {
					unInstalldatas = uninstallGamesGet;
					notifyDatas(NEX_OPERATE);
				}

			}

			private boolean isDataSame(List<GameItem> uninstallGamesGet) {
				return unInstalldatas == null
						|| unInstalldatas.size() == uninstallGamesGet.size();
			}
			private boolean isInit(List<GameItem> uninstallGamesGet){
				return unInstalldatas == null && uninstallGamesGet.size() > 0;
			}
		});
	}

	private void initDialogDatas(Page page) {
		dialogDatas = new ArrayList<DialogData>();
		String[] stringArray = page.getActivity().getResources()
				.getStringArray(R.array.mygame_array);
		// Starting at 1 lines the array order up with OPEN (first entry) and UNINSTALL (second
		// entry).
		int index = 1;
		for (String str : stringArray) {
			dialogDatas.add(new DialogData(index++, str));
		}
	}

	public OperateDialog getDialog() {
		return dialog;
	}

	public void setDialog(OperateDialog dialog) {
		this.dialog = dialog;
	}

	private void initdatas() {
		final ApplicationStore instance = ApplicationStore.getInstance(
				);
		// The init flag keeps a later broadcast from reloading an already loaded list unless the
		// store asks for a refresh, which is then cleared.
		if ((instance.isInit() && !init) || instance.isRefresh()) {
			datas = instance.getLocalGames();
			unInstalldatas = getUninstallGames();
			notifyDatas(INIT);
			init = true;
			instance.setRefresh(false);
		}
	}

	private List<GameItem> getUninstallGames() {
		ArrayList<GameItem> result = new ArrayList<GameItem>();
		// Without a download manager, or with no records, the result is an empty list rather than
		// null, so notifyDatas can call isEmpty on it.
		if(downloadManagerImpl != null){
			LinkedList<ManagerBean> noInstallRecords = downloadManagerImpl.getNoInstallRecords();
			if(noInstallRecords != null && noInstallRecords.size() > 0){
				for(ManagerBean managerBean : noInstallRecords){
					GameItem uninstallItem = managerBean.getItem();
					result.add(uninstallItem);
				}
			}
		}
		sort(result);
		return result;
	}

	private void sort(ArrayList<GameItem> result) {
		// newest operate time first
		Collections.sort(result,new Comparator<GameItem>() {
			@Override
			public int compare(GameItem item1, GameItem item2) {
				long time1 = item1.getOperateTime();
				long time2 = item2.getOperateTime();
				// Compares instead of subtracting, so large long values cannot overflow the int
				// result. Times 200 and 100 sort the 200 item first.
				return time1 > time2 ? -1 : (time1 < time2 ? 1 : 0);
			}
		});
	}

	private void initGrid(Page page) {

		CullGroup cullGroup = new CullGroup(page);
		// The culling area is the grid plus a shadow margin on both sides (1704 + 44 = 1748 wide)
		// and one margin in height. The group sits 22 to the left so the grid, placed at (22, 22)
		// inside it, starts at x 118.
		cullGroup.setCullingArea(new Rectangle(0, 0, widGrid + widShadow*2, heiGrid+widShadow));
		cullGroup.setPosition(xGrid - widShadow, yGrid);
		addActor(cullGroup);
		
		grid = new Grid(page);
		grid.setSize(widGrid, heiGrid-widShadow);
		grid.setOrientation(0);
		grid.setRowNum(6);
		grid.setPosition(widShadow, widShadow);
		// Down-key presses are held by the grid rather than leaving it.
		grid.addInterceptKey(Input.Keys.DOWN);
		grid.setCull(false);
		grid.setNextFocusUp("mActionBar");
		Image focusImage = KyxCommonUtils.getNinePatch12(page);
		grid.setSelecter(focusImage,327,320);
		cullGroup.addActor(grid);
		
		grid.setItemClickListener(new AbsListView.OnItemClickListener() {
			@Override
			public void onItemClick(Actor itemView, int position,
					AbsListView grid) {
				// The dialog is created once and reused; later clicks only show it again.
				initDialog(getPage());
			}

			private void initDialog(Page page) {
				if (dialog == null) {
					dialog = new OperateDialog(page, dialogDatas);
					dialog.setFocusAble(true);
					dialog.setDialogOnClickListener(dialogOnClickListener);
					page.addActor(dialog);
				}
				dialog.show();
			}
		});

		grid.setOnItemSelectedChangeListener(new AbsListView.OnItemSelectedChangeListener() {
			@Override
			public void onSelectedChanged(int position, Actor actor) {
				mSelected = position;
			}
		});
		
		grid.setOnHasFocusChangedListener(new AbsListView.OnHasFocusChangedListener() {
			@Override
			public boolean onHasFocusedChanged(boolean hasFocused) {
				isGridFocus = hasFocused;
				if (hasFocused) {
					// Regaining focus restores the last selected index instead of resetting it.
					grid.setSelection(mSelected, true);
					return true;
				}
				return false;
			}
			
		});

		adapter = new MyGameAdapter(page, page.getActivity());
		grid.setAdapter(adapter);
	}

	private DialogOnClickListener dialogOnClickListener = new DialogOnClickListener() {
		@Override
		public void onClick(Actor v, int position, final Object obj) {
			// Runs off the render thread because openOrUninstall sleeps and launches apps; any UI
			// work inside is posted back through Gdx.
			new Thread() {
				@Override
				public void run() {
					openOrUninstall(obj);
				}
			}.start();
		}

		private void openOrUninstall(Object obj) {
			// Reads mSelected when the thread runs, so the item is whatever is selected at that
			// moment.
			GameItem item = adapter.getItem(mSelected);
			String fileType = item.getFileType();
			DialogData data = (DialogData) obj;
			if(data == null || item == null){
				return;
			}
			int id = data.getId();
			String packagename = item.getPackagename();
			
			Activity activity = mPage.getActivity();
			
			KyxCommonUtils.dimissDialog(dialog);
			
			// Gives the dialog dismissal a moment before the game is launched or uninstalled.
			KyxUtils.sleep(100);
			
			switch (id) {
			case OPEN:
				
				open(fileType, packagename, activity, item);
				
				// Logging is wrapped so that any analytics failure, even an Error, cannot undo or
				// interrupt the open that already happened.
				try {
					UninstallLogBean uninstallLogBean = new UninstallLogBean("60004");
					uninstallLogBean.setEventid(EventId.EVENT_MYGAME_OPEN_GAME);
					uninstallLogBean.setPackagename(packagename);
					uninstallLogBean.setTitle(item.getTitle());
					uninstallLogBean.setVersioncode(item.getVersioncode());
					uninstallLogBean.setVersionname(item.getVersion());
					StatisticsUtils.sendLog(mPage.getActivity(), uninstallLogBean, AnalyticsPolicy.REALTIME);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
				break;
			case UNINSTALL:
				uninstal(item, fileType, packagename, activity);
				
				try {
					UninstallLogBean uninstallLogBean = new UninstallLogBean(AnalyticsType.ROOT_UNINSTALL_MODULE);
					uninstallLogBean.setEventid(EventId.EVENT_MYGAME_UNINSTALL_GAME);
					uninstallLogBean.setPackagename(packagename);
					uninstallLogBean.setTitle(item.getTitle());
					uninstallLogBean.setVersioncode(item.getVersioncode());
					uninstallLogBean.setVersionname(item.getVersion());
					StatisticsUtils.sendLog(mPage.getActivity(), uninstallLogBean, AnalyticsPolicy.REALTIME);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
				break;
			default:
				break;
			}
		}

		private void uninstal(GameItem item, String fileType, String packagename, Activity activity) {
			// nes entries are download-manager files, so removing them cancels the download
			// record; every other type is uninstalled as an Android package.
			if (GAME_TYPE_NES.equalsIgnoreCase(fileType)) {
				downloadManagerImpl.cancel(item);
			}else{
				MobileUtils.uninstall(activity, packagename);
			}
		}

		private void open(String fileType, String packagename, final Activity activity, GameItem item) {
			try {
				if (GAME_TYPE_NES.equalsIgnoreCase(fileType)) {
					
					final String itemSavePath = item.getSavePath();
					
					File file = new File(itemSavePath);
					// A missing ROM file shows a toast; otherwise the emulator is started on the
					// Gdx render thread.
					if(!file.exists()){
						Utils.showToast(activity.getResources().getString(R.string.kyx_mygame_file_lost));
					}else{
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								FCNesProxy.getInstance().loadNes(activity, itemSavePath);	
							}
						});
					}
				} else {
					MobileUtils.startApp(activity, packagename);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private ApplicationStore.PackageListener packageListener = new ApplicationStore.PackageListener() {
		@Override
		public void packageRemoved(String packagename) {
			// Removal re-selects mSelected smoothly, but only while this group has focus.
			notifyDatas(REMOVE);
		}

		@Override
		public void packageAdded(String packagename) {
			// An added package's index in datas becomes the focus target; ADD means it is not
			// listed and the focus stays put.
			int position = getPosition(packagename);
			notifyDatas(position);
		}
	};

	@Override
	public boolean onKey(int keycode) {
		switch (keycode) {
		case Input.Keys.DPAD_DOWN:
			// With the dialog open, DPAD_DOWN only closes it and consumes the key.
			if (dialog != null && dialog.isShown()) {
				KyxCommonUtils.dimissDialog(dialog);
				return true;
			}
			break;
		case Input.Keys.DPAD_UP:
			if (dialog != null && dialog.isShown()) {
				KyxCommonUtils.dimissDialog(dialog);
				return true;
			}
			if (isGridFocus) {
				// The page is cast to IndexPage to reach its action bar.
				IndexPage indexPage = (IndexPage) getPage();
				indexPage.mActionBar.requestFocus();
				return true;
			}
			break;
		case Input.Keys.BACK:
			if (dialog != null && dialog.isShown()) {
				// BACK closes an open dialog and is consumed; otherwise the key goes to the
				// superclass.
				dialog.dismiss();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onKey(keycode);
	}

	private int getPosition(String packagename) {
		// Returns the index of the first case-insensitive package match, or ADD. For datas [a, b,
		// c] and "B", the result is 1.
		int pos = ADD;
		int index = 0;
		// Before initdatas has loaded datas no game is listed.
		if (datas == null) {
			return pos;
		}
		for (GameItem gameItem : datas) {
			if (packagename.equalsIgnoreCase(gameItem.getPackagename())) {
				pos = index;
				break;
			}
			index++;
		}
		return pos;
	}

	private void notifyDatas(final int position) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// Does nothing until initdatas has loaded datas, so early download or package
				// callbacks do not reach the adapter.
				if (datas != null && adapter != null) {
					if(datas.size() == 0 && unInstalldatas.isEmpty()){
						grid.setVisible(false);
						emptyView.setVisible(true);
					}else{
						emptyView.setVisible(false);
						grid.setVisible(true);
					}
					adapter.clearDatas();
					// The merged list is new, installed games first and then uninstalled ones, so
					// the adapter does not hold either source list.
					List<GameItem> rankGames = rankGames(datas, unInstalldatas);
					adapter.setDatas(rankGames);
					grid.notifyDataChanged();

					getFocus(position);
				}
			}

			private List<GameItem> rankGames(List<GameItem> datas,
					List<GameItem> unInstalldatas) {
				LinkedList<GameItem> result = new LinkedList<GameItem>();
				for(GameItem gameItem : datas){
					result.addLast(gameItem);
				}
				for(GameItem gameItem : unInstalldatas){
					result.addLast(gameItem);
				}
				return result;
			}
		});
	}

	private void getFocus(final int position) {
		// INIT and ADD leave the selection alone, NEX_OPERATE jumps to mSelected, REMOVE slides to
		// mSelected when focused, and any other value is a grid position to slide to when focused.
		switch (position) {
			case ADD:
				break;
			case REMOVE:
				if (OPERATE) {
					if (grid != null && datas != null && datas.size() != 0) {
						grid.setSelectionSmooth(mSelected, true);
					}
				}
				break;
			case INIT:
				break;
			case NEX_OPERATE:
				if (grid != null && datas != null && datas.size() != 0) {
					grid.setSelection(mSelected, true);
				}
				break;
			default:
				if (OPERATE && grid != null && datas != null && datas.size() != 0) {
					grid.setSelectionSmooth(position, true);
				}
				break;
		}
	}

	@Override
	protected void onHasFocusChanged(boolean hasFocus) {
		// Feeds OPERATE, which gates the smooth selection moves in getFocus.
		OPERATE = hasFocus;
	}
}
