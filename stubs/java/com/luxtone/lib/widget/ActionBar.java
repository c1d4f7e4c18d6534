// Stand-in for the TV UI framework: a focusable tab bar; child 0 is its own, the tabs follow.
package com.luxtone.lib.widget;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.luxtone.lib.gdx.OnTouchClickListener;
import com.luxtone.lib.gdx.Page;

public class ActionBar extends Group {
	public interface ItemFocusChangeListener {
		void onItemFocusChanged(Actor actor, int index, boolean hasFocus);
	}

	public interface KeyEventInterceptListener {
		boolean onkeyIntercept(int keycode);
	}

	private int index;
	private ItemFocusChangeListener itemListener;
	private KeyEventInterceptListener interceptListener;

	public ActionBar(Page page) {
		super(page);
		addActor(new Image(page));
		setFocusAble(true);
	}

	public void name(String name) {
		setName(name);
	}

	public void setSelectIndex(int index) {
		this.index = index;
	}

	public void configFocusImage(int resId, int width, int height) {
	}

	public void configPressImage(int resId) {
	}

	public void setSpaceWidth(int spaceWidth) {
	}

	public void setItemFocusChangeListener(ItemFocusChangeListener listener) {
		itemListener = listener;
	}

	public void setKeyEventInterceptListener(KeyEventInterceptListener listener) {
		interceptListener = listener;
	}

	public void setOnTouchClickListener(OnTouchClickListener listener) {
	}

	/** LEFT/RIGHT move between tabs (kept at the ends); the intercept listener sees every key first. */
	@Override
	public boolean onKey(int keycode) {
		if (interceptListener != null && interceptListener.onkeyIntercept(keycode)) return true;
		if (keycode != 21 && keycode != 22) return super.onKey(keycode);
		int i = Math.max(0, Math.min(index + (keycode == 21 ? -1 : 1), getChildren().size - 2));
		if (i != index) {
			index = i;
			fire();
		}
		return true;
	}

	@Override
	public void notifyFocusChanged(boolean hasFocus) {
		super.notifyFocusChanged(hasFocus);
		if (hasFocus) fire();
	}

	private void fire() {
		if (itemListener != null && index + 1 < getChildren().size)
			itemListener.onItemFocusChanged(getChildren().get(index + 1), index, true);
	}
}
