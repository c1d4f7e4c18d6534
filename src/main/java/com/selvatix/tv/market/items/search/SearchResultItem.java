/*
 * Renders one search-result tile: a 370x210 game picture above a strip with the title on the left
 * and the formatted size on the right. setGameContent fills both labels, cancels the load this
 * tile started for an earlier result and starts a new one. onRecycle clears the title when the
 * list reuses the tile. On focus the title scrolls and both labels drop 16 px, and on blur they
 * return.
 */
package com.selvatix.tv.market.items.search;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.KyxLabel;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.image.LoaderListener;
import com.luxtone.lib.image.PageBitmapLoader;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.CullGroup;

/**
 * 搜索结果
 */
public class SearchResultItem extends Group implements LoaderListener,
		AbsListView.IListItem {

	private Image gameImg;
	private Image gameImgBg;
	private KyxLabel labelTitle;
	private KyxLabel labelSize;
	private CullGroup cullGroup;
	private Context mContext;
	private PageBitmapLoader pageImageLoader;

	private int widItem = 396;
	private int heiItem = 298;

	/**
	 * The clip group sits 12 px in from the left and bottom; 12 + 370 = 382 and 12 + 274 = 286
	 * leave 14 px and 12 px at the right and top of the 396x298 tile.
	 */
	private int xCullGroup = 12;
	private int yCullGroup = 12;
	private int widCullGroup = 370;
	private int heiCullGroup = 274;

	private int imgWidth = 370;
	private int imgHeight = 210;

	private CullGroup labelGroup;

	public SearchResultItem(Page page, Context mContext) {
		super(page);
		this.mContext = mContext;
		this.setSize(widItem, heiItem);
		this.setFocusAble(true); // 控制focus状态
		this.setFocusScale(0.06f);

		cullGroup = new CullGroup(getPage());
		cullGroup.setSize(widCullGroup, heiCullGroup);
		cullGroup
				.setCullingArea(new Rectangle(0, 0, widCullGroup, heiCullGroup));// 设置view截取范围
		cullGroup.setPosition(xCullGroup, yCullGroup);
		addActor(cullGroup);

		gameImg = new Image(getPage());
		gameImg.setSize(imgWidth, imgHeight);

		// At y 76 the picture's top edge is 76 + 210 = 286, level with the clip group's top,
		// leaving tile y 12 to 76 below it for the labels.
		gameImg.setPosition(12, 88 - 12);
		addActor(gameImg);

		// The 30 px borders on each side keep the frame corners fixed in size when the patch is
		// stretched to 406x246.
		NinePatch ninePatch = new NinePatch(
				page.findTexture(R.drawable.item_focus_bg_8), 30, 30,
				30, 30);
		NinePatchDrawable patchDrawable = new NinePatchDrawable(ninePatch);

		gameImgBg = new Image(getPage());
		gameImgBg.setSize(imgWidth + 36, imgHeight + 36);
		// The frame reaches 18 px past the picture on every side, for example x 12 - 18 = -6 and
		// width 370 + 36 = 406; it starts hidden.
		gameImgBg.setPosition(12 - 18, 88 - 12 - 18);
		gameImgBg.setFocusAble(true);
		gameImgBg.setFocusScale(0.06f);
		gameImgBg.setVisible(false);
		gameImgBg.setDrawable(patchDrawable);
		addActor(gameImgBg);

		labelGroup = new CullGroup(getPage());
		labelGroup.setSize(240, 36);
		labelGroup.setCullingArea(new Rectangle(0, 0, 240, 36));// 设置view截取范围
		labelGroup.setPosition(0, 16);
		cullGroup.addActor(labelGroup);

		labelTitle = new KyxLabel(this.getPage());
		labelTitle.setTextSize(30);
		labelTitle.setSize(240, 30);
		labelTitle.setPosition(0, 0);
		labelTitle.setMaxLine(1);
		labelTitle.setMarquee(false);
		labelTitle.setAlignment(8); // 左对齐
		labelTitle.setTextColor(getPage().getActivity().getResources()
				.getColor(R.color.kyx_ffffff));
		labelGroup.addActor(labelTitle);

		labelSize = new KyxLabel(this.getPage());
		labelSize.setTextSize(24);
		labelSize.setSize(108, 24);
		// 370 - 108 = 262 puts the size label's right edge on the clip group's right edge; the
		// title clip ends at 240, leaving a 22 px gap.
		labelSize.setPosition(widCullGroup - 108, 16);
		labelSize.setMaxLine(1);
		labelSize.setAlignment(16); // 右对齐
		labelSize.setTextColor(getPage().getActivity().getResources()
				.getColor(R.color.kyx_ffffff));
		cullGroup.addActor(labelSize);

	}

	public void setGameContent(GameItem gameItem) {
		labelTitle.setAlignment(8);
		labelTitle.setText(gameItem.getTitle());

		labelSize.setAlignment(16);
		labelSize.setText(Formatter.formatShortFileSize(mContext,
				gameItem.getSize()));
		// The loader from the previous binding is cancelled before a new one is made, so only one
		// load per tile is started at a time.
		if (pageImageLoader != null) {
			pageImageLoader.cancelLoad();
		}
		pageImageLoader = new PageBitmapLoader(getPage());
		// The default list background shows until the new picture arrives.
		gameImg.setDrawableResource(R.drawable.list_def_bg);
		String backgroudUrl = gameItem.getIcontvpath();
		if (!TextUtils.isEmpty(backgroudUrl) && gameImg != null) {
			pageImageLoader.startLoadBitmap(backgroudUrl, "search_img", this,
					backgroudUrl);
		}
	}

	@Override
	public void onRecycle() {
		// Clearing the title and stopping the marquee means a reused tile starts blank and still.
		labelTitle.setText("");
		labelTitle.setMarquee(false);
	}

	@Override
	public void notifyFocusChanged(boolean getFocus) {
		super.notifyFocusChanged(getFocus);
		labelTitle.setMarquee(getFocus);
		labelTitle.setAlignment(8);
		if (getFocus) {
			// Focused labels sit at y 0 and unfocused ones at y 16, the constructor's value, so
			// both branches and the constructor must use the same offsets.
			labelGroup.setPosition(0, 0);
			labelSize.setPosition(widCullGroup - 108, 0);
		} else {
			labelGroup.setPosition(0, 16);
			labelSize.setPosition(widCullGroup - 108, 16);
		}
	}

	@Override
	public void onSelected(boolean isSelected) {

	}

	@Override
	public void onLoadComplete(String url, TextureRegion region, Object tag) {
		gameImg.setDrawable(new TextureRegionDrawable(region));
	}

}
