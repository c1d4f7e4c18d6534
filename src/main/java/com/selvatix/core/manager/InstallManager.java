package com.selvatix.core.manager;

import com.selvatix.core.install.InstallListener;

/** Installs one game at a time; lookups match by package name. */
public interface InstallManager {
	void install(ManagerBean bean);

	void stop(ManagerBean bean);

	boolean isRunning(ManagerBean bean);

	int getRunningCount();

	void registerListener(InstallListener<ManagerBean> listener);

	void unregisterListener(InstallListener<ManagerBean> listener);

	void runWaitItems();
}
