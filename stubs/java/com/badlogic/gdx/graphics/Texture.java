// Stand-in for the forked libGDX: an image held as an Android Bitmap (null for a resource placeholder).
package com.badlogic.gdx.graphics;

import android.graphics.Bitmap;

public class Texture {
	public final transient Bitmap bitmap;
	public final int width, height;

	public Texture(Bitmap bitmap, int width, int height) {
		this.bitmap = bitmap;
		this.width = width;
		this.height = height;
	}
}
