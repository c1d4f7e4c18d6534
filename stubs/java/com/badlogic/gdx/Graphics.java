// Stand-in for the forked libGDX: the (inert) rendering mode.
package com.badlogic.gdx;

public interface Graphics {
	void setContinuousRendering(boolean isContinuous);
}
