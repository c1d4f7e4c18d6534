// Stand-in for the forked libGDX: screen size and the (inert) rendering mode.
package com.badlogic.gdx;

public interface Graphics {
	void setContinuousRendering(boolean isContinuous);

	boolean isContinuousRendering();

	int getWidth();

	int getHeight();
}
