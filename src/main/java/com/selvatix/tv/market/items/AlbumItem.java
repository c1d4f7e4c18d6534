/*
 * A focusable list tile for one game, showing its icon, title, category with size, and a bottom
 * strip whose progress bar and label reflect download and install state. The constructor builds
 * the layout once; setGameContent rebinds a recycled tile to a game by setting tags, text, icon
 * and status in turn. isFocusTop chooses which of the two highlight frames shows on focus, the
 * upper card or the download strip, and onKey and notifyFocusChanged both read and write it. Icon
 * loading runs through a PageBitmapLoader that calls onLoadComplete back.
 */
package com.selvatix.tv.market.items;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.InstallManagerImpl;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.pager.mygame.ApplicationStore;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.selvatix.tv.market.utils.KyxUtils;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.image.LoaderListener;
import com.luxtone.lib.image.PageBitmapLoader;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.CullGroup;
import com.luxtone.lib.widget.SeekBar;

public class AlbumItem extends Group implements LoaderListener, AbsListView.IListItem {

    /**
     * Public and static, so the tile width may be read from outside without an instance; it also
     * sets the progress bar's maximum.
     */
    public static int widItem = 308;
    private int heiItem = 466;

    private int widCullGroup = 308;
    private int heiCullGroup = 360;

    private int xIcon = 59;
    private int yIcon = 126;
    private int widIcon = 190;
    private int heiIcon = 190;

    private int yLabelTitle = 18;
    private int xLabelTitle = 24;

    private int downloadHeight = 80;


    private TextureRegion iconDefaultDrawable;
    private PageBitmapLoader pageBitmapLoader;


    private Context mContext;
    private Page mPage;
    private DownloadManagerImpl dm;

    private InstallManagerImpl mInstallManager;


    /**
     * True while the upper card is the active part of the tile, false while the download strip is;
     * only notifyFocusChanged and onKey show a highlight based on it.
     */
    private boolean isFocusTop = true;

    //group
    private CullGroup cullGroup;
    private Image focusItem;
    private Image focusDownload;
    //bg
    private Image bgImg;
    //iconImg
    private Image iconImg;
    //title
    private KyxLabel labelTitle;
    private KyxLabel labelDes;


    //download group
    private CullGroup downloadGroup;
    private SeekBar progressBar;
    private KyxLabel labelStatus;



    public static final String PROGRESSBAR = "progressbar";
    public static final String DOWNLOADGROUP = "downloadGroup";
    public static final String LABELSTATUS = "labelStatus";

    public AlbumItem(Page page, Context context) {
        super(page);
        mContext = context;
        mPage = page;
        dm = DownloadManagerImpl.getInstance(mPage.getActivity());
        mInstallManager = InstallManagerImpl.getInstance(mContext);

        setSize(widItem, heiItem);
        setFocusAble(true);

        iconDefaultDrawable = KyxCommonUtils.getIconDefault(iconDefaultDrawable, mPage);

        cullGroup = new CullGroup(getPage());
        cullGroup.setSize(widCullGroup, heiCullGroup);
        cullGroup.setCullingArea(new Rectangle(0, 0, widCullGroup, heiCullGroup));
        // The card sits above the 80 px download strip: 106 leaves 26 px between the strip's top
        // (y 80) and the card's bottom.
        cullGroup.setPosition(0, 106);
        addActor(cullGroup);

        focusItem = new Image(page);
        focusItem.setSize(widCullGroup + 44, heiCullGroup + 44);
        // The frame is 44 px larger than the card and shifted by -22, which gives 22 px on every
        // side: x runs from -22 to 330 and y from 84 to 488 around the card at 0..308 and
        // 106..466.
        focusItem.setPosition(-22, 84);
        focusItem.setDrawable(KyxCommonUtils.getNinePatchDrawable12(page));
        focusItem.setVisible(false);
        addActor(focusItem);

        bgImg = new Image(getPage());
        bgImg.setSize(widCullGroup, heiCullGroup);
        bgImg.setPosition(0, 0);
        bgImg.setDrawable(KyxCommonUtils.getAlbumbg(page));
        cullGroup.addActor(bgImg);

        iconImg = new Image(getPage());
        iconImg.setSize(widIcon, heiIcon);
        iconImg.setPosition(xIcon, yIcon);
        cullGroup.addActor(iconImg);

        CullGroup cullLabel = new CullGroup(getPage());
        cullLabel.setSize(255, 76);
        cullLabel.setCullingArea(new Rectangle(0, 0, 255, 76));
        cullLabel.setPosition(xLabelTitle, yLabelTitle);
        cullGroup.addActor(cullLabel);

        // Uses the same 22 px margin as focusItem, this time around the download strip: 352 by 124
        // at (-22, -22).
        focusDownload = new Image(page);
        focusDownload.setSize(widItem + 44, downloadHeight + 44);
        focusDownload.setPosition(-22, -22);
        focusDownload.setDrawable(KyxCommonUtils.getNinePatchDrawable12(page));
        focusDownload.setVisible(false);
        addActor(focusDownload);

        labelTitle = new KyxLabel(getPage());
        labelTitle.setTextSize(32);
        labelTitle.setMarquee(false);
        labelTitle.setSize(255, 36);
        labelTitle.setPosition(0, 42);
        labelTitle.setMaxLine(1);
        labelTitle.setAlignment(1);
        labelTitle.setTextColor(getPage().getActivity().getResources().getColor(R.color.kyx_ffffff));
        cullLabel.addActor(labelTitle);

        labelDes = new KyxLabel(getPage());
        labelDes.setTextSize(22);
        labelDes.setMarquee(false);
        labelDes.setSize(255, 22);
        labelDes.setPosition(0, 0);
        labelDes.setMaxLine(1);
        labelDes.setAlignment(1);
        labelDes.setTextColor(getPage().getActivity().getResources().getColor(R.color.kyx_ffffff));
        cullLabel.addActor(labelDes);

        downloadGroup = new CullGroup(getPage());
        downloadGroup.setSize(widItem, downloadHeight);
        downloadGroup.setCullingArea(new Rectangle(0, 0, widItem, downloadHeight));
        downloadGroup.setPosition(0, 0);
        addActor(downloadGroup);

        progressBar = new SeekBar(page);
        progressBar.setSize(widItem, downloadHeight);
        progressBar.cofingSeekBarBackGround(R.drawable.album_progress_def);
        progressBar.cofingSeekBarProgress(R.drawable.album_progress_select);
        progressBar.cofingSeekBarSecondaryProgress(R.drawable.album_progress_def);
        progressBar.commit();
        // The maximum equals the tile width, so progress values are given in pixels; a fully
        // loaded bar is 308.
        progressBar.setMax(widItem);
        progressBar.setPosition(0, 0);
        progressBar.setProgress(0);
        downloadGroup.addActor(progressBar);


        labelStatus = new KyxLabel(getPage());
        labelStatus.setTextSize(32);
        labelStatus.setMarquee(false);
        labelStatus.setSize(widItem, downloadHeight);
        labelStatus.setPosition(0, 0);
        labelStatus.setMaxLine(1);
        labelStatus.setAlignment(1);
        labelStatus.setTextColor(getPage().getActivity().getResources().getColor(R.color.kyx_ffffff));
        labelStatus.setText("下载");
        downloadGroup.addActor(labelStatus);

    }

