package com.selvatix.core.manager.domain;

import com.selvatix.core.manager.listener.DatabaseInitListener;

public class DownloadOptions {
	public String downloadBasePath;
	/** most downloads running at once */
	public int limiter;
	public DatabaseInitListener managerListener;
	/** hold a partial wake lock while downloads run */
	public boolean keepWakelock;
}
