package com.selvatix.core.manager;

import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.manager.listener.DownloadWraperListener;

/** Downloads games; every lookup matches by package name. */
public interface DownloadManager {
	void registerWrapListener(DownloadWraperListener listener);

	void unregisterWrapListener(DownloadWraperListener listener);

	/** queue a new download, or resume a stopped one from its partial file */
	void start(GameItem item);

	/** restart: true drops what is on disk and begins at byte 0 */
	void start(GameItem item, boolean restart);

	void stop(GameItem item);

	/** remove an active or a finished record with its files */
	void cancel(GameItem item);

	void stopAll();

	void runWaitItems();

	/** never null */
	DownloadStatus getStatus(GameItem item);

	ManagerBean getDownloadBean(GameItem item);

	ManagerBean getHistoryBean(GameItem item);

	ManagerBean getHistoryItem(String packageName);

	ManagerBean getDownloadBeanByIndex(int index);

	ManagerBean getHistoryBeanByIndex(int index);

	int getCount();

	int getDownloadCount();

	int getRunningCount();

	boolean isDownloadItem(GameItem item);

	void changeDownloadPath(String path);

	void setObbExternalPath(String path);

	void deleteHistory(ManagerBean bean);

	/** delete the downloaded package, keep the record */
	void deleteInstallPack(ManagerBean bean);
}
