/*
 * A square focusable cell that describes one storage volume. It shows a title naming the volume as
 * read-only or as a numbered save space, the free space in a bracketed label, and the used share
 * both as a one-decimal percentage and as a progress bar. setGameContent stores the Context before
 * anything else, because every helper that reads resources uses mContext. It then queries
 * MobileUtils for the total and available bytes at the volume's path. A nine-patch background
 * appears only while the list marks the cell as selected, and onRecycle clears only the title.
 */
package com.selvatix.tv.market.items;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.core.utils.StorageHelper;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.base.ProgessBarGroup;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.AbsListView;

public class StorageDialogItem extends Group implements AbsListView.IListItem {
	/** 控件属性 **/
	private String NAME_BG_IMG = "背景";

	private int widItem = 292;
	private int heiItem = 292;

	private int progressbarWid = 130;

	private int xBgImg = 0;
	private int yBgImg = 0;

	private int widLabelTitle = 174;
	private int heiLabelTitle = 70;

	private int xLabelTitle = (widItem - widLabelTitle) / 2;
	private int yLabelTitle = 60;

	private Image bgImg;
	private ProgessBarGroup progessBarGroup;
	private KyxLabel sizePercent;
	private KyxLabel labelTitle;
	private KyxLabel sizeLabel;
	private Context mContext;

	public StorageDialogItem(final Page page, final Context mContext) {
		super(page);
		// 设置尺寸
		this.setSize(widItem, heiItem);
		// 可获焦
		this.setFocusAble(true);

		// 设置背景图片
		NinePatch ninePatch = new NinePatch(findTexture(R.drawable.storage_select_bg),//
				44, 44, 44, 44//
		);
		NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(ninePatch);

		bgImg = new Image(getPage());
		bgImg.setName(NAME_BG_IMG);
		bgImg.setVisible(false);
		bgImg.setSize(widItem, heiItem);
		bgImg.setPosition(xBgImg, yBgImg);
		bgImg.setDrawable(ninePatchDrawable);
		this.addActor(bgImg);

		// 设置进度条
		progessBarGroup = new ProgessBarGroup(page);
		progessBarGroup.setSize(progressbarWid, progressbarWid);
		progessBarGroup.setBackDrawableId(R.drawable.storage_progerss_def);
		progessBarGroup.setLeftDrawableId(R.drawable.storage_progerss_left);
		progessBarGroup.setRightDrawableId(R.drawable.storage_progerss_right);
		progessBarGroup.commit();

		// (292 - 130) / 2 = 81 centres the 130-wide bar. The percentage label uses the same x and
		// sits at y 170, over the bar.
		progessBarGroup.setPosition((widItem - progressbarWid) / 2, 120);
		this.addActor(progessBarGroup);

		// 设置sizeper显示
		sizePercent = new KyxLabel(getPage());
		sizePercent.setTextSize(24);
		sizePercent.setSize(progressbarWid, 24);
		sizePercent.setPosition((widItem - progressbarWid) / 2, 170);
		sizePercent.setMaxLine(1);
		sizePercent.setAlignment(1);
		sizePercent.setTextColor(getPage().getActivity().getResources().getColor(R.color.kyx_ffffff));
		this.addActor(sizePercent);

		// 设置Title显示
		labelTitle = new KyxLabel(getPage());
		labelTitle.setTextSize(30);
		labelTitle.setSize(widLabelTitle, heiLabelTitle);
		labelTitle.setPosition(xLabelTitle, yLabelTitle);
		labelTitle.setMaxLine(1);
		labelTitle.setAlignment(1);
		labelTitle.setTextColor(getPage().getActivity().getResources().getColor(R.color.kyx_ffffff));
		this.addActor(labelTitle);

		// 设置size显示
		sizeLabel = new KyxLabel(getPage());
		sizeLabel.setTextSize(24);
		sizeLabel.setSize(widItem, 24);
		sizeLabel.setPosition(0, 40);
		sizeLabel.setMaxLine(1);
		sizeLabel.setAlignment(1);
		sizeLabel.setTextColor(getPage().getActivity().getResources().getColor(R.color.kyx_ffffff));
		this.addActor(sizeLabel);

	}

