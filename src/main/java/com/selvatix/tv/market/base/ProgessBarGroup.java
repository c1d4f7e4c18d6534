/*
 * Draws a circular progress indicator from three stacked layers: a background and two images, each
 * in a group whose culling area covers half the bar. Drawable ids and setSize must come first,
 * because commit builds the layers from them once. After commit, setPercent rotates the two half
 * images about their centers to show the fraction.
 */
package com.selvatix.tv.market.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.CullGroup;

public class ProgessBarGroup extends Group {
	private int mleftId;
	private int mrightId;
	private int mbackId;
	private CullGroup mLeft;
	private CullGroup mRight;
	private CullGroup mBack;
	private Image mImageLeft;
	private Image mImageRight;
	private Image mImageBack;
	/**
	 * Kept here because commit and setPercent build culling rectangles from these values.
	 */
	private float width;
	private float height;
	private float percent = 0;

	public ProgessBarGroup(Page page) {
		super(page);
	}

	public void setLeftDrawableId(int left) {
		mleftId = left;
	}

	public void setRightDrawableId(int right) {
		mrightId = right;
	}

	public void setBackDrawableId(int back) {
		mbackId = back;
	}

	@Override
	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		super.setSize(width, height);
	}

	/**
	 * Must run once before setPercent, which uses the groups and images created here.
	 */
	public void commit() {
		mBack = new CullGroup(getPage());
		mBack.setSize(width, height);
		mBack.setCullingArea(new Rectangle(0, 0, width, height));
		addActor(mBack);

		mImageBack = new Image(getPage());
		mImageBack.setDrawableResource(mbackId);
		mBack.addActor(mImageBack);

		mLeft = new CullGroup(getPage());
		mLeft.setSize(width, height);
		// This layer's culling area is the right half, from x = width / 2.
		mLeft.setCullingArea(new Rectangle(width / 2, 0, width / 2, height));
		addActor(mLeft);

		mImageLeft = new Image(getPage());
		mImageLeft.setSize(width, height);
		mImageLeft.setDrawableResource(mleftId);
		mImageLeft.setOrigin(width / 2, height / 2);

		mLeft.addActor(mImageLeft);

		mRight = new CullGroup(getPage());
		mRight.setSize(width, height);

		// This layer's culling area is the left half.
		mRight.setCullingArea(new Rectangle(0, 0, width / 2, height));
		addActor(mRight);

		mImageRight = new Image(getPage());
		mImageRight.setDrawableResource(mrightId);
		mImageRight.setOrigin(width / 2, height / 2);
		mImageRight.setSize(width, height);
		mImageRight.setPosition(0, 0);
		mRight.addActor(mImageRight);
	}

	public void setPercent(float percent) {
		this.percent = clamp(percent);
		// Up to half, only the left-layer image turns: percent 0.25 gives 360 * 0.75 = 270
		// degrees, 0.5 gives 180.
		if (this.percent <= 0.5f) {
			mRight.setCullingArea(new Rectangle(0, 0, width / 2, height));
			mImageRight.setRotation(0);
			mImageLeft.setRotation(360f * (1 - this.percent));
		} else {
			// Above half, the left image stays at 180 and the right one turns back: percent 0.75
			// gives -360 * 0.25 = -90 degrees; the culling area is widened by 1 px.
			mRight.setCullingArea(new Rectangle(0, 0, width / 2 + 1, height));
			mImageLeft.setRotation(180);
			mImageRight.setRotation(-360f * (this.percent - 0.5f));
		}

		// Continuous rendering is turned on after each update so new frames keep drawing.
		Gdx.graphics.setContinuousRendering(true);
	}

	private float clamp(float percent) {
		// Clamps to [0, 1], so -0.2 becomes 0 and 1.3 becomes 1.
		if (percent < 0) {
			percent = 0;
		} else if (percent > 1) {
			percent = 1;
		}
		return percent;
	}

}
