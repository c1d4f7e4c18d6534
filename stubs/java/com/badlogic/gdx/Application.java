// Stand-in for the forked libGDX: runs posted work on the main looper.
package com.badlogic.gdx;

public interface Application {
	void postRunnable(Runnable runnable);
}
