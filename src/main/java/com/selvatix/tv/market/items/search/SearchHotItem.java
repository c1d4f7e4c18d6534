/*
 * Builds one focusable 396x126 cell for a list of hot search terms: a background image clipped to
 * a 372x102 group inset by 12, with a single-line title in a second clipped group. The list fills
 * the cell through setGameContent, which shortens the title and picks its color, and clears it
 * through onRecycle so the cell can be reused. Focus is handled only by the parent Group.
 */
package com.selvatix.tv.market.items.search;

import android.content.Context;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.models.SearchHot;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.CullGroup;

public class SearchHotItem extends Group implements AbsListView.IListItem {
    /**
     * Outer size of the cell; the clipped group below is 24 smaller on each axis so that the 12
     * offset leaves an even margin.
     */
    private int widItem = 396;
    private int heiItem = 126;
    private int xCullGroup = 12;
    private int yCullGroup = 12;
    private int widCullGroup = 372;
    private int heiCullGroup = 102;
    private int yLabelTitle = 38;
    private CullGroup cullGroup;
    private KyxLabel labelTitle;
    private Image bgImg;

    public SearchHotItem(Page page, Context mContext) {
        super(page);

        this.setSize(widItem, heiItem);
        this.setFocusAble(true);
        this.setFocusScale(0.06f);
        cullGroup = new CullGroup(getPage());
        cullGroup.setSize(widCullGroup, heiCullGroup);
        // The culling area is in the group's own coordinates, so it starts at 0,0 and matches the
        // group's size.
        cullGroup.setCullingArea(new Rectangle(0, 0, widCullGroup, heiCullGroup));
        cullGroup.setPosition(xCullGroup, yCullGroup);
        addActor(cullGroup);

        bgImg = new Image(getPage());
        bgImg.setSize(widCullGroup, heiCullGroup);
        bgImg.setPosition(0, 0);
        bgImg.setDrawableResource(R.drawable.search_hot_item_bg);
        cullGroup.addActor(bgImg);

        // Added to the item, not to cullGroup, so its 20,38 position is measured from the item's
        // corner; it clips the title to a 332x40 area.
        CullGroup titleGroup = new CullGroup(getPage());
        titleGroup.setSize(widCullGroup - 40, 40);
        titleGroup.setPosition(20, yLabelTitle);
        titleGroup.setCullingArea(new Rectangle(0, 0, widCullGroup - 40, 40));
        addActor(titleGroup);

        labelTitle = new KyxLabel(getPage());
        labelTitle.setTextSize(34);
        labelTitle.setSize(widCullGroup - 40, 34);
        labelTitle.setPosition(20, 0);
        labelTitle.setMaxLine(1);
        labelTitle.setAlignment(1);
        labelTitle.setTextColor(getPage().getActivity().getResources().getColor(R.color.kyx_ffffff));
        titleGroup.addActor(labelTitle);
    }

    @Override
    public void onRecycle() {
        labelTitle.setText("");
        labelTitle.setMarquee(false);
        labelTitle.setAlignment(1);
    }

    @Override
    public void notifyFocusChanged(boolean getFocus) {
        super.notifyFocusChanged(getFocus);
    }

    @Override
    public void onSelected(boolean isSelected) {

    }

    /**
     * getTitle and getType must be non-null, since length and equals are called on them directly.
     */
    public void setGameContent(SearchHot searchHot) {
        String title = searchHot.getTitle();
        // Titles over 8 characters keep their first 8 plus "...": a 10-character title becomes 11
        // characters, while one of exactly 8 is left as is.
        if (title.length() > 8) {
            title = title.substring(0, 8) + "...";
        }
        labelTitle.setText(title);
        // Type "1" gets the kyx_ffffff color; every other value, including an empty string, gets
        // kyx_ffde00.
        if (searchHot.getType().equals("1")) {
            labelTitle.setTextColor(getPage().getActivity().getResources()
                    .getColor(R.color.kyx_ffffff));
        } else {
            labelTitle.setTextColor(getPage().getActivity().getResources().getColor(
                    R.color.kyx_ffde00));
        }
    }
}
