/*
 * Shows one game as a focusable tile in a list: a cover image, a one-line title and a badge that
 * appears while the game is downloading. The constructor builds the actor tree once, and the list
 * rebinds the tile to a different game through setGameContent. An asynchronous bitmap load fills
 * in the cover later, and onLoadComplete accepts a result only if it matches the path most
 * recently stored as the icon's tag. Focus changes start or stop the title marquee and lift the
 * title strip, while onRecycle clears the text before the tile is reused.
 */
package com.selvatix.tv.market.items.category;

import android.content.Context;
import android.text.TextUtils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.KyxLabel;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.image.LoaderListener;
import com.luxtone.lib.image.PageBitmapLoader;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.CullGroup;

public class CategoryGamesItem extends Group implements LoaderListener, AbsListView.IListItem {

    public static final String AD_IMG = "广告";
    private PageBitmapLoader pageBitMapLoader;
    private Page mPage;
    private Image iconImg;
    private CullGroup labelGroup;
    private KyxLabel labelTitle;
    /**
     * The tile is 428x290, and the inner cull group is inset by (14, 16), leaving room around the
     * content for the 0.06 focus scale.
     */
    private int widItem = 428;
    private int heiItem = 290;
    private int xCullGroup = 14;
    private int yCullGroup = 16;
    private int heiCullGroup = 258;
    private int xIcon = 0;
    private int yIcon = 48;
    private int widIcon = 400;
    private int heiIcon = 210;
    private int xLabelTitle = 0;
    /**
     * Evaluates to 0 because xIcon is 0, so the unfocused title strip sits at the bottom of the
     * cull group, under the cover, which starts at y = 48.
     */
    private int yLabelTitle = xIcon;
    private int heiLabelTitle = 30;
    private TextureRegion iconDefaultRegion;
    private CullGroup cullGroup;
    private DownloadManagerImpl downloadManagerImpl;
    private Image flagImg ;
    private int widFlagImg = 100;
    private int xFlagImg = 0;
    /**
     * 258 - 100 = 158, so the 100x100 badge sits at the upper left of the 258-high content area.
     */
    private int yFlagImg = heiCullGroup - widFlagImg;
    public static final String FLAG_TITLE_LABEL = "titleLabel";
    public static final String FLAG_CULL_GROUP = "cullgroup";
    public static final String FLAG_BG_IMG = "bgImg";
    public static final String FLAG_ICON_IMG = "iconImg";
    public CategoryGamesItem(Page page, Context mContext) {
        super(page);
        this.mPage = page;
        downloadManagerImpl = DownloadManagerImpl.getInstance(mContext);
        setSize(widItem, heiItem);
        setFocusAble(true);
        this.setFocusScale(0.06f);
        iconDefaultRegion = mPage.findTextureRegion(R.drawable.list_def_bg);
        cullGroup = new CullGroup(getPage());
        cullGroup.setSize(widItem, heiItem);
        // The culling rectangle starts at (-14, -16) in the cull group's own coordinates and
        // covers the full tile size, so content moved below the group's origin is still drawn. The
        // focused title strip at y = -12 depends on this.
        cullGroup.setCullingArea(new Rectangle(0-xCullGroup, 0-yCullGroup, widItem, heiItem));
        cullGroup.setPosition(xCullGroup, yCullGroup);
        addActor(cullGroup);

        iconImg = new Image(getPage());
        iconImg.setSize(widIcon, heiIcon);
        iconImg.setPosition(xIcon, yIcon);
        cullGroup.addActor(iconImg);

        flagImg = new Image(getPage());
        flagImg.setVisible(false);
        flagImg.setSize(widFlagImg, widFlagImg);
        flagImg.setPosition(xFlagImg, yFlagImg);
        cullGroup.addActor(flagImg);

        labelGroup = new CullGroup(getPage());
        // The strip is 5 pixels taller than the 30-pixel label, and it clips the marquee text to
        // the cover width of 400.
        labelGroup.setSize(widIcon - xLabelTitle*2, heiLabelTitle + 5);
        labelGroup.setCullingArea(new Rectangle(0, 0, widIcon - xLabelTitle*2, heiLabelTitle + 5));
        labelGroup.setPosition(xLabelTitle, yLabelTitle);
        cullGroup.addActor(labelGroup);

        labelTitle = new KyxLabel(getPage());
        labelTitle.setTextSize(heiLabelTitle);
        labelTitle.setSize(widIcon - xLabelTitle*2, heiLabelTitle);
        labelTitle.setPosition(0, 0);
        labelTitle.setMaxLine(1);
        labelTitle.setAlignment(8);
        labelTitle.setTextColor(getPage().getActivity().getResources().getColor(R.color.kyx_ffffff));
        labelGroup.addActor(labelTitle);
    }

