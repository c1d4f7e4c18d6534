/*
 * Rescales a view tree laid out for a 1920-wide design. Fixed sizes, margins, padding and text
 * size are each multiplied by one factor while ViewGroups are walked recursively. Running it twice
 * on the same tree scales twice, because it reads the current values each time.
 */
package com.selvatix.tv.market.gamecontroller.support;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 按设计稿宽度(1920)缩放View的尺寸、边距、内边距与字号
 */
public class ViewUtils {

	/** 屏幕宽度 / 1920 */
	public static float SCALE = 1f;

	public static void relayoutViewHierarchy(View view, float scale) {
		if (view == null) {
			return;
		}
		scaleLayoutParams(view.getLayoutParams(), scale);
		view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale),
				(int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// getTextSize already returns pixels, so the new size is set in COMPLEX_UNIT_PX. For
			// example, 30px at scale 0.5 becomes 15px.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				relayoutViewHierarchy(group.getChildAt(i), scale);
			}
		}
	}

	public static void scaleLayoutParams(ViewGroup.LayoutParams params, float scale) {
		if (params == null) {
			return;
		}
		// Only positive sizes are scaled. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative and
		// left as they are. For example, width 300 at scale 0.5 becomes 150.
		if (params.width > 0) {
			params.width = (int) (params.width * scale);
		}
		if (params.height > 0) {
			params.height = (int) (params.height * scale);
		}
		if (params instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) params;
			m.setMargins((int) (m.leftMargin * scale), (int) (m.topMargin * scale),
					(int) (m.rightMargin * scale), (int) (m.bottomMargin * scale));
		}
	}

	public static int getScaleSize(int size, Context context) {
		// The cast truncates toward zero, so size 25 with SCALE 0.5 gives 12.
		return (int) (size * SCALE);
	}
}
