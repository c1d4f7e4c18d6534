/*
 * Shows one screenshot thumbnail in the detail page's screenshot list, clipped to its own bounds.
 * setGameContent resets the image to a default background, tags it with the url and starts a load.
 * onLoadComplete then swaps in the loaded region when it belongs to that url.
 */
package com.selvatix.tv.market.items.detail;

import android.content.Context;
import android.text.TextUtils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.selvatix.tv.market.R;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.image.LoaderListener;
import com.luxtone.lib.image.PageBitmapLoader;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.CullGroup;

/**
 * 详情页介绍截图列表
 */
public class DetailScreenShotItem extends Group implements LoaderListener,
		AbsListView.IListItem {

	/**
	 * 484 x 272 is close to a 16:9 frame, since 484 / 272 ≈ 1.78.
	 */
	private int widItem = 484;
	private int heiItem = 272;

	private CullGroup cullGroup;
	private Image bgImg;

	public DetailScreenShotItem(Page page, Context mContext) {
		super(page);
		this.setSize(widItem, heiItem);
		this.setFocusAble(true); // 控制focus状态
		this.setFocusScale(0.06f);

		// The clip group matches the item size, so the screenshot cannot draw outside the tile.
		cullGroup = new CullGroup(getPage());
		cullGroup.setSize(widItem, heiItem);
		cullGroup.setCullingArea(new Rectangle(0, 0, widItem, heiItem));// 设置view截取范围
		cullGroup.setPosition(0, 0);
		addActor(cullGroup);

		bgImg = new Image(getPage());
		bgImg.setSize(widItem, heiItem);
		bgImg.setPosition(0, 0);
		cullGroup.addActor(bgImg);
	}

	public void setGameContent(String url) {
		if(bgImg != null){
			PageBitmapLoader pageImageLoader = new PageBitmapLoader(getPage());
			// Resetting to detail_def_bg before the new load means a reused item never shows the
			// previous screenshot while its own image is loading.
			bgImg.setDrawableResource(R.drawable.detail_def_bg);
			bgImg.setTag(url);
			if (!TextUtils.isEmpty(url)) {
				// The url is the cookie here; onLoadComplete applies only the current url's region.
				pageImageLoader.startLoadBitmap(url, "detail_img_list", this, url);
			}
		}
	}

	@Override
	public void onRecycle() {

	}

	@Override
	public void notifyFocusChanged(boolean getFocus) {
		super.notifyFocusChanged(getFocus);
	}

	@Override
	public void onSelected(boolean isSelected) {

	}

	@Override
	public void onLoadComplete(String url, TextureRegion region, Object tag) {
		if (tag.equals(bgImg.getTag())) {
			bgImg.setDrawable(new TextureRegionDrawable(region));
		}
	}
}
