// Stand-in for the TV UI framework: a list of item actors with a selection, item listeners and key navigation.
package com.luxtone.lib.widget;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.SnapshotArray;
import com.luxtone.lib.gdx.Page;

import java.util.HashSet;

public abstract class AbsListView extends Group {
	public interface IListItem {
		void onSelected(boolean selected);

		void onRecycle();

		void notifyFocusChanged(boolean hasFocus);
	}

	public interface OnItemClickListener {
		void onItemClick(Actor itemView, int position, AbsListView listView);
	}

	public interface OnItemSelectedChangeListener {
		void onSelectedChanged(int position, Actor itemView);
	}

	public interface OnHasFocusChangedListener {
		boolean onHasFocusedChanged(boolean hasFocus);
	}

	public interface ScrollStatusListener {
		void onScrollStart(float velocityX, float velocityY);

		void onScrolling(float velocityX, float velocityY);

		void onScrollStop(float velocityX, float velocityY);
	}

	OnItemClickListener clickListener;
	OnItemSelectedChangeListener selectListener;
	OnHasFocusChangedListener hasFocusListener;
	final HashSet<Integer> interceptKeys = new HashSet<Integer>();
	int orientation, rowNum = 1, selection = -1, wanted;

	AbsListView(Page page) {
		super(page);
	}

	abstract int count();

	/** The item at position (bound on demand), or null. */
	abstract Actor item(int position);

	/** Selects position (clamped); with focus, also moves the focus there. An empty list remembers it. */
	public void setSelection(int position, boolean focus) {
		int n = count();
		if (n == 0) {
			wanted = position;
			return;
		}
		int p = Math.max(0, Math.min(position, n - 1));
		select(p);
		if (focus) getPage().getStage().setFocus(item(p));
	}

	void select(int p) {
		if (p == selection) return;
		SnapshotArray<Actor> c = getChildren();
		Actor old = selection >= 0 && selection < c.size ? c.get(selection) : null;
		if (old instanceof IListItem) ((IListItem) old).onSelected(false);
		selection = p;
		Actor it = item(p);
		if (it instanceof IListItem) ((IListItem) it).onSelected(true);
		if (selectListener != null) selectListener.onSelectedChanged(p, it);
	}

	@Override
	protected Actor focusTarget() {
		int n = count();
		if (n == 0) return this;
		return item(Math.max(0, Math.min(selection >= 0 ? selection : wanted, n - 1)));
	}

	@Override
	protected void focusWithin(boolean hasFocus) {
		super.focusWithin(hasFocus);
		if (hasFocusListener != null) hasFocusListener.onHasFocusedChanged(hasFocus);
	}

	@Override
	protected void childFocused(Actor child) {
		int i = getChildren().indexOf(child, true);
		if (i >= 0) select(i);
	}

	/** OK clicks the focused item; arrows move within the list (counts re-read) or pass on at the edge. */
	@Override
	public boolean onKey(int keycode) {
		Actor f = getPage().getFocusedActor();
		int i = getChildren().indexOf(f, true);
		if (i < 0) return super.onKey(keycode);
		if (keycode == 23 || keycode == 66) {
			if (clickListener == null) return false;
			clickListener.onItemClick(f, i, this);
			return true;
		}
		int n = count(), r = Math.max(1, rowNum), t = -1;
		boolean v = orientation == 0;
		int back = v ? 21 : 19, fwd = v ? 22 : 20, lineBack = v ? 19 : 21, lineFwd = v ? 20 : 22;
		if (keycode == back && i % r > 0) t = i - 1;
		else if (keycode == fwd && i % r < r - 1 && i + 1 < n) t = i + 1;
		else if (keycode == lineBack && i >= r) t = i - r;
		else if (keycode == lineFwd && i + r < n) t = i + r;
		else if (keycode == lineFwd && i / r < (n - 1) / r) t = n - 1;
		if (t >= 0) {
			setSelection(t, true);
			return true;
		}
		return interceptKeys.contains(keycode);
	}
}
