// Stand-in for the forked libGDX: a region covering a whole texture.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Texture;

public class TextureRegion {
	public final Texture texture;

	public TextureRegion(Texture texture) {
		this.texture = texture;
	}

	public TextureRegion(TextureRegion region) {
		this(region.texture);
	}
}
