/*
 * Event bean adding only a title to the base fields; the field name becomes its JSON key.
 */
package com.selvatix.core.analytics.v1.statistics;

import com.selvatix.core.analytics.v1.domain.BaseLogBean;

public class IndexLogBean extends BaseLogBean {
	private static final long serialVersionUID = 1L;

	private String title;

	public IndexLogBean(String number) {
		super(number);
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
