/*
 * Feeds a Grid with DownloadManageItem cells for the download manager screen, where positions list
 * active downloads first and history entries after them. getActor binds a ManagerBean to a new or
 * recycled cell. updateView, getActorHolder and getActor(String) find a row by package name and
 * fetch its on-screen actor from the grid given to the constructor. refreshStatus then rewrites
 * that row's labels, seek bar and visibility from the bean's current DownloadStatus, locating each
 * widget by a tag made of a DownloadManageItem constant plus the row position.
 */
package com.selvatix.tv.market.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.SnapshotArray;
import com.selvatix.core.manager.DownloadManager;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.items.DownloadManageItem;
import com.selvatix.tv.market.pager.mygame.ApplicationStore;
import com.selvatix.tv.market.utils.KyxUtils;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.CullGroup;
import com.luxtone.lib.widget.Grid;
import com.luxtone.lib.widget.SeekBar;

/**
 * 下载管理界面的数据适配器
 * 
 * 
 */

public class DownloadManageAdapter extends Grid.GridAdapter {

	private Page mPage;
	private Context mContext;
	private DownloadManager mDownloadManager;
	/**
	 * Only set by the three-argument constructor; every lookup by package name depends on it.
	 */
	private Grid grid;

	/**
	 * Public so callers of getActorHolder can update a row's widgets directly; each field is null
	 * when no child had its tag.
	 */
	public class ActorHolder {
		public KyxLabel labelSize;
		public Image leftButton;
		public KyxLabel leftLabel;
		public Image rightButton;
		public KyxLabel speedLabel;
		public SeekBar seekBar;
		public KyxLabel versionLabel;
	}

	/**
	 * Leaves the page, context, download manager and grid unset.
	 */
	public DownloadManageAdapter() {

	}

	public DownloadManageAdapter(Page page, Context context, Grid grid) {
		mPage = page;
		mContext = context;
		this.grid = grid;
		mDownloadManager = DownloadManagerImpl.getInstance(mContext);

	}

	/**
	 * Splits positions by the current download count. With 3 downloads, positions 0 to 2 are
	 * download beans and position 4 maps to history index 1. The split is read on every call, so
	 * an index is only valid while the counts stay the same.
	 */
	public ManagerBean getItem(int position) {

		ManagerBean bean = null;
		int downloading = mDownloadManager.getDownloadCount();
		if (position < downloading) {
			bean = mDownloadManager.getDownloadBeanByIndex(position);
		} else {
			bean = mDownloadManager.getHistoryBeanByIndex(position - downloading);
		}

		return bean;
	}

	@Override
	public int getCount() {
		return mDownloadManager.getCount();
	}

	@Override
	public Actor getActor(int position, Actor convertView) {

		DownloadManageItem dMItem;
		if (convertView == null) {
			dMItem = new DownloadManageItem(mPage, mContext);
		} else {
			dMItem = (DownloadManageItem) convertView;
		}

		// A null bean leaves a recycled cell showing its previous content.
		ManagerBean data = getItem(position);
		if (data != null) {
			dMItem.setGameContent(data, position);
		}

		return dMItem;
	}

	/**
	 * Unlike AlbumAdapter, this returns null when the cell has no cull group tagged CULLGROUP plus
	 * the position, so callers can tell a missing group from missing children.
	 */
	private ActorHolder getRefreshActors(Actor actor, int index) {
		ActorHolder actorHolder = new ActorHolder();
		Actor mActor = null;
		Group item = (Group) actor;
		if (null != item) {
			SnapshotArray<Actor> array = item.getChildren();
			for (Actor a : array) {
				String s = (String) a.getTag();
				if (null != s && s.equals(DownloadManageItem.CULLGROUP + index)) {
					mActor = a;
					break;
				}
			}
			CullGroup mCullGroup = (CullGroup) mActor;
			if (null == mCullGroup) {
				return null;
			}
			SnapshotArray<Actor> children = mCullGroup.getChildren();
			for (Actor b : children) {
				String s = (String) b.getTag();
				if (null != s && (DownloadManageItem.LEFTBUTTON + index).equals(s)) {
					actorHolder.leftButton = (Image) b;
				} else if (null != s && (DownloadManageItem.RIGHTBUTTON + index).equals(s)) {
					actorHolder.rightButton = (Image) b;
				} else if (null != s && (DownloadManageItem.LABELSIZE + index).equals(s)) {
					actorHolder.labelSize = (KyxLabel) b;
				} else if (null != s && (DownloadManageItem.SEEKBAR + index).equals(s)) {
					actorHolder.seekBar = (SeekBar) b;
				} else if (null != s && (DownloadManageItem.LEFTLABEL + index).equals(s)) {
					actorHolder.leftLabel = (KyxLabel) b;
				} else if (null != s && (DownloadManageItem.VERSIONLABEL + index).equals(s)) {
					actorHolder.versionLabel = (KyxLabel) b;
				} else if (null != s && (DownloadManageItem.SPEEDLABEL + index).equals(s)) {
					actorHolder.speedLabel = (KyxLabel) b;
				}
			}
		} else {
			return null;
		}

		return actorHolder;

	}

