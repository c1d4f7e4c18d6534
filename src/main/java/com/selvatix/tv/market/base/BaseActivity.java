/*
 * Base activity that keeps the screen on and reports resume and pause to statistics. It also
 * rescales every content view from a 1920-pixel-wide design to the real display width. The scale
 * factor is static: it is computed once per process on the first setContentView call and shared
 * with ViewUtils.
 */
package com.selvatix.tv.market.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.selvatix.tv.SelvatixApplication;
import com.selvatix.tv.market.gamecontroller.support.ViewUtils;
import com.selvatix.tv.market.utils.DataEyeStatistics;

public class BaseActivity extends Activity {
	
	protected SelvatixApplication kyxApplication;
	private static final float UI_DESIGN_WIDTH = 1920.0f;
	/**
	 * Zero means not yet computed; initScreenScale sets it.
	 */
	private static float scale = 0.0f;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
	protected void onResume() {
		super.onResume();
		DataEyeStatistics.activityOnResume(getApplicationContext());
	}
	
    @Override
	protected void onPause() {
		super.onPause();
		DataEyeStatistics.activityOnPause(getApplicationContext());
	}
    
    @Override
	public void setContentView(int layoutResID) {
		// Inflating here routes layout resources through setContentView(View) so they are rescaled
		// too.
		View view = View.inflate(this, layoutResID, null);
		setContentView(view);
	}
    
	@Override
	public void setContentView(View view) {
		if (BaseActivity.scale == 0.0f) {
			initScreenScale();
		}
		ViewUtils.relayoutViewHierarchy(view, BaseActivity.scale);
		super.setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if (BaseActivity.scale == 0.0f) {
			initScreenScale();
		}
		ViewUtils.relayoutViewHierarchy(view, BaseActivity.scale);
		ViewUtils.scaleLayoutParams(params, BaseActivity.scale);
		super.setContentView(view, params);
	}

	private void initScreenScale() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// For example a 1280-pixel-wide display gives 1280 / 1920 ≈ 0.667, and a 3840-wide one
		// gives 2.0.
		BaseActivity.scale = displayMetrics.widthPixels / UI_DESIGN_WIDTH;
		ViewUtils.SCALE = BaseActivity.scale;
	}
}
