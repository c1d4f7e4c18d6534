/*
 * Hidden 260x60 group showing an empty icon with a message label to its right. It centers itself
 * on the full canvas or on an area the caller gives, and callers make it visible.
 */
package com.selvatix.tv.market.base;

import android.content.res.Resources;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.selvatix.tv.SelvatixApplication;
import com.selvatix.tv.market.R;
import com.luxtone.lib.gdx.Page;

public class EmptyView extends Group {

	private int mWidth = 1920;
	/**
	 * (int)(1920 / scale); the second constructor overwrites both values before they are used.
	 */
	private int mHeight = (int) (mWidth / SelvatixApplication.scale);

	private int itemW = 260;
	private int itemH = 60;
	private int iconW = 48;
	private int iconH = 48;
	
	public EmptyView(Page page) {
		
		super(page);
		
		Resources res = page.getActivity().getResources();
		
		setSize(itemW, itemH);
		// With a 1280-high canvas: ((1920-260)/2, (1280-60)/2) = (830, 610).
		setPosition((mWidth-itemW)/2, (mHeight-itemH)/2);
		setVisible(false);
		
		Image bigImg = new Image(page);
		bigImg.setSize(iconW, iconH);
		bigImg.setDrawableResource(R.drawable.empty_icon);
		addActor(bigImg);

		KyxLabel kyxLabel = new KyxLabel(page);
		kyxLabel.setSize(iconW, iconH);
		// The label starts 20 units right of the 48-unit icon, at x = 68.
		kyxLabel.setPosition(iconW+20, 0);
		kyxLabel.setTextSize(34);
		kyxLabel.setTextColor(res.getColor(R.color.kyx_a4cee6));
		kyxLabel.setText(res.getString(R.string.kyx_null));
		addActor(kyxLabel);
	}
	
	public EmptyView(Page page, int w, int h) {
		super(page);
		
		Resources res = page.getActivity().getResources();
		
		mWidth = w;
		mHeight = h;
		
		setSize(itemW, itemH);
		// Centers within the given area: w=1000, h=600 gives (370, 270).
		setPosition((mWidth-itemW)/2, (mHeight-itemH)/2);
		setVisible(false);
		
		Image bigImg = new Image(page);
		bigImg.setSize(iconW, iconH);
		bigImg.setDrawableResource(R.drawable.empty_icon);
		addActor(bigImg);

		KyxLabel kyxLabel = new KyxLabel(page);
		kyxLabel.setSize(iconW, iconH);
		kyxLabel.setPosition(iconW+20, 0);
		kyxLabel.setTextSize(34);
		kyxLabel.setTextColor(page.getActivity().getResources().getColor(R.color.kyx_a4cee6));
		kyxLabel.setText(res.getString(R.string.kyx_null));
		addActor(kyxLabel);
	}
	
	
}
