// Stand-in for the forked libGDX: the global entry points the app uses.
package com.badlogic.gdx;

public class Gdx {
	public static Application app;
	public static Graphics graphics;
}
