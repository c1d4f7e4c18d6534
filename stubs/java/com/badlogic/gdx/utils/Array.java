// Stand-in for the forked libGDX: an ordered list with a public size; iteration walks a snapshot.
package com.badlogic.gdx.utils;

import java.util.ArrayList;
import java.util.Iterator;

public class Array<T> implements Iterable<T> {
	public int size;
	private final ArrayList<T> items = new ArrayList<T>();

	public T get(int index) {
		return items.get(index);
	}

	public void add(T value) {
		items.add(value);
		size = items.size();
	}

	public void insert(int index, T value) {
		items.add(index, value);
		size = items.size();
	}

	public T removeIndex(int index) {
		T t = items.remove(index);
		size = items.size();
		return t;
	}

	public int indexOf(T value, boolean identity) {
		for (int i = 0; i < items.size(); i++)
			if (items.get(i) == value) return i;
		return -1;
	}

	public Iterator<T> iterator() {
		return new ArrayList<T>(items).iterator();
	}
}
