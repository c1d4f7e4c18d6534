/*
 * Shows a set of screenshot URLs in a full-width, single-row Grid that opens on a chosen image.
 * onCreate reads the "urls" array and the "position" value from the bundle, then builds, sizes and
 * attaches the grid. It binds the adapter before applying the starting selection.
 */
package com.selvatix.tv.market.pager.detail;

import android.os.Bundle;

import com.selvatix.tv.SelvatixApplication;
import com.selvatix.tv.market.adapter.detail.DetailScreenShotBigAdapter;
import com.selvatix.tv.market.base.BasePage;
import com.luxtone.lib.widget.Grid;

public class DetailScreenBigImgPage extends BasePage {

	private int mWidth = 1920;
	/**
	 * Height is the 1920 width divided by the application-wide scale, computed once when the page
	 * object is created; the int cast truncates any fraction.
	 */
	private int mHeight = (int) (mWidth / SelvatixApplication.scale);
	private Grid screenShotGrid;
	private String[] datas;
	private int position;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		datas = bundle.getStringArray("urls");
		position = bundle.getInt("position", 0);
		screenShotGrid = new Grid(this);
		screenShotGrid.setOrientation(1);
		screenShotGrid.setSize(mWidth, mHeight);
		screenShotGrid.setPosition(0, 0);
		screenShotGrid.setRowNum(1);
		addActor(screenShotGrid);

		DetailScreenShotBigAdapter screenShotAdapter = new DetailScreenShotBigAdapter(this, getActivity(), datas);
		screenShotGrid.setAdapter(screenShotAdapter);

		// Runs after setAdapter, so the selection refers to items the adapter supplies; position
		// is 0 when the bundle has no "position" key.
		screenShotGrid.setSelection(position);
	}
}
