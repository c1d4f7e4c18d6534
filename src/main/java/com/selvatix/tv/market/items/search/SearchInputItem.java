/*
 * Builds one focusable 104x104 key for an on-screen search keyboard: an 82x82 background inset by
 * 11 with a one-line label on top, both clipped to the inner group. Gaining focus swaps the
 * background to the focus drawable and starts the label's marquee. Losing focus restores the
 * default drawable and stops the marquee. setGameContent sets the key's text, and onRecycle clears
 * it when the list reuses the cell.
 */
package com.selvatix.tv.market.items.search;

import android.content.Context;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.models.GroupAttrs;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.CullGroup;

public class SearchInputItem extends Group implements AbsListView.IListItem {
    /**
     * The 104 outer size minus an 11 margin on each side gives the 82 inner size used below.
     */
    private int widItem = 104;
    private int heiItem = 104;
    private int xCullGroup = 11;
    private int yCullGroup = 11;
    private int widCullGroup = 82;
    private int heiCullGroup = 82;
    private int yLabelTitle = 20;
    private CullGroup cullGroup;
    private KyxLabel labelTitle;
    private Image bgImg;

    public SearchInputItem(Page page, Context mContext) {
        super(page);

        this.setSize(widItem, heiItem);
        this.setFocusAble(true);
        cullGroup = new CullGroup(getPage());
        cullGroup.setSize(widCullGroup, heiCullGroup);
        cullGroup.setCullingArea(new Rectangle(0, 0, widCullGroup, heiCullGroup));
        cullGroup.setPosition(xCullGroup, yCullGroup);
        addActor(cullGroup);

        bgImg = new Image(getPage());
        bgImg.setSize(widCullGroup, heiCullGroup);
        bgImg.setPosition(0, 0);
        bgImg.setDrawableResource(R.drawable.search_input_key_def);
        cullGroup.addActor(bgImg);

        labelTitle = new KyxLabel(getPage());
        labelTitle.setTextSize(36);
        labelTitle.setSize(widCullGroup, 36);
        // The label is 36 tall at y=20 inside the 82-high group, so it ends at 56.
        labelTitle.setPosition(0, yLabelTitle);
        labelTitle.setMaxLine(1);
        labelTitle.setAlignment(64);
        labelTitle.setTextColor(getPage().getActivity().getResources().getColor(R.color.kyx_ffffff));
        cullGroup.addActor(labelTitle);
    }

    @Override
    public void onRecycle() {
        // onRecycle sets alignment 1, while the constructor set 64.
        labelTitle.setText("");
        labelTitle.setMarquee(false);
        labelTitle.setAlignment(1);
    }

    @Override
    public void notifyFocusChanged(boolean getFocus) {
        super.notifyFocusChanged(getFocus);
        // Marquee follows focus, so a long key name scrolls only while the key is focused.
        labelTitle.setMarquee(getFocus);
        if (getFocus) {
            bgImg.setDrawableResource(R.drawable.search_input_key_focus);
        } else {
            bgImg.setDrawableResource(R.drawable.search_input_key_def);
        }
    }

    @Override
    public void onSelected(boolean isSelected) {

    }

    public void setGameContent(GroupAttrs groupAttrs) {
        // The key shows getmName as it is, with no shortening, unlike the hot-search cell.
        labelTitle.setText(groupAttrs.getmName());
    }
}
