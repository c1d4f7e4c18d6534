/*
 * Log record that adds a controller device name to the base fields. The name stays null until
 * setDevicename is called.
 */
package com.selvatix.core.analytics.v1.statistics;

import com.selvatix.core.analytics.v1.domain.BaseLogBean;

public class ControllerLogBean extends BaseLogBean {

	private static final long serialVersionUID = 1L;

	//手柄名称
	private String devicename;
	
	public ControllerLogBean(String number) {
		super(number);
	}

	public String getDevicename() {
		return devicename;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

}
