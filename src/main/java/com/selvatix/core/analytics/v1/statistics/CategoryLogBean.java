/*
 * Log record that adds a category id to the base log fields. An id that was never set reads as 0.
 */
package com.selvatix.core.analytics.v1.statistics;

import com.selvatix.core.analytics.v1.domain.BaseLogBean;

public class CategoryLogBean extends BaseLogBean{
	
	private static final long serialVersionUID = 1L;
	
	//分类id
	private int cateogryid;

	public CategoryLogBean(String number) {
		super(number);
	}


	public int getCateogryid() {
		return cateogryid;
	}

	public void setCateogryid(int cateogryid) {
		this.cateogryid = cateogryid;
	}
}
