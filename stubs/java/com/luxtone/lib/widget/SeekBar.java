// Stand-in for the TV UI framework: a progress bar holding its values (not drawn).
package com.luxtone.lib.widget;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.luxtone.lib.gdx.Page;

public class SeekBar extends Group {
	private int max;
	private float progress;

	public SeekBar(Page page) {
		super(page);
	}

	public void cofingSeekBarBackGround(int resId) {
	}

	public void cofingSeekBarProgress(int resId) {
	}

	public void cofingSeekBarSecondaryProgress(int resId) {
	}

	public void commit() {
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}
}
