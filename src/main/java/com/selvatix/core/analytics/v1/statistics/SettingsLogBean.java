/*
 * Log record for a settings switch. It adds a status that starts at 1, the on state, so a bean
 * built without calling setStatus reports the switch as on.
 */
package com.selvatix.core.analytics.v1.statistics;

import com.selvatix.core.analytics.v1.domain.BaseLogBean;

public class SettingsLogBean extends BaseLogBean {
	private static final long serialVersionUID = 1L;

	// 开关的状态，1代表打开(默认)
	private int status = 1;

	public SettingsLogBean(String number, int softwareversion) {
		super(number);
	}

	public SettingsLogBean(String number) {
		super(number);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
