// Stand-in for the TV UI framework: a scrolling group (no scrolling is done).
package com.luxtone.lib.widget.v4;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.luxtone.lib.gdx.Page;

public class ScrollView extends Group {
	public ScrollView(Page page) {
		super(page);
	}

	public void configHorPadding(int padding) {
	}

	public void smoothToTop(float duration) {
	}

	public void smoothToButtom(float duration) {
	}
}
