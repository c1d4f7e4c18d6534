// Stand-in for the Umeng update SDK: every check answers "no update" (status 1) on the main looper.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {

	private static volatile UmengUpdateListener sListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/** No dialog is ever shown, so the listener is never called. */
	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	/** The listener set when the answer is delivered, a network round trip later, receives it. */
	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "update check");
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener listener = sListener;
				if (listener != null)
					listener.onUpdateReturned(1, null);
			}
		}, 300);
	}
}
