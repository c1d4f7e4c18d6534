// Stand-in for the forked libGDX: one page's actor tree root, focus and key routing; draws nothing.
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.utils.SnapshotArray;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

public class Stage {
	public final Group root;
	private Actor focus, outside;

	public Stage(Page page) {
		root = new Group(page);
	}

	public Actor getFocus() {
		return focus;
	}

	public static boolean inside(Actor a, Actor scope) {
		for (; a != null; a = a.parent)
			if (a == scope) return true;
		return false;
	}

	public static boolean inDialog(Actor a) {
		for (; a != null; a = a.parent)
			if (a.isModal()) return true;
		return false;
	}

	/** Moves the focus: the loser and the subtrees it leaves hear first, then the subtrees entered and the winner. */
	public void setFocus(Actor target) {
		if (target == null) return;
		Actor t = target.focusTarget();
		if (t == focus) return;
		Actor old = focus;
		focus = t;
		if (!inDialog(t)) outside = t;
		if (old != null) {
			old.notifyFocusChanged(false);
			for (Group g = old.parent; g != null; g = g.parent)
				if (g.within && !inside(t, g)) {
					g.within = false;
					g.focusWithin(false);
					if (focus != t) return;
				}
		}
		List<Group> up = new ArrayList<Group>();
		for (Group g = t.parent; g != null; g = g.parent)
			up.add(0, g);
		for (Group g : up)
			if (!g.within) {
				g.within = true;
				g.focusWithin(true);
				if (focus != t) return;
			}
		if (t.parent != null) t.parent.childFocused(t);
		if (focus == t) t.notifyFocusChanged(true);
	}

	/** Focuses the last focus outside any dialog if still attached, else the first focusable actor. */
	public void home() {
		setFocus(outside != null && inside(outside, root) ? outside : first(root));
	}

	/** Offers the key to the focused actor and its parents up to scope. */
	public boolean bubble(int keycode, Actor scope) {
		for (Actor a = focus; a != null; a = a == scope ? null : a.parent)
			if (a.onKey(keycode)) return true;
		return false;
	}

	/** The default action inside scope: OK clicks the focus; arrows follow the named link, else the nearest actor. */
	public boolean move(int keycode, Group scope) {
		Actor f = focus;
		if (f == null) return false;
		if (keycode == 23 || keycode == 66) {
			if (f.click == null) return false;
			f.click.onClick(f);
			return true;
		}
		int d = keycode - 19;
		if (d < 0 || d > 3) return false;
		for (Actor a = f; a != null; a = a == scope ? null : a.parent) {
			String n = a instanceof Group ? ((Group) a).next[d] : null;
			if (n == null) continue;
			Actor t = find(scope, n, true);
			if (t == null) t = find(scope, n, false);
			if (t != null) {
				setFocus(t);
				return true;
			}
			break;
		}
		Actor from = f.parent instanceof AbsListView ? f.parent : f;
		for (Group g = from.parent; g != null; g = g == scope ? null : g.parent) {
			Actor t = nearest(g, from, d);
			if (t != null) {
				setFocus(t);
				return true;
			}
			if (g.onEdge(keycode)) return true;
		}
		return false;
	}

	private static Actor find(Actor a, String name, boolean visibleOnly) {
		if (visibleOnly && !a.visible) return null;
		if (name.equals(a.name)) return a;
		if (a instanceof Group) {
			SnapshotArray<Actor> c = ((Group) a).getChildren();
			for (int i = 0; i < c.size; i++) {
				Actor r = find(c.get(i), name, visibleOnly);
				if (r != null) return r;
			}
		}
		return null;
	}

	private static boolean unit(Actor a) {
		return a instanceof AbsListView ? a.focusTarget() != a : a.focusAble;
	}

	/** The first visible focusable actor (or non-empty list) under a, depth first. */
	public static Actor first(Actor a) {
		if (!a.visible) return null;
		if (unit(a)) return a;
		if (a instanceof Group && !(a instanceof AbsListView)) {
			SnapshotArray<Actor> c = ((Group) a).getChildren();
			for (int i = 0; i < c.size; i++) {
				Actor r = first(c.get(i));
				if (r != null) return r;
			}
		}
		return null;
	}

	private static void units(Actor a, List<Actor> out) {
		if (!a.visible) return;
		if (unit(a)) out.add(a);
		if (a instanceof Group && !(a instanceof AbsListView)) {
			SnapshotArray<Actor> c = ((Group) a).getChildren();
			for (int i = 0; i < c.size; i++)
				units(c.get(i), out);
		}
	}

	private static float[] center(Actor a) {
		float x = a.width / 2, y = a.height / 2;
		for (; a != null; a = a.parent) {
			x += a.x;
			y += a.y;
		}
		return new float[] { x, y };
	}

	/** The nearest unit under g in direction d (0 up, 1 down, 2 left, 3 right; y grows upward). */
	private Actor nearest(Group g, Actor from, int d) {
		List<Actor> all = new ArrayList<Actor>();
		units(g, all);
		float[] c = center(from);
		Actor best = null;
		float score = Float.MAX_VALUE;
		for (Actor a : all) {
			if (a == from || inside(focus, a)) continue;
			float[] o = center(a);
			float dx = o[0] - c[0], dy = o[1] - c[1];
			float main = d == 0 ? dy : d == 1 ? -dy : d == 2 ? -dx : dx;
			float s = main + 2 * Math.abs(d < 2 ? dx : dy);
			if (main > 0 && s < score) {
				score = s;
				best = a;
			}
		}
		return best;
	}
}
