/*
 * Callback pair telling whether database setup finished or failed.
 */
package com.selvatix.core.manager.listener;

public interface DatabaseInitListener {
	void onDatabaseInited();

	void onDatabaseInitedError();
}
