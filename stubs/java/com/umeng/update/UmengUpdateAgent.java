// Stand-in for the Umeng update SDK: asks the stand-in of Umeng's server (MobclickAgent.SERVER) whether a newer
// version of the app is out and answers on the main looper: 0 (with an UpdateResponse) newer, 1 none, 3 no answer.
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

public class UmengUpdateAgent {

	private static volatile UmengUpdateListener sListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/** No dialog is ever shown, so the listener is never called. */
	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	/** Sends the app's package and version code; the listener set when the answer arrives receives it. */
	public static void update(Context context) {
		final String pkg = context.getPackageName();
		int code;
		try {
			code = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			code = 0;
		}
		final int versionCode = code;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status;
				try {
					status = MobclickAgent.get("/umeng/update?package=" + pkg + "&versioncode=" + versionCode).get("update").getAsBoolean() ? 0 : 1;
				} catch (Exception e) {
					Log.w("UmengUpdateAgent", "update check: " + e);
					status = 3;
				}
				final int answer = status;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						UmengUpdateListener listener = sListener;
						if (listener != null) {
							listener.onUpdateReturned(answer, answer == 0 ? new UpdateResponse() : null);
						}
					}
				});
			}
		}).start();
	}
}
