// Stand-in for the forked libGDX: a drawable over a texture region.
package com.badlogic.gdx.scenes.scene2d.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class TextureRegionDrawable implements Drawable {
	public final TextureRegion region;

	public TextureRegionDrawable(TextureRegion region) {
		this.region = region;
	}
}
