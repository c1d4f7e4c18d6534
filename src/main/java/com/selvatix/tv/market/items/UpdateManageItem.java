/*
 * Builds one row of an update list with an icon, a title, a status line, a progress bar or version
 * line, and two buttons drawn as images, with a text caption over the left button. setGameContent
 * binds a game and reads its download state from the DownloadManager and InstallManagerImpl
 * instances. From that state it chooses which widgets are visible and which captions appear. Icons
 * load asynchronously through PageBitmapLoader and arrive in onLoadComplete. isFocusLeft records
 * which of the two buttons is highlighted; notifyFocusChanged and onKey swap the button images to
 * match it, and setFocusLeft changes it from outside.
 */
package com.selvatix.tv.market.items;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.selvatix.core.manager.DownloadManager;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.InstallManagerImpl;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.selvatix.tv.market.utils.KyxUtils;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.image.LoaderListener;
import com.luxtone.lib.image.PageBitmapLoader;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.CullGroup;
import com.luxtone.lib.widget.SeekBar;

public class UpdateManageItem extends Group implements LoaderListener,
		AbsListView.IListItem {

	/**
	 * These are tag prefixes. setGameContent appends the row position to each, so tags differ per
	 * row; for example, LEFTBUTTON with position 3 gives "leftbutton3".
	 */
	public final static String LABELSIZE = "labelsize";
	public final static String CULLGROUP = "cullgroup";
	public final static String LEFTBUTTON = "leftbutton";
	public final static String RIGHTBUTTON = "rightbutton";
	public final static String LEFTLABEL = "leftlabel";
	public final static String VERSIONLABEL = "versionlabel";
	public final static String SEEKBAR = "seekbar";
	/**
	 * This value is both the bar's width in pixels and its maximum value, so one progress unit
	 * spans one pixel. Progress computed in setGameContent is scaled to it.
	 */
	public static int seekbarMax = 910;

	private Context mContext;
	private int widItem = 1480;
	private int heiItem = 176;
	private int xCullGroup = 8;
	private int yCullGroup = 8;
	/**
	 * The inner clipped area is 1480 - 16 = 1464 by 176 - 16 = 160.
	 */
	private int widCullGroup = widItem - 2 * xCullGroup;
	private int heiCullGroup = heiItem - 2 * yCullGroup;
	private int imgWidth = 122;
	private int imgHeight = 122;

	private SeekBar seekBar;
	private Image iconImg;
	private Image leftButton;
	private Image rightButton;
	private KyxLabel labelTitle;
	private KyxLabel labelSpeed;
	private KyxLabel leftLabel;
	private KyxLabel versionLabel;
	private TextureRegion iconDefaultDrawable;
	private CullGroup cullGroup;
	private PageBitmapLoader pageImageLoader;

	private DownloadManager mDownloadManager;
	private InstallManagerImpl mInstallManager;

	/**
	 * Records which button holds the highlight; it starts on the left button.
	 */
	private boolean isFocusLeft = true;

	public UpdateManageItem(Page page, Context con) {
		super(page);
		mContext = con;
		this.setSize(widItem, heiItem);
		this.setFocusAble(true);

		iconDefaultDrawable = KyxCommonUtils.getIconDefault(
				iconDefaultDrawable, page);

		// These shared manager instances are queried in setGameContent for each row's download,
		// history and install state.
		mDownloadManager = DownloadManagerImpl.getInstance(con);
		mInstallManager = InstallManagerImpl.getInstance(con);

		cullGroup = new CullGroup(page);
		cullGroup.setSize(widCullGroup, heiCullGroup);
		cullGroup.setCullingArea(new Rectangle(0, 0, widCullGroup, heiCullGroup));
		cullGroup.setPosition(xCullGroup, yCullGroup);
		this.addActor(cullGroup);

		Image bgImg = new Image(page);
		bgImg.setSize(widCullGroup, heiCullGroup);
		bgImg.setPosition(0, 0);
		bgImg.setDrawable(KyxCommonUtils.getkyxbg3(page));
		cullGroup.addActor(bgImg);

		CullGroup labelGroup = new CullGroup(page);
		labelGroup.setSize(680, 42);
		labelGroup.setCullingArea(new Rectangle(0, 0, 680, 42));
		labelGroup.setPosition(194, 85);
		cullGroup.addActor(labelGroup);

		labelTitle = new KyxLabel(page);
		labelTitle.setTextSize(40);
		labelTitle.setSize(680, 40);
		labelTitle.setPosition(0, 0);

		labelTitle.setMaxLine(1);
		labelTitle.setMarquee(false);
		labelTitle.setAlignment(8);
		labelTitle.setTextColor(page.getActivity().getResources()
				.getColor(R.color.kyx_ffffff));
		labelGroup.addActor(labelTitle);

		labelSpeed = new KyxLabel(page);
		labelSpeed.setTextSize(24);
		labelSpeed.setSize(300, 24);
		// Places the status text at y = 160 - 84 = 76, level with the title group at y 85.
		labelSpeed.setPosition(808, heiCullGroup - 84);
		labelSpeed.setMaxLine(1);
		labelSpeed.setAlignment(16);
		labelSpeed.setTextColor(page.getActivity().getResources()
				.getColor(R.color.kyx_ffffff));
		cullGroup.addActor(labelSpeed);

		// The version line shares position (194, 42) with the seek bar. Each branch of
		// setGameContent that sets them shows one and hides the other.
		versionLabel = new KyxLabel(page);
		versionLabel.setTextSize(24);
		versionLabel.setSize(300, 24);
		versionLabel.setPosition(194, 42);
		versionLabel.setMaxLine(1);
		versionLabel.setAlignment(8);
		versionLabel.setTextColor(page.getActivity().getResources()
				.getColor(R.color.kyx_ffffff));
		// Stays hidden until setGameContent decides whether the version line or the progress bar
		// is shown.
		versionLabel.setVisible(false);
		cullGroup.addActor(versionLabel);

		iconImg = new Image(page);
		iconImg.setSize(imgWidth, imgHeight);
		iconImg.setPosition(35, 21);
		cullGroup.addActor(iconImg);

		seekBar = new SeekBar(page);
		seekBar.setSize(seekbarMax, 15);
		seekBar.setPosition(194, 42);
		seekBar.cofingSeekBarBackGround(R.drawable.download_manage_progress_def);
		seekBar.cofingSeekBarSecondaryProgress(R.drawable.download_manage_progress_progress);
		seekBar.cofingSeekBarProgress(R.drawable.download_manage_progress_progress);
		seekBar.commit();
		// A range of 0 to 910 matches the bar's 910-pixel width.
		seekBar.setMax(seekbarMax);
		cullGroup.addActor(seekBar);

		leftButton = new Image(page);
		leftButton.setName("leftButton");
		leftButton.setSize(142, 74);
		// The left button sits at x = 1464 - 142 - 160 = 1162. leftLabel is given the same
		// rectangle, so its caption lies over the button image.
		leftButton.setPosition(widCullGroup - 142 - 160, 41);
		leftButton
				.setDrawableResource(R.drawable.download_manage_download_btn_def);
		cullGroup.addActor(leftButton);

		leftLabel = new KyxLabel(page);
		leftLabel.setSize(142, 74);
		leftLabel.setAlignment(1);
		leftLabel.setPosition(widCullGroup - 142 - 160, 41);
		leftLabel.setText(page.getActivity().getResources()
				.getString(R.string.kyx_down));
		leftLabel.setTextSize(32);
		cullGroup.addActor(leftLabel);

		rightButton = new Image(page);
		rightButton.setName("rightButton");
		rightButton.setSize(78, 78);
		// The right button sits at x = 1464 - 78 - 56 = 1330, 56 pixels in from the right edge.
		rightButton.setPosition(widCullGroup - 78 - 56, 41);
		rightButton.setDrawableResource(R.drawable.update_ignore_def);
		cullGroup.addActor(rightButton);

	}

	public boolean isFocusLeft() {
		return isFocusLeft;
	}

	/**
	 * Call this for each bind. It re-tags the children with the position, restarts the icon load
	 * and re-evaluates the download state, because the list reuses rows.
	 */
	public void setGameContent(GameItem gameItem, int postion) {
		this.setTag(postion);
		iconImg.setDrawable(iconDefaultDrawable);
		Resources resouce = mContext.getResources();

		leftButton.setTag(LEFTBUTTON + postion);
		rightButton.setTag(RIGHTBUTTON + postion);
		cullGroup.setTag(CULLGROUP + postion);
		labelSpeed.setTag(LABELSIZE + postion);
		seekBar.setTag(SEEKBAR + postion);
		leftLabel.setTag(LEFTLABEL + postion);
		versionLabel.setTag(VERSIONLABEL + postion);

		versionLabel.setAlignment(8);
		labelTitle.setAlignment(8);

		// An empty or null title leaves the label's current text in place.
		String title = gameItem.getTitle();
		if (!TextUtils.isEmpty(title)) {
			labelTitle.setText(title);
		}

		// Cancels the previous icon request so that a late result cannot overwrite the icon of the
		// newly bound game.
		if (pageImageLoader != null) {
			pageImageLoader.cancelLoad();
		}

		// This placeholder replaces the default icon set above. It stays if the URL is empty,
		// since then no load starts.
		iconImg.setDrawableResource(R.drawable.kyx_bg_1);
		pageImageLoader = new PageBitmapLoader(this.getPage());
		String imageUrl = gameItem.getIconpath();
		if (!TextUtils.isEmpty(imageUrl) && iconImg != null) {
			pageImageLoader.startLoadBitmap(imageUrl, "manager_icon", this,
					imageUrl);
		}
		String fileSize = android.text.format.Formatter
				.formatShortFileSize(mContext, gameItem.getSize());
		// The version text is the localized prefix, the version, " / ", then the short file size.
		String version = resouce.getString(R.string.kyx_item_version);
		version += gameItem.getVersion();
		version += (" / " + fileSize);
		versionLabel.setText(version);

		// The status picks one of the branches below. A status not listed falls through to the
		// not-downloaded layout.
		DownloadStatus status = mDownloadManager.getStatus(gameItem);

		ManagerBean downloadBean = mDownloadManager
				.getDownloadBean(gameItem);

		if (status == DownloadStatus.STOPED) {
			// 暂停
			int progress = (int) (KyxUtils.progressConvert(downloadBean.getPreviousProgress(),
					downloadBean.getPreviousLen()) * seekbarMax);
			if (progress == 0) {
				if (downloadBean != null) {
					progress = (int) KyxCommonUtils.getProgressFromAllFile(
							downloadBean.getItem(), seekbarMax);
				}
			}
			labelSpeed.setVisible(true);
			labelSpeed.setText(resouce.getString(R.string.kyx_stoped));
			seekBar.setVisible(true);
			seekBar.setProgress(progress);
			versionLabel.setVisible(false);
			leftLabel.setText(resouce.getString(R.string.kyx_down_continue));
		} else if (status == DownloadStatus.ERROR) {
			// 错误
			labelSpeed.setVisible(true);
			labelSpeed.setText(resouce.getString(R.string.kyx_down_error));
			seekBar.setVisible(false);
			versionLabel.setVisible(true);
			leftLabel.setText(resouce.getString(R.string.kyx_down));
		} else if (status == DownloadStatus.STARTED
				|| status == DownloadStatus.STARTING) {
			// 进行中
			seekBar.setVisible(true);
			versionLabel.setVisible(false);
			labelSpeed.setVisible(true);
			int progress = (int) (KyxUtils.progressConvert(downloadBean.getPreviousProgress(),
					downloadBean.getPreviousLen()) * seekbarMax);
			// A non-zero progress on the item overrides the stored one. When both are zero, the
			// bar keeps whatever value it already had.
			if (gameItem.getProgress() != 0) {
				progress = gameItem.getProgress();
			}
			if (progress != 0) {
				seekBar.setProgress(progress);
			}
			// Builds the current/total text. The percent comes from current and total size and is
			// multiplied back by the size; for example, 0.25 of 400 MB gives 100 MB. The text is
			// set only when that product is positive.
			float mathPercent = KyxUtils.progressConvert(gameItem
					.getCurrentSize(), gameItem.getSize());

			long mathProgress = (long) (gameItem.getSize() * mathPercent);
			if (mathProgress > 0) {
				String currentText = android.text.format.Formatter
						.formatFileSize(mContext, mathProgress);
				String total = KyxUtils.getDownTolSize(
						downloadBean.getItem(), gameItem, mContext,
						true);
				labelSpeed.setText(currentText + "/" + total);
			}
			leftLabel.setText(resouce.getString(R.string.kyx_down_stop));
		} else if (status == DownloadStatus.WAIT) {
			// A waiting row reuses the stored progress and keeps the bar's old value when that
			// progress is zero.
			int progress = (int) (KyxUtils.progressConvert(downloadBean.getPreviousProgress(),
					downloadBean.getPreviousLen()) * seekbarMax);
			versionLabel.setVisible(false);
			if (progress != 0) {
				seekBar.setProgress(progress);
			}
			labelSpeed.setVisible(true);
			seekBar.setVisible(true);
			labelSpeed.setText(resouce.getString(R.string.kyx_down_wait));
			leftLabel.setText(resouce.getString(R.string.kyx_down_stop));
		} else if (status == DownloadStatus.DOWNLOADED) {
			// 下载完成
			ManagerBean historyBean = mDownloadManager
					.getHistoryBean(gameItem);
			// While the installer is running, the ready-to-install text and the cancel caption
			// appear only once the item is verified. Otherwise these widgets keep their earlier
			// state.
			if (mInstallManager.isRunning(historyBean)) {
				if (historyBean.isVerify()) {
					versionLabel.setVisible(true);
					versionLabel.setText(resouce
							.getString(R.string.kyx_ready_install));
					seekBar.setVisible(false);
					leftLabel.setText(resouce.getString(R.string.kyx_cancel));
					labelSpeed.setText(resouce
							.getString(R.string.kyx_ready_installing));
				}
			} else {
				// 下载完成后，只要没有进入安装状态，默认情况下安装失败，尚未开始 安装的情况
				labelSpeed.setVisible(false);
				leftLabel.setText(resouce.getString(R.string.kyx_install));
				seekBar.setVisible(false);
				versionLabel.setVisible(true);
			}
		} else {
			// 新增 未下载
			leftLabel.setText(resouce.getString(R.string.kyx_down));
			labelSpeed.setVisible(false);
			seekBar.setVisible(false);
			versionLabel.setVisible(true);
		}
	}

	/**
	 * Changes only the flag; the button images follow at the next notifyFocusChanged or onKey.
	 */
	public void setFocusLeft(boolean isFocusLeft) {
		this.isFocusLeft = isFocusLeft;
	}

	/**
	 * This row has no selection animation; highlighting is handled in notifyFocusChanged and
	 * onKey.
	 */
	@Override
	public void onSelected(boolean isLastSelected) {

	}

	@Override
	public void onRecycle() {
		labelTitle.setText("");
		labelTitle.setMarquee(false);
	}

	@Override
	public void notifyFocusChanged(boolean getFocus) {
		super.notifyFocusChanged(getFocus);
		labelTitle.setMarquee(getFocus);
		// Gaining focus highlights only the button that isFocusLeft selects. Losing focus resets
		// both buttons to their default images.
		if (getFocus) {
			labelTitle.setMarquee(true);
			if (isFocusLeft) {
				leftButton
						.setDrawableResource(R.drawable.download_manage_download_btn_focus);
			} else {
				rightButton.setDrawableResource(R.drawable.update_ignore_focus);
			}
			labelTitle.setAlignment(8);
		} else {
			labelTitle.setMarquee(false);
			labelTitle.setAlignment(8);
			leftButton
					.setDrawableResource(R.drawable.download_manage_download_btn_def);
			rightButton.setDrawableResource(R.drawable.update_ignore_def);
		}
	}

	@Override
	public boolean onKey(int keycode) {
		if (!isFocusLeft && keycode == Keys.RIGHT) {
			leftButton
					.setDrawableResource(R.drawable.download_manage_download_btn_def);
			rightButton.setDrawableResource(R.drawable.update_ignore_focus);
			isFocusLeft = false;
		} else if (isFocusLeft && keycode == Keys.LEFT) {
			leftButton
					.setDrawableResource(R.drawable.download_manage_download_btn_focus);
			rightButton.setDrawableResource(R.drawable.update_ignore_def);
			isFocusLeft = true;
		}
		// Returns the base class result for every key, so these image swaps alone never consume a
		// key.
		return super.onKey(keycode);
	}

	@Override
	public void onLoadComplete(String url, TextureRegion textureRegion,
			Object tag) {
		// Replaces the placeholder icon with the loaded region.
		iconImg.setDrawable(new TextureRegionDrawable(textureRegion));
	}
}
