/*
 * Builds the home-page tiles in three forms, one per constructor: a fixed drawable, a remote
 * banner shown over a placeholder chosen by type, and a ranking row with a medal image, title and
 * game icon. Remote images load through PageBitmapLoader, and each load passes a tag naming the
 * target image. onLoadComplete uses that tag to pick the image and compares the URL with the name
 * stored on it, so a result for an outdated URL is ignored. The two refresh methods reuse a built
 * tile for new content, and focus toggles the frame and the title marquee.
 */
package com.selvatix.tv.market.items;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.SelvatixApplication;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.image.LoaderListener;
import com.luxtone.lib.image.PageBitmapLoader;
import com.luxtone.lib.widget.CullGroup;

/**
 * 首页图片显示
 */
public class DisplayItemGroup extends Group implements LoaderListener {
    /**
     * 1 when the application's scale exceeds 1.7, otherwise 1.13.
     */
    public static float itemScale = SelvatixApplication.scale > 1.7 ? 1f : 1.13f;
    private Image focusImage;
    private KyxLabel kyxLabel;
    private Image bigImg;
    private Image iconImg;

    public static final String INDEX_URL_BIGIMG = "bigimg";
    public static final String INDEX_URL_ICON = "iconimg";

    public DisplayItemGroup(Page page, int drawable, float sizeW, float sizeH, float positionX, float positionY) {
        super(page);
        setSize(sizeW, sizeH);
        setFocusAble(true);
        setFocusScale(0.09f);
        setPosition(positionX, positionY);

        Image bigImg = new Image(page);
        bigImg.setSize(sizeW, sizeH);
        bigImg.setDrawableResource(drawable);
        addActor(bigImg);

        // The focus frame is added last so it draws above everything else, and it stays hidden
        // until notifyFocusChanged sets it visible.
        focusImage = KyxCommonUtils.getNinePatch12(page, sizeW, sizeH);
        this.addActor(focusImage);
    }

