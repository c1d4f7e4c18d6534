/*
 * Builds a focusable list tile that shows one game's title and icon, plus either an installed flag
 * or a download progress bar. The constructor creates a fixed tree of actors once. The outer group
 * holds a clipped panel with the background, icon, flag, a clipped title strip and a clipped
 * download group that contains the seek bar. Each bind goes through setGameContent. It tags the
 * children with the list index, sets the title, starts an asynchronous icon load whose result
 * arrives in onLoadComplete, and reads the download state from the DownloadManagerImpl singleton.
 * Focus changes turn the title marquee on and off.
 */
package com.selvatix.tv.market.items;

import android.content.Context;
import android.text.TextUtils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.pager.mygame.ApplicationStore;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.selvatix.tv.market.utils.KyxUtils;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.image.LoaderListener;
import com.luxtone.lib.image.PageBitmapLoader;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.CullGroup;
import com.luxtone.lib.widget.SeekBar;

public class EssentialItem extends Group implements LoaderListener,
		AbsListView.IListItem {

	/**
	 * These are tag prefixes that setMyTag joins with the list index. For example, PROGRESSBAR
	 * with index 3 gives "progressbar3", so the children of one particular tile can be found by
	 * tag.
	 */
	public static final String DOWNLOADGROUP = "downloadGroup";
	public static final String PROGRESSBAR = "progressbar";
	public static final String CULLGROUP = "cullgroup";
	public static final String FLAGIMG = "flagimg";

	private Page mPage;
	private DownloadManagerImpl downloadManagerImpl;
	private TextureRegion iconDefaultDrawable;

	private int widItem = 284;
	private int heiItem = 256+22;

	private int xCullGroup = 12;
	private int yCullGroup = 12;
	private int widCullGroup = 260;
	private int heiCullGroup = 214+40;

	private int widFlagImg = 100;

	private int xIcon = 64;
	private int yIcon = 128 - 43;
	private int widIcon = 124+6;
	private int heiIcon = 124+6;

	private int yLabelTitle = 29+1;
	private int xLabelTitle = 26;

	private int xSeekBar = 26;
	/**
	 * This value is both the bar width and, through setMax, the bar's maximum. Progress values are
	 * therefore in width units: 208 fills the bar and 104 fills half of it.
	 */
	public static int widSeekBar = 208;
	private int ySeekBar = 13;
	private int heiSeekBar = 10;

	private Image iconImg;
	private CullGroup cullGroup;
	private CullGroup downloadGroup;
	private Image bgImg;
	private Image flagImg;
	private KyxLabel labelTitle;
	private SeekBar progressBar;


	private PageBitmapLoader pageBitmapLoader;

	public EssentialItem(Page page, Context mContext) {
		super(page);
		this.mPage = page;
		downloadManagerImpl = DownloadManagerImpl
				.getInstance(mPage.getActivity());
		setSize(widItem, heiItem);
		setFocusAble(true);
		setFocusScale(0.09f);
		
		// The field is still null when it is passed in, so the returned region is the only source
		// of the default icon.
		iconDefaultDrawable = KyxCommonUtils
		.getIconDefault(iconDefaultDrawable, mPage);

		cullGroup = new CullGroup(this.getPage());
		cullGroup.setSize(widCullGroup, heiCullGroup);
		// The culling area matches the panel size, so children are clipped to the 260x254 panel.
		cullGroup.setCullingArea(new Rectangle(0, 0, widCullGroup, heiCullGroup));
		cullGroup.setPosition(xCullGroup, yCullGroup);
		addActor(cullGroup);
		
		bgImg = new Image(this.getPage());
		bgImg.setSize(widCullGroup, heiCullGroup);
		bgImg.setPosition(0, 0);
		bgImg.setDrawable(KyxCommonUtils.getkyxbg4(page));
		cullGroup.addActor(bgImg);

		iconImg = new Image(this.getPage());
		iconImg.setSize(widIcon, heiIcon);
		iconImg.setPosition(xIcon, yIcon);
		cullGroup.addActor(iconImg);

		flagImg = new Image(getPage());
		flagImg.setSize(widFlagImg, widFlagImg);
		// The flag sits in the panel's top-left corner. With y pointing up, y = 254 - 100 = 154,
		// which puts the flag's top edge on the panel's top edge.
		flagImg.setPosition(0, heiCullGroup - widFlagImg);
		flagImg.setVisible(false);
		cullGroup.addActor(flagImg);

		CullGroup cullLabel = new CullGroup(getPage());
		// The title strip is 260 - 2*26 = 208 wide and 35 high, placed at (26, 30). A long title
		// is cut off at the strip's edge instead of spilling over the icon.
		cullLabel.setSize(widCullGroup - 2 * xLabelTitle, yLabelTitle+5);
		cullLabel.setCullingArea(new Rectangle(0, 0, widCullGroup - 2
				* xLabelTitle, heiCullGroup));
		cullLabel.setPosition(xLabelTitle, yLabelTitle);
		cullGroup.addActor(cullLabel);


		labelTitle = new KyxLabel(this.getPage());
		labelTitle.setTextSize(30);
		labelTitle.setMarquee(false);
		labelTitle.setSize(widCullGroup - xLabelTitle * 2, yLabelTitle);
		labelTitle.setPosition(0, 0);
		labelTitle.setMaxLine(1);
		labelTitle.setAlignment(1);
		labelTitle.setTextColor(getPage().getActivity().getResources()
				    .getColor(R.color.kyx_ffffff));
		cullLabel.addActor(labelTitle);

		downloadGroup = new CullGroup(getPage());
		// The group starts hidden. setRelativeStatus decides on each bind whether it is shown,
		// while the bar inside it is left visible at the end of construction.
		downloadGroup.setVisible(false);
		downloadGroup.setSize(widSeekBar, heiSeekBar + 5);
		downloadGroup.setCullingArea(new Rectangle(0, 0, widSeekBar,
				heiSeekBar + 5));
		downloadGroup.setPosition(xSeekBar, ySeekBar);
		cullGroup.addActor(downloadGroup);

		progressBar = new SeekBar(page);
		progressBar.setVisible(false);
		progressBar.setSize(widSeekBar, heiSeekBar);
		progressBar.cofingSeekBarBackGround(R.drawable.kyx_essential_progress_null);
		progressBar.cofingSeekBarProgress(R.drawable.kyx_essential_progress);
		progressBar.cofingSeekBarSecondaryProgress(R.drawable.kyx_essential_progress_null);
		progressBar.commit();
		// The maximum equals the bar width, so a progress value maps one to one onto filled
		// pixels.
		progressBar.setMax(widSeekBar);
		progressBar.setPosition(0, 0);
		progressBar.setProgress(0);
		progressBar.setVisible(true);
		downloadGroup.addActor(progressBar);

	}

	/**
	 * The order is tags, title, icon, then status. Each step overwrites what the previous bind of
	 * this tile left behind.
	 */
	public void setGameContent(GameItem gameItem, int nIndex) {

		setMyTag(nIndex);
		setTitle(gameItem);
		setImg(gameItem);
		setSatus(gameItem);
	}

	/**
	 * The active download entry is preferred, and the history entry is the fallback. If neither
	 * exists, null is passed on and the status step only hides the bar.
	 */
	private void setSatus(GameItem gameItem) {
		ManagerBean downloadBean = downloadManagerImpl
				.getDownloadBean(gameItem);
		if (downloadBean == null) {
			downloadBean = downloadManagerImpl.getHistoryBean(gameItem);
		}
		setRelativeStatus(gameItem, downloadBean);
	}

	private void setRelativeStatus(GameItem gameItem, ManagerBean downloadBean) {

		final String packageName = gameItem.getPackagename();
		final boolean isExist = ApplicationStore.getInstance().isEssentialAppExist(packageName);
		// An installed package wins over any download state: the flag is shown and the bar stays
		// hidden, whatever the download manager reports.
		if (isExist) {
			downloadGroup.setVisible(false);
			progressBar.setVisible(false);

			flagImg.setDrawable(mPage.findTextureRegion(R.drawable.kyx_essential_installed));
			flagImg.setVisible(true);
			return;
		}
		flagImg.setVisible(false);


		// Both are hidden before branching. A null status or an unmatched status name therefore
		// leaves no stale bar from an earlier bind.
		downloadGroup.setVisible(false);
		progressBar.setVisible(false);
		if (downloadBean != null) {
			DownloadStatus status = downloadBean.getStatus();
			if (status == null) {
				return;
			}
			GameItem downItem = downloadBean.getItem();
			String statusName = status.name();
			// A progress of -1 is turned into 0 by the branches below before it reaches the bar.
			int progress = downItem.getProgress();
			int progressFromFile = 0;
			if (downloadBean != null
					&& DownloadStatus.DOWNLOADED.name().equals(statusName)) {
				// A DOWNLOADED status shows a full bar only when isAppDownloaded confirms it for
				// the item; otherwise the bar stays hidden.
				boolean isDownload = KyxUtils.isAppDownloaded(downItem);
				if (isDownload) {
					downloadGroup.setVisible(true);
					progressBar.setVisible(true);
					progressBar.setProgress(widSeekBar);
				} else {
					downloadGroup.setVisible(false);
					progressBar.setVisible(false);
				}
			} else if (DownloadStatus.STARTING.name().equals(statusName)
					|| DownloadStatus.STARTED.name().equals(statusName)) {
				if (progress == -1)
					progress = 0;
				downloadGroup.setVisible(true);
				progressBar.setVisible(true);
				progressBar.setProgress(progress);
			} else if (DownloadStatus.STOPED.name().equals(statusName)) {
				// For a stopped download, the value read from the file wins unless it is -1. For
				// example, item 50 and file 120 give 120, while item -1 and file -1 give 0.
				progressFromFile = KyxCommonUtils.getProgressFromFile(downItem);
				if (-1 != progressFromFile) {
					progress = progressFromFile;
				}
				if (progress == -1)
					progress = 0;
				downloadGroup.setVisible(true);
				progressBar.setVisible(true);
				progressBar.setProgress(progress);
			} else if (DownloadStatus.WAIT.name().equals(statusName)) {
				if (progress == -1)
					progress = 0;
				downloadGroup.setVisible(true);
				progressBar.setVisible(true);
				progressBar.setProgress(progress);
			} else {
				downloadGroup.setVisible(false);
				progressBar.setVisible(false);
			}
		}
	}

	private void setMyTag(int nIndex) {
		cullGroup.setTag(CULLGROUP + nIndex);
		flagImg.setTag(FLAGIMG + nIndex);
		downloadGroup.setTag(DOWNLOADGROUP + nIndex);
		progressBar.setTag(PROGRESSBAR + nIndex);
	}

	private void setTitle(GameItem gameItem) {
		labelTitle.setText(gameItem.getTitle());
	}

	private void setImg(GameItem gameItem) {

		final String iconurl = gameItem.getIconpath();

		// The default icon is shown first and any earlier load is cancelled. This stops a late
		// result for a previously bound game from replacing this game's icon.
		iconImg.setDrawable(iconDefaultDrawable);
		if (null != pageBitmapLoader) {
			pageBitmapLoader.cancelLoad();
		}
		// The URL is passed both as the address and as the tag, and onLoadComplete ignores the
		// tag.
		if (!TextUtils.isEmpty(iconurl) && null != iconImg) {
			pageBitmapLoader = new PageBitmapLoader(getPage());
			pageBitmapLoader.startLoadBitmap(iconurl, "game_img", this, iconurl);
		}
	}

	@Override
	public void onSelected(boolean isSelected) {

	}

	@Override
	public void onRecycle() {
		labelTitle.setText("");
		labelTitle.setMarquee(false);
		labelTitle.setAlignment(1);


	}

	@Override
	public void notifyFocusChanged(boolean getFocus) {
		super.notifyFocusChanged(getFocus);
		// The title scrolls only while the tile has focus.
		labelTitle.setMarquee(getFocus);
	}

	@Override
	public void onLoadComplete(String url, TextureRegion textureRegion,
			Object tag) {
		// The loaded region replaces the default icon that setImg put in place.
		iconImg.setDrawable(new TextureRegionDrawable(textureRegion));
	}


}
