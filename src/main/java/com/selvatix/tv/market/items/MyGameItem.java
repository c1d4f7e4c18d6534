/*
 * Builds a focusable tile for one of the user's games, showing its title and an icon fetched from
 * one of two sources. For the "nes" file type, the icon comes from the TV icon URL through
 * PageBitmapLoader. For any other type, it comes from the package and main activity through
 * IconLoader. Each loader reports to its own onLoadComplete overload, and both overloads set the
 * icon. Selection runs a scale animation around the tile's center, and onRecycle resets the title,
 * scale and pending actions.
 */
package com.selvatix.tv.market.items;

import android.content.Context;
import android.text.TextUtils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.image.IconLoader;
import com.luxtone.lib.image.LoaderListener;
import com.luxtone.lib.image.PageBitmapLoader;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.CullGroup;

public class MyGameItem extends Group implements IconLoader.IconLoaderListener,
        LoaderListener, AbsListView.IListItem {

	
    private int widItem = 284;
    private int heiItem = 278;

    private int xCullGroup = 12;
    private int yCullGroup = 12;
    private int widCullGroup = 260;
    private int heiCullGroup = 254;

    private int xIcon = 62;
    private int yIcon = 85;
    private int widIcon = 130;
    private int heiIcon = 130;

    private int yLabelTitle = 30;
    private int xLabelTitle = 25;

    private Page mPage;


    private Image iconImg;
    private CullGroup cullGroup;
    private Image bgImg;
    private KyxLabel labelTitle;

    private IconLoader iconLoader;
    private PageBitmapLoader pageBitMapLoader;

    private TextureRegion iconDefaultDrawable;

    /**
     * The file type is compared ignoring case, so "NES" and "nes" both take the URL path.
     */
    private final String GAME_TYPE_NES = "nes";

    public MyGameItem(Page page, Context mContext) {
        super(page);
        this.mPage = page;
        setSize(widItem, heiItem);
        setFocusAble(true);
        iconDefaultDrawable = KyxCommonUtils
				.getIconDefault(iconDefaultDrawable, mPage);
        cullGroup = new CullGroup(this.getPage());
        cullGroup.setSize(widCullGroup, heiCullGroup);
        cullGroup.setCullingArea(new Rectangle(0, 0, widCullGroup, heiCullGroup));
        cullGroup.setPosition(xCullGroup, yCullGroup);
        addActor(cullGroup);

        bgImg = new Image(this.getPage());
        bgImg.setSize(widCullGroup, heiCullGroup);
        bgImg.setPosition(0, 0);
        bgImg.setDrawable(KyxCommonUtils.getkyxbg4(page));
        cullGroup.addActor(bgImg);

        iconImg = new Image(this.getPage());
        iconImg.setSize(widIcon, heiIcon);
        iconImg.setPosition(xIcon, yIcon);
        cullGroup.addActor(iconImg);

        CullGroup cullLabel = new CullGroup(getPage());
        // The title strip is 260 - 2*25 = 210 wide and 35 high, so long titles are clipped inside
        // the panel.
        cullLabel.setSize(widCullGroup - 2 * xLabelTitle, 35);
        cullLabel.setCullingArea(new Rectangle(0, 0, widCullGroup - 2
                * xLabelTitle, heiCullGroup));
        cullLabel.setPosition(xLabelTitle, yLabelTitle);
        cullGroup.addActor(cullLabel);

        labelTitle = new KyxLabel(this.getPage());
        labelTitle.setTextSize(30);
        labelTitle.setMarquee(false);
        labelTitle.setSize(widCullGroup - xLabelTitle * 2, 30);
        labelTitle.setPosition(0, 0);
        labelTitle.setMaxLine(1);
        labelTitle.setAlignment(1);
        labelTitle.setTextColor(getPage().getActivity().getResources()
                .getColor(R.color.kyx_ffffff));
        cullLabel.addActor(labelTitle);
    }

    public void setGameContent(GameItem gameItem) {
        labelTitle.setText(gameItem.getTitle());
        String mainAcitivtyName = gameItem.getMainAcitivtyName();
        String packagename = gameItem.getPackagename();
        String fileTyep = gameItem.getFileType();
        // The default icon is set first, so each early return below leaves it showing instead of
        // the previous game's icon. Both earlier loads are cancelled so neither late result can
        // replace this game's icon.
        iconImg.setDrawable(iconDefaultDrawable);
        if(null != pageBitMapLoader){
        	pageBitMapLoader.cancelLoad();
        }
        if(iconLoader!=null){
        	iconLoader.cancelLoad();
        }
        if (GAME_TYPE_NES.equalsIgnoreCase(fileTyep)) {
        	final String iconurl = gameItem.getIcontvpath();
        	// With no URL, nothing is loaded and the default icon stays.
        	if(TextUtils.isEmpty(iconurl)){
    			return;
    		}
        	if(iconImg!=null){
    			pageBitMapLoader = new PageBitmapLoader(this.getPage());
				pageBitMapLoader.startLoadBitmap(iconurl, "game_img", this,iconurl);
			}
        } else {
        	// IconLoader needs both the package name and the activity name. If either is null, the
        	// default icon is kept.
        	if(mainAcitivtyName==null
        			|| packagename ==null){
        		return;
        	}
        	iconLoader = new IconLoader(mPage);
    		iconLoader.startLoad(packagename,  mainAcitivtyName,this);
        }

    }

    @Override
    public void onSelected(boolean isSelected) {
        labelTitle.setMarquee(isSelected);
        // The origin is the tile center (142, 139), so scaling grows the tile evenly. On
        // selection, the scale snaps to 1 and then animates to 1.09 over 0.2 s. On deselection, it
        // snaps to 1.09 and animates back to 1.
        setOrigin(widItem / 2, heiItem / 2);
        if (isSelected) {
            addAction(Actions.sequence(Actions.scaleTo(1f, 1f), Actions.scaleTo(1.09f, 1.09f, 0.2f)));
        } else {
            addAction(Actions.sequence(Actions.scaleTo(1.09f, 1.09f), Actions.scaleTo(1f, 1f, 0.2f)));
        }
    }

    @Override
    public void onRecycle() {
        labelTitle.setText("");
        labelTitle.setMarquee(false);
        labelTitle.setAlignment(1);
        // Resetting the scale and clearing actions stops an unfinished selection animation from
        // carrying over when the tile is bound again.
        setScale(1.0f,1.0f);
        clearActions();
    }

    @Override
    public void notifyFocusChanged(boolean getFocus) {
        super.notifyFocusChanged(getFocus);
        labelTitle.setMarquee(getFocus);
    }

    /**
     * This is the IconLoader callback. The package and activity names are not checked, so only the
     * load cancellation in setGameContent keeps an old result away.
     */
    @Override
    public void onLoadComplete(String packageName, String activityName,
            TextureRegion textureRegion) {
        iconImg.setDrawable(new TextureRegionDrawable(textureRegion));
    }

	/**
	 * This is the PageBitmapLoader callback. The URL and tag are ignored, and the region replaces
	 * the default icon.
	 */
	@Override
	public void onLoadComplete(String url, TextureRegion textureRegion,
			Object tag) {
		iconImg.setDrawable(new TextureRegionDrawable(textureRegion));
	}

}
