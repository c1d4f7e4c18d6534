/*
 * Lets the user choose the volume that the download_install_path preference points to. Every
 * volume from StorageHelper is shown in a single-row grid, with the saved one preselected. A media
 * receiver registered in the constructor reloads the list when a volume is mounted, ejected or
 * removed, and dismiss unregisters it. A click first rejects read-only volumes and then acts by
 * source: from the settings page the path is saved directly, while from the game detail page it is
 * saved only if the volume can hold gameSize, and otherwise it is recorded as full.
 */
package com.selvatix.tv.market.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.core.utils.StorageHelper;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.adapter.StorageDialogAdapter;
import com.selvatix.tv.market.pager.detail.GameDetailPage;
import com.selvatix.tv.market.pager.setting.SettingDetailPage;
import com.selvatix.tv.market.utils.SettingSharedPreferences;
import com.luxtone.lib.gdx.Dialog;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.utils.Utils;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.Grid;

import java.util.HashMap;
import java.util.List;

public class StorageSelectDialog extends Dialog implements AbsListView.OnItemClickListener {

	private Image bgImg;
	private Grid grid;
	private StorageDialogAdapter adapter;

	private int wid = 1920;
	private int hei = 280 + 105;

	private int gridMarginleft = 80;
	private int xGrid = 80;
	private int yGrid = 10;
	private int heiItem = 292;

	/**
	 * Only ever set to true. notifyAdatpter does not reset it, but because that method clears
	 * memoryNotEnoughPaths, isAllCardMemoryEnough passes again while at least one volume is
	 * listed.
	 */
	private boolean allSpaceNotEnough;

	private BroadcastReceiver sdcardReceiverForRefreshSelection;

	private DialogOnClickListener dialogOnClickListener;

	// 记录所有的可用存储器
	private List<StorageHelper.StorageVolume> allStorages;

	/**
	 * 内存空间不足的路径
	 */
	private HashMap<String, String> memoryNotEnoughPaths;

	public StorageSelectDialog(Page page, String source, long gameSizeStr) {
		super(page);
		setFocusAble(true);
		setPosition(0, 0);
		hei = 280 + 105;
		setSize(wid, hei);
		setBg(page);
		registSdacrReceiver();
		memoryNotEnoughPaths = new HashMap<String, String>();
		// allStorages must be loaded before initGrid, which gives it to the adapter and searches
		// it for the saved path.
		allStorages = StorageHelper.getAllStorages(true, page.getActivity());
		initGrid(page);
		// source and gameSize are only read in onItemClick, so setting them after the grid is
		// built is enough.
		this.source = source;
		gameSize = gameSizeStr;
	}

	private void setBg(Page page) {
		bgImg = new Image(page);
		bgImg.setSize(wid, hei);
		bgImg.setPosition(0, 0);
		bgImg.setDrawable(page.findTextureRegion(R.drawable.kyx_dialog_bg));
		this.addActor(bgImg);
	}

	public DialogOnClickListener getDialogOnClickListener() {
		return dialogOnClickListener;
	}

	public void setDialogOnClickListener(
			DialogOnClickListener dialogOnClickListener) {
		this.dialogOnClickListener = dialogOnClickListener;
	}

	/**
	 * 初始化GridView
	 */
	private void initGrid(Page page) {

		KyxLabel title = new KyxLabel(page);
		title.setSize(250, 30);
		title.setTextSize(30);
		title.setPosition(120, 320);
		title.setAlignment(8);
		title.setTextColor(page.getActivity().getResources()
				.getColor(R.color.kyx_ffffff));
		title.setText(page.getActivity().getResources()
				.getString(R.string.kyx_sdcard_tips));
		this.addActor(title);

		grid = new Grid(page);
		// The grid starts at x 80 and is 1920 - 80 = 1840 px wide, so it ends exactly at the
		// dialog's right edge.
		grid.setSize(wid - gridMarginleft, heiItem);
		grid.setPosition(xGrid, yGrid);
		grid.setOrientation(1);
		grid.setRowNum(1);
		grid.addInterceptKey(Keys.DPAD_DOWN);
		this.addActor(grid);

		grid.setItemClickListener(this);

		adapter = new StorageDialogAdapter(page, page.getActivity());
		adapter.setDatas(allStorages);
		grid.setAdapter(adapter);
		// Selects the first volume whose absolute path equals the saved download_install_path,
		// which defaults to the external memory file's path; if no volume matches, nothing is
		// selected.
		for (int i = 0; i < allStorages.size(); i++) {
			if (allStorages
					.get(i)
					.file
					.getAbsolutePath()
					.equals(SettingSharedPreferences
							.getInstance()
							.getString(
									"download_install_path",
									MobileUtils
											.getExternalMemoryFile(
													getPage().getActivity())
											.getAbsolutePath()))) {
				grid.setSelection(i, true);
				break;
			}
		}

	}

