/*
 * Empty implementation of the DownloadWraperListener callbacks, so a listener can extend it and
 * override only the download events it handles while the others do nothing.
 */
package com.selvatix.core.manager.listener;

import com.selvatix.core.manager.ManagerBean;

public class DownloadListenerAdapter implements DownloadWraperListener {
	public void onChangeStatus(int status, ManagerBean bean) {
	}

	public void onDataChanged() {
	}

	public void onProgress(ManagerBean bean, long progress, long length, String speed, String percent) {
	}

	public void onError(long downloadVersion, int errorCode, int status, ManagerBean bean) {
	}

	public void onUrlLoaded(ManagerBean bean) {
	}

	public void onDriveChanged(ManagerBean bean) {
	}

	public void onVCodeCall(String vcode, StringBuilder builder) {
	}
}
