// Stand-in for the forked libGDX: a plain actor (name, tag, box, visibility, focus, listeners); draws nothing.
package com.badlogic.gdx.scenes.scene2d;

import android.os.Handler;
import android.os.Looper;

import com.luxtone.lib.gdx.OnClickListener;
import com.luxtone.lib.gdx.OnFocusChangeListener;
import com.luxtone.lib.gdx.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Actor {
	final Page page;
	Group parent;
	String name;
	private Object tag;
	float x, y, width, height, scaleX = 1, scaleY = 1;
	boolean visible = true, focusAble;
	OnClickListener click;
	private OnFocusChangeListener focusListener;
	private final List<Action> actions = Collections.synchronizedList(new ArrayList<Action>());

	protected Actor(Page page) {
		this.page = page;
	}

	public Page getPage() {
		return page;
	}

	public Group getParent() {
		return parent;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	/**
	 * The origin is ignored here, unlike libGDX, whose Actor stores it as the pivot for scaling
	 * and rotation.
	 */
	public void setOrigin(float originX, float originY) {
	}

	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	/**
	 * The angle is ignored here; libGDX's Actor stores it.
	 */
	public void setRotation(float degrees) {
	}

	public void setFocusAble(boolean focusAble) {
		this.focusAble = focusAble;
	}

	public void setFocusScale(float scale) {
	}

	public void requestFocus() {
		page.getStage().setFocus(this);
	}

	public void setOnClickListener(OnClickListener listener) {
		click = listener;
	}

	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		focusListener = listener;
	}

	public void notifyFocusChanged(boolean hasFocus) {
		if (focusListener != null) focusListener.onFocusChanged(this, hasFocus);
	}

	public boolean onKey(int keycode) {
		return false;
	}

	/** Queues the action; its steps run on later main-looper turns, each after its duration. */
	public void addAction(Action action) {
		actions.add(action);
		step(action, 0);
	}

	public void clearActions() {
		actions.clear();
	}

	private void step(final Action action, final int i) {
		if (i == action.parts.length) {
			actions.remove(action);
			return;
		}
		final Action p = action.parts[i];
		// Each step waits its whole duration on the main looper, then sets the scale at once;
		// libGDX instead advances actions in act() every frame and eases scaleTo across its
		// duration.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				if (!actions.contains(action)) return;
				if (p.run != null) p.run.run();
				else setScale(p.x, p.y);
				step(action, i + 1);
			}
		}, (long) (p.duration * 1000));
	}

	/** The actor that takes the focus when this one is asked to. */
	protected Actor focusTarget() {
		return this;
	}

	/** True for a modal container (a dialog). */
	protected boolean isModal() {
		return false;
	}
}