    /**
     * Cancels any load still running for the previously bound game before starting a new one. The
     * placeholder is drawn until the new cover arrives.
     */
    public void setGameContent(final GameItem mGameItem, final Page page, int positon) {
        if (pageBitMapLoader != null) {
            pageBitMapLoader.cancelLoad();
        }

        pageBitMapLoader = new PageBitmapLoader(getPage());
        iconImg.setDrawable(iconDefaultRegion);
        String title = mGameItem.getTitle();
        String icontvpath = mGameItem.getIcontvpath();
        labelTitle.setText(title);
        // Stores the path as the tag that onLoadComplete compares against, so a cover that arrives
        // for an earlier binding is dropped.
        iconImg.setTag(icontvpath);
        if (!TextUtils.isEmpty(icontvpath) && iconImg != null) {
            pageBitMapLoader.startLoadBitmap(icontvpath, "game_img", this,icontvpath);
        }
        // Runs on every bind, so the badge's visibility always reflects the newly bound game and
        // not the previous one.
        setStatus(mGameItem);
    }
    private void setStatus(GameItem mGameItem){
        // Looks for an active download first and falls back to the history record. With neither
        // record the badge is hidden.
        ManagerBean mManagerBean = downloadManagerImpl.getDownloadBean(mGameItem);
        if (mManagerBean == null){
            mManagerBean = downloadManagerImpl.getHistoryBean(mGameItem);
        }
        if (null != mManagerBean) {
            String statueName = mManagerBean.getStatus().name();
            // Compares by enum name, and only STARTED or STARTING show the badge. Every other
            // status hides it, so a tile reused from a downloading game does not keep a stale
            // badge.
            if (DownloadStatus.STARTED.name().equals(statueName) || DownloadStatus.STARTING.name().equals(statueName) ) {
                flagImg.setDrawable(mPage.findTextureRegion(R.drawable.kyx_downing));
                flagImg.setVisible(true);
            } else {
                flagImg.setVisible(false);
            }
        }else{
            flagImg.setVisible(false);
        }
    }


    @Override
    public void onRecycle() {
        // Clears the text and stops scrolling so that a recycled tile shows nothing from its
        // previous game until it is rebound.
        labelTitle.setText("");
        labelTitle.setMarquee(false);
        labelTitle.setAlignment(8);
    }

    @Override
    public void notifyFocusChanged(boolean focus) {
        super.notifyFocusChanged(focus);
        labelTitle.setMarquee(focus);
        labelTitle.setAlignment(8);
        // When focused, the strip drops to y = -12. This is still inside the culling area, which
        // begins at -16, so the title stays visible below the enlarged cover.
        if (focus) {
            labelGroup.setPosition(xLabelTitle, -12);
        } else {
            labelGroup.setPosition(xLabelTitle, yLabelTitle);
        }
    }

    @Override
    public void onSelected(boolean isSelected) {

    }

    @Override
    public void onLoadComplete(String url, TextureRegion region, Object tag) {
        // Applies the bitmap only when its URL equals the current tag. A result from a cancelled
        // or earlier bind leaves the current image unchanged.
        if (url.equals(iconImg.getTag())) {
            iconImg.setDrawable(new TextureRegionDrawable(region));
        }
    }
}
