/*
 * Shows one full-width screenshot in the enlarged screenshot list, keyed by list position rather
 * than by url. setGameContent shows a placeholder, tags the image with the position and starts a
 * load under that same position. onLoadComplete applies a region only when its cookie equals the
 * current tag.
 */
package com.selvatix.tv.market.items.detail;

import android.content.Context;
import android.text.TextUtils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.selvatix.tv.SelvatixApplication;
import com.selvatix.tv.market.R;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.image.LoaderListener;
import com.luxtone.lib.image.PageBitmapLoader;
import com.luxtone.lib.widget.AbsListView;

/**
 * 详情页介绍截图列表
 */
public class DetailScreenShotBigItem extends Group implements LoaderListener,
		AbsListView.IListItem {

	private int mWidth = 1920;
	/**
	 * The height is the width divided by the app scale, truncated to int; a scale of 1.6 gives
	 * 1920 / 1.6 = 1200.
	 */
	private int mHeight = (int) (mWidth / SelvatixApplication.scale);

	private Image bgImg;
	private PageBitmapLoader pageImageLoader;

	public DetailScreenShotBigItem(Page page, Context mContext) {
		super(page);
		this.setSize(mWidth, mHeight);
		this.setFocusAble(true);

		bgImg = new Image(getPage());
		bgImg.setSize(mWidth, mHeight);
		bgImg.setPosition(0, 0);
		this.addActor(bgImg);
	}

	public void setGameContent(String url, int position) {
		pageImageLoader = new PageBitmapLoader(getPage());
		// The position is autoboxed to an Integer and compared with equals in onLoadComplete, so
		// positions match by value.
		bgImg.setTag(position);
		TextureRegion placeholder = getPage().findTextureRegion(
				R.drawable.kyx_category_default);
		// The placeholder stays visible until the load for this position completes.
		bgImg.setDrawable(placeholder);
		if (!TextUtils.isEmpty(url) && bgImg != null) {
			pageImageLoader.startLoadBitmap(url, "detail_big_img_list", this,
					position);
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
		if(bgImg.getTag().equals(tag)){
			bgImg.setDrawable(new TextureRegionDrawable(region));
		}
	}
}
