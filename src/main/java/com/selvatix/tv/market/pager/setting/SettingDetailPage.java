/*
 * Shows a one-row list of six download and update settings, with each row backed by a SettingAttrs
 * entry whose status text is read from SettingSharedPreferences. onCreate builds the grid before
 * initDatas, because initDatas hands the adapter to that grid. A row click, or a left/right key
 * press on the last selected row, goes through posClickHandler. Rows 2 to 5 flip a stored boolean
 * and redraw the row in place, while rows 0 and 1 open dialogs whose listeners refresh those rows.
 * Every handled row also sends a realtime analytics event, and a failure there is only printed.
 */
package com.selvatix.tv.market.pager.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selvatix.core.analytics.v1.domain.AnalyticsPolicy;
import com.selvatix.core.analytics.v1.statistics.AnalyticsType;
import com.selvatix.core.analytics.v1.statistics.EventId;
import com.selvatix.core.analytics.v1.statistics.SettingsLogBean;
import com.selvatix.core.analytics.v1.statistics.StatisticsUtils;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.tv.SelvatixApplication;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.adapter.KyxSettingDetailAdapter;
import com.selvatix.tv.market.base.BasePage;
import com.selvatix.tv.market.base.DialogOnClickListener;
import com.selvatix.tv.market.base.OperateDialog;
import com.selvatix.tv.market.base.StorageSelectDialog;
import com.selvatix.tv.market.items.SettingItem;
import com.selvatix.tv.market.models.DialogData;
import com.selvatix.tv.market.models.SettingAttrs;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.selvatix.tv.market.utils.SettingSharedPreferences;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.Grid;

import java.util.ArrayList;
import java.util.List;

public class SettingDetailPage extends BasePage implements AbsListView.OnItemClickListener {