	/**
	 * 更新某个pkg的视图状态
	 * 
	 * @param bean
	 */
	public void updateView(ManagerBean bean) {
		updateView(bean.getItem().getPackagename());
	}

	/**
	 * 更新某个pkg的视图状态
	 * 
	 * @param packageName
	 */
	public void updateView(String packageName) {
		// Matches on package name, taking the first row in position order. An unknown package, or
		// a row not currently on screen, leaves the view untouched.
		int index = -1;
		for (int i = 0; i < getCount(); i++) {
			ManagerBean mBean = getItem(i);
			String mPackageName = mBean.getItem().getPackagename();
			if (packageName.equals(mPackageName)) {
				index = i;
				break;
			}
		}

		if (index != -1) {
			Actor itemActor = grid.getActorAtPosition(index);
			if (itemActor != null) {
				refreshStatus(itemActor, index);
			}
		}
	}

	/**
	 * 根据packagename获得actor的holder
	 */
	public ActorHolder getActorHolder(String packageName) {
		// Returns null when the package is not listed or its row has no actor or cull group.
		int index = -1;
		for (int i = 0; i < getCount(); i++) {
			ManagerBean mBean = getItem(i);
			String mPackageName = mBean.getItem().getPackagename();
			if (packageName.equals(mPackageName)) {
				index = i;
				break;
			}
		}
		ActorHolder actorHolder = null;
		if (index != -1) {
			Actor itemActor = grid.getActorAtPosition(index);
			if (itemActor != null) {
				actorHolder = getRefreshActors(itemActor, index);
			}
		}
		return actorHolder;
	}

	/**
	 * 根据packageName获得actor
	 */
	public Actor getActor(String packageName) {
		int index = -1;
		for (int i = 0; i < getCount(); i++) {
			ManagerBean mBean = getItem(i);
			String mPackageName = mBean.getItem().getPackagename();
			if (packageName.equals(mPackageName)) {
				index = i;
				break;
			}
		}
		// Otherwise the grid's actor at that position is returned as the grid gives it, with no
		// null check.
		if (index == -1) {
			return null;
		}
		return grid.getActorAtPosition(index);
	}

