// Stand-in for the forked libGDX: a text actor keeping a copy of its text (not drawn).
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.luxtone.lib.gdx.Page;

public class Label extends Actor {
	private String text = "";

	public Label(Page page, boolean shadow) {
		super(page);
	}

	public void setText(CharSequence text) {
		this.text = text == null ? "" : text.toString();
	}

	public CharSequence getText() {
		return text;
	}

	public void setAlignment(int alignment) {
	}

	public void setTextSize(int size) {
	}

	public void setTextColor(int color) {
	}

	public void setMaxLine(int maxLine) {
	}

	public void setMarquee(boolean marquee) {
	}

	public void setSpacingadd(float spacing) {
	}

	public void setShadowLayer(float radius, float dx, float dy, int color) {
	}
}
