/*
 * Builds one focusable list row that shows an installed game's icon, title and a version-and-size
 * line. The constructor lays out a clipped inner group that holds the background, the icon and two
 * clipped label groups. setGameContent fills these and asks IconLoader for the real icon, which
 * arrives through onLoadComplete. The list view drives the row through onSelected,
 * notifyFocusChanged and onRecycle, which toggle the title marquee and zoom the whole row around
 * its centre.
 */
package com.selvatix.tv.market.items;

import android.app.Activity;
import android.content.Context;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.image.IconLoader;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.CullGroup;

public class UninstallItem extends Group implements IconLoader.IconLoaderListener, AbsListView.IListItem {

	public static final String FLAG_BG_IMG = "bgImg";

	public static final String FLAG_ICON_IMG = "iconImg";

	public static final String FLAG_TITLE_LABEL = "titleLabel";

	public static final String FLAG_CULL_GROUP = "cullgroup";

	public static final String AD_IMG = "\u5e7f\u544a";

	private Page mPage;

	private IconLoader iconLoader;

	private int widCullGroup = 530;

	private int heiCullGroup = 199;

	private int xCullGroup = 12;

	private int yCullGroup = 12;

	/**
	 * The outer size leaves a 12-pixel margin on each side of the clipped group: 530 + 2 * 12 =
	 * 554 wide and 199 + 2 * 12 = 223 high.
	 */
	private int widItem = widCullGroup + xCullGroup * 2;

	private int heiItem = heiCullGroup + yCullGroup * 2;

	private int widBgImg = widCullGroup;

	private int heiBgimg = heiCullGroup;

	private int xBgImg = 0;

	private int yBgImg = 0;

	private int widIcon = 130;

	private int heiIcon = 130;

	private int xIcon = 44;

	/**
	 * Centres the icon vertically in the clipped group: (199 - 130) / 2 = 34.
	 */
	private int yIcon = (heiCullGroup - heiIcon) / 2;

	private int xLabelTitle = 204;

	/**
	 * The title sits at 34 + 65 = 99 and the detail line at 34 + 18 = 52. Because y grows upward
	 * in scene2d, the title is drawn above the detail line.
	 */
	private int yLabelTitle = yIcon + 65;

	private int widLabelTitle = 288;

	private int heiLabelTitle = 40;

	private int xLabelDetail = 204;

	private int yLabelDetail = yIcon + 18;

	private int widLabelDetail = 288;

	private int heiLabelDetail = 26;

	private KyxLabel labelTitle;

	private KyxLabel labelDetail;

	private CullGroup cullGroup;

	private Image bgImg;

	private Image iconImg;

	private TextureRegion iconDefaultDrawable;

	public UninstallItem(Page page, Context con) {
		super(page);
		mPage = page;
		this.setSize(widItem, heiItem);
		this.setFocusAble(true);
		// The default icon is what the row shows until onLoadComplete replaces it with a loaded
		// one.
		iconDefaultDrawable = KyxCommonUtils.getIconDefault(
				iconDefaultDrawable, mPage);
		cullGroup = new CullGroup(this.getPage());
		cullGroup.setSize(widCullGroup, heiCullGroup);
		cullGroup.setCullingArea(new Rectangle(0, 0, widCullGroup, heiCullGroup));
		cullGroup.setPosition(xCullGroup, yCullGroup);
		this.addActor(cullGroup);

		bgImg = new Image(getPage());
		bgImg.setSize(widBgImg, heiBgimg);
		bgImg.setPosition(xBgImg, yBgImg);
		bgImg.setDrawable(KyxCommonUtils.getkyxbg4(page));
		cullGroup.addActor(bgImg);

		iconImg = new Image(getPage());
		iconImg.setSize(widIcon, heiIcon);
		iconImg.setPosition(xIcon, yIcon);
		cullGroup.addActor(iconImg);

		// Each label gets its own clipping group, 5 pixels taller than the text, so a scrolling
		// marquee stays inside the 288-pixel column.
		CullGroup labelTitleCullGroup = new CullGroup(this.getPage());
		labelTitleCullGroup.setSize(widLabelTitle, heiLabelTitle + 5);
		labelTitleCullGroup.setCullingArea(new Rectangle(0, 0, widLabelTitle,
				heiLabelTitle + 5));
		labelTitleCullGroup.setPosition(xLabelTitle, yLabelTitle);
		cullGroup.addActor(labelTitleCullGroup);

		labelTitle = new KyxLabel(this.getPage());
		labelTitle.setTextSize(heiLabelTitle);
		labelTitle.setSize(widLabelTitle, heiLabelTitle);
		labelTitle.setPosition(0, 0);
		labelTitle.setMaxLine(1);
		labelTitle.setAlignment(8);
		labelTitle.setTextColor(getPage().getActivity().getResources()
				.getColor(R.color.kyx_ffffff));
		labelTitleCullGroup.addActor(labelTitle);

		CullGroup labelDetailCullGroup = new CullGroup(this.getPage());
		labelDetailCullGroup.setSize(widLabelDetail, heiLabelDetail + 5);
		labelDetailCullGroup.setCullingArea(new Rectangle(0, 0,
				widLabelDetail, heiLabelDetail + 5));
		labelDetailCullGroup.setPosition(xLabelDetail, yLabelDetail);
		cullGroup.addActor(labelDetailCullGroup);

		labelDetail = new KyxLabel(this.getPage());
		labelDetail.setTextSize(heiLabelDetail);
		labelDetail.setSize(widLabelDetail, heiLabelDetail);
		labelDetail.setPosition(0, 0);
		labelDetail.setMaxLine(1);
		labelDetail.setAlignment(8);
		labelDetail.setTextColor(getPage().getActivity().getResources()
				.getColor(R.color.kyx_ffffff));
		labelDetailCullGroup.addActor(labelDetail);
	}

