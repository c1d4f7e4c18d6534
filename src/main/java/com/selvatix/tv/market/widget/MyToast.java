/*
 * Builds a platform toast pinned to the bottom centre of the screen and lifted 100 pixels above
 * the bottom edge.
 */
package com.selvatix.tv.market.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class MyToast {

	/** 屏幕底部居中显示的提示 */
	public static Toast makeText_2(Context context, String text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
		return toast;
	}
}
