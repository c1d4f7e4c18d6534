// Stand-in for the forked libGDX: something an Image can show.
package com.badlogic.gdx.scenes.scene2d.utils;

public interface Drawable {
}
