/*
 * Contract for an analytics back end: start takes the send policy, end follows it, and onEvent
 * reports one event, with or without its own policy.
 */
package com.selvatix.core.analytics.v1.analyticer;

import android.content.Context;

import com.selvatix.core.analytics.v1.domain.AnalyticsPolicy;
import com.selvatix.core.analytics.v1.domain.LogBean;

public interface Analyticer {

	void start(Context context, AnalyticsPolicy policy);

	void end(Context context);

	void onEvent(Context context, LogBean bean, AnalyticsPolicy policy);

	void onEvent(Context context, LogBean bean);
}
