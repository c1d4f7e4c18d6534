// Stand-in for the forked libGDX: an actor holding children in the order added.
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.SnapshotArray;
import com.luxtone.lib.gdx.Page;

public class Group extends Actor {
	private final SnapshotArray<Actor> children = new SnapshotArray<Actor>();
	final String[] next = new String[4];
	boolean within;

	public Group(Page page) {
		super(page);
	}

	public void addActor(Actor actor) {
		addActorAt(children.size, actor);
	}

	public void addActorAt(int index, Actor actor) {
		if (actor.parent != null) actor.parent.removeActor(actor);
		actor.parent = this;
		children.insert(Math.min(index, children.size), actor);
	}

	public boolean removeActor(Actor actor) {
		int i = children.indexOf(actor, true);
		if (i < 0) return false;
		children.removeIndex(i);
		actor.parent = null;
		return true;
	}

	public SnapshotArray<Actor> getChildren() {
		return children;
	}

	public void setTransform(boolean transform) {
	}

	public void setCullingArea(Rectangle cullingArea) {
	}

	public Texture findTexture(int resId) {
		return page.findTexture(resId);
	}

	public boolean isFocused() {
		return page.getStage().getFocus() == this;
	}

	public void setNextFocusUp(String name) {
		next[0] = name;
	}

	public void setNextFocusDown(String name) {
		next[1] = name;
	}

	public void setNextFocusLeft(String name) {
		next[2] = name;
	}

	public void setNextFocusRight(String name) {
		next[3] = name;
	}

	protected void onHasFocusChanged(boolean hasFocus) {
	}

	/** Called when the focus enters (true) or leaves (false) this subtree. */
	protected void focusWithin(boolean hasFocus) {
		onHasFocusChanged(hasFocus);
	}

	/** Called when a direct child takes the focus. */
	protected void childFocused(Actor child) {
	}

	/** Called when a direction key finds no target inside this group; true if handled. */
	protected boolean onEdge(int keycode) {
		return false;
	}
}
