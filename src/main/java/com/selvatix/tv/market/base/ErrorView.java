/*
 * Hidden, focusable 225x170 group shown when a request fails. An error icon and message sit on the
 * top row at y=112, and below them is a retry button built from an image with a label laid over
 * it. The whole group takes focus, and its listener swaps the button drawable and label color
 * between normal and focused. setTipsText and setBtnText change the message and button text after
 * construction, and setBtnText also resizes the button to fit.
 */
package com.selvatix.tv.market.base;

import android.content.res.Resources;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.selvatix.tv.SelvatixApplication;
import com.selvatix.tv.market.R;
import com.luxtone.lib.gdx.OnFocusChangeListener;
import com.luxtone.lib.gdx.Page;

public class ErrorView extends Group {

	private int mWidth = 1920;
	private int mHeight = (int) (mWidth / SelvatixApplication.scale);

	private int itemW = 225;
	private int itemH = 170;
	private int iconW = 48;
	private int iconH = 48;
	
	/**
	 * A float so the centering in setBtnText divides without truncation.
	 */
	private float btnW = 210;
	private int btnH = 76;
	
	private KyxLabel kyxLabel;
	private Image refreshImage;
	private KyxLabel btnLabel;

	public ErrorView(Page page) {
		super(page);

		setSize(itemW, itemH);
		setPosition((mWidth - itemW) / 2, (mHeight - itemH) / 2);
		setVisible(false);
		setFocusAble(true);

		final Resources res = page.getActivity().getResources();

		Image bigImg = new Image(page);
		bigImg.setPosition(0, 112);
		bigImg.setSize(iconW, iconH);
		bigImg.setDrawableResource(R.drawable.error_icon);
		addActor(bigImg);

		kyxLabel = new KyxLabel(page);
		kyxLabel.setSize(iconW, iconH);
		kyxLabel.setPosition(iconW + 20, 112);
		kyxLabel.setTextSize(34);
		kyxLabel.setTextColor(res.getColor(R.color.kyx_a4cee6));
		kyxLabel.setText(res.getString(R.string.kyx_request_fail));
		kyxLabel.setAlignment(1); // center
		addActor(kyxLabel);
		
		refreshImage = new Image(page);
		refreshImage.setSize(btnW, btnH);
		refreshImage.setDrawableResource(R.drawable.error_btn_def);
		// The listener reads btnLabel, which is only assigned further down, so it depends on no
		// focus change reaching it before the constructor returns.
		setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChanged(Actor actor, boolean hasFocus) {
				if (hasFocus) {
					refreshImage.setDrawableResource(R.drawable.error_btn_focus);
					btnLabel.setTextColor(res.getColor(R.color.kyx_0e3d84));
				} else {
					refreshImage.setDrawableResource(R.drawable.error_btn_def);
					btnLabel.setTextColor(res.getColor(R.color.kyx_a4cee6));
				}
			}
		});
		// Image and label share the same origin and size, so the label is drawn centered over the
		// button image.
		refreshImage.setPosition(8, 0);
		addActor(refreshImage);
		
		btnLabel = new KyxLabel(page);
		btnLabel.setSize(btnW, btnH);
		btnLabel.setPosition(8, 0);
		btnLabel.setTextSize(34);
		btnLabel.setTextColor(res.getColor(R.color.kyx_a4cee6));
		btnLabel.setText(res.getString(R.string.kyx_request_again));
		btnLabel.setAlignment(1);
		addActor(btnLabel);

	}
	
	public ErrorView(Page page, int w, int h) {
		super(page);

		final Resources res = page.getActivity().getResources();
		
		mWidth = w;
		// Replaces the full-canvas size so the view centers inside the caller's w by h area
		// instead.
		mHeight = h;

		setSize(itemW, itemH);
		setPosition((mWidth - itemW) / 2, (mHeight - itemH) / 2);
		setVisible(false);
		setFocusAble(true);

		Image bigImg = new Image(page);
		bigImg.setPosition(0, 112);
		bigImg.setSize(iconW, iconH);
		bigImg.setDrawableResource(R.drawable.error_icon);
		addActor(bigImg);

		kyxLabel = new KyxLabel(page);
		kyxLabel.setSize(iconW, iconH);
		kyxLabel.setPosition(iconW + 20, 112);
		kyxLabel.setTextSize(34);
		kyxLabel.setTextColor(res.getColor(R.color.kyx_a4cee6));
		kyxLabel.setText(res.getString(R.string.kyx_request_fail));
		kyxLabel.setAlignment(1);
		addActor(kyxLabel);
		
		refreshImage = new Image(page);
		refreshImage.setSize(btnW, btnH);
		refreshImage.setDrawableResource(R.drawable.error_btn_def);
		setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChanged(Actor actor, boolean hasFocus) {
				if (hasFocus) {
					refreshImage.setDrawableResource(R.drawable.error_btn_focus);
					btnLabel.setTextColor(res.getColor(R.color.kyx_0e3d84));
				} else {
					refreshImage.setDrawableResource(R.drawable.error_btn_def);
					btnLabel.setTextColor(res.getColor(R.color.kyx_a4cee6));
				}
			}
		});
		refreshImage.setPosition(8, 0);
		addActor(refreshImage);
		
		btnLabel = new KyxLabel(page);
		btnLabel.setSize(btnW, btnH);
		btnLabel.setPosition(8, 0);
		btnLabel.setTextSize(34);
		btnLabel.setTextColor(res.getColor(R.color.kyx_a4cee6));
		btnLabel.setText(res.getString(R.string.kyx_request_again));
		btnLabel.setAlignment(1);
		addActor(btnLabel);
	}
	
	public void setTipsText(final String title) {
		if (kyxLabel != null) {
			kyxLabel.setText(title);
		}
	}
	
	public void setBtnText(final String title) {
		if (btnLabel != null) {
			// Estimates 40 units per character, so a 5-character title gives width 200; title must
			// be non-null, since length() is called on it.
			btnW = title.length() * 40;
			refreshImage.setSize(btnW, btnH);
			btnLabel.setText(title);
			btnLabel.setSize(btnW, btnH);
			// Centers the button on the 225-wide group, shifted 8 left: with width 200, x =
			// (225-200)/2 - 8 = 4.5. Titles of 6 or more characters make x negative, so the button
			// extends past the group's left edge.
			btnLabel.setPosition((itemW-btnW)/2f-8, 0);
			refreshImage.setPosition((itemW-btnW)/2f-8, 0);
			btnLabel.setAlignment(1);
		}
	}
}
