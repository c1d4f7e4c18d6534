/*
 * Event bean that adds an app's title, package, version name and version code to the base fields;
 * Gson serializes them by field name, so renaming one changes the JSON key sent.
 */
package com.selvatix.core.analytics.v1.statistics;

import com.selvatix.core.analytics.v1.domain.BaseLogBean;

public class DetailLogBean extends BaseLogBean {
	private static final long serialVersionUID = 1L;

	private String title;
	private String packagename;
	private String versionname;
	private int versioncode;

	public DetailLogBean(String number) {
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
}
