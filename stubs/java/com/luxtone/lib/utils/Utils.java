// Stand-in for the TV UI framework: shows a real Toast from any thread.
package com.luxtone.lib.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.luxtone.lib.gdx.App;

public class Utils {
	public static void showToast(final String text) {
		new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(App.context, text, Toast.LENGTH_SHORT).show());
	}

	public static void showToast(final int resId) {
		new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(App.context, resId, Toast.LENGTH_SHORT).show());
	}
}
