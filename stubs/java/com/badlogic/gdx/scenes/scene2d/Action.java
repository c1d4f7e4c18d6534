// Stand-in for the forked libGDX: a scale step, a callback or a sequence of them, applied after its duration.
package com.badlogic.gdx.scenes.scene2d;

public class Action {
	final float duration, x, y;
	final Runnable run;
	final Action[] parts;

	public Action(float duration, float x, float y, Runnable run, Action... parts) {
		this.duration = duration;
		this.x = x;
		this.y = y;
		this.run = run;
		this.parts = parts.length == 0 ? new Action[] { this } : parts;
	}
}