	public void setGameContent(Context context, StorageHelper.StorageVolume attr, int position) {
		// This must come first, because getSimpleSdcard and showSdcardSize1 read resources through
		// mContext.
		this.mContext = context;
		if (attr != null) {
			// The title depends on position only for writable volumes. For example, position 1
			// yields R.string.kyx_save_space followed by " 2".
			String way = getSimpleSdcard(position, attr);
			if (!TextUtils.isEmpty(way)) {
				labelTitle.setText(way);
			}

			String size = showSdcardSize1(attr.file.getAbsolutePath());
			if (!TextUtils.isEmpty(size)) {
				sizeLabel.setText(size);
			}

			// Both values come from the same used/total ratio: with 3 GB used out of 8 GB, per is
			// 37.5 and pro is 0.4.
			double per = showUserSizePercent(attr.file.getAbsolutePath());
			double pro = showUserProgressPercent(attr.file.getAbsolutePath());
			// Concatenating a double always prints a decimal, so a whole percentage appears as,
			// for example, "40.0%".
			sizePercent.setText(per + "%");

			progessBarGroup.setPercent((float) pro);
		}
	}

	@Override
	public void onRecycle() {

		labelTitle.setText("");
		labelTitle.setMarquee(false);
		labelTitle.setAlignment(1);
	}

	@Override
	public void notifyFocusChanged(boolean focused) {
		super.notifyFocusChanged(focused);
		labelTitle.setAlignment(1);
	}

	@Override
	public void onSelected(boolean selected) {
		if (selected) {
			bgImg.setVisible(true);
		} else {
			bgImg.setVisible(false);
		}

	}

	private String getSimpleSdcard(Integer position, StorageHelper.StorageVolume volume) {
		Resources resources = mContext.getResources();
		if (volume.isReadOnly()) {
			return resources.getString(R.string.kyx_readonly);
		} else {
			// position is zero-based, so the first volume is labelled 1.
			return resources.getString(R.string.kyx_save_space) + " " + (position + 1);
		}
	}

	/** 显示用户内存占比 **/
	private double showUserSizePercent(String path) {
		// The float ratio is scaled to tenths of a percent, rounded, then divided by 10: 0.375
		// becomes 375 and then 37.5.
		return (double) Math.round((float) getUsedMemorySize(path) / getTotalMemorySize(path) * 100f * 10f)
				/ 10f;
	}

	/** 显示用户的进度比 **/
	private double showUserProgressPercent(String path) {

		// The same ratio, kept as a fraction and rounded to one decimal: 0.375 becomes 3.75,
		// rounds to 4, and gives 0.4, which is what setPercent receives.
		return (double) Math.round((float) getUsedMemorySize(path) / getTotalMemorySize(path) * 10f)
				/ 10f;
	}

	private long getUsedMemorySize(String path) {
		long totalSize = getTotalMemorySize(path);
		long availyremorySize = MobileUtils.getAvailableMemorySize(path);
		// Used space is derived as total minus available, and each call queries the total again.
		return totalSize - availyremorySize;
	}

	private long getTotalMemorySize(String path) {
		return MobileUtils.getTotalMemorySize(path);
	}

	/**
	 * 显示sd卡内存
	 */
	private String showSdcardSize1(String path) {
		// Shows the available size, not the used size, formatted by Android's Formatter and placed
		// in brackets after R.string.kyx_can_use.
		return "[ " + mContext.getResources().getString(R.string.kyx_can_use) + " "
				+ Formatter.formatFileSize(mContext, MobileUtils.getAvailableMemorySize(path)) + " ]";
	}

}
