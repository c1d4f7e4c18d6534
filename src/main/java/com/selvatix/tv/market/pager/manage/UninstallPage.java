/*
 * Shows the locally installed games in a three-row grid and lets the user launch or uninstall the
 * selected one. The grid's selection listener stores the focused position in defaultSelect.
 * Clicking an item opens a shared operation dialog, and the chosen entry's id decides, on a new
 * thread, whether to start or uninstall that package and send an analytics log. ApplicationStore
 * package add and remove events reload the adapter on the libGDX thread and restore focus to the
 * stored position. onCreate builds the grid and adapter before loading data, which the data load
 * relies on.
 */
package com.selvatix.tv.market.pager.manage;

import android.app.Activity;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.selvatix.core.analytics.v1.domain.AnalyticsPolicy;
import com.selvatix.core.analytics.v1.statistics.AnalyticsType;
import com.selvatix.core.analytics.v1.statistics.EventId;
import com.selvatix.core.analytics.v1.statistics.StatisticsUtils;
import com.selvatix.core.analytics.v1.statistics.UninstallLogBean;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.adapter.UninstallAdapter;
import com.selvatix.tv.market.base.BasePage;
import com.selvatix.tv.market.base.DialogOnClickListener;
import com.selvatix.tv.market.base.OperateDialog;
import com.selvatix.tv.market.models.DialogData;
import com.selvatix.tv.market.pager.mygame.ApplicationStore;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.selvatix.tv.market.utils.KyxUtils;
import com.luxtone.lib.gdx.Dialog;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.utils.Utils;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.CullGroup;
import com.luxtone.lib.widget.Grid;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地游戏管理逻辑
 *
 */
public class UninstallPage extends BasePage {

