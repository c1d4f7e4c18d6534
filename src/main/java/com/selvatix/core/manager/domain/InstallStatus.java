/*
 * Four install states for a record, from none to error.
 */
package com.selvatix.core.manager.domain;

public enum InstallStatus {
	NULL, WAIT, RUNNING, ERROR
}