	/**
	 * Resets the icon to the default first, so a reused row never shows the previous game's icon
	 * while a new load runs. With a null item, only this reset and the cancellation happen, and
	 * the labels keep their current text.
	 */
	public void setGameContent(GameItem gameItem) {
		Activity con = mPage.getActivity();
		iconImg.setDrawable(iconDefaultDrawable);
		// Any earlier request for this row is cancelled so its result cannot land on the new game.
		if (this.iconLoader != null) {
			iconLoader.cancelLoad();
		}
		if (gameItem != null) {
			String title = gameItem.getTitle();
			String version = gameItem.getVersion();
			String fileSize = android.text.format.Formatter.formatShortFileSize(
					con, gameItem.getSize());
			String packagename = gameItem.getPackagename();
			String activityName = gameItem.getMainAcitivtyName();
			labelTitle.setText(title);
			// The detail line is the localized version word, the version, then the size as
			// formatted by Formatter.formatShortFileSize.
			labelDetail.setText(con.getResources().getString(
					R.string.kyx_version_pure)
					+ " " + version + "  |  " + fileSize);
			// Loading an icon needs both names.
			if (activityName != null && packagename != null) {
				iconLoader = new IconLoader(mPage);
				iconLoader.startLoad(packagename, activityName, this);

			}
		}
	}

	@Override
	public void onRecycle() {
		// Clears the title, stops the marquee, restores unit scale and drops any running zoom
		// action, so a reused row starts unscaled.
		labelTitle.setText("");
		labelTitle.setMarquee(false);
		labelTitle.setAlignment(8);
		this.setScale(1.0f, 1.0f);
		this.clearActions();
	}

	@Override
	public void notifyFocusChanged(boolean getFocus) {
		super.notifyFocusChanged(getFocus);
		// The title scrolls only while the row holds focus.
		labelTitle.setMarquee(getFocus);
		// 文本设置成靠左就行
		labelTitle.setAlignment(8);
	}

	@Override
	public void onSelected(boolean isLastSelected) {
		labelTitle.setMarquee(isLastSelected);
		labelTitle.setAlignment(8);
		// 确定原点位置
		this.setOrigin(widItem / 2, heiItem / 2);

		if (isLastSelected) {
			// When selected, the row snaps to 1.0 and then grows to 1.09 over 0.2 seconds. The
			// else branch does the reverse, so a deselected row shrinks back.
			this.addAction(Actions.sequence(Actions.scaleTo(1.0f, 1.0f),
					Actions.scaleTo(1.09f, 1.09f, 0.2f)));
		} else {
			this.addAction(Actions.sequence(Actions.scaleTo(1.09f, 1.09f),
					Actions.scaleTo(1.0f, 1.0f, 0.2f)));
		}

	}

	@Override
	public void onLoadComplete(String packageName, String activityName,
			TextureRegion textureRegion) {
		// Wraps the loaded region as the icon's drawable, replacing the default set in
		// setGameContent.
		iconImg.setDrawable(new TextureRegionDrawable(textureRegion));
	}
}