    public DisplayItemGroup(Page page, String imageType, String imageUrl, float sizeW, float sizeH,
                            float positionX, float positionY) {
        super(page);
        setSize(sizeW, sizeH);
        setFocusAble(true);
        setFocusScale(0.06f);
        setPosition(positionX, positionY);

        bigImg = new Image(page);
        bigImg.setSize(sizeW, sizeH);
        addActor(bigImg);

        // Types "1", "2", "3" and "5" get a placeholder while the remote image loads ("5" reuses
        // the third one); any other type shows nothing until the load completes.
        if (imageType.equals("1")) {
            bigImg.setDrawableResource(R.drawable.index_def_big1);
        }else if (imageType.equals("2")) {
            bigImg.setDrawableResource(R.drawable.index_def_big2);
        }else if (imageType.equals("3")) {
            bigImg.setDrawableResource(R.drawable.index_def_big3);
        }else if (imageType.equals("5")) {
            bigImg.setDrawableResource(R.drawable.index_def_big3);
        }
        // The URL is stored as the image name so onLoadComplete can drop bitmaps for a URL that a
        // later refresh has replaced.
        bigImg.setName(imageUrl);
        PageBitmapLoader pageImageLoader = new PageBitmapLoader(page);
        pageImageLoader.startLoadBitmap(imageUrl, "index_list", this, INDEX_URL_BIGIMG);

        focusImage = KyxCommonUtils.getNinePatch12(page, sizeW, sizeH);
        this.addActor(focusImage);


    }
    /*
     * 刷新轮播图片
     */
    public void refreshContent(Page page, String imageType, String imageUrl) {
        // bigImg is assigned only by the URL constructor, so this does nothing on other tiles.
        // Unlike that constructor, type "5" gets no placeholder here and the old drawable stays
        // until the load completes.
        if (bigImg != null) {
            if (imageType.equals("1")) {
                bigImg.setDrawableResource(R.drawable.index_def_big1);
            } else  if (imageType.equals("2")) {
                bigImg.setDrawableResource(R.drawable.index_def_big2);
            } else if (imageType.equals("3")) {
                bigImg.setDrawableResource(R.drawable.index_def_big3);
            }
            bigImg.setName(imageUrl);
            PageBitmapLoader pageImageLoader = new PageBitmapLoader(page);
            pageImageLoader.startLoadBitmap(imageUrl, "index_list", this, INDEX_URL_BIGIMG);
        }
    }
    /*
     * 刷新排行
     */
    public void refreshTopContent(Page page, String title, String url) {
        // Valid only on tiles built by the ranking constructor, since kyxLabel and iconImg are
        // assigned only there.
        kyxLabel.setText(title);
        TextureRegion iconDefaultDrawable = KyxCommonUtils.getIconDefault(null, page);
        iconImg.setDrawable(iconDefaultDrawable);
        iconImg.setName(url);
        PageBitmapLoader pageImageLoader = new PageBitmapLoader(page);
        pageImageLoader.startLoadBitmap(url, "index_list", this, INDEX_URL_ICON);
    }
    public DisplayItemGroup(Page page, GameItem gameItem, int imageType, float sizeW, float sizeH,
                            float positionX, float positionY) {
        super(page);
        setSize(sizeW, sizeH);
        setFocusAble(true);
        setFocusScale(0.09f);
        setPosition(positionX, positionY);

        Image imageBg = new Image(page);
        imageBg.setSize(sizeW, sizeH);
        KyxLabel itemType = null;
        // Type 1 marks the top entry: it alone gets the weekly-ranking caption and the first
        // background.
        if (imageType == 1) {
            itemType = new KyxLabel(page);
            itemType.setSize(172, 32);
            itemType.setTextSize(32);
            itemType.setPosition(175, 138);
            itemType.setText(page.getActivity().getString(R.string.kyx_week_ranklist));
            imageBg.setDrawableResource(R.drawable.index_rank_bg0);
        } else {
            imageBg.setDrawableResource(R.drawable.index_rank_bg1);
        }
        addActor(imageBg);
        if (itemType != null) {
            addActor(itemType);
        }

        iconImg = new Image(page);
        iconImg.setSize(74, 74);
        iconImg.setPosition(75, 22);
        addActor(iconImg);

        Image topBg = new Image(page);
        topBg.setSize(48, 56);
        topBg.setPosition(16, 32);
        // Types 1 to 5 pick the matching medal; any other value leaves this image without a
        // drawable.
        if (imageType == 1) {
            topBg.setDrawableResource(R.drawable.index_rank_one);
        } else if (imageType == 2) {
            topBg.setDrawableResource(R.drawable.index_rank_two);
        } else if (imageType == 3) {
            topBg.setDrawableResource(R.drawable.index_rank_three);
        } else if (imageType == 4) {
            topBg.setDrawableResource(R.drawable.index_rank_four);
        } else if (imageType == 5) {
            topBg.setDrawableResource(R.drawable.index_rank_five);
        }
        addActor(topBg);
        // The clipping group limits the title to a 248 by 36 box, so a long title is cut off
        // instead of overlapping, and it can scroll inside the box when the marquee is on.
        CullGroup cullGroup = new CullGroup(page);
        kyxLabel = new KyxLabel(page);
        kyxLabel.setSize(248, 36);
        kyxLabel.setTextSize(30);
        kyxLabel.setPosition(0, 0);
        kyxLabel.setText( gameItem.getTitle());
        kyxLabel.setMarquee(false);
        kyxLabel.setAlignment(8);
        cullGroup.setSize(248, 36);
        cullGroup.setPosition(170, 42);
        cullGroup.setCullingArea(new Rectangle(0, 0, 248, 36));
        cullGroup.addActor(kyxLabel);
        addActor(cullGroup);

        iconImg.setName(gameItem.getIconpath());
        TextureRegion iconDefaultDrawable = KyxCommonUtils.getIconDefault(null, page);
        iconImg.setDrawable(iconDefaultDrawable);
        PageBitmapLoader pageImageLoader = new PageBitmapLoader(page);
        pageImageLoader.startLoadBitmap(gameItem.getIconpath(), "index_list", this, INDEX_URL_ICON);

        focusImage = KyxCommonUtils.getNinePatch12(page, sizeW, sizeH);
        this.addActor(focusImage);
    }

    @Override
    public void notifyFocusChanged(boolean getFocus) {
        super.notifyFocusChanged(getFocus);
        // Only the ranking tile has kyxLabel; its title scrolls while focused and stops when focus
        // leaves.
        if (getFocus) {
            if (kyxLabel != null) {
                kyxLabel.setMarquee(true);
                kyxLabel.setAlignment(8);
            }
        } else {
            if (kyxLabel != null) {
                kyxLabel.setMarquee(false);
                kyxLabel.setAlignment(8);
            }
        }
        if (focusImage != null) {
            focusImage.setVisible(getFocus);
        }
    }

    @Override
    public void onLoadComplete(String url, TextureRegion bitmap, Object tag) {
        // The tag is the constant passed to startLoadBitmap, so it is always one of the two keys.
        // Each branch also requires the URL to match the target image's name, so a late result for
        // a replaced URL leaves the current image unchanged.
        String loaderKey = (String) tag;
        //首页图片广告
        if (loaderKey.equals(INDEX_URL_BIGIMG)) {
            if (url.equals(bigImg.getName())) {
                bigImg.setDrawable(new TextureRegionDrawable(bitmap));
            }
        }
        //首页排行图标
        else if (loaderKey.equals(INDEX_URL_ICON)) {
            if (url.equals(iconImg.getName())) {
                iconImg.setDrawable(new TextureRegionDrawable(bitmap));
            }
        }
    }
}
