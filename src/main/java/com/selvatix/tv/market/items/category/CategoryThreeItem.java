/*
 * A list item for a category list: a single-line title label drawn over two full-size background
 * images, one for the selected state and one for focus. The constructor builds all three children
 * once, and both backgrounds start hidden. setGameContent binds a ThreeData to the item, onRecycle
 * resets the label for reuse, and onSelected swaps the title colour.
 */
package com.selvatix.tv.market.items.category;

import android.content.Context;
import android.text.TextUtils;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.models.ThreeData;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.AbsListView;

/**
 * 分类列表中的文字标签项
 */
public class CategoryThreeItem extends Group implements AbsListView.IListItem{
	public static String NAME_BG_IMG_SELECT = "背景选择";
	public static String NAME_BG_IMG_FOCUS = "背景焦点";
	/**宽 高*/
	public static int widItem = 277;
	public static int heiItem=100;
	/**
	 * Inset on each side of the backgrounds; at 0 the background width is 277 - 0 * 2 = 277, the
	 * whole item.
	 */
	private int horizontalSpace = 0;
	/**背景宽度*/
	private int widBgImg=widItem-horizontalSpace * 2;
	private int heiBgImg=heiItem;
	/**背景图 */
	private Image bgImg_select;
	private Image bgImg_focus;
	
	/**文字 宽 高**/
	private int widLabelTitle = widBgImg;
	/**
	 * The label takes the background's width and the item's height, so the title covers the same
	 * area as the backgrounds.
	 */
	private int heiLabelTitle=heiItem;
	private KyxLabel labelTitle;

	public CategoryThreeItem(Page page, Context mContext) {
		super(page);
		
		setSize(widItem, heiItem);
		setFocusAble(true);	
		
		//背景    选择状态
		bgImg_select = new Image(getPage());
		bgImg_select.setName(NAME_BG_IMG_SELECT);
		bgImg_select.setVisible(false);
		bgImg_select.setSize(widBgImg, heiBgImg);
		bgImg_select.setPosition(0,0);
		bgImg_select.setDrawable(page.findTextureRegion(R.drawable.actionbar_select_bg));
		// The backgrounds are added before the label, so the label is drawn on top of them.
		addActor(bgImg_select);
		
		//背景      焦点状态
		bgImg_focus = new Image(getPage());
		bgImg_focus.setName(NAME_BG_IMG_FOCUS);
		bgImg_focus.setVisible(false);
		bgImg_focus.setSize(widBgImg, heiBgImg);
		bgImg_focus.setPosition(0,0);
		bgImg_focus.setDrawable(page.findTextureRegion(R.drawable.actionbar_focus_bg));
		addActor(bgImg_focus);
		
		//文字title
		labelTitle = new KyxLabel(getPage());
		labelTitle.setTextSize(36);
		labelTitle.setSize(widLabelTitle, heiLabelTitle);
		labelTitle.setPosition(0, 0);
		labelTitle.setMaxLine(1);
		labelTitle.setAlignment(1);
		labelTitle.setTextColor(getPage().getActivity().getResources().getColor(R.color.kyx_9fc2f6));
		addActor(labelTitle);
	}
	
	public void setGameContent(ThreeData threeData, Page page, int position) {		
	
		if(threeData!=null){
			
			String title = threeData.getTitle();
					
			// A null or empty title keeps whatever text the label already has; onRecycle is what
			// clears it.
			if (!TextUtils.isEmpty(title)){
				labelTitle.setText(title);		
				}
			// The select background is set from isClick on every bind, so a reused item does not
			// keep an old highlight; a null threeData leaves the item unchanged.
			bgImg_select.setVisible(threeData.isClick());
		}
	}	

	@Override
	public void onRecycle() {
		// Clears the text and turns marquee off so a recycled item starts blank.
		labelTitle.setText("");
		labelTitle.setMarquee(false);
		labelTitle.setAlignment(1);
	}

	@Override
	public void notifyFocusChanged(boolean focus) {
		super.notifyFocusChanged(focus);
		//文字
		labelTitle.setAlignment(1);

	}

	@Override
	public void onSelected(boolean isSelected) {
		// Selected items use the kyx_ffffff colour; deselecting restores kyx_9fc2f6, the colour
		// set in the constructor.
		if(isSelected){
			labelTitle.setTextColor(getPage().getActivity().getResources().getColor(R.color.kyx_ffffff));
		}else{
			labelTitle.setTextColor(getPage().getActivity().getResources().getColor(R.color.kyx_9fc2f6));
		}
	}
}
