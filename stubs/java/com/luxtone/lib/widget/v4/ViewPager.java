// Stand-in for the TV UI framework: sections as children in order, only the current one visible.
package com.luxtone.lib.widget.v4;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.SnapshotArray;
import com.luxtone.lib.gdx.Page;

public class ViewPager extends Group {
	public interface OnSectionChangeListener {
		void onSectionChange(int to);
	}

	private int section;
	private OnSectionChangeListener listener;

	public ViewPager(Page page) {
		super(page);
	}

	public void addSection(Group section) {
		addActor(section);
	}

	public void commit() {
		setSection(section);
	}

	public void setOnSectionChangeListener(OnSectionChangeListener listener) {
		this.listener = listener;
	}

	public void setSection(int section) {
		this.section = section;
		SnapshotArray<Actor> c = getChildren();
		for (int i = 0; i < c.size; i++)
			c.get(i).setVisible(i == section);
	}

	public int getSection() {
		return section;
	}

	public int getCount() {
		return getChildren().size;
	}

	/** LEFT/RIGHT with nowhere to go in a section turn to the next section that has something to focus. */
	@Override
	protected boolean onEdge(int keycode) {
		int from = section, to = section + (keycode == 21 ? -1 : keycode == 22 ? 1 : 0);
		if (to == from || to < 0 || to >= getCount()) return false;
		setSection(to);
		Actor t = Stage.first(getChildren().get(to));
		if (t == null) {
			setSection(from);
			return false;
		}
		if (listener != null) listener.onSectionChange(to);
		getPage().getStage().setFocus(t);
		return true;
	}
}
