/*
 * Shows a full-screen overlay with a fixed-size panel centred on it, holding a title, a two-line
 * description and an open button with its label drawn on top. Clicking the button forwards to the
 * last listener given to setOnClickListener, which this class overrides to store the listener
 * instead of calling the base method.
 */
package com.selvatix.tv.market.base;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.selvatix.tv.SelvatixApplication;
import com.selvatix.tv.market.R;
import com.luxtone.lib.gdx.Dialog;
import com.luxtone.lib.gdx.OnClickListener;
import com.luxtone.lib.gdx.Page;

public class XiaobaiDialog extends Dialog {

	private int mWidth = 1920;
	/**
	 * The int cast truncates any fractional part of width divided by scale.
	 */
	private int mHeight = (int) (mWidth / SelvatixApplication.scale);
	
	private int dialogH = 510; // 背景的宽和高 
	private int dialogW = 555;
	
	private OnClickListener onClickListener;

	public XiaobaiDialog(Page page) {
		super(page);
		setFocusAble(true);
		setPosition(0, 0);
		setSize(mWidth, mHeight);
		setBg(page);
		initView(page);
	}

	private void setBg(Page page) {
		Image bgImg = new Image(page);
		bgImg.setSize(mWidth, mHeight);
		bgImg.setPosition(0, 0);
		bgImg.setDrawable(page
				.findTextureRegion(R.drawable.about_us_dialog_bg));
		this.addActor(bgImg);
	}
	
	private void initView(final Page page) {
		Image dialogBg = new Image(page);
		dialogBg.setSize(dialogW, dialogH);
		// Horizontally (1920 - 555) / 2 = 682 px in integer division; the group below uses the
		// same origin, so its children are placed relative to this panel.
		dialogBg.setPosition((mWidth - dialogW) / 2, (mHeight - dialogH) / 2);
		dialogBg.setDrawable(page
				.findTextureRegion(R.drawable.kyx_xiaobai_dialog_bg));
		this.addActor(dialogBg);
		
		Group group = new Group(page);
		group.setSize(dialogW, dialogH);
		group.setPosition((mWidth - dialogW) / 2, (mHeight - dialogH) / 2);
		addActor(group);
		
		// 标题
		KyxLabel kyxLabel = new KyxLabel(page);
		// Each child's width is chosen to centre it in the 555 px panel: the title spans 170 to
		// 385, leaving 170 px on each side.
		kyxLabel.setSize(dialogW - 340, 40);
		kyxLabel.setPosition(170, 405);
		kyxLabel.setTextSize(42);
		kyxLabel.setText(getPage().getActivity().getResources().getString(R.string.kyx_manager_usbManager));
		group.addActor(kyxLabel);
		
		// 内容
		KyxLabel detailL = new KyxLabel(page);
		detailL.setSize(dialogW - 80, 100);
		detailL.setPosition(40, 265);
		detailL.setSpacingadd(20);
		detailL.setTextSize(32);
		detailL.setMaxLine(2);
		detailL.setText(getPage().getActivity().getResources().getString(R.string.xiaobai_dialog_desc));
		group.addActor(detailL);
		
		// 按钮
		Image button = new Image(page);
		button.setName("open");
		// The button spans 155 to 400, again 155 px from either edge.
		button.setSize(dialogW - 310, 80);
		button.setPosition(155, 23);
		button.setDrawableResource(R.drawable.kyx_xiaobai_dialog_open);
		button.setFocusAble(true);
		group.addActor(button);
		
		
		// 按钮文字
		KyxLabel openLabel = new KyxLabel(page);
		// Added after the button, so it is drawn on top of it; 212 + 131 = 343 leaves 212 px on
		// each side.
		openLabel.setSize(dialogW - 424, 30);
		openLabel.setPosition(212, 40);
		openLabel.setTextSize(34);
		openLabel.setText(getPage().getActivity().getResources().getString(R.string.xiaobai_open));
		group.addActor(openLabel);
		
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(Actor actor) {
				// The listener is read at click time, so it can be set after construction; with
				// none set, the click does nothing.
				if (onClickListener != null) {
					onClickListener.onClick(actor);
				}
			}
		});
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		onClickListener = listener;
	}

}
