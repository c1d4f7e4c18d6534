package com.selvatix.core.install.domain;

/** The data pack's mainifest.dat: JSON {"packageName": ..., "copyPath": ...}. */
public class Mainifest {

	private String packageName;
	private String copyPath;

	public String getCopyPath() {
		return copyPath;
	}

	public String getPackageName() {
		return packageName;
	}
}
