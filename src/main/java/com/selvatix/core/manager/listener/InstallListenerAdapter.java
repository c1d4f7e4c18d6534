/*
 * Empty InstallListener for ManagerBean records, so a listener can extend it and override only the
 * install stages it handles.
 */
package com.selvatix.core.manager.listener;

import com.selvatix.core.install.InstallListener;
import com.selvatix.core.install.domain.Mainifest;
import com.selvatix.core.manager.ManagerBean;

public class InstallListenerAdapter implements InstallListener<ManagerBean> {
	public void onPrepare(Boolean silent, ManagerBean data) {
	}

	public void onLoadAttributes(ManagerBean data, Mainifest mainifest, String apkPath) {
	}

	/**
	 * This is the one callback here with a result. It answers true unless a subclass overrides it,
	 * while every other method in this class has an empty body.
	 */
	public boolean continueProcess() {
		return true;
	}

	public void verifyComplete(ManagerBean data) {
	}

	public void onConfirmDataPath(String destPath, ManagerBean data, String packageName) {
	}

	public void onProgress(Long progress, Long total, Long currentItemSize, Long currentItemProgress, ManagerBean data) {
	}

	public void onInstallApk(ManagerBean data) {
	}

	public void onLaunchSystemInstall(ManagerBean data) {
	}

	public void onSuccess(ManagerBean data, Boolean silent) {
	}

	public void onError(Integer errorCode, Throwable throwable, ManagerBean data) {
	}

	public void onCancel(ManagerBean data) {
	}

	public void notifyData() {
	}
}
