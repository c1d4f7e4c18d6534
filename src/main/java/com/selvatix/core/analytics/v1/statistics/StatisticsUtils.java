/*
 * Static helpers that turn analytics calls into startService intents for LogService, so the bean,
 * its policy and an operation code travel as extras rather than through a direct call.
 */
package com.selvatix.core.analytics.v1.statistics;

import android.content.Context;
import android.content.Intent;

import com.selvatix.core.analytics.v1.LogService;
import com.selvatix.core.analytics.v1.domain.AnalyticsPolicy;
import com.selvatix.core.analytics.v1.domain.BaseLogBean;

/** Hands analytics commands to LogService: -3 start, -2 end, -1 one event. */
public class StatisticsUtils {

	public static void sendLog(Context context, BaseLogBean bean, AnalyticsPolicy policy) {
		// The bean goes under "logbean" as a Serializable and the policy enum under "policy"; the
		// service must read the same keys.
		context.startService(intent(context, -1).putExtra("logbean", bean).putExtra("policy", policy));
	}

	public static void startSendLog(Context context) {
		context.startService(intent(context, -3));
	}

	public static void endSendLog(Context context) {
		context.startService(intent(context, -2));
	}

	private static Intent intent(Context context, int operation) {
		return new Intent(context, LogService.class).putExtra("operation", operation);
	}
}
