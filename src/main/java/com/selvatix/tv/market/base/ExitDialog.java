/*
 * Builds a confirmation dialog on a page: a full-screen backdrop, a centered panel with a tips
 * line, a question line and two text buttons, confirm on the left and cancel on the right. The
 * constructor lays everything out once from the fixed pixel fields, on a 1920-wide layout whose
 * height is 1920 divided by SelvatixApplication.scale. Both buttons share one focus listener,
 * which swaps the highlight texture between their backing images. They also share one click
 * listener, which forwards the button index to the DialogOnClickListener given to
 * setDialogOnClickListener.
 */
package com.selvatix.tv.market.base;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.selvatix.tv.SelvatixApplication;
import com.selvatix.tv.market.R;
import com.luxtone.lib.gdx.Dialog;
import com.luxtone.lib.gdx.OnClickListener;
import com.luxtone.lib.gdx.OnFocusChangeListener;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.CullGroup;
import com.luxtone.lib.widget.Widgets;

public class ExitDialog extends Dialog {
	/**
	 * Button indices; each button's actor name is its index as a string, which both listeners
	 * parse back to an int.
	 */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	private DialogOnClickListener dialogOnClickListener = null;
	private int mWidth = 1920;
	/**
	 * Height follows the width and the application scale, so every vertical position depends on
	 * that scale.
	 */
	private int mHeight = (int) (mWidth / SelvatixApplication.scale);

	private int widDialog = 680;
	private int heiDialog = 452;
	/**
	 * Centers the panel: x = (1920 - 680) / 2 = 620, while y depends on mHeight.
	 */
	private int xDialog = (mWidth - widDialog) / 2;
	private int yDialog = (mHeight - heiDialog) / 2;

	private int widLabelTips = 538;
	private int heiLabelTips = 36;
	/**
	 * Positions here are relative to dialogGroup; the tips line at x = (680 - 538) / 2 = 71, y 297
	 * sits above the question line at x = 178, y 232, because y counts up from the bottom.
	 */
	private int xLabelTip = (widDialog - widLabelTips) / 2;
	private int yLabelTip = 297;

	private int widLabelQuestion = 324;
	private int heiLabelQuestion = 36;
	private int xLabelQuestion = (widDialog - widLabelQuestion) / 2;
	private int yLabelQuestion = 232;

	private int widGroupLocate = widDialog;
	private int heiGroupLocate = 135;
	private int xGroupLocate = 0;
	private int yGroupLocate = 0;

	private int widGroupBtn = 538;
	private int heiGroupBtn = 81;
	/**
	 * (680 - 538) / 2 = 71 centers the button row in the bottom strip; at y 50 its 81 px height
	 * ends at 131, inside the 135 px strip.
	 */
	private int xGroupBtn = (widGroupLocate - widGroupBtn) / 2;
	private int yGroupBtn = 50;

	private int btnTextSize = 34;

	private int widLeftBtn = 248;
	private int heiLeftBtn = heiGroupBtn;
	private int xLeftBtn = 0;
	private int yLeftBtn = 0;

	private int widLeftFocusBg = 248;
	private int heiLeftFocusBg = heiGroupBtn;
	private int xLeftFocusBg = 0;
	private int yLeftFocusBg = 0;

	private int widBtnSpace = 42;
	private int widRightBtn = 248;
	private int heiRightBtn = heiGroupBtn;
	/**
	 * The right button starts after the left one plus the gap, 248 + 42 = 290, so its right edge
	 * at 538 meets the row width exactly.
	 */
	private int xRightBtn = 0 + widLeftBtn + widBtnSpace;
	private int yRightBtn = 0;

	private int widRightFocusBg = 248;
	private int heiRightFocusBg = heiGroupBtn;
	private int xRightFocusBg = 0 + widLeftBtn + widBtnSpace;
	private int yRightFocusBg = 0;

	private Image bgImg;
	private CullGroup dialogGroup;
	private Image dialogImg, leftBtnImg, rightBtnImg;
	private KyxLabel labelQuestion, labelTips;
	private KyxLabel leftBtn, rightBtn;

