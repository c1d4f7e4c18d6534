/*
 * Serializable controller mapping holding a button name, a key code and a motion value, with
 * setters so a mapping can be built up field by field.
 */
package com.selvatix.tv.market.gamecontroller.support;

import java.io.Serializable;

/**
 * 手柄按键映射: 名称(A/B/X/Y...), 键值, 摇杆方向
 */
public class Key implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private int key;

	private int motion;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public void setMotion(int motion) {
		this.motion = motion;
	}
}
