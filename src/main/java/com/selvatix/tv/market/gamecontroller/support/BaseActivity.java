/*
 * Base activity that keeps the screen on and scales each content view it is given from a
 * 1920-pixel-wide design to the real width of the device before attaching it.
 */
package com.selvatix.tv.market.gamecontroller.support;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class BaseActivity extends Activity {
    private static final float UI_DESIGN_WIDTH = 1920f;

    /**
     * Shared by all subclasses and computed once, on the first setContentView; zero means not yet
     * measured.
     */
    private static float scale = 0.f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating here, instead of passing the id on, sends the hierarchy through the scaling
        // overload below.
        View v = View.inflate(this, layoutResID, null);
        setContentView(v);
    }

    @Override
    public void setContentView(View view) {
        if (scale == 0f) {
            initScreenScale();
        }

        ViewUtils.relayoutViewHierarchy(view, scale);
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (scale == 0f) {
            initScreenScale();
        }

        ViewUtils.relayoutViewHierarchy(view, scale);
        ViewUtils.scaleLayoutParams(params, scale);
        super.setContentView(view, params);
    }

    private void initScreenScale() {
        DisplayMetrics metric = getResources().getDisplayMetrics();
        // E.g. a 1280-pixel-wide screen gives 1280 / 1920 = 0.667; the value is also published to
        // ViewUtils.SCALE.
        scale = (metric.widthPixels) / UI_DESIGN_WIDTH;
        ViewUtils.SCALE = scale;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
