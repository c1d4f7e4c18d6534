// Stand-in for the forked libGDX: the action factories the app uses.
package com.badlogic.gdx.scenes.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public class Actions {
	public static Action scaleTo(float x, float y) {
		return scaleTo(x, y, 0);
	}

	public static Action scaleTo(float x, float y, float duration) {
		return new Action(duration, x, y, null);
	}

	public static Action run(Runnable runnable) {
		return new Action(0, 1, 1, runnable);
	}

	public static Action sequence(Action action1, Action action2) {
		return new Action(0, 1, 1, null, action1, action2);
	}
}
