/*
 * Feeds a Grid with AlbumItem cells built from a list of GameItem, and lets download and install
 * callbacks repaint the status label and progress bar of one visible cell in place. Data arrives
 * through setDatas, and getActor binds each GameItem to a new or recycled AlbumItem. refreshStatus
 * and refreshProgress find the item's position by app id, ask the grid for that cell, pull its bar
 * and label out by position-suffixed tags, then fill them from DownloadManager, InstallManagerImpl
 * and ApplicationStore. setGrid and setDatas must both have been called before either refresh
 * method runs.
 */
package com.selvatix.tv.market.adapter;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.SnapshotArray;
import com.selvatix.core.manager.DownloadManager;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.InstallManagerImpl;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.items.AlbumItem;
import com.selvatix.tv.market.pager.mygame.ApplicationStore;
import com.selvatix.tv.market.utils.KyxUtils;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.CullGroup;
import com.luxtone.lib.widget.Grid;
import com.luxtone.lib.widget.SeekBar;

import java.util.List;

/**
 * 应用列表的数据适配器
 *
 */
@SuppressWarnings("unused")
public class AlbumAdapter extends Grid.GridAdapter {

	private Page mPage;
	private List<GameItem> datas;
	/**
	 * Defaults to true until setFocusTop changes it; the value is passed unchanged to every
	 * AlbumItem bound in getActor.
	 */
	private boolean isFocusTop = true;
	private Context mContext;
	/**
	 * Grid whose visible cells the refresh methods look up by position; only set through setGrid.
	 */
	private Grid grid;
	private DownloadManager dm;
	private InstallManagerImpl mInstallManager;

	/**
	 * Widgets of one cell found by getRefreshActors; a field stays null when no child carries the
	 * matching tag.
	 */
	private class ActorHolder {
		public SeekBar progressBar;
		public KyxLabel labelStatus;
	}

	/**
	 * Leaves page, context and both managers unset, so only the other constructor supports
	 * getActor and the refresh methods.
	 */
	public AlbumAdapter() {
	}

	public AlbumAdapter(Page page, Context context) {
		mPage = page;
		mContext = context;
		dm = DownloadManagerImpl.getInstance(mContext);
        mInstallManager=InstallManagerImpl.getInstance(mContext);
	}

	public void setDatas(List<GameItem> datas) {
		this.datas = datas;
	}

	/**
	 * 设置传给每个条目的 isFocusTop 标记
	 * @param isFocusTop true or false
     */
	public void setFocusTop(boolean isFocusTop) {
		this.isFocusTop = isFocusTop;
	}

	public Grid getGrid() {
		return grid;
	}

	public void setGrid(Grid grid) {
		this.grid = grid;
	}

