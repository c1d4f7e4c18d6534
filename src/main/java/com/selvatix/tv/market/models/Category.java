/*
 * Serializable model for one category entry: a sub-category id and title, a background image URL,
 * a position type, an optional app id, a texture region for drawing, a link to open and a list of
 * grouped layout data. Apart from the fixed `serialVersionUID`, all state lives in private fields
 * reached through plain getters and setters. `equals` and `hashCode` both look only at href, tid
 * and title. Two entries that differ only in image, type, app id, texture or layout data therefore
 * compare equal and hash alike.
 */
package com.selvatix.tv.market.models;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {
	/**
	 * Fixed version number that Java serialization checks against the stream when reading a stored
	 * Category back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 子分类id
	 */
	private int tid;
	/**
	 * 子分类名字
	 */
	private String title;
	/**
	 * 分类列表背景图片URL
	 */
	private String img;
	/**
	 * 分类的位置类型
	 */
	private int type;
	/**
	 * 应用id
	 */
	private Long appid;
	/**
	 * 纹理上的一块区域. 在使用纹理的时候，它们允许你不使用整张图片纹理
	 */
	private TextureRegion textureRegion;


	/**
	 * href打开页面
	 */
	private String href;
	
	
	/**
	 * 子分类布局分组数据
	 */
	private ArrayList<CategorySdata> sdatas;


	public Category() {
		//默认构造器
	}

	public Category(int tid, String title, String img, int type, TextureRegion textureRegion) {
		super();
		this.tid = tid;
		this.title = title;
		this.img = img;
		this.type = type;
		this.textureRegion = textureRegion;
	}
	
	

	public ArrayList<CategorySdata> getSdatas() {
		return sdatas;
	}

	public void setSdatas(ArrayList<CategorySdata> sdatas) {
		this.sdatas = sdatas;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public TextureRegion getTextureRegion() {
		return textureRegion;
	}



	/**
	 * The app id is boxed, so it stays null until a setter is called; this getter reports that
	 * unset state as 0, so callers cannot tell "no app" from an id of 0.
	 */
	public long getAppid() {
		return appid == null ? 0 : appid;
	}


	/**
	 * The primitive overload always stores a value. The `Long` overload below also accepts null,
	 * which `getAppid` then reads back as 0.
	 */
	public void setAppid(long appid) {
		this.appid = appid;
	}

	

	public void setTextureRegion(TextureRegion textureRegion) {
		this.textureRegion = textureRegion;
	}

	

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	

	public void setAppid(Long appid) {
		this.appid = appid;
	}

	/**
	 * Built from the same three fields that `equals` compares, so equal objects get equal hashes.
	 * With null href and title and tid 5, the steps run 1 → 31 → 966 → 29946.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((href == null) ? 0 : href.hashCode());
		result = prime * result + tid;
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}

	/**
	 * The `getClass` comparison makes an instance of any subclass unequal to a plain Category even
	 * when href, tid and title match. Null strings are equal only to null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Category other = (Category) obj;
		if (href == null) {
			if (other.href != null)
				return false;
		} else if (!href.equals(other.href))
			return false;
		if (tid != other.tid)
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Includes the texture region and the sdatas list through their own `toString` output, so
		// the text grows with the layout data.
		return "Category [tid=" + tid + ", title=" + title + ", img=" + img +", type=" + type + ", appid="
				+ appid + ", textureRegion=" + textureRegion + ", href=" + href
				+ ", sdatas=" + sdatas + "]";
	}
	
	
	
	
	
	
}