	private void refreshStatus(Actor actor, int index) {
		Resources res = mContext.getResources();
		ManagerBean mBean = getItem(index);

		GameItem item = mBean.getItem();

		DownloadStatus status = mDownloadManager.getStatus(mBean.getItem());
		ActorHolder actorHolder = getRefreshActors(actor, index);

		if (actorHolder != null) {
			KyxLabel labelSize = actorHolder.labelSize;
			KyxLabel leftLabel = actorHolder.leftLabel;
			SeekBar seekBar = actorHolder.seekBar;
			KyxLabel versionLabel = actorHolder.versionLabel;
			KyxLabel speedLabel = actorHolder.speedLabel;
			// Computed once up front because the stopped and downloaded branches both show the
			// full size.
			String itemSizeStr = Formatter.formatShortFileSize(mContext, item.getSize());
			// Each branch sets every visibility it relies on, because the cell may be recycled
			// from a row in another state.
			if (DownloadStatus.WAIT == status) {
				leftLabel.setText(res.getString(R.string.kyx_down_stop));
				speedLabel.setText(res.getString(R.string.kyx_wait));
				versionLabel.setVisible(false);
				seekBar.setVisible(true);
				labelSize.setVisible(true);
				speedLabel.setVisible(true);

			} else if (DownloadStatus.STARTED == status || DownloadStatus.STARTING == status) {

				DownloadManageItem dmitem = (DownloadManageItem) actor;
				int max = dmitem.seekbarMax;
				Float progress = 0f;
				// Any failure in the conversion is swallowed and leaves progress at 0. Zero or NaN
				// then leaves the bar at its last position instead of resetting it. Otherwise the
				// fraction is scaled to the cell's seekbarMax: 0.25 with a max of 400 gives 100.
				try {
					progress = KyxUtils.progressConvert(mBean.getPreviousProgress(), mBean.getPreviousLen());
				} catch (Throwable e) {
				}

				if (progress != 0 && !progress.isNaN()) {
					progress = progress * max;
					seekBar.setProgress(progress);
				}
				leftLabel.setText(res.getString(R.string.kyx_down_stop));
				String size = mBean.getCurrentLoaded();
				// With no loaded-size text yet, the label falls back to the full package size.
				if (TextUtils.isEmpty(size)) {
					size = Formatter.formatShortFileSize(mContext, item.getSize());
				}
				labelSize.setText(size);
				String speedtext = mBean.getPreviousSpeedText();
				// An empty speed text keeps whatever the label showed before.
				if (!TextUtils.isEmpty(speedtext)) {

					speedLabel.setText(speedtext);
				}
				versionLabel.setVisible(false);
				seekBar.setVisible(true);
				labelSize.setVisible(true);
				speedLabel.setVisible(true);
			} else if (status == DownloadStatus.ERROR) {
				// The bar is hidden but the size label's visibility is left as it was.
				speedLabel.setText(res.getString(R.string.kyx_down_error));
				seekBar.setVisible(false);
				versionLabel.setVisible(false);
				speedLabel.setVisible(true);
				leftLabel.setText(res.getString(R.string.kyx_down));
			} else if (DownloadStatus.STOPED == status) {
				labelSize.setText(itemSizeStr);
				leftLabel.setText(res.getString(R.string.kyx_down_continue));
				speedLabel.setText(res.getString(R.string.kyx_stoped));
				versionLabel.setVisible(false);
				seekBar.setVisible(true);
				labelSize.setVisible(true);
				speedLabel.setVisible(true);

			} else if (DownloadStatus.DOWNLOADED == status) {
				// 若当前应用已安装
				if (MobileUtils.isInstalled(mContext, item.getPackagename())
						&& !mDownloadManager.isDownloadItem(item)) {
					leftLabel.setText(res.getString(R.string.kyx_open));

					// Open is the default. An installed copy with a lower version code than the
					// downloaded one, or one missing from ApplicationStore (-1), switches the label
					// to Install.
					int downloadVersionCode = item.getVersioncode();
					ApplicationStore mApplicationStore = ApplicationStore.getInstance();
					GameItem localGame = mApplicationStore.getLocalGame(item.getPackagename());
					int localVersionCode = -1;
					if (localGame != null) {
						localVersionCode = localGame.getVersioncode();
					}
					if (localVersionCode < downloadVersionCode) {
						leftLabel.setText(res.getString(R.string.kyx_install));
					}
					// The version line is the version resource text, then the version, " / " and
					// the formatted size.
					String tempStr = res.getString(R.string.kyx_item_version);
					tempStr += item.getVersion();
					tempStr += " / ";
					tempStr += itemSizeStr;
					versionLabel.setText(tempStr);
					versionLabel.setVisible(true);
					seekBar.setVisible(false);
					labelSize.setVisible(false);
					speedLabel.setVisible(false);

				} else {
					leftLabel.setText(res.getString(R.string.kyx_manager_install));
					String tempStr = res.getString(R.string.kyx_item_version);
					tempStr += item.getVersion();
					tempStr += " / ";
					tempStr += itemSizeStr;

					versionLabel.setText(tempStr);
					versionLabel.setVisible(true);
					seekBar.setVisible(false);
					labelSize.setVisible(false);
					speedLabel.setVisible(false);

				}
			}
		}
	}

}
