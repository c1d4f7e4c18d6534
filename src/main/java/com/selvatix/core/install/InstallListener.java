/*
 * Callback contract for an install run, generic in the caller's data type T; apart from
 * continueProcess every method returns void, so listeners only observe, and the boxed Boolean,
 * Long and Integer parameters accept null.
 */
package com.selvatix.core.install;

import com.selvatix.core.install.domain.Mainifest;

/** Told of each step of an install, in the order InstallTask runs them. */
public interface InstallListener<T> {

	void onPrepare(Boolean silent, T data);

	void onLoadAttributes(T data, Mainifest mainifest, String apkPath);

	boolean continueProcess();

	void verifyComplete(T data);

	void onConfirmDataPath(String destPath, T data, String packageName);

	void onProgress(Long progress, Long total, Long entrySize, Long entryProgress, T data);

	void onInstallApk(T data);

	void onLaunchSystemInstall(T data);

	void onSuccess(T data, Boolean silent);

	void onError(Integer errorCode, Throwable throwable, T data);

	void onCancel(T data);

	void notifyData();
}