	private List<SettingAttrs> datas;
	private KyxSettingDetailAdapter adapter;
	private Grid grid;
	private StorageSelectDialog storageSelectDialog;
	private OperateDialog dialog;
	private List<DialogData> dialogDatas;
	private int mWidth = 1920;
	/**
	 * Screen height for the 1920-wide layout, scaled by the application's scale factor; the grid
	 * height and the header position are derived from it.
	 */
	private int mHeight = (int) (1920/SelvatixApplication.scale);
	private int itemW = 1459;
	/**
	 * Stays -1 until the grid reports a selection; posClickHandler(-1, ...) falls to default and
	 * does nothing.
	 */
	private int pos = -1;
	private Actor posActor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initSettingView must run before initDatas, since initDatas calls grid.setAdapter and
		// would hit a null grid otherwise.
		addHead(180, 74, 117, mHeight - 45 - 60);
		returnText.setText(getString(R.string.kyx_setting_set));
		initSettingView();
		initDatas();
	}

	/**
	 * The order of the adds fixes the row indices: 0 path, 1 download point, 2 auto install, 3
	 * auto clear, 4 auto download, 5 auto update. posClickHandler and both dialog listeners index
	 * datas by these numbers, so reordering means updating them too.
	 */
	private void initDatas() {
		datas = new ArrayList<SettingAttrs>();
		// For the path row the detail is the free-space text and the status is the display path.
		SettingAttrs pathSetting = new SettingAttrs(
				getString(R.string.kyx_setting_download_install_path),
				getAvailableMemorySize(), getPath());
		SettingAttrs autoInstallSetting = new SettingAttrs(
				getString(R.string.kyx_setting_downloaded_auto_install),
				getString(R.string.kyx_setting_downloaded_auto_install_desc),
				SettingSharedPreferences
						.getInstance().getBoolean("direct_install") ? getString(R.string.kyx_setting_open) : getString(R.string.kyx_setting_close));
		SettingAttrs autoClearSetting = new SettingAttrs(
				getString(R.string.kyx_setting_auto_clear_install),
				getString(R.string.kyx_setting_auto_clear_install_desc),
				SettingSharedPreferences
						.getInstance().getBoolean("installed_delete") ? getString(R.string.kyx_setting_open) : getString(R.string.kyx_setting_close));
		SettingAttrs autoDownloadSetting = new SettingAttrs(
				getString(R.string.kyx_setting_auto_download_not_finished),
				getString(R.string.kyx_setting_auto_download_not_finished_desc),
				SettingSharedPreferences
						.getInstance().getBoolean("auto_download") ? getString(R.string.kyx_setting_open) : getString(R.string.kyx_setting_close));
		SettingAttrs autoUpdateSetting = new SettingAttrs(
				getString(R.string.kyx_setting_auto_update),
				getString(R.string.kyx_setting_auto_update_desc),
				SettingSharedPreferences
						.getInstance().getBoolean("update_apk") ? getString(R.string.kyx_setting_open) : getString(R.string.kyx_setting_close));
		// The stored value is the chosen dialog id written as a string, -3 or -2. An empty value
		// shows the selection prompt, and any other number leaves pointTip empty.
		String point = SettingSharedPreferences.getInstance().getString("defaultdownloadpoint", "");
		String pointTip = "";
		if (TextUtils.isEmpty(point)){
			pointTip = getString(R.string.kyx_setting_download_point) ;
		} else {
			if (Integer.valueOf(point) == -3){
				pointTip = getString(R.string.kyx_setting_download_point_normal);
			} else if (Integer.valueOf(point) == -2){
				pointTip =  getString(R.string.kyx_setting_download_point_baidu);
			}
		}
		// The same text is used as both detail and status, which matches what
		// dialogOnClickListener writes later.
		SettingAttrs downloadPointSetting = new SettingAttrs(
				getString(R.string.kyx_setting_download_point_select),
				pointTip,
				pointTip);
		datas.add(pathSetting);
		datas.add(downloadPointSetting);
		datas.add(autoInstallSetting);
		datas.add(autoClearSetting);
		datas.add(autoDownloadSetting);
		datas.add(autoUpdateSetting);
		adapter = new KyxSettingDetailAdapter(this, getActivity());
		adapter.setDatas(datas);
		grid.setAdapter(adapter);
	}

	private void initSettingView() {
		grid = new Grid(this);
		grid.setPosition(230, 20);
		// Height is mHeight minus 166, leaving room under the header.
		grid.setSize(itemW, mHeight - 146 - 20);
		grid.setOrientation(0);
		grid.setRowNum(1);
		grid.addInterceptKey(KeyEvent.KEYCODE_DPAD_DOWN);
		grid.setCull(false);
		grid.setGapLength(16);
		// Selector width is 1459 * 1.04 + 44 = 1561.36 and its height is 200, so it slightly
		// overhangs the single row.
		grid.setSelecter(KyxCommonUtils.getNinePatch8(this), itemW * 1.04f + 44, 200);
		addActor(grid);
		grid.setItemClickListener(this);
		grid.setOnItemSelectedChangeListener(itemSelectedChangeListener );
	}

	private void startSdcardActivityDialog() {
		storageSelectDialog = new StorageSelectDialog(
				this, SettingDetailPage.class.getSimpleName(), 0);
		storageSelectDialog.setDialogOnClickListener(storageOnClickListener);
		addActor(storageSelectDialog);
		storageSelectDialog.show();
	}

	/**
	 * Returns display text rather than always a path: when the stored path equals the application
	 * data path, the localized device-storage label is returned instead.
	 */
	public String getPath() {
		String path = SettingSharedPreferences.getInstance().getString(
				"download_install_path",
				MobileUtils.getExternalMemoryFile(this.getActivity())
						.getAbsolutePath());
		if(path.equalsIgnoreCase(MobileUtils.getApplicationDataPath(this.getActivity()))){
			path = getString(R.string.kyx_setting_device_storage);
		}
		return path;
	}

	/**
	 * Runs after a storage choice and clears first_download. It rebuilds row 0 from preferences,
	 * so it shows whatever path the dialog stored, and it redraws only when the visible actor is a
	 * SettingItem.
	 */
	private DialogOnClickListener storageOnClickListener = new DialogOnClickListener() {
		@Override
		public void onClick(Actor itemView, int position, Object item) {
			SettingSharedPreferences.getInstance().setBoolean(
					"first_download", false);
			datas.get(0).setDetail(getAvailableMemorySize());
			datas.get(0).setStatus(getPath());
			Actor pathRow = grid.getActorAtPosition(0);
			if(pathRow instanceof SettingItem){
				SettingItem pathItem = (SettingItem)pathRow;
				pathItem.setGameContent(datas.get(0),0);
			}
		}
	};

	/**
	 * Position uses the row order set in initDatas; an unknown value, including -1 from onKeyDown
	 * before any selection, does nothing.
	 */
	private void posClickHandler(int position, Actor itemView){
		switch (position) {
		case 0:

			startSdcardActivityDialog();//获取安装路径设置

			try {
				SettingsLogBean bean = new SettingsLogBean(AnalyticsType.ROOT_SETTING_MODULE);
				bean.setEventid(EventId.EVENT_DOWNLOAD_INSTALL_PATH_CHANGE);
				StatisticsUtils.sendLog(getActivity(), bean, AnalyticsPolicy.REALTIME);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			break;
		case 1:
			openDownloadPointDialog();

			try {
				SettingsLogBean bean = new SettingsLogBean(AnalyticsType.ROOT_SETTING_MODULE);
				bean.setEventid(EventId.EVENT_SETTING_DOWNLOAD_POINT_CHANGE);
				StatisticsUtils.sendLog(getActivity(), bean, AnalyticsPolicy.REALTIME);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			break;
		case 2:
			// Each toggle reads the old value, stores its negation and re-reads the stored value
			// for the status text. The logged status is the value before the click, so an enabled
			// option that gets turned off is logged as 1.
			boolean isInstall = SettingSharedPreferences
					.getInstance().getBoolean(
							"direct_install");
			SettingSharedPreferences
					.getInstance()
					.setBoolean("direct_install",
							!isInstall);
			datas.get(position).setStatus(SettingSharedPreferences
					.getInstance().getBoolean(
							"direct_install") ? getString(R.string.kyx_setting_open) : getString(R.string.kyx_setting_close));
			// The instanceof check also skips a null actor; the stored flag and datas still
			// change, only the visible row is not redrawn.
			if (itemView instanceof SettingItem) {
				SettingItem item = (SettingItem) itemView;
				item.setGameContent(datas.get(position),position);
			}
			try {
				SettingsLogBean bean = new SettingsLogBean(AnalyticsType.ROOT_SETTING_MODULE);
				bean.setEventid(EventId.EVENT_DOWNLOAD_AUTO_INSTALL);
				bean.setStatus(isInstall ? 1 : 0);
				StatisticsUtils.sendLog(getActivity(), bean, AnalyticsPolicy.REALTIME);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
		case 3:
			// Same toggle pattern as row 2, for the auto-clear flag.
			boolean isInstallDelete = SettingSharedPreferences
					.getInstance().getBoolean(
							"installed_delete");
			SettingSharedPreferences
					.getInstance()
					.setBoolean("installed_delete",
							!isInstallDelete);
			datas.get(position).setStatus(SettingSharedPreferences
					.getInstance().getBoolean(
							"installed_delete") ? getString(R.string.kyx_setting_open) : getString(R.string.kyx_setting_close));
			if (itemView instanceof SettingItem) {
				SettingItem item = (SettingItem) itemView;
				item.setGameContent(datas.get(position),position);
			}
			try {
				SettingsLogBean bean = new SettingsLogBean(AnalyticsType.ROOT_SETTING_MODULE);
				bean.setEventid(EventId.EVENT_DOWNLOAD_AUTO_CLEAN);
				bean.setStatus(isInstallDelete ? 1 : 0);
				StatisticsUtils.sendLog(getActivity(), bean, AnalyticsPolicy.REALTIME);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
		case 4:
			// Same toggle pattern, for resuming unfinished downloads.
			boolean isAutoDownload = SettingSharedPreferences
					.getInstance().getBoolean(
							"auto_download");
			SettingSharedPreferences
					.getInstance()
					.setBoolean("auto_download",
							!isAutoDownload);
			datas.get(position).setStatus(SettingSharedPreferences
					.getInstance().getBoolean(
							"auto_download") ? getString(R.string.kyx_setting_open) : getString(R.string.kyx_setting_close));
			if (itemView instanceof SettingItem) {
				SettingItem item = (SettingItem) itemView;
				item.setGameContent(datas.get(position),position);
			}

			try {
				SettingsLogBean bean = new SettingsLogBean(AnalyticsType.ROOT_SETTING_MODULE);
				bean.setEventid(EventId.EVENT_DOWNLOAD_UNFINISH_TASK);
				bean.setStatus(isAutoDownload ? 1 : 0);
				StatisticsUtils.sendLog(getActivity(), bean, AnalyticsPolicy.REALTIME);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			break;
		case 5:
			// Same toggle pattern, for the update flag.
			boolean isUpdate = SettingSharedPreferences
					.getInstance().getBoolean(
							"update_apk");
			SettingSharedPreferences
					.getInstance()
					.setBoolean("update_apk",
							!isUpdate);
			datas.get(position).setStatus(SettingSharedPreferences
					.getInstance().getBoolean(
							"update_apk") ? getString(R.string.kyx_setting_open) : getString(R.string.kyx_setting_close));
			if (itemView instanceof SettingItem) {
				SettingItem item = (SettingItem) itemView;
				item.setGameContent(datas.get(position),position);
			}

			try {
				SettingsLogBean bean = new SettingsLogBean(AnalyticsType.ROOT_SETTING_MODULE);
				bean.setEventid(EventId.EVENT_AUTO_UPDATE);
				bean.setStatus(isUpdate ? 1 : 0);
				StatisticsUtils.sendLog(getActivity(), bean, AnalyticsPolicy.REALTIME);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Builds the option list and the dialog only once and reuses them on later clicks. The ids -3
	 * and -2 must match the mapping read in initDatas.
	 */
	private void openDownloadPointDialog() {
		if (dialogDatas == null){
			dialogDatas = new ArrayList<DialogData>();
			dialogDatas.add(new DialogData(-3, getString(R.string.kyx_setting_download_point_normal)));
			dialogDatas.add(new DialogData(-2, getString(R.string.kyx_setting_download_point_baidu)));
		}
		if (dialog == null){
			dialog = new OperateDialog(this, dialogDatas);
			dialog.setFocusAble(true);
			dialog.setDialogOnClickListener(dialogOnClickListener);
			addActor(dialog);
		}
		dialog.show();
	}

	/**
	 * Stores the chosen id as a string and sets row 1's status and detail to the option label.
	 * Unlike the toggle paths, it casts the row actor to SettingItem without checking its type.
	 */
	private DialogOnClickListener dialogOnClickListener = new DialogOnClickListener(){

		@Override
		public void onClick(Actor itemView, int position, Object item) {
			if (dialog != null){
				dialog.dismiss();
			}
			DialogData data = (DialogData)item;
			SettingSharedPreferences.getInstance().setString("defaultdownloadpoint", data.getId() + "");
			datas.get(1).setStatus(data.getText());
			datas.get(1).setDetail(data.getText());
			SettingItem settingItem = (SettingItem) grid.getActorAtPosition(1);
			settingItem.setGameContent(datas.get(1), 1);
		}};

	@Override
	public void onItemClick(Actor itemView, int position, AbsListView listView) {
		posClickHandler(position, itemView);
	}

	/**
	 * Uses the raw stored path rather than getPath, whose result may be a label, and appends the
	 * formatted free space to the available-space prefix.
	 */
	private String getAvailableMemorySize() {

		String path = SettingSharedPreferences.getInstance().getString(
				"download_install_path",
				MobileUtils.getExternalMemoryFile(this.getActivity())
						.getAbsolutePath());
		return getString(R.string.kyx_setting_available_space)
				+ Formatter.formatFileSize(this.getActivity(), MobileUtils
						.getAvailableMemorySize(path));
	}

	/**
	 * Remembers the latest selection so onKeyDown can act on it as if it had been clicked.
	 */
	private AbsListView.OnItemSelectedChangeListener itemSelectedChangeListener = new AbsListView.OnItemSelectedChangeListener() {

		@Override
		public void onSelectedChanged(int position, Actor itemView) {
			pos = position;
			posActor = itemView;
		}
	};

	/**
	 * Left and right act as a click on the selected row: they flip toggles or open the path and
	 * download-point dialogs, and the key still reaches super.
	 */
	@Override
	public boolean onKeyDown(int keycode) {
		if (keycode == KeyEvent.KEYCODE_DPAD_RIGHT || keycode == KeyEvent.KEYCODE_DPAD_LEFT){
			posClickHandler(pos, posActor);
		}
		return super.onKeyDown(keycode);
	}

}
