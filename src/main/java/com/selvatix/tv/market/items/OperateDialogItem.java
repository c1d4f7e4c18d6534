/*
 * A focusable 304x132 list cell for a dialog that shows one line of text centred over a background
 * image. The background shows only while the list marks the cell as selected. The list fills the
 * cell through setGameContent and resets it through onRecycle, so a reused cell starts with an
 * empty title.
 */
package com.selvatix.tv.market.items;

import android.content.Context;
import android.text.TextUtils;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.models.DialogData;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.AbsListView;

public class OperateDialogItem extends Group implements AbsListView.IListItem {
	/** 控件属性 **/
	private String NAME_BG_IMG = "背景";

	private  int widItem = 304;
	private  int heiItem = 132;

	private  int widLabelTitle = 174;
	private  int heiLabelTitle = 70;

	/**
	 * With the sizes above this is (304 - 174) / 2 = 65, and the y below is (132 - 70) / 2 = 31,
	 * which puts the title box in the middle of the cell.
	 */
	private  int xLabelTitle = (widItem - widLabelTitle) / 2;
	private  int yLabelTitle = (heiItem - heiLabelTitle) / 2;

	private KyxLabel labelTitle;
	private Image bgImg;

	public OperateDialogItem(final Page page, final Context mContext) {
		super(page);
		// 设置尺寸
		this.setSize(widItem, heiItem);
		// 可获焦
		this.setFocusAble(true);

		// 设置背景图片
		bgImg = new Image(getPage());
		bgImg.setName(NAME_BG_IMG);
		// Hidden until onSelected(true), so an unselected cell shows only its title.
		bgImg.setVisible(false);
		bgImg.setSize(widItem, heiItem);
		bgImg.setPosition(0, 0);
		bgImg.setDrawable(page.findTextureRegion(R.drawable.kyx_operate_dialog_bg));
		this.addActor(bgImg);

		// 设置Title显示
		labelTitle = new KyxLabel(getPage());
		labelTitle.setTextSize(30);
		labelTitle.setSize(widLabelTitle, heiLabelTitle);
		labelTitle.setPosition(xLabelTitle, yLabelTitle);
		labelTitle.setMaxLine(1);
		labelTitle.setAlignment(1);
		labelTitle.setTextColor(getPage().getActivity().getResources().getColor(R.color.kyx_ffffff));
		this.addActor(labelTitle);

	}

	public void setGameContent(DialogData attr, Page page, int position) {
		if (attr != null) {
			String text = attr.getText();

			// A null data object or an empty text leaves the label as it was. The reset to "" in
			// onRecycle is what stops a reused cell from showing the previous row's text.
			if (!TextUtils.isEmpty(text)) {
				labelTitle.setText(text);
			}
		}
	}

	@Override
	public void onRecycle() {

		labelTitle.setText("");
		labelTitle.setMarquee(false);
		labelTitle.setAlignment(1);
	}

	@Override
	public void notifyFocusChanged(boolean focused) {
		super.notifyFocusChanged(focused);
		// The alignment is set again after the parent's focus handling, to the same value used in
		// the constructor and in onRecycle.
		labelTitle.setAlignment(1);
	}

	@Override
	public void onSelected(boolean selected) {
		if (selected) {
			bgImg.setVisible(true);
		} else {
			bgImg.setVisible(false);
		}

	}
}
