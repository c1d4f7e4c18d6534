// Stand-in for the DataEye resource-location (ad slot) events: recorded through DCChannelAgent.
package com.dataeye.channel;

import java.util.List;

public class DCResourceLocation {

	public static void onShow(DCResourcePair pair) {
		DCChannelAgent.record("onShow " + pair);
	}

	public static void onBatchShow(List<DCResourcePair> pairs) {
		DCChannelAgent.record("onBatchShow " + pairs);
	}

	public static void onClick(DCResourcePair pair) {
		DCChannelAgent.record("onClick " + pair);
	}
}