	/**
	 * Returns null only when no list was set; with a list, an out-of-range position throws from
	 * List.get.
	 */
	public GameItem getItem(int position) {
		GameItem info = null;
		if (datas != null) {
			info = datas.get(position);
		}
		return info;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Actor getActor(int position, Actor convertView) {
		AlbumItem mAlbumItem;

		// The cast below assumes the grid only hands back actors this adapter created.
		if (convertView == null) {
			// 当 convertView 为 null 时，重新 new 一个 AlbumItem 对象
			mAlbumItem = new AlbumItem(mPage, mContext);
		} else {
			mAlbumItem = (AlbumItem) convertView;
		}
		// With an empty or missing list the cell is returned without content or tag.
		if (datas != null && datas.size() > 0) {
			GameItem gameItem = datas.get(position);
			mAlbumItem.setTag(gameItem);
			// 为 AlbumItem 设置展现的内容（应用信息）
			mAlbumItem.setGameContent(gameItem, position, isFocusTop);
		}

		return mAlbumItem;
	}

	/*************
	 * ↓↓↓↓↓↓↓↓↓↓↓ 以下代码提供下载管理刷新能力 ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
	 **************/
	public void refreshStatus(GameItem gameItem) {
		// Linear scan by app id; the first match wins, and -1 means the item is not in this list,
		// so nothing is repainted.
		int index = -1;
		for (int i = 0; i < datas.size(); i++) {
			GameItem item = datas.get(i);
			String id = item.getAppid();
			if (id.equals(gameItem.getAppid())) {
				index = i;
				break;
			}
		}

		// An item in the list but scrolled off screen gives a null actor from the grid and is
		// skipped.
		if (index != -1) {
			Actor itemActor = grid.getActorAtPosition(index);
			if (itemActor != null) {
				ActorHolder actorHolder = getRefreshActors(itemActor, index);
				refreshStatus(actorHolder, gameItem);
			}
		}
	}

	public void refreshProgress(GameItem gameItem, boolean isdownload) {
		int index = -1;
		for (int i = 0; i < datas.size(); i++) {
			GameItem item = datas.get(i);
			String id = item.getAppid();
			if (id.equals(gameItem.getAppid())) {
				index = i;
				break;
			}
		}

		if (index != -1) {
			Actor itemActor = grid.getActorAtPosition(index);
			if (itemActor != null) {
				ActorHolder actorHolder = getRefreshActors(itemActor, index);
				refreshProgress(actorHolder, gameItem, isdownload);
			}
		}
	}

	private void refreshProgress(ActorHolder actorHolder, GameItem item, boolean isdownload) {
		if (actorHolder == null) {
			return;
		}
		SeekBar progressBar = actorHolder.progressBar;
		KyxLabel labelStatus = actorHolder.labelStatus;

		// The download flag chooses the active download bean or the history bean as the source of
		// progress. The bar is set in pixels: progress times the item width. For the label,
		// p*1000/10 equals p*100, so a converted 0.456 becomes 45.6, rounds to the long 46, is
		// widened to a double and shows as "46.0%".
		if (isdownload) {
			ManagerBean bean = dm.getDownloadBean(item);
			if (bean != null) {
				float p = KyxUtils.progressConvert(bean.getProgress());
				float useWid = p * AlbumItem.widItem;
				progressBar.setProgress(useWid);
				double percent = Math.round(p * 1000 / (double) 10);
				labelStatus.setText(percent + "%");
			}

		} else {
			ManagerBean bean = dm.getHistoryBean(item);
			if (bean != null) {
				float p = KyxUtils.progressConvert(bean.getProgress());
				float useWid = p * AlbumItem.widItem;
				progressBar.setProgress(useWid);
				double percent = Math.round(p * 1000 / (double) 10);
				labelStatus.setText(percent + "%");
			}

		}

	}

	private void refreshStatus(ActorHolder actorHolder, GameItem item) {
		if (actorHolder == null) {
			return;
		}
		SeekBar progressBar = actorHolder.progressBar;
		KyxLabel labelStatus = actorHolder.labelStatus;
		DownloadStatus status = dm.getStatus(item);
		ManagerBean bean = dm.getDownloadBean(item);
		// Clears the bar first so statuses that set no width below show it empty.
		progressBar.setProgress(0);

		boolean isUpdate = false;
		// An installed copy whose version code is at least the offered one shows Open and ends
		// here. A lower code, for example 5 installed against 6 offered, marks the item as an
		// update. A copy missing from ApplicationStore counts as -1, so it is also treated as an
		// update for any non-negative offered code.
		if (MobileUtils.isInstalled(mContext, item.getPackagename())) {
			GameItem installed = ApplicationStore.getInstance().getLocalGame(item.getPackagename());
			int nativeVersionCode = -1;
			if (installed != null) {

				nativeVersionCode = installed.getVersioncode();
			}
			if (nativeVersionCode >= item.getVersioncode()) {
				labelStatus.setText(mContext.getString(R.string.kyx_open));
				return;
			} else {
				isUpdate = true;
			}
		}

		if (status == DownloadStatus.STOPED) {
			float p = KyxUtils.progressConvert(bean.getProgress());
			float useWid = p * AlbumItem.widItem;
			progressBar.setProgress(useWid);
			labelStatus.setText(mContext.getResources().getString(R.string.kyx_down_continue));
		} else if (status == DownloadStatus.ERROR) {
			float p = KyxUtils.progressConvert(bean.getProgress());
			float useWid = p * AlbumItem.widItem;
			progressBar.setProgress(useWid);
			labelStatus.setText(mContext.getResources().getString(R.string.kyx_down_error));
		} else if (status == DownloadStatus.STARTED || status == DownloadStatus.STARTING) {
			labelStatus.setText(mContext.getResources().getString(R.string.kyx_detail_downloading));
		} else if (status == DownloadStatus.WAIT) {
			labelStatus.setText(mContext.getResources().getString(R.string.kyx_wait));
		} else if (status == DownloadStatus.DOWNLOADED) {

			ManagerBean historyBean = dm.getHistoryBean(item);
			// With no history bean the label and bar are left as they were, apart from the bar
			// reset above.
			if (historyBean != null) { // 具备操作的单位item已经存在
                if(mInstallManager.isRunning(historyBean)){
                    float p = KyxUtils.progressConvert(historyBean.getProgress());
                    float useWid = p * AlbumItem.widItem;
                    progressBar.setProgress(useWid);
                    // The ready-to-install text is shown once per verify flag, which is cleared
                    // right away so later refreshes leave the label alone.
                    if (historyBean.isVerify()) {
                        labelStatus.setText(mContext.getResources().getString(R.string.kyx_ready_install));
                        historyBean.setVerify(false);
                    }

                }else if(mInstallManager.isWait(historyBean)){

                    labelStatus.setText(mContext.getResources().getString(R.string.kyx_ready_install));
                }

				else {
					progressBar.setProgress(0);
					labelStatus.setText(mContext.getResources().getString(R.string.kyx_install));
				}
			}
		} else {
			// Any other status, including one the manager does not track, falls back to Update or
			// Download depending on the install check above.
			if (isUpdate) {
				labelStatus.setText(mContext.getResources().getString(R.string.kyx_detail_update));
			} else {
				labelStatus.setText(mContext.getResources().getString(R.string.kyx_down));
			}

		}

	}

	/**
	 * Finds the cell's download group by the tag DOWNLOADGROUP plus the position, then its label
	 * and bar by their own position-suffixed tags. A missing group still returns a holder, with
	 * both fields null; only a null actor returns null.
	 */
	private ActorHolder getRefreshActors(Actor actor, int index) {
		ActorHolder actorHolder = new ActorHolder();
		Actor mActor = null;
		Group item = (Group) actor;
		if (null != item) {
			SnapshotArray<Actor> array = item.getChildren();
			for (Actor a : array) {
				String s = (String) a.getTag();
				if ((AlbumItem.DOWNLOADGROUP + index).equals(s)) {
					mActor = a;
					break;
				}
			}
			CullGroup cullGroup = (CullGroup) mActor;
			if (null != cullGroup) {
				SnapshotArray<Actor> children = cullGroup.getChildren();
				for (Actor b : children) {
					String s = (String) b.getTag();
					if ((AlbumItem.LABELSTATUS + index).equals(s)) {
						actorHolder.labelStatus = (KyxLabel) b;
					}
					if ((AlbumItem.PROGRESSBAR + index).equals(s)) {
						actorHolder.progressBar = (SeekBar) b;
					}
				}
			}
		} else {
			return null;
		}
		return actorHolder;

	}

	/*************
	 * ↑↑↑↑↑↑↑↑↑↑↑ 以上代码提供下载管理刷新能力 ↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑
	 **************/
}