	/**文件夹grid九宫格*/
	private Grid grid;
	/**设置为默认选中第一个*/
	private Integer defaultSelect = 0;
	/**grid对应的适配器*/
	private UninstallAdapter adapter;
	/**ApplicationStore*/
	private ApplicationStore instance;
	/**所有本地数据*/
	private List<GameItem> datas;	
	/**布局对象**/
	private Page mPage;	
	/**启动游戏**/
	private final int OPEN = 1;
	/**应用卸载***/
	private final int UNINSTALL = 2;
	/**操作列表集合**/
	private ArrayList<DialogData> dialogDatas;	
	/**操作列表*/
	private OperateDialog dialog;
	/**
	 * 
	 * 
	 * grid参数部分
	 * 
	 * */
	private int widShadow = 22;
	private int widItem = 554;
	/**
	 * Three item widths side by side: 554 * 3 = 1662.
	 */
	private int widGrid = widItem * 3 ;
	/**
	 * Grid height is the page height from BasePage minus 188.
	 */
	private int heiGrid = mHeight - 188;
	private int xGrid = 118;
	private int yGrid = 0;		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPage = this;
		initDialogDatas(mPage);
		initReturnBtn();
		initGrid(mPage);
		// Must follow initGrid, because initdatas only fills the grid when the adapter already
		// exists.
		initdatas();
	}

	/**
	 * 初始化page返回按钮栏目
	 */
	private void initReturnBtn() {
		addHead(200, 74, 88, mHeight - 106 - 20);
		returnText.setTextSize(42);
		returnText.setText(getActivity().getString(R.string.kyx_uninstall));
	}
	
	/**
	 * 初始化操作列表集合
	 * @param mPage through this you can get the data you need
	 */
	private void initDialogDatas(Page mPage) {
		dialogDatas = new ArrayList<DialogData>();
		String[] operate = mPage.getActivity().getResources().getStringArray(R.array.mygame_array);
		// Ids start at 1, so the first array string maps to OPEN (1) and the second to UNINSTALL
		// (2). Any further string gets an id that no switch case handles, so choosing it does
		// nothing.
		int i = 1;
		for (String str : operate) {
			dialogDatas.add(new DialogData(i, str));
			i++;
		}
		
	}

	/**
	 * 初始化本地游戏数据
	 */
	private void initdatas() {
		this.instance = ApplicationStore.getInstance();
		// The listener is registered whether or not the store is ready, and onDispose removes it.
		this.instance.registerListener(packageListener);
		boolean isInit = instance.isInit();
		if(isInit) {
			datas = instance.getAllLocal();
			// An empty or null list leaves the grid untouched. When the store is not yet
			// initialised, only the toast below is shown and the grid stays empty here.
			if(datas != null && null != adapter && datas.size() != 0) {
				adapter.setDatas(datas);
				grid.notifyDataChanged();
				gridRequestFocus(grid, defaultSelect);
			}
		} else {
			Utils.showToast(getString(R.string.kyx_manager_loading_data));
		}
	}
	
	/**
	 * 初始化grid
	 * @param page through this you can get the data you need
	 */
	private void initGrid(Page page) {
		CullGroup cullGroup = new CullGroup(page);

		// The culling area pads the grid by the shadow width: 1662 + 66 = 1728 wide and heiGrid +
		// 44 high.
		cullGroup.setCullingArea(new Rectangle(0, 0, widGrid + widShadow * 3,
				heiGrid + widShadow * 2));

		// The group sits at 118 - 22 - 11 = 85. The grid's offset of 22 + 11 = 33 inside it puts
		// the grid's left edge at 118, which is xGrid.
		cullGroup.setPosition(xGrid - widShadow - 11, yGrid);
		addActor(cullGroup);
		grid = new Grid(page);
		grid.setSize(widGrid, heiGrid);
		grid.setOrientation(0);
		grid.setRowNum(3);
		grid.setPosition(widShadow + 11, widShadow);
		grid.addInterceptKey(Keys.DPAD_DOWN);
		grid.setCull(false);
		grid.setNextFocusUp("mActionBar");
		Image imgGridFocus = KyxCommonUtils.getNinePatch12(page);
		grid.setSelecter(imgGridFocus, 621, 260);
		cullGroup.addActor(grid);
		grid.setItemClickListener(new AbsListView.OnItemClickListener() {
			@Override
			public void onItemClick(Actor itemView, int position, AbsListView grid) {
				//show dialog			
				initDialog(mPage);
			}

			private void initDialog(Page mPage) {
				// One dialog is created lazily, added to the page once, and reused for every later
				// click.
				if(dialog == null) {
					dialog = new OperateDialog(mPage,dialogDatas);
					dialog.setFocusAble(true);	
					dialog.setDialogOnClickListener(dialogOnClickListener);
					mPage.addActor(dialog);	
				}
				dialog.show();	
			}
		});
		grid.setOnItemSelectedChangeListener(new AbsListView.OnItemSelectedChangeListener() {
			@Override
			public void onSelectedChanged(int position, Actor itemView) {
				// The last selected position is the item the dialog acts on and the index focus
				// returns to after a refresh.
				defaultSelect = position;
			}
		});
		if(null == adapter) {
			adapter = new UninstallAdapter(page, page.getActivity());
		}
		grid.setAdapter(adapter);		
	}
	
	private DialogOnClickListener dialogOnClickListener = new DialogOnClickListener(){
		@Override
		public void onClick(Actor itemView, int position, Object obj) {
			// The whole action, including the 100 ms sleep after dismissing the dialog, runs off
			// the calling thread.
			new Thread(){
				public void run() {
					openOrUninstall(obj);
				};
			}.start();						
		}

		private void openOrUninstall(Object obj) {
			GameItem gameItem = adapter.getItem(defaultSelect);
			DialogData data = (DialogData) obj;
			// The cast assumes the dialog passes its DialogData as obj. A null entry or a missing
			// game item makes the click do nothing.
			if(null != data && null != gameItem) {
				int id = data.getId();
				String packageName = gameItem.getPackagename();
				Activity activity = mPage.getActivity();
				KyxCommonUtils.dimissDialog(dialog);
				KyxUtils.sleep(100);
				switch (id) {
				case OPEN:
					// A launch failure is only printed, so the open event is still logged.
					try {
						MobileUtils.startApp(activity, packageName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Analytics failures, including Errors, are caught and printed so they never
					// end the worker thread.
					try{
						UninstallLogBean bean = new UninstallLogBean("60004");
						bean.setEventid(EventId.EVENT_MANAGER_OPEN_GAME);
						bean.setPackagename(packageName);
						bean.setTitle(gameItem.getTitle());
						bean.setVersioncode(gameItem.getVersioncode());
						bean.setVersionname(gameItem.getVersion());
						StatisticsUtils.sendLog(mPage.getActivity(),bean, AnalyticsPolicy.REALTIME);
						}catch(Throwable e){
							e.printStackTrace();
						}		
					break;
				case UNINSTALL:
					MobileUtils.uninstall(activity, packageName);
					try{
						UninstallLogBean bean = new UninstallLogBean(AnalyticsType.ROOT_UNINSTALL_MODULE);
						bean.setEventid(EventId.EVENT_MANAGER_UNINSTALL_GAME);
						bean.setPackagename(packageName);
						bean.setTitle(gameItem.getTitle());
						bean.setVersioncode(gameItem.getVersioncode());
						bean.setVersionname(gameItem.getVersion());
						StatisticsUtils.sendLog(mPage.getActivity(),bean, AnalyticsPolicy.REALTIME);
						}catch(Throwable e){
							e.printStackTrace();
						}
					break;
				}
			}
		}
	};
	

	
	/**
	 * 更新
	 */
	private void notifyDatas() {
		if(adapter != null) {
			datas = instance.getAllLocal();
			// Clearing first makes the adapter hold only the freshly read list.
			adapter.clearDatas();
			adapter.setDatas(datas);
			grid.notifyDataChanged();
		}
	}
	
	/**
	 * grid 跳转到 指定的位置
	 */
	private void gridRequestFocus(Grid grid, Integer current) {
		// A null or -1 position, or an empty list, skips the focus move.
		if(null != current && -1 != current && datas != null && datas.size() > 0){
			grid.setSelectionSmooth(current, true);
		}
	}
	
	
	/**当安装包添加移除时 的适配器的更新**/
	private ApplicationStore.PackageListener packageListener = new ApplicationStore.PackageListener(){
		@Override
		public void packageRemoved(String packageName) {
			// postRunnable runs the refresh on the libGDX application thread at its next frame,
			// where the grid and adapter are updated.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					NotifyAddOrRemove();
				}
			});
		}

		@Override
		public void packageAdded(String packageName) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					NotifyAddOrRemove();
				}
			});
		}
		
	};

	/**当安装包添加移除时 的适配器的更新以及跳转**/
	private void NotifyAddOrRemove(){
		notifyDatas();
		gridRequestFocus(grid, defaultSelect);
	}
	
	@Override
	public void onDispose() {
		super.onDispose();
		// Without this, the store would keep calling the listener of a disposed page.
		instance.unregisterListener(packageListener);
	}
	
    @Override
    public boolean keyDown (int keycode) {
    	// Up and down first close a visible dialog and consume the key. Otherwise the key goes to
    	// BasePage.
    	boolean dimissDialog = false;
        switch (keycode) {
            case Keys.DPAD_UP:
            	dimissDialog = dimissDialogOrNot(dialog);
				if(dimissDialog) {
					return dimissDialog;
				}
                break;
            case Keys.DPAD_DOWN:
            	dimissDialog = dimissDialogOrNot(dialog);
				if(dimissDialog) {
					return dimissDialog;
				}
                break;
            default:
            	
                break;
        }
        return super.keyDown(keycode);
    }

    /**
     * 收起显示中的dialog
     */
	private boolean dimissDialogOrNot(Dialog dialog) {
		boolean dimissDialog;
		// The result reports whether a dialog was actually closed, and keyDown returns it as the
		// key being handled.
		if(null != dialog && dialog.isShown()) {
			KyxCommonUtils.dimissDialog(dialog);
			dimissDialog = true;
		} else {
			dimissDialog = false;
		}
		return dimissDialog;
	}
	    
}
