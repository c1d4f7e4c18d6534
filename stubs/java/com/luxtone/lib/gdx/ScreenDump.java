// Stand-in for the TV UI framework: the top page's visible actors as text (the start prints it as the screen).
package com.luxtone.lib.gdx;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.luxtone.lib.widget.AbsListView;

public class ScreenDump {
	public static String dump() {
		return dump(PageActivity.getTopPage());
	}

	/** One line per visible named actor, label text, list, dialog or the focus ("*"); other groups are see-through. */
	public static String dump(Page page) {
		if (page == null) return "(no page)\n";
		StringBuilder b = new StringBuilder("page ").append(kind(page.getClass())).append('\n');
		Actor f = page.getFocusedActor();
		walk(b, page.getStage().root, 1, f);
		if (!page.dialogs.isEmpty()) b.append("dialog: ").append(kind(page.dialogs.get(page.dialogs.size() - 1).getClass())).append('\n');
		b.append("focus: ").append(f == null ? "none" : line(f)).append('\n');
		return b.toString();
	}

	private static void walk(StringBuilder b, Actor a, int depth, Actor focus) {
		if (!a.isVisible()) return;
		String text = a instanceof Label ? ((Label) a).getText().toString() : null;
		boolean shown = a == focus || a.getName() != null || text != null && !text.isEmpty()
				|| a instanceof AbsListView || a instanceof Dialog;
		if (shown) {
			for (int i = 0; i < depth; i++)
				b.append("  ");
			b.append(a == focus ? "* " : "").append(line(a)).append('\n');
		}
		if (a instanceof Group)
			for (Actor c : ((Group) a).getChildren())
				walk(b, c, shown ? depth + 1 : depth, focus);
	}

	private static String line(Actor a) {
		String s = kind(a.getClass());
		if (a.getName() != null) s += " #" + a.getName();
		if (a instanceof Label) s += " \"" + ((Label) a).getText() + "\"";
		return s;
	}

	private static String kind(Class<?> c) {
		while (c.getSimpleName().isEmpty())
			c = c.getSuperclass();
		return c.getSimpleName();
	}
}