    /**
     * Order matters only in that isFocusTop is set first, so a later focus change on this tile
     * picks the right frame; the remaining calls overwrite any state left from the previous game
     * bound to this tile.
     */
    public void setGameContent(GameItem mGameItem, int position, boolean isTop) {
        isFocusTop = isTop;
        setMyTag(position);
        setTitle(mGameItem);
        setImg(mGameItem);
        setSatus(mGameItem);
    }

    /**
     * The label and bar are reset first, so a state branch that sets neither leaves "download" and
     * an empty bar. An installed game whose local version code is unknown (-1) or at least the
     * catalogue's gets "open" and returns early. An older local version only sets isUpdate and
     * falls through, so an update that is already downloading still shows its progress. For
     * example, local version 3 and catalogue version 5 give isUpdate true, and a game with no
     * download state then shows the update text.
     */
    private void setSatus(GameItem mGameItem) {
        DownloadStatus itemStatus = dm.getStatus(mGameItem);
        ManagerBean bean = dm.getDownloadBean(mGameItem);
        boolean isUpdate = false;
        labelStatus.setText(mContext.getResources().getString(R.string.kyx_down));
        progressBar.setProgress(0);
        if (MobileUtils.isInstalled(mContext, mGameItem.getPackagename())) {
            GameItem localGame = ApplicationStore.getInstance().getLocalGame(mGameItem.getPackagename());
            int localVersioncode = -1;
            if (localGame != null) {
                localVersioncode = localGame.getVersioncode();
            }

            if (localVersioncode == -1 || localVersioncode >= mGameItem.getVersioncode()) {
                // 安装游戏不存在更新项
                labelStatus.setText(mContext.getString(R.string.kyx_open));
                return;
            }
            // 有更新项
            isUpdate = true;
        }
        float width = 0f;
        if (itemStatus == DownloadStatus.STOPED) {
            // progressConvert's result is multiplied by the tile width, so it is used as a
            // fraction of the bar; a result of 0.5 would give 154 of 308.
            width = KyxUtils.progressConvert(bean.getProgress()) * widItem;
            progressBar.setProgress(width);
            labelStatus.setText(mContext.getResources().getString(R.string.kyx_down_continue));
        } else if (itemStatus == DownloadStatus.ERROR) {
            width = KyxUtils.progressConvert(bean.getProgress()) * widItem;
            progressBar.setProgress(width);
            labelStatus.setText(mContext.getResources().getString(R.string.kyx_down_error));
        } else if (itemStatus == DownloadStatus.STARTED || itemStatus == DownloadStatus.STARTING) {
            width = KyxUtils.progressConvert(bean.getProgress()) * widItem;
            progressBar.setProgress(width);
        } else if (itemStatus == DownloadStatus.WAIT) {
            labelStatus.setText(mContext.getResources().getString(R.string.kyx_wait));
        } else if (itemStatus == DownloadStatus.DOWNLOADED) {
            // Once downloading has finished, install progress comes from the history bean rather
            // than the download bean.
            ManagerBean iBean = dm.getHistoryBean(mGameItem);
            if (mInstallManager.isRunning(iBean)) {
                width = KyxUtils.progressConvert(iBean.getProgress()) * widItem;
                progressBar.setProgress(width);
                // The percentage is written first and then replaced when the bean is flagged
                // verified. Clearing the flag on the shared bean means the "ready to install" text
                // appears on one refresh only, and the next refresh shows the percentage again.
                labelStatus.setText(iBean.getProgress() + "%");
                if (iBean.isVerify()) {
                    labelStatus.setText(mContext.getResources().getString(R.string.kyx_ready_install));
                    iBean.setVerify(false);
                }
            } else if (mInstallManager.isWait(iBean)) {
                labelStatus.setText(mContext.getResources().getString(R.string.kyx_detail_install_waiting));
            } else {
                labelStatus.setText(mContext.getResources().getString(R.string.kyx_install));
            }
        } else {
            progressBar.setProgress(0);
            if (isUpdate) {
                labelStatus.setText(mContext.getResources().getString(R.string.kyx_detail_update));
            } else {
                labelStatus.setText(mContext.getResources().getString(R.string.kyx_down));
            }
        }
    }


