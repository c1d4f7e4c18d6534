/*
 * Install event bean carrying the app's title, package, version name and code, an outcome code and
 * a path, all serialized by field name beside the base fields; a rename changes the JSON key sent.
 */
package com.selvatix.core.analytics.v1.statistics;

import com.selvatix.core.analytics.v1.domain.BaseLogBean;

public class InstallLogBean extends BaseLogBean {
	private static final long serialVersionUID = 1L;

	private String title;
	private String packagename;
	private String versionname;
	private int versioncode;
	// 1 success, 0 start, else the error code
	private int code;
	private String path;

	public InstallLogBean(String number) {
		super(number);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}

	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
