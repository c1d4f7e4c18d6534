// Stand-in for the TV UI framework: a grid whose children are exactly its adapter's items, in position order.
package com.luxtone.lib.widget;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.SnapshotArray;
import com.luxtone.lib.gdx.Page;

public class Grid extends AbsListView {
	public abstract static class GridAdapter {
		public abstract int getCount();

		public abstract Actor getActor(int position, Actor convertActor);
	}

	private GridAdapter adapter;
	private float gap;

	public Grid(Page page) {
		super(page);
	}

	public void setAdapter(GridAdapter adapter) {
		SnapshotArray<Actor> c = getChildren();
		while (c.size > 0)
			removeActor(c.get(0));
		this.adapter = adapter;
		notifyDataChanged();
	}

	/** Rebinds every position, reusing the child at each index; drops extra children; clamps selection and focus. */
	public void notifyDataChanged() {
		SnapshotArray<Actor> c = getChildren();
		Actor f = getPage().getFocusedActor();
		boolean had = c.indexOf(f, true) >= 0;
		int n = count();
		for (int i = 0; i < n; i++) {
			Actor old = i < c.size ? c.get(i) : null;
			Actor a = adapter.getActor(i, old);
			if (a != old) {
				if (old != null) removeActor(old);
				addActorAt(i, a);
			}
			place(i, a);
		}
		while (c.size > n)
			removeActor(c.get(n));
		if (selection >= n) selection = n - 1;
		if (had && c.indexOf(f, true) < 0) getPage().getStage().setFocus(this);
	}

	@Override
	int count() {
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	Actor item(int position) {
		SnapshotArray<Actor> c = getChildren();
		int n = count();
		while (c.size <= position && c.size < n) {
			int i = c.size;
			Actor a = adapter.getActor(i, null);
			addActor(a);
			place(i, a);
		}
		return position >= 0 && position < c.size ? c.get(position) : null;
	}

	/** A simple layout, so that positions mean something to focus search. */
	private void place(int i, Actor a) {
		int r = Math.max(1, rowNum), along = i % r, across = i / r;
		float w = a.getWidth() + gap, h = a.getHeight() + gap;
		if (orientation == 0) a.setPosition(along * w, getHeight() - (across + 1) * h);
		else a.setPosition(across * w, getHeight() - (along + 1) * h);
	}

	public Actor getActorAtPosition(int position) {
		return position < count() ? item(position) : null;
	}

	public void setSelection(int position) {
		setSelection(position, false);
	}

	public void setSelectionSmooth(int position, boolean focus) {
		setSelection(position, focus);
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	public void setGapLength(int gapLength) {
		gap = gapLength;
	}

	public void addInterceptKey(int keycode) {
		interceptKeys.add(keycode);
	}

	public void setItemClickListener(OnItemClickListener listener) {
		clickListener = listener;
	}

	public void setOnItemSelectedChangeListener(OnItemSelectedChangeListener listener) {
		selectListener = listener;
	}

	public void setOnHasFocusChangedListener(OnHasFocusChangedListener listener) {
		hasFocusListener = listener;
	}

	public void setScrollStatusListener(ScrollStatusListener listener) {
	}

	public void setCull(boolean cull) {
	}

	public void setSelecter(Image selecter, float width, float height) {
	}

	public void setRememberSelected(boolean remember) {
	}

	public void setHeadPadding(int padding) {
	}

	public void setFootPadding(int padding) {
	}

	public void setAdjustiveScrollLengthForForward(int length) {
	}

	public void setAdjustiveScrollLengthForBackward(int length) {
	}
}
