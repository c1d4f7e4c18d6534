// Stand-in for the DataEye channel analytics SDK: records each call in CALLS and logs it.
package com.dataeye.channel;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DCChannelAgent {

	/** Every DataEye call made, in order, as "method args". */
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	static void record(String call) {
		CALLS.add(call);
		Log.i("DataEye", call);
	}

	public static void onResume(Context context) {
		record("onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		record("onPause " + context.getClass().getName());
	}

	public static void onKillProcessOrExit() {
		record("onKillProcessOrExit");
	}

	public static void setDebugMode(boolean debug) {
		record("setDebugMode " + debug);
	}
}
