/*
 * Log record for controller key use. It adds the keys pressed and details identifying the
 * controller to the base log fields. Every field stays null until its setter runs.
 */
package com.selvatix.core.analytics.v1.statistics;

import com.selvatix.core.analytics.v1.domain.BaseLogBean;

import java.util.List;

public class ControllerKeyLogBean extends BaseLogBean {
	private static final long serialVersionUID = 1L;
	/**
	 * Stored and returned as the same reference, not a copy, so later changes by the caller show
	 * up in the logged bean.
	 */
	private List<Key> keys;
	//手柄的vendor id
	private String controllerVid;
	//手柄的product id
	private String controllerPid;
	//手柄描述
	private String controllerDesc;
	//手柄名字
	private String controllerName;
	
	public ControllerKeyLogBean(String serialNumber) {
		super(serialNumber);
	}

	public List<Key> getKeys() {
		return keys;
	}

	public void setKeys(List<Key> keys) {
		this.keys = keys;
	}

	public String getControllerVid() {
		return controllerVid;
	}

	public void setControllerVid(String controllerVid) {
		this.controllerVid = controllerVid;
	}

	public String getControllerPid() {
		return controllerPid;
	}

	public void setControllerPid(String controllerPid) {
		this.controllerPid = controllerPid;
	}

	public String getControllerDesc() {
		return controllerDesc;
	}

	public void setControllerDesc(String controllerDesc) {
		this.controllerDesc = controllerDesc;
	}

	public String getControllerName() {
		return controllerName;
	}

	public void setControllerName(String controllerName) {
		this.controllerName = controllerName;
	}

}