    /**
     * Each tag is a constant prefix plus the list position, so it is unique per position; position
     * 3 gives "downloadGroup3", "progressbar3" and "labelStatus3".
     */
    private void setMyTag(int position) {
        downloadGroup.setTag(DOWNLOADGROUP + position);
        progressBar.setTag(PROGRESSBAR + position);
        labelStatus.setTag(LABELSTATUS + position);
    }

    /**
     * Titles longer than 7 characters are cut to their first 7 and "..." is appended, so a
     * 10-character title shows as 10 characters total. An empty or null title leaves both labels
     * untouched, so whatever text they held before stays, apart from what onRecycle clears.
     */
    private void setTitle(GameItem mGameItem) {
        String title = mGameItem.getTitle();
        if (!TextUtils.isEmpty(title)) {
            if (title.length() > 7) {
                title = title.substring(0, 7) + "...";
            }
            labelTitle.setText(title);
            //设置游戏分类。游戏大小
            labelDes.setText(mGameItem.getCategory() + "  " + Formatter.formatFileSize(mContext, mGameItem.getSize()));
        }

    }

    /**
     * The default icon is set before any load, so a rebound tile never shows the previous game's
     * icon while the new one arrives. The previous loader is cancelled and replaced, so the tile
     * holds one loader at a time; an empty URL keeps the default icon.
     */
    private void setImg(GameItem mGameItem) {
        String iconUrl = mGameItem.getIconpath();
        iconImg.setDrawable(iconDefaultDrawable);
        if (pageBitmapLoader != null) {
            pageBitmapLoader.cancelLoad();
        }
        pageBitmapLoader = new PageBitmapLoader(getPage());
        if (!TextUtils.isEmpty(iconUrl) && iconImg != null) {
            pageBitmapLoader.startLoadBitmap(iconUrl, "game_img", this, iconUrl);
        }
    }


    @Override
    public void onRecycle() {
        // Only the title is cleared; the description, icon and status stay until the next
        // setGameContent.
        labelTitle.setText("");
    }

    @Override
    public void onSelected(boolean isSelect) {

    }

    @Override
    public void notifyFocusChanged(boolean getFocus) {
        super.notifyFocusChanged(getFocus);
        if (getFocus) {
            if (isFocusTop) {
                focusItem.setVisible(true);
                focusDownload.setVisible(false);
            } else {
                focusItem.setVisible(false);
                focusDownload.setVisible(true);
            }

        } else {
            focusItem.setVisible(false);
            focusDownload.setVisible(false);
        }
    }


    public boolean isFocusTop() {
        return isFocusTop;
    }

    public void setFocusTop(boolean isFocusTop) {
        this.isFocusTop = isFocusTop;
    }

    @Override
    public void onLoadComplete(String url, TextureRegion bitmap, Object tag) {
        // The callback applies whatever bitmap arrives without checking url or tag against the
        // current game.
        iconImg.setDrawable(new TextureRegionDrawable(bitmap));
    }

    @Override
    public boolean onKey(int keyCode) {
        // Only two key and state pairs change the frames: DOWN while already on the strip shows
        // the strip frame, and UP while on the card shows the card frame. The key is then always
        // passed on to the superclass.
        if (!isFocusTop && KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
            focusItem.setVisible(false);
            focusDownload.setVisible(true);
            isFocusTop = false;
        } else if (isFocusTop && KeyEvent.KEYCODE_DPAD_UP == keyCode) {
            focusItem.setVisible(true);
            focusDownload.setVisible(false);
            isFocusTop = true;
        }
        return super.onKey(keyCode);
    }

}
