/*
 * Adds no fields, so it carries only the base log data built from the number.
 */
package com.selvatix.core.analytics.v1.statistics;

import com.selvatix.core.analytics.v1.domain.BaseLogBean;

public class UserLogBean extends BaseLogBean {

	private static final long serialVersionUID = 1L;

	public UserLogBean(String number, int softwareversion) {
		super(number);
	}

	public UserLogBean(String number) {
		super(number);
	}
}
