/*
 * Base page for the gdx-style screens. onCreate records the page and lays a full-size background
 * first, and resume and pause are reported to two statistics services. addHead builds an optional
 * focusable back button in the header; a shared listener shows or hides its focus highlight, and
 * clicking it finishes the page. setTitleNextFocusDown and setPageTitle only act after addHead has
 * created the button and its label.
 */
package com.selvatix.tv.market.base;

import android.os.Bundle;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.selvatix.tv.SelvatixApplication;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.utils.DataEyeStatistics;
import com.selvatix.tv.market.utils.UmengStatistics;
import com.luxtone.lib.gdx.OnClickListener;
import com.luxtone.lib.gdx.OnFocusChangeListener;
import com.luxtone.lib.gdx.Page;

public class BasePage extends Page {
	
	public static final String BUNDLE_SOURCE = "source";
	public static final String BUNDLE_SOURCE_LOCATION = "source_location";
	public static final String BUNDLE_SEARCHEKEY = "search_key";
	public static final String BUNDLE_APPID="appid";
	public static final String BUNDLE_VALUE_SOURCE_SEARCH="source_search";
	public static final String BUNDLE_VALUE_SOURCE_OTHER="source_category_other"; //其他位置

	
	protected Page mPage;
	
	protected Image defaultImg;
	protected Image focusBg;
	protected Group headBtn;
	protected KyxLabel returnText;
	
	protected int mWidth = 1920;
    protected int mHeight = (int) (mWidth / SelvatixApplication.scale);
    
    protected int headLeftMargin = 80;
    protected int hTopMargin = mHeight-65;
    
    protected final String HEADBTN = "HEADBTN";
       
    private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(Actor actor) {
			finish();
		}
	};
	
	private OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChanged(Actor actor, boolean hasFocus) {
			// focusBg is created in addHead, so this listener must only be attached after it, as
			// addHead does.
			focusBg.setVisible(hasFocus);
			
		}
	};
	
	@Override
	public void onCreate(Bundle bundle) {
		mPage = this;
		// Added first so any actor a subclass adds afterwards draws over it.
		setIndexBackground();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		UmengStatistics.activityOnResume(getActivity());
		DataEyeStatistics.activityOnResume(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		UmengStatistics.activityOnPause(getActivity());
		DataEyeStatistics.activityOnPause(getActivity());
	}
	
	@Override
	public void onDispose() {
		super.onDispose();
	}
	
	protected void setIndexBackground() {
		Image image = new Image(this);
		image.setSize(mWidth, mHeight);
		image.setDrawableResource(R.drawable.kyx_page_bg);
		addActor(image);
	}
	
	protected void addHead (int gWid, int gHei, int posX, int posY) {
		
		int marginLeft = 16;
		
		headBtn = new Group(this);
		headBtn.setName(HEADBTN);
		headBtn.setFocusAble(true);
		headBtn.setPosition(posX, posY);
		headBtn.setSize(gWid, gHei);
		
		// The 30-unit borders keep the corners unscaled while the highlight stretches to any
		// button size.
		NinePatch ninePatch2 = new NinePatch(findTexture(R.drawable.back_focus_bg), 30, 30, 30, 30);
		NinePatchDrawable detailbk = new NinePatchDrawable(ninePatch2);
		focusBg = new Image(this);
		focusBg.setSize(gWid, gHei);
		focusBg.setPosition(0, 0);
		focusBg.setDrawable(detailbk);
		focusBg.setVisible(false);
		headBtn.addActor(focusBg);
		
		defaultImg = new Image(this);
		defaultImg.setSize(20, 30);
		// Vertically centers the 30-high arrow; with gHei = 60 it sits at y = 15.
		defaultImg.setPosition(30, (gHei-30)/2);
		defaultImg.setDrawableResource(R.drawable.back_bg);
		defaultImg.setTag(focusBg);
		headBtn.addActor(defaultImg);
		
		returnText = new KyxLabel(this);
		returnText.setText(getActivity().getString(R.string.kyx_return));
		// Width leaves room for the arrow and margin (gWid - 36); the text sits at x=72, past the
		// arrow at x=30.
		returnText.setSize(gWid-20-marginLeft, 36);
		returnText.setTextSize(36);
		// With gHei = 60 this gives (60-36)/2 - 5 = 7, placing the text 5 units below center.
		returnText.setPosition(72, (gHei-36)/2-5);
		returnText.setAlignment(8); // left
		headBtn.addActor(returnText);
		
		headBtn.setOnClickListener(onClickListener);
		headBtn.setOnFocusChangeListener(onFocusChangeListener);
		addActor(headBtn);
	}
	
	protected void setTitleNextFocusDown (String actor) {
		if (headBtn != null) {
			headBtn.setNextFocusDown(actor);
		}
	}
	
	protected void setPageTitle(String title) {
			if(returnText != null)
			{
				returnText.setText(title);
			}
	}
	
	protected  String getString(int resId){
		return getActivity().getString(resId);
	}
}
