// Stand-in for the forked libGDX: the child list type.
package com.badlogic.gdx.utils;

public class SnapshotArray<T> extends Array<T> {
}
