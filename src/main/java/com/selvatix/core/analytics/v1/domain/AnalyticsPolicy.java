package com.selvatix.core.analytics.v1.domain;

/** REALTIME sends an event at once; BATCH_LAUNCH_STOP stores it and sends the store at start and end. */
public enum AnalyticsPolicy {
	REALTIME, BATCH_LAUNCH_STOP
}
