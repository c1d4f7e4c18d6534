// Stand-in for the forked libGDX: a drawable over a nine-patch.
package com.badlogic.gdx.scenes.scene2d.utils;

import com.badlogic.gdx.graphics.g2d.NinePatch;

public class NinePatchDrawable implements Drawable {
	public final NinePatch patch;

	public NinePatchDrawable(NinePatch patch) {
		this.patch = patch;
	}
}
