/*
 * Builds one focusable 400x150 card for a related game on the detail page, with a clipped
 * background, an icon and two text rows. The constructor lays out every child once. setGameContent
 * can be called again on the same card to rebind it: it resets the icon to the default texture,
 * then starts a new load. onLoadComplete swaps in the loaded icon, and focus changes turn the
 * title marquee on and off.
 */
package com.selvatix.tv.market.items.detail;

import android.content.Context;
import android.text.TextUtils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.image.LoaderListener;
import com.luxtone.lib.image.PageBitmapLoader;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.CullGroup;

/**
 * 详情页相关游戏
 */
public class DetailRelatedItem extends Group implements LoaderListener,
		AbsListView.IListItem {

	private int widItem = 400;
	private int heiItem = 150;
	private TextureRegion iconDefaultDrawable;
	private CullGroup cullGroup;
	private Image icon;
	private KyxLabel title;
	private KyxLabel category;

	public DetailRelatedItem(Page page, Context mContext) {
		super(page);
		this.setSize(widItem, heiItem);
		this.setFocusAble(true); // 控制focus状态
		this.setFocusScale(0.06f);

		iconDefaultDrawable = KyxCommonUtils.getIconDefault(iconDefaultDrawable,
				page);

		// Clips every child to the card's own 400x150 bounds, so content past the edge is cut
		// instead of drawn over neighbouring items.
		cullGroup = new CullGroup(getPage());
		cullGroup.setSize(widItem, heiItem);
		cullGroup.setCullingArea(new Rectangle(0, 0, widItem, heiItem));// 设置view截取范围
		cullGroup.setPosition(0, 0);
		addActor(cullGroup);

		Image bgImg = new Image(getPage());
		bgImg.setSize(widItem, heiItem);
		bgImg.setPosition(0, 0);
		bgImg.setDrawableResource(R.drawable.detail_related_bg);
		cullGroup.addActor(bgImg);

		icon = new Image(this.getPage());
		// At y 20 the icon is vertically centred, since (150 - 110) / 2 = 20.
		icon.setSize(110, 110);
		icon.setPosition(26, 20);
		cullGroup.addActor(icon);

		// A separate 235x40 clip keeps the scrolling title inside x 160 to 395, within the
		// 400-wide card.
		CullGroup titleCull = new CullGroup(this.getPage());
		titleCull.setSize(235, 40);
		titleCull.setCullingArea(new Rectangle(0, 0, 235, 40));
		titleCull.setPosition(160, 78);
		cullGroup.addActor(titleCull);
		title = new KyxLabel(page);
		title.setSize(235, 32);
		title.setPosition(0, 0);
		title.setTextSize(32);
		titleCull.addActor(title);

		category = new KyxLabel(page);
		category.setSize(235, 28);
		category.setPosition(160, 35);
		category.setTextSize(28);
		cullGroup.addActor(category);

	}

	public void setGameContent(GameItem gameItem) {
		category.setText(gameItem.getCategory());
		title.setText(gameItem.getTitle());
		title.setAlignment(8); // 左对齐
		PageBitmapLoader pageImageLoader = new PageBitmapLoader(getPage());
		// Showing the default icon first means a rebound card does not keep the previous game's
		// icon while the new one loads.
		icon.setDrawable(iconDefaultDrawable);
		String url = gameItem.getIconpath();
		icon.setTag(url);
		if (!TextUtils.isEmpty(url) && icon != null) {
			// The url is passed as the load cookie, checked in onLoadComplete, and the load key
			// is the same one DetailScreenShotItem uses.
			pageImageLoader.startLoadBitmap(url, "detail_img_list", this, url);
		}
	}

	@Override
	public void onRecycle() {

	}

	@Override
	public void notifyFocusChanged(boolean getFocus) {
		super.notifyFocusChanged(getFocus);
		// The marquee runs only while the card is focused, and left alignment is set again after
		// each change.
		title.setMarquee(getFocus);
		title.setAlignment(8);
	}

	@Override
	public void onSelected(boolean isSelected) {

	}

	@Override
	public void onLoadComplete(String url, TextureRegion region, Object tag) {
		// Comparing the cookie with the icon's current tag drops results for a url this card no
		// longer shows.
		if (tag.equals(icon.getTag())) {
			icon.setDrawable(new TextureRegionDrawable(region));
		}
	}
}
