// Stand-in for the forked libGDX: a nine-patch over a texture (not drawn).
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Texture;

public class NinePatch {
	public final Texture texture;

	public NinePatch(Texture texture, int left, int right, int top, int bottom) {
		this.texture = texture;
	}
}