	/**
	 * Unfocused and focused backgrounds for the two buttons, loaded once and swapped by the focus
	 * listener.
	 */
	private TextureRegion defaultDrawable;
	private TextureRegion selectDrawable;

	/**
	 * Order matters: the backdrop is added first so it draws behind the panel, the textures must
	 * exist before addBtns uses selectDrawable, and dialogGroup must exist before the label and
	 * button groups are added to it.
	 */
	public ExitDialog(Page page) {
		super(page);
		addBg(page);
		initDrawable(page);
		addDialogImg(page);
		addTipsLabel(page);
		addTabelQuestion(page);
		addBtns(page);
	}

	private void initDrawable(Page page) {
		defaultDrawable = page.findTextureRegion(R.drawable.kyx_exit_btn_default);
		selectDrawable = page.findTextureRegion(R.drawable.kyx_exit_btn_select);
	}

	private void addBg(Page page) {
		bgImg = Widgets.image(page, page.findTextureRegion(R.drawable.kyx_dialog_bg));
		bgImg.setSize(mWidth, mHeight);
		bgImg.setPosition(0, 0);
		addActor(bgImg);
	}

	public void setDialogOnClickListener(DialogOnClickListener dialogOnClickListener) {
		this.dialogOnClickListener = dialogOnClickListener;
	}

	private void addDialogImg(Page page) {
	    // Label and button groups are added to this group, so their coordinates are
	    // panel-relative.
	    dialogGroup = new CullGroup(page);
        dialogGroup.setSize(widDialog, heiDialog);
        dialogGroup.setPosition(xDialog, yDialog);
        addActor(dialogGroup);
		dialogImg = Widgets.image(page, page.findTextureRegion(R.drawable.kyx_exit_dialog_bg));
		dialogImg.setSize(widDialog, heiDialog);
		dialogImg.setPosition(0, 0);
		dialogGroup.addActor(dialogImg);
	}

	private void addTipsLabel(Page page) {
	    CullGroup group = new CullGroup(page);
        // The wrapper is 5 px taller than the label, whose text size equals its 36 px height;
        // alignment 1 is center in libGDX's Align values.
        group.setSize(widLabelTips, heiLabelTips + 5);
        group.setPosition(xLabelTip, yLabelTip);
        dialogGroup.addActor(group);
		labelTips = new KyxLabel(page);
		labelTips.setSize(widLabelTips, heiLabelTips);
		labelTips.setTextSize(heiLabelTips);
		labelTips.setPosition(0, 0);
		labelTips.setAlignment(1);
		labelTips.setTextColor(page.getActivity().getResources().getColor(R.color.kyx_ffffff));
		group.addActor(labelTips);
	}

	private void addTabelQuestion(Page page) {
	    CullGroup group = new CullGroup(page);
        group.setSize(widLabelQuestion, heiLabelQuestion + 5);
        group.setPosition(xLabelQuestion, yLabelQuestion);
        dialogGroup.addActor(group);
		labelQuestion = new KyxLabel(page);
		labelQuestion.setSize(widLabelQuestion, heiLabelQuestion);
		labelQuestion.setTextSize(heiLabelQuestion);
		labelQuestion.setPosition(0, 0);
		labelQuestion.setAlignment(1);
		labelQuestion.setTextColor(page.getActivity().getResources().getColor(R.color.kyx_ffffff));
		group.addActor(labelQuestion);
	}
	
	private void addBtns(Page page) {
		CullGroup groupLocate = new CullGroup(page);
        groupLocate.setSize(widGroupLocate, heiGroupLocate);
        groupLocate.setPosition(xGroupLocate, yGroupLocate);
        dialogGroup.addActor(groupLocate);
		
		CullGroup groupBtn = new CullGroup(page);
		groupBtn.setSize(widGroupBtn, heiGroupBtn);
		groupBtn.setPosition(xGroupBtn, yGroupBtn);
		groupLocate.addActor(groupBtn);
		// 左按钮
		addLeftBtn(page, groupBtn);
		// 右按钮
		addRightBtn(page, groupBtn);
	}

