/*
 * Shows a three-tile grid for settings, update check and about, with tiles built from GroupAttrs
 * entries. A click dispatches on the GroupAttrs id kept in the item's tag: it opens
 * SettingDetailPage, starts an update check and attaches update listeners, or shows the about
 * dialog. The constructor builds the grid and adapter before the data, so initdatas can push the
 * list into the adapter. Focus and key handling share selection state through static defaultSelect
 * fields, this class's own and ManagePage's.
 */
package com.selvatix.tv.market.pager.setting;

import android.app.Activity;
import android.view.KeyEvent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.selvatix.tv.SelvatixApplication;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.adapter.ManageSettingAdapter;
import com.selvatix.tv.market.base.AboutUsDialog;
import com.selvatix.tv.market.models.GroupAttrs;
import com.selvatix.tv.market.pager.manage.ManagePage;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.selvatix.tv.market.utils.UmengStatistics;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.utils.Utils;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.Grid;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

public class SettingPage extends Group{
	/**
	 * Public and static, so it can be set from outside; the grid selects this index each time it
	 * gains focus.
	 */
	public static int defaultSelect =0;
	private Grid grid;
	private List<GroupAttrs> datas;
	private ManageSettingAdapter adapter;

	private final int SETTING =1;
	private final int UPDATE=2;
	private final int ABOUT=3;
	private  int mWidth = 1920;
	private  int mHeight = (int) (1920/SelvatixApplication.scale);
	private  int currentSelect=0;
	private  int keyCode = -1;
	private int widSpace = 14;
	private int widItem = 558;
	private int heiItem = 346;
	/**
	 * widGrid is 558 * 3 = 1674 and heiGrid is mHeight - 200.
	 */
	private int widGrid = widItem * 3;
	private int heiGrid = mHeight - (214-widSpace) ;
	private int xGrid = 119;
	private int yGrid = 0;

	public SettingPage(Page page) {
		super(page);
		this.setSize(mWidth, mHeight);
		initGrid(page);
		// Must follow initGrid: initdatas fills the adapter only when both adapter and grid
		// already exist.
		initdatas(page);
	}
	
	private void initdatas(Page page) {
		Activity activity = page.getActivity();
		datas = new ArrayList<GroupAttrs>();
		datas.add(new GroupAttrs(SETTING, R.drawable.setting_setting_bg,
				activity.getString(R.string.kyx_setting_set)));
		datas.add(new GroupAttrs(UPDATE, R.drawable.setting_update_bg,
				activity.getString(R.string.kyx_setting_checkUpdate)));
		datas.add(new GroupAttrs(ABOUT, R.drawable.setting_about_bg,
				activity.getString(R.string.kyx_setting_aboutUs)));
		if(adapter !=null && grid !=null){
			adapter.clearDatas();
			adapter.setDatas(datas);
			grid.notifyDataChanged();
		}
	}
	
	private void initGrid(Page page) {
		grid = new Grid(page);
		grid.setSize(widGrid, heiGrid);
		grid.setOrientation(0);
		grid.setRowNum(3);
		grid.setPosition(xGrid, yGrid);
		grid.addInterceptKey(KeyEvent.KEYCODE_DPAD_DOWN);
		grid.setCull(false);
		// Selector size is (558 - 28) * 1.09 + 44 = 621 by (346 - 28) * 1.09 + 44 = 390 after int
		// truncation.
		grid.setSelecter(KyxCommonUtils.getNinePatch8(page),
				(int) ((widItem - widSpace * 2) * 1.09)+44,
				(int) ((heiItem - widSpace * 2) * 1.09)+44);
		addActor(grid);
		grid.setItemClickListener(new com.luxtone.lib.widget.AbsListView.OnItemClickListener() {
					
					@Override
					public void onItemClick(Actor itemView, int position, AbsListView listView) {
						// An item without a GroupAttrs tag is ignored, and so is an id outside the
						// three constants.
						GroupAttrs tag = (GroupAttrs) itemView.getTag();
						if (tag != null) {
							int id = tag.getmId();
							switch (id) {
							case SETTING:
								getPage().startPage(SettingDetailPage.class);
								break;
							case UPDATE:
								UmengStatistics.checkUpdate(getPage().getActivity());
								UmengUpdateCallback();
								break;
							case ABOUT:
								AboutUsDialog aboutUsDialog=new AboutUsDialog(getPage());
								aboutUsDialog.show();
								break;
							}
						}
					}
				});
		grid.setOnItemSelectedChangeListener(new AbsListView.OnItemSelectedChangeListener() {
			
			@Override
			public void onSelectedChanged(int position, Actor itemView) {
				currentSelect = position;
			}
		});
		grid.setOnHasFocusChangedListener(new com.luxtone.lib.widget.AbsListView.OnHasFocusChangedListener() {
			
			@Override
			public boolean onHasFocusedChanged(boolean getFocus) {
				boolean toNextHasFocus = true;
				// Gaining focus reapplies defaultSelect; losing focus returns false.
				if (getFocus) {
					// 获取焦点
					grid.setSelection(defaultSelect, true);
				} else {
					// 失去焦点
					toNextHasFocus = false;
				}
				return toNextHasFocus;
			}
		});
		
		if (null == adapter) {
			adapter = new ManageSettingAdapter(page, page.getActivity(), false);
		}
		grid.setAdapter(adapter);
	}
	
	public void UmengUpdateCallback() {
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Only statuses 1 and 3 show a toast; every other status is ignored here.
				switch (updateStatus) {
				case 1: // has no update
					Utils.showToast(R.string.kyx_setting_newest_version);
					break;
				case 3: // time out
					Utils.showToast(R.string.kyx_setting_update_timeout_again);
					break;
				}
			}
		});

		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				System.out.println(status + "================");
			}
		});
	}
	
	@Override
	protected void onHasFocusChanged(boolean hasFocus) {
		super.onHasFocusChanged(hasFocus);
	}
	
	/**
	 * Records the key, then prepares ManagePage's selection. Left maps the current tile's line to
	 * a left-side index through KyxCommonUtils, and up resets it to 0. Every key is then passed to
	 * super.
	 */
	@Override
	public boolean onKey(int keycode) {
		this.keyCode = keycode;
		switch (keycode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			ManagePage.defaultSelect = KyxCommonUtils
			.getLeftSelect(KyxCommonUtils.calculateCurrentLine(currentSelect));
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			ManagePage.defaultSelect = 0;
			break;
		}
		return super.onKey(keycode);
	}
}
