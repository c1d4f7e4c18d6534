/*
 * Download states a ManagerBean stores in its status column.
 */
package com.selvatix.core.manager.domain;

public enum DownloadStatus {
	NULL, WAIT, STARTING, STARTED, STOPED, ERROR, DOWNLOADED
}