	private void addLeftBtn(Page page, Group groupBtn) {
		// Created with the backdrop texture but switched at once to the selected texture, matching
		// the left button's initial focus.
		leftBtnImg = Widgets.image(page, page.findTextureRegion(R.drawable.kyx_dialog_bg));
		leftBtnImg.setSize(widLeftFocusBg, heiLeftFocusBg);
		leftBtnImg.setPosition(xLeftFocusBg, yLeftFocusBg);
		leftBtnImg.setDrawable(selectDrawable);
		groupBtn.addActor(leftBtnImg);

		leftBtn = new KyxLabel(page);
		leftBtn.setName(LEFT + "");
		leftBtn.setFocusAble(true);
		// Confirm holds focus first, so the highlight set just above is correct from the start.
		leftBtn.requestFocus();
		leftBtn.setSize(widLeftBtn, heiLeftBtn);
		leftBtn.setTextSize(btnTextSize);
		leftBtn.setPosition(xLeftBtn, yLeftBtn);
		leftBtn.setAlignment(1);
		leftBtn.setText(page.getActivity().getResources().getString(R.string.kyx_sure));
		leftBtn.setTextColor(page.getActivity().getResources().getColor(R.color.kyx_ffffff));
		leftBtn.setOnFocusChangeListener(onFocusChangeListener);
		leftBtn.setOnClickListener(onClickListener);
		groupBtn.addActor(leftBtn);
	}

	private void addRightBtn(Page page, Group groupBtn) {
		rightBtnImg = Widgets.image(page, page.findTextureRegion(R.drawable.kyx_dialog_bg));
		rightBtnImg.setSize(widRightFocusBg, heiRightFocusBg);
		rightBtnImg.setPosition(xRightFocusBg, yRightFocusBg);
		// Cancel starts unhighlighted, the opposite of the left button.
		rightBtnImg.setDrawable(defaultDrawable);
		groupBtn.addActor(rightBtnImg);

		rightBtn = new KyxLabel(page);
		rightBtn.setFocusAble(true);
		rightBtn.setName(RIGHT + "");
		rightBtn.setSize(widRightBtn, heiRightBtn);
		rightBtn.setTextSize(btnTextSize);
		rightBtn.setPosition(xRightBtn, yRightBtn);
		rightBtn.setAlignment(1);
		rightBtn.setText(page.getActivity().getResources().getString(R.string.kyx_cancel));
		rightBtn.setTextColor(page.getActivity().getResources().getColor(R.color.kyx_ffffff));
		rightBtn.setOnFocusChangeListener(onFocusChangeListener);
		rightBtn.setOnClickListener(onClickListener);
		groupBtn.addActor(rightBtn);
	}

	/**
	 * Instance field initializers run before the constructor body, so both listener fields are
	 * already set when addBtns attaches them.
	 */
	private OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChanged(Actor actor, boolean focus) {
			// The case comes from the name given at creation; each case marks the named button's
			// image selected and the other default, and the null check covers calls before both
			// images exist.
			int btn = Integer.parseInt(actor.getName());
			switch (btn) {
			case LEFT:
				if(leftBtnImg != null && rightBtnImg != null){
					leftBtnImg.setDrawable(selectDrawable);
					rightBtnImg.setDrawable(defaultDrawable);
				}
				break;
			case RIGHT:
				if(leftBtnImg != null && rightBtnImg != null){
					rightBtnImg.setDrawable(selectDrawable);
					leftBtnImg.setDrawable(defaultDrawable);
				}
				break;
			default:
				break;
			}
		}
	};

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(Actor actor) {
			String name = actor.getName();
			// With no listener set a click does nothing; otherwise the listener receives the
			// actor, its index (0 left, 1 right) and the raw name.
			if (dialogOnClickListener != null)
				dialogOnClickListener.onClick(actor, Integer.parseInt(name), name);
		}
	};

	/**
	 * Each setter replaces the text of a label built in the constructor and skips the call if that
	 * label is absent.
	 */
	public void setTips(String s) {
		if (labelTips != null)
			labelTips.setText(s);
	}
	
	public void setQuestion(String s) {
		if (labelQuestion != null)
			labelQuestion.setText(s);
	}

	public void setRightBtnText(String s) {
		if (rightBtn != null)
			rightBtn.setText(s);
	}

	public void setLeftBtnText(String s) {
		if (leftBtn != null)
			leftBtn.setText(s);
	}
}
