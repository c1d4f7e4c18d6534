// Stand-in for the forked libGDX: an image actor holding its drawable (not drawn).
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.luxtone.lib.gdx.Page;

public class Image extends Actor {
	private Object drawable;

	public Image(Page page) {
		super(page);
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public void setDrawable(TextureRegion region) {
		drawable = region;
	}

	public void setDrawableResource(int resId) {
		drawable = getPage().findTextureRegion(resId);
	}
}
