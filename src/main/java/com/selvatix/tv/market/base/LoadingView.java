/*
 * A hidden overlay that shows two small images beside its center and pulses them in turn while
 * loading. The constructor sizes the overlay, places both images around the midpoint and starts
 * hidden. startAndShow makes it visible and posts the first pulse to the render thread; each scale
 * action then schedules the next one from its own callback. The loop ends at the next step after
 * stop sets the flag.
 */
package com.selvatix.tv.market.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.selvatix.tv.SelvatixApplication;
import com.selvatix.tv.market.R;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.Widgets;

public class LoadingView extends Group {
	private Image leftImage, rightImage, bg;
	private float scaleSize = 1.7f;
	private int zero = 0;
	private float width = 1920;
	/**
	 * Defaults to a 1920-wide area whose height is 1920 divided by the application scale;
	 * constructor arguments replace either size unless they are null or -1.
	 */
	private float height = (width / SelvatixApplication.scale);
	private float widImageRight = 40;
	private float heiImageRight = 40;
	private float widImageLeft = 40;
	private float heiImageLeft = 40;
	private int horizontalSpacing = 5;
	private float action_during = 0.3f;
	private boolean rightBig = true;// 记录右边放大还是左边放大

	public LoadingView(Page page, Integer width, Integer height) {
		super(page);
		// Uses the page the group itself holds for every later lookup.
		page = getPage();
		if (width != null && -1 != width)
			this.width = width;
		if (height != null && -1 != height)
			this.height = height;
		initBg(page);
		addLoadView(page);
		setVisible(false);
	}

	private void initBg(Page page) {
		bg = new Image(page);
		bg.setSize(width, height);
		bg.setPosition(zero, zero);
		addActor(bg);
	}

	public void setBg(Page page, TextureRegion background) {
		if (null != background)
			bg.setDrawable(background);
	}

	private void addLoadView(Page page) {
		leftImage = Widgets.image(page, page.findTextureRegion(R.drawable.kyx_loading_left));
		leftImage.setSize(widImageLeft, heiImageLeft);
		// Images flank the midpoint with a 5 px gap each side: for width 1920 the left one starts
		// at 960 - 40 - 5 = 915 and the right at 965.
		leftImage.setPosition(width / 2 - widImageLeft - horizontalSpacing, (height - heiImageLeft) / 2);
		addActor(leftImage);
		rightImage = Widgets.image(page, page.findTextureRegion(R.drawable.kyx_loading_right));
		rightImage.setSize(widImageRight, heiImageRight);
		rightImage.setPosition(width / 2 + horizontalSpacing, (height - heiImageRight) / 2);
		addActor(rightImage);
		// Pre-scales the left image to 1.7 so the first loop step, which shrinks left and grows
		// right, starts from that state.
		if (rightBig) {
			leftImage.addAction(Actions.scaleTo(scaleSize, scaleSize, 0.1f));
		} else {
			rightImage.addAction(Actions.scaleTo(scaleSize, scaleSize, 0.1f));
		}
	}

	/**
	 * Read by each pulse step; once true, the next step adds no further action.
	 */
	private boolean stop;// 是否加载完成

	public boolean isStop() {
		return stop;
	}

	public void start() {
		stop = false;
		// The loop starts on the render thread, which runs the actions; each later step is chained
		// by the actions' own run callbacks.
		Gdx.app.postRunnable(new Runnable() {

			@Override
			public void run() {
				startLoading(leftImage, rightImage);
			}
		});
	}

	public void stop() {
		stop = true;
	}

	private void startLoading(Image begin, Image end) {
		// Left gets !rightBig and right gets rightBig, so with rightBig true the left shrinks to
		// 1.0 while the right grows to 1.7, both over 0.3 s.
		startBigOrSmall(leftImage, false, !rightBig);
		startBigOrSmall(rightImage, true, rightBig);
	}

	public void show() {
		if (!isVisible()) {
			this.setVisible(true);
		}
	}

	public void dismiss() {
		if (isVisible()) {
			setVisible(false);
		}
	}

	private void startBigOrSmall(final Image image, final boolean isRight, final boolean bigOrSmall) {
		// Checked on every step, so stop takes effect after the running 0.3 s scale finishes.
		if (stop || image == null)
			return;
		setOrigin(image, isRight);
		if (bigOrSmall) {
			// Each finished scale flips the direction for the same image, alternating 1.7 and 1.0
			// until stopped.
			image.addAction(Actions.sequence(Actions.scaleTo(scaleSize, scaleSize, action_during), Actions.run(new Runnable() {
				@Override
				public void run() {
					startBigOrSmall(image, isRight, false);
				}
			})));
		} else {
			image.addAction(Actions.sequence(Actions.scaleTo(1.0f, 1.0f, action_during), Actions.run(new Runnable() {
				@Override
				public void run() {
					startBigOrSmall(image, isRight, true);
				}
			})));
		}
	}

	private void setOrigin(Image image, boolean isRight) {
		// Pivots on the inner edge, (0, 20) for the right image and (40, 20) for the left, so both
		// grow outward away from the gap.
		if (isRight)
			image.setOrigin(0, widImageRight / 2);
		else
			image.setOrigin(widImageLeft, widImageLeft / 2);
	}

	/**
	 * Hides first, then stops the pulse loop.
	 */
	public void stopAndDimiss() {
		dismiss();
		stop();
	}

	public void startAndShow() {
		show();
		start();
	}

}
