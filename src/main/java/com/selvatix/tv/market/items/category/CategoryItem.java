/*
 * Shows one category as a focusable tile. It has two layouts: a full-bleed banner image for linked
 * entries in the first four positions, and otherwise a standard background with an icon on the
 * left and a title on the right. The constructor builds the actors once, and the list rebinds the
 * tile through setGameContent. That method picks the layout, starts an asynchronous image load and
 * tags the load with a constant. onLoadComplete uses the tag to decide whether the bitmap replaces
 * the background or fills the icon.
 */
package com.selvatix.tv.market.items.category;

import android.content.Context;
import android.text.TextUtils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.models.Category;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.image.LoaderListener;
import com.luxtone.lib.image.PageBitmapLoader;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.CullGroup;

public class CategoryItem extends Group implements LoaderListener, AbsListView.IListItem {

    public static final String AD_IMG = "广告";
    private final String ICON_IMG = "分类图标";
    private Page mPage;
    private PageBitmapLoader pageBitmapLoader;
    private int widItem = 428;
    private int heiItem = 238;
    private CullGroup cullGroup;
    private int xCullGroup = 14;
    private int yCullGroup = 14;
    private int widCullGroup = 400;
    private int heiCullGroup = 210;
    private Image bgImg;
    private int widIcon = 120;
    private int heiIcon = 120;
    private int xIcon = 35;
    /**
     * (210 - 120) / 2 = 45, which centres the icon vertically in the content area.
     */
    private int yIcon = (heiCullGroup - heiIcon) / 2;;
    private int widLabelTitle = 212;
    private int heiLabelTitle = 34;
    private int xLabelTitle = 175;
    /**
     * (210 - 34) / 2 = 88, which centres the title vertically next to the icon.
     */
    private int yLabelTitle = (heiCullGroup - heiLabelTitle) / 2;;
    private Image iconImg;
    private KyxLabel labelTitle;

    public static final String FLAG_TITLE_LABEL = "titleLabel";
    public static final String FLAG_CULL_GROUP = "cullgroup";
    public static final String FLAG_BG_IMG = "bgImg";
    public static final String FLAG_ICON_IMG = "iconImg";

    public CategoryItem(Page page, Context mContext) {
        super(page);
        this.mPage = page;

        setSize(widItem, heiItem);
        setFocusAble(true);
        this.setFocusScale(0.09f);

        cullGroup = new CullGroup(getPage());
        cullGroup.setSize(widCullGroup, heiCullGroup);
        // The culling area matches the group's own bounds, so the banner and icon are clipped to
        // the 400x210 content area.
        cullGroup.setCullingArea(new Rectangle(0, 0, widCullGroup, heiCullGroup));
        cullGroup.setPosition(xCullGroup, yCullGroup);
        addActor(cullGroup);

        bgImg = new Image(getPage());
        bgImg.setSize(widCullGroup, heiCullGroup);
        bgImg.setPosition(0, 0);
        cullGroup.addActor(bgImg);

        iconImg = new Image(getPage());
        iconImg.setSize(widIcon, heiIcon);
        iconImg.setPosition(xIcon, yIcon);
        cullGroup.addActor(iconImg);

        labelTitle = new KyxLabel(getPage());
        labelTitle.setTextSize(heiLabelTitle);
        labelTitle.setSize(widLabelTitle, heiLabelTitle);
        labelTitle.setPosition(xLabelTitle, yLabelTitle);
        labelTitle.setMaxLine(1);
        labelTitle.setAlignment(8);
        labelTitle.setTextColor(getPage().getActivity().getResources().getColor(R.color.kyx_ffffff));
        cullGroup.addActor(labelTitle);
    }

    public void setGameContent(final Category mCategory, final Page page, int postion) {
        // Cancels the previous binding's load so that its bitmap does not land on this tile after
        // reuse. onLoadComplete checks only the tag, not the URL.
        if (pageBitmapLoader != null) {
            pageBitmapLoader.cancelLoad();
        }
        pageBitmapLoader = new PageBitmapLoader(getPage());
        String title = mCategory.getTitle();
        TextureRegion tr = mCategory.getTextureRegion();
        String icon = mCategory.getImg();

        bgImg.setDrawable(KyxCommonUtils.getkyxbg1(page));
        // A linked category in positions 0 to 3 becomes a banner. For example, position 2 with a
        // non-null href takes this branch, while position 4 with an href falls through to the icon
        // layout.
        if (mCategory.getHref() != null && postion < 4) {
            labelTitle.setVisible(false);
            iconImg.setVisible(false);
            // The default background shows until the banner bitmap arrives. With an empty image
            // path it stays as the final background.
            bgImg.setDrawableResource(R.drawable.category_def_bg);
            if (!TextUtils.isEmpty(icon)) {
                // Only position 0 uses the loader overload with the extra true and 12 arguments.
                // Positions 1 to 3 use the plain call.
                if(postion<1){
                    pageBitmapLoader.startLoadBitmap(icon, AD_IMG, true, 12,this, AD_IMG);
                }else{
                    pageBitmapLoader.startLoadBitmap(icon, AD_IMG, this, AD_IMG);
                }

            }
        } else {
        	bgImg.setDrawable(KyxCommonUtils.getkyxbg1(page));
            iconImg.setVisible(true);
            labelTitle.setVisible(true);
            // A null title leaves the previous text in place, which is blank after onRecycle.
            if (title != null) {
                labelTitle.setText(title);
            }
            // A remote icon takes priority over the category's built-in texture region. With
            // neither, the icon is hidden and only the title shows.
            if (!TextUtils.isEmpty(icon) && iconImg != null) {
                pageBitmapLoader.startLoadBitmap(icon, ICON_IMG, this, ICON_IMG);
            } else if (tr != null && iconImg != null) {
                iconImg.setDrawable(tr);
            } else {
                iconImg.setVisible(false);
            }
        }

    }

    @Override
    public void onRecycle() {
        labelTitle.setText("");
        labelTitle.setMarquee(false);
        labelTitle.setAlignment(8);
    }

    @Override
    public void notifyFocusChanged(boolean focus) {
        super.notifyFocusChanged(focus);
        labelTitle.setMarquee(focus);
        labelTitle.setAlignment(8);
    }

    @Override
    public void onSelected(boolean isSelected) {

    }

    @Override
    public void onLoadComplete(String url, TextureRegion region, Object tag) {
        // The tag, not the URL, decides where the bitmap goes. A banner replaces the whole
        // background, while an icon load restores the standard background before it sets the icon.
        if (AD_IMG.equals(tag)) {
            bgImg.setDrawable(new TextureRegionDrawable(region));
        }else if(ICON_IMG.equals(tag)) {
            bgImg.setDrawable(KyxCommonUtils.getkyxbg1(mPage));
            iconImg.setDrawable(new TextureRegionDrawable(region));
        }
    }
}