	private void registSdacrReceiver() {
		sdcardReceiverForRefreshSelection = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
					notifyAdatpter();
				} else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
					notifyAdatpter();
				} else if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
					notifyAdatpter();
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.setPriority(1000);
		// Media broadcasts carry a file: URI, and a filter with no data scheme only matches
		// intents without data, so without this line the receiver would never fire.
		filter.addDataScheme("file");
		this.getPage().getActivity()
				.registerReceiver(sdcardReceiverForRefreshSelection, filter);
	}

	private void notifyAdatpter() {
		// Cleared because the reloaded list may differ, and stale paths would skew the count
		// compared with allStorages.size().
		memoryNotEnoughPaths.clear();
		allStorages = StorageHelper.getAllStorages(true, this.getPage()
				.getActivity());
		adapter.setDatas(allStorages);
		grid.notifyDataChanged();
	}

	@Override
	public void dismiss() {
		// Releases the receiver registered in the constructor before the base class dismisses the
		// dialog.
		if (sdcardReceiverForRefreshSelection != null) {
			this.getPage()
					.getActivity()
					.unregisterReceiver(sdcardReceiverForRefreshSelection);
		}
		super.dismiss();
	}

	/**
	 * Set only in the settings branch of onItemClick; it decides whether the success toast is
	 * shown before dismissing.
	 */
	private boolean isSelectSdcard;

	public void onItemClick(Actor itemView, int position, AbsListView listView) {
		StorageHelper.StorageVolume s = allStorages.get(position);
		String path = s.file.getAbsolutePath();

		String text = null;
		// A read-only volume gets a toast and an early return, which leaves the dialog open and
		// the preference unchanged.
		if (s != null && s.isReadOnly()) {
			Utils.showToast(this
					.getPage()
					.getActivity()
					.getResources()
					.getString(
							R.string.kyx_sdcard_dialog_setting_readonly));
			return;
		}

		// allSpaceNotEnough is set only after every listed volume has failed the space check; from
		// then on every click just shows the all-full toast.
		if (allSpaceNotEnough) {// 所有路径空间都不够时才判断
			if (!isAllCardMemoryEnough()) {
				Utils.showToast(this
						.getPage()
						.getActivity()
						.getResources()
						.getString(
								R.string.kyx_sdcard_dialog_allspace_not_enough));
				return;
			}
		}

		// source is matched against page class simple names; when it matches neither page, the
		// click only dismisses the dialog and saves nothing.
		if (SettingDetailPage.class.getSimpleName().equals(source)) {
			SettingSharedPreferences.getInstance().setString(
					"download_install_path", path);
			isSelectSdcard = true;

			if (dialogOnClickListener != null) {
				dialogOnClickListener.onClick(itemView, position, s);
			}
		}

		if (GameDetailPage.class.getSimpleName().equals(source)) {
			long availableSize = getAvailableMemorySize(path);
			// Example: a gameSize of 500 against 300 available fails, shows the toast, records the
			// path and returns with the dialog still open and nothing saved.
			if (gameSize > availableSize) {
				text = this.getPage()
						.getActivity()
						.getResources()
						.getString(
								R.string.kyx_sdcard_dialog_space_not_enough);
				Utils.showToast(text);

				// Keyed by path, so clicking the same full volume again does not raise the count.
				if (!memoryNotEnoughPaths.containsKey(path)) {
					memoryNotEnoughPaths.put(path, path);
				}
				// Example: with 2 volumes, once both have been clicked and both are too small, 2
				// == 2 and allSpaceNotEnough becomes true.
				if (memoryNotEnoughPaths.size() == allStorages.size()) {
					allSpaceNotEnough = true;
				}
				return;
			} else {
				SettingSharedPreferences.getInstance().setString(
						"download_install_path", path);
			}
			if (dialogOnClickListener != null) {
				dialogOnClickListener.onClick(itemView, position, s);
			}
		}

		if (isSelectSdcard) {
			Utils.showToast(this
					.getPage()
					.getActivity()
					.getResources()
					.getString(R.string.kyx_sdcard_dialog_setting_set_success));
		}

		// Reached by every click that was not rejected above.
		this.dismiss();
	}

	private String source;
	private long gameSize;

	/**
	 * Compares counts only: it returns false once every listed volume is recorded as full, and
	 * also when the list is empty, since 0 == 0.
	 */
	private boolean isAllCardMemoryEnough() {
		if (memoryNotEnoughPaths.size() == allStorages.size()) {
			return false;
		} else {
			return true;
		}
	}

	private long getAvailableMemorySize(String path) {
		return MobileUtils.getAvailableMemorySize(path);
	}
}
