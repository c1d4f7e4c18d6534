// Stand-in for the forked libGDX: key codes (equal to Android's).
package com.badlogic.gdx;

public interface Input {
	public static class Keys {
		public static final int BACK = 4;
		public static final int DPAD_UP = 19;
		public static final int DPAD_DOWN = 20;
		public static final int DOWN = 20;
		public static final int LEFT = 21;
		public static final int RIGHT = 22;
	}
}
