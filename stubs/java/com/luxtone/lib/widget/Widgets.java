// Stand-in for the TV UI framework: widget factories.
package com.luxtone.lib.widget;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.luxtone.lib.gdx.Page;

public class Widgets {
	public static Image image(Page page, TextureRegion region) {
		Image image = new Image(page);
		image.setDrawable(region);
		return image;
	}
}
