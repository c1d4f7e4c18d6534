// Stand-in for the TV UI framework: receives a loaded image with the caller's param.
package com.luxtone.lib.image;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public interface LoaderListener {
	void onLoadComplete(String url, TextureRegion region, Object tag);
}
