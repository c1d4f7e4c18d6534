package com.selvatix.core.manager.listener;

import com.selvatix.core.manager.ManagerBean;

/** Download events; status codes and error codes are in ManagerConstants. */
public interface DownloadWraperListener {
	void onChangeStatus(int status, ManagerBean bean);

	/** a record was added, moved to the history or removed */
	void onDataChanged();

	void onProgress(ManagerBean bean, long progress, long length, String speed, String percent);

	void onError(long downloadVersion, int errorCode, int status, ManagerBean bean);

	void onUrlLoaded(ManagerBean bean);

	/** switched to the backup URL */
	void onDriveChanged(ManagerBean bean);

	void onVCodeCall(String vcode, StringBuilder builder);
}
