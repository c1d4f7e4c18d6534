/*
 * Dialog click callback carrying the actor, a command code and a tag.
 */
package com.selvatix.tv.market.base;

import com.badlogic.gdx.scenes.scene2d.Actor;

public interface DialogOnClickListener {
    public void onClick(Actor actor, int cmd, Object tag);
}
