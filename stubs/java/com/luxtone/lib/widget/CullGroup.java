// Stand-in for the TV UI framework: a group with a culling area (no culling is done).
package com.luxtone.lib.widget;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.luxtone.lib.gdx.Page;

public class CullGroup extends Group {
	public CullGroup(Page page) {
		super(page);
	}
}
