/*
 * Serializable event base whose private fields Gson writes by name into each log entry;
 * softwareversion stays 0 until set, which KyxAnalytics treats as unset.
 */
package com.selvatix.core.analytics.v1.domain;

/** Fields every event carries: module number, software version, event id, app id, location, time. */
public class BaseLogBean implements LogBean {

	private static final long serialVersionUID = 1L;

	private String number;
	private int softwareversion;
	private int eventid;
	private String appid;
	private String location;
	/**
	 * Stamped at construction, so it records when the event was built, not when it is sent.
	 */
	private long time = System.currentTimeMillis();

	public BaseLogBean(String number) {
		this.number = number;
	}

	public BaseLogBean(String number, int softwareVersion) {
		this(number);
		this.softwareversion = softwareVersion;
	}

	public String getNumber() {
		return number;
	}

	public int getSoftwareversion() {
		return softwareversion;
	}

	public void setSoftwareversion(int softwareversion) {
		this.softwareversion = softwareversion;
	}

	public void setEventid(int eventid) {
		this.eventid = eventid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	/**
	 * Kept as text, so numeric and string ids serialize to the same JSON string field.
	 */
	public void setAppid(long appid) {
		this.appid = String.valueOf(appid);
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLocation(int location) {
		this.location = String.valueOf(location);
	}
}
