/*
 * Plain mutable holder pairing a group id with an int icon id and a display name. It has no
 * equality, hashing or serialization of its own, so two holders with the same values are still
 * distinct objects.
 */
package com.selvatix.tv.market.models;

public class GroupAttrs {
	
	/**
	 * 分组id
	 */
	private int mId;
	
	/**
	 * 分组icon
	 */
	private int mIconDrawableId;
	
	/**
	 * 标题
	 */
	private String mName;

	public GroupAttrs() {
		super();
	}

	/**
	 * Fills all three fields at once; the no-argument constructor leaves the ints at 0 and the
	 * name null.
	 */
	public GroupAttrs(int mId, int mIconDrawableId, String mName) {
		super();
		this.mId = mId;
		this.mIconDrawableId = mIconDrawableId;
		this.mName = mName;
	}

	public int getmId() {
		return mId;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public int getmIconDrawableId() {
		return mIconDrawableId;
	}

	public void setmIconDrawableId(int mIconDrawableId) {
		this.mIconDrawableId = mIconDrawableId;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}
	
	

}
