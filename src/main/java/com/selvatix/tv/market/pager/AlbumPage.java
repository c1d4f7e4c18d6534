/*
 * Shows one album of games as a single-row grid, where each card either opens the game's detail
 * page or drives its download, update, install and launch. onCreate reads the album id, registers
 * download, install and package listeners, builds the grid and the loading, empty and error views,
 * then requests the album list; a successful response fills the adapter and starts loading the
 * album background. The isFocusTop flag, flipped by the down and up keys, decides whether a click
 * opens the detail page or runs itemClick. Download choices go through KyxUtils and come back into
 * downloadOrInstall, which starts a saved download point or asks for one. Manager callbacks are
 * posted to the render thread to refresh the cards, and onDispose unregisters the listeners.
 */
package com.selvatix.tv.market.pager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.selvatix.core.analytics.v1.domain.AnalyticsPolicy;
import com.selvatix.core.analytics.v1.statistics.AnalyticsType;
import com.selvatix.core.analytics.v1.statistics.DownloadLogBean;
import com.selvatix.core.analytics.v1.statistics.EventId;
import com.selvatix.core.analytics.v1.statistics.StatisticsUtils;
import com.selvatix.core.install.InstallListener;
import com.selvatix.core.install.domain.Mainifest;
import com.selvatix.core.manager.DownloadManager;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.InstallManagerImpl;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.manager.ManagerConstants;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.manager.listener.DownloadWraperListener;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.core.utils.StorageHelper;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.adapter.AlbumAdapter;
import com.selvatix.tv.market.base.BasePage;
import com.selvatix.tv.market.base.DialogOnClickListener;
import com.selvatix.tv.market.base.EmptyView;
import com.selvatix.tv.market.base.ErrorView;
import com.selvatix.tv.market.base.LoadingView;
import com.selvatix.tv.market.base.OperateDialog;
import com.selvatix.tv.market.dir.DirManager;
import com.selvatix.tv.market.domain.DownloadPaths;
import com.selvatix.tv.market.domain.FilePath;
import com.selvatix.tv.market.http.ApiUrl;
import com.selvatix.tv.market.http.DaoAPI;
import com.selvatix.tv.market.http.DaoListenerAdapter;
import com.selvatix.tv.market.http.DaoRequest;
import com.selvatix.tv.market.http.ResponseResult;
import com.selvatix.tv.market.http.impl.URLConnectionDaoAPI;
import com.selvatix.tv.market.http.utils.HttpUtils;
import com.selvatix.tv.market.items.AlbumItem;
import com.selvatix.tv.market.models.DialogData;
import com.selvatix.tv.market.pager.detail.GameDetailPage;
import com.selvatix.tv.market.pager.detail.RemainingSpace;
import com.selvatix.tv.market.pager.mygame.ApplicationStore;
import com.selvatix.tv.market.pager.update.GameApkConbineManage;
import com.selvatix.tv.market.pager.update.GameUpdateManageImpl;
import com.selvatix.tv.market.utils.KyxUtils;
import com.selvatix.tv.market.utils.LogUtil;
import com.selvatix.tv.market.utils.SettingSharedPreferences;
import com.selvatix.tv.market.utils.UmengStatistics;
import com.luxtone.lib.gdx.App;
import com.luxtone.lib.gdx.OnClickListener;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.image.LoaderListener;
import com.luxtone.lib.image.PageBitmapLoader;
import com.luxtone.lib.utils.Utils;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.CullGroup;
import com.luxtone.lib.widget.Grid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements LoaderListener so that the album background bitmap requested after a successful load
 * arrives in onLoadComplete.
 */
public class AlbumPage extends BasePage implements LoaderListener {

    /**
     * Full-screen image added before every other actor, so it stays beneath them all; it shows
     * nothing until onLoadComplete gives it the album background.
     */
    private Image pageBg;
    private EmptyView emptyTipGroup;
    private ErrorView errorTipGroup;
    /**
     * Album id taken from the start bundle and sent as "albumid" in each list request, including
     * retries from the error view.
     */
    private String id;
    private Grid grid;
    private AlbumAdapter adapter;
    /**
     * Rows of the last successful response; null until one arrives, which getGameItem checks
     * before searching.
     */
    private List<GameItem> datas;
    private Page mPage;
    /**
     * Index of the last selected card, restored when the grid regains focus and focused after each
     * data load, so the first card is used until the user moves.
     */
    private int defaultSelect = 0;
    private String albumbg;
    private LoadingView loadingView;

    /**
     * Margin kept around the grid for card shadows: the cull area is 1920 wide and 466 + 2 × 22 =
     * 510 high, while the grid itself is 1920 − 44 = 1876 wide and sits 22 in from the cull
     * group's corner.
     */
    private int widShadow = 22;
    private int heiItem = 466;
    private int widGrid = 1920;
    private int heiGrid = heiItem;

    private int xGrid = 120;
    private int yGrid = 22;

    /**
     * Request types handed to KyxUtils and returned through onType; downloadOrInstall acts only on
     * TYPE_DOWNLOAD, and TYPE_INSTALL does nothing on this page.
     */
    public static final int TYPE_DOWNLOAD = 1000;
    public static final int TYPE_INSTALL = 2000;
    private DownloadManager mDownloadManager;
    private InstallManagerImpl mInstallManager;
    // 记录当前操作的游戏信息
    private GameItem mGameItem;
    /**
     * Download point chooser, created lazily and created again by openDownloadPointDialog when it
     * is given a different paths array.
     */
    private OperateDialog dialog;
    /**
     * Dialog for a missing file or a removed card, created once and reused with new tip text on
     * each error.
     */
    private OperateDialog ReDownloadDialog;
    /**
     * Forces the download point dialog on the next downloadOrInstall even when a default point is
     * saved; set when a stopped download's item has againTag 1, and cleared as soon as the dialog
     * opens.
     */
    private boolean isDownloadPath = false;

    /**
     * Options of the download point dialog, one per download path, each option id equal to its
     * path's id.
     */
    private List<DialogData> dialogDatas;
    /**
     * ApplicationStore instance kept so that onDispose unregisters packageListener from the same
     * object it was registered with.
     */
    private ApplicationStore instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadBackground();
        // mPage must be set before initListeners, which reads its activity.
        mPage = this;
        // The start bundle must carry "id"; a null bundle fails here before anything is built.
        id = savedInstanceState.getString("id");
        initListeners();
        // The grid is added before the status views, so the loading, empty and error views draw
        // over it; initEmptyErrorLoading must also run before initdatas, which starts loadingView.
        initGrid(mPage);
        initEmptyErrorLoading(mPage);
        initdatas(mPage);
    }

    /**
     * The status views share one group covering the full width and the lower four fifths of the
     * height, e.g. a height of 1080 gives 1080 * 4 / 5 = 864, placed at the origin.
     */
    private void initEmptyErrorLoading(final Page mPage) {

        Group locationGroup = new Group(mPage);
        int h = mHeight * 4 / 5;
        locationGroup.setSize(mWidth, h);
        locationGroup.setPosition(0, 0);

        // Only the loading view is guarded, so it is built once; the empty and error views are
        // built on every call.
        if (loadingView == null) {

            loadingView = new LoadingView(mPage, mWidth, h);

            locationGroup.addActor(loadingView);
        }

        emptyTipGroup = new EmptyView(mPage, mWidth, h);
        errorTipGroup = new ErrorView(mPage, mWidth, h);

        // Clicking the error view repeats the request; its onPrepare callback then shows loading
        // again and hides the error view.
        errorTipGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(Actor actor) {
                requestDatas(mPage);
            }
        });
        locationGroup.addActor(emptyTipGroup);
        locationGroup.addActor(errorTipGroup);

        addActor(locationGroup);
    }

    /**
     * Each listener registered here is removed in onDispose, so a new registration needs its
     * matching unregister there.
     */
    private void initListeners() {
        //下载
        mDownloadManager = DownloadManagerImpl.getInstance(mPage.getActivity());
        mDownloadManager.registerWrapListener(downloadListener);
        //安装
        mInstallManager = InstallManagerImpl.getInstance(getActivity());
        mInstallManager.registerListener(installListener);
        instance = ApplicationStore.getInstance();
        instance.registerListener(packageListener);
    }

    protected void setHeadBackground() {
        pageBg = new Image(this);
        pageBg.setSize(mWidth, mHeight);
        pageBg.setPosition(0, 0);
        addActor(pageBg);
    }

    /**
     * Shows the spinner at once, before the request's own onPrepare callback runs.
     */
    private void initdatas(final Page mPage) {
        loadingView.startAndShow();
        requestDatas(mPage);
    }

    /**
     * True while the top part of the cards is the target: a click opens the detail page; false
     * means the lower part is targeted and a click runs itemClick.
     */
    private boolean isFocusTop = true;

    /**
     * DPAD_DOWN moves the target from the top part to the lower part and DPAD_UP moves it back; a
     * repeated press in the same direction changes nothing. Every AlbumItem child and the adapter
     * receive the new flag, and the key is always passed on to the base page.
     */
    @Override
    public boolean onKeyDown(int keyCode) {
        // 切换顶部焦点状态
        if (isFocusTop && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            for (Actor itemModel : grid.getChildren()) {
                if (itemModel instanceof AlbumItem) {
                    AlbumItem gameItemModel = (AlbumItem) itemModel;
                    if (gameItemModel != null) {
                        gameItemModel.setFocusTop(false);
                        adapter.setFocusTop(false);
                    }
                }
            }
            isFocusTop = false;
        } else if (!isFocusTop && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            for (Actor itemModel : grid.getChildren()) {
                if (itemModel instanceof AlbumItem) {
                    AlbumItem gameItemModel = (AlbumItem) itemModel;
                    if (gameItemModel != null) {
                        gameItemModel.setFocusTop(true);
                        adapter.setFocusTop(true);
                    }
                }
            }
            isFocusTop = true;
        }
        return super.onKeyDown(keyCode);
    }

    private void initGrid(final Page mPage) {
        // The cull group clips the grid to a 1920 by 510 area and is raised 22 from the bottom of
        // the page.
        CullGroup cullGroup = new CullGroup(mPage);
        cullGroup.setCullingArea(new Rectangle(0, 0, widGrid,
                heiGrid + widShadow * 2));
        cullGroup.setPosition(0, yGrid);
        addActor(cullGroup);

        grid = new Grid(mPage);
        grid.setSize(widGrid - widShadow * 2, heiGrid);
        // One row laid out along orientation 1 with a gap of 30 between cards; pressing up leaves
        // the grid for the actor named mActionBar.
        grid.setOrientation(1);
        grid.setRowNum(1);
        grid.setPosition(widShadow, widShadow);
        grid.setGapLength(30);
        grid.setCull(false);
        grid.setNextFocusUp("mActionBar");

        // The clicked card's tag is stored in mGameItem, which every later download, update and
        // dialog step reads.
        grid.setItemClickListener(new AbsListView.OnItemClickListener() {

            @Override
            public void onItemClick(Actor itemView, int posInData, AbsListView l) {
                mGameItem = (GameItem) itemView.getTag();
                if (isFocusTop) {
                    Bundle data = new Bundle();
                    // The detail page receives the app id as a string under "appid".
                    data.putString("appid", "" + mGameItem.getAppid());
                    mPage.startPage(GameDetailPage.class, data);
                } else {
                    itemClick();
                }
            }
        });

        grid.setOnItemSelectedChangeListener(new AbsListView.OnItemSelectedChangeListener() {
            @Override
            public void onSelectedChanged(int select, Actor actor) {
                // Remembers the selection so the focus listener and notifyDatas can return to it.
                defaultSelect = select;
                new Thread() {
                    @Override
                    public void run() {
                    }
                }.start();
            }
        });


        grid.setOnHasFocusChangedListener(new AbsListView.OnHasFocusChangedListener() {

            @Override
            public boolean onHasFocusedChanged(boolean hasFocus) {
                // On gaining focus the grid goes back to the last selected card and reports the
                // change as handled; losing focus returns false and is left to default handling.
                if (hasFocus) {
                    grid.setSelection(defaultSelect, true);
                    return true;
                }
                return false;
            }
        });
        // Head and foot padding of 98 keep the first and last cards away from the edges, the same
        // 98 is the scroll adjustment in both directions, and onScrollStart sets the padding
        // again.
        grid.setHeadPadding(98);
        grid.setFootPadding(98);

        grid.setAdjustiveScrollLengthForForward(98);
        grid.setAdjustiveScrollLengthForBackward(98);
        grid.setScrollStatusListener(new AbsListView.ScrollStatusListener() {

            @Override
            public void onScrolling(float velocityX, float velocityY) {

            }

            @Override
            public void onScrollStop(float velocityX, float velocityY) {
            }

            @Override
            public void onScrollStart(float velocityX, float velocityY) {
                grid.setHeadPadding(98);
                grid.setFootPadding(98);
            }
        });

        // The adapter is created only once and is given the grid so it can reach the cards it
        // binds.
        if (adapter == null) {
            adapter = new AlbumAdapter(mPage, mPage.getActivity());
            adapter.setGrid(grid);
        }
        grid.setAdapter(adapter);

        cullGroup.addActor(grid);
    }


    //click
    private void itemClick() {
        // An installed game whose version is not older is launched; otherwise the current download
        // status picks the action: resume, retry, pause, stop an install, combine and install, or
        // start a fresh download or update.
        boolean isUpdate = false;
        // Cleared so that update data from an earlier click is never used for this item's download
        // points.
        updateGameItem = null;
        //游戏已经安装
        if (MobileUtils.isInstalled(getActivity(),mGameItem.getPackagename())) {

            // The installed copy is compared with the album's entry. When the store has no
            // record, the version code stays -1, which counts as "no update" and launches the game.
            GameItem localGame = ApplicationStore.getInstance().getLocalGame(
                    mGameItem.getPackagename());
            int myVersionCode = -1;
            if (localGame != null) {
                myVersionCode = localGame.getVersioncode();
            }
            //更新
            if (myVersionCode != -1 && myVersionCode < mGameItem.getVersioncode()) {
                // Installed 5 against album 7 counts as an update and falls through to the
                // download status checks; 7 against 7, or 8 against 7, launches instead.
                isUpdate = true;
            } else {
                // Launch failures are only printed, and the click ends either way.
                try {
                    MobileUtils.startApp(getActivity(), mGameItem.getPackagename());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }

        // 未安装或需要更新
        DownloadStatus downloadStatus = mDownloadManager
                .getStatus(mGameItem);
        // The manager's bean holds its own saved item, so resuming and pausing act on that item
        // rather than on the album's copy.
        ManagerBean bean = mDownloadManager.getDownloadBean(mGameItem);
        if (downloadStatus == DownloadStatus.STOPED) {
            if (bean != null) {
                GameItem item = bean.getItem();
                // An item with againTag 1 is downloaded anew through downloadDefault with the
                // point dialog forced; any other stopped item resumes with start(item, false).
                if (item.getAgainTag() == 1) {
                    isDownloadPath = true;
                    downloadDefault();
                } else {
                    mDownloadManager.start(item, false);
                }
            }
        } else if (downloadStatus == DownloadStatus.ERROR) {// 下载失败

            // A failed download restarts from the album's item.
            mDownloadManager.start(mGameItem);
        } else if (downloadStatus == DownloadStatus.STARTED
                || downloadStatus == DownloadStatus.STARTING) {
            // Clicking a running, starting or waiting download stops it, so the same card toggles
            // between pausing and resuming.
            mDownloadManager.stop(bean.getItem());

        } else if (downloadStatus == DownloadStatus.WAIT) {
            mDownloadManager.stop(bean.getItem());
        } else if (downloadStatus == DownloadStatus.DOWNLOADED) {// 下载完成
            // For a finished download the history bean tracks the install: a running or waiting
            // install is stopped by this click, and otherwise the file is combined and then
            // installed.
            final ManagerBean historyBean = mDownloadManager
                    .getHistoryBean(mGameItem);
            if (historyBean != null) {
                if (mInstallManager.isRunning(historyBean)) {
                    mInstallManager.stop(historyBean);
                } else if (mInstallManager.isWait(historyBean)) {
                    mInstallManager.stop(historyBean);
                } else {
                    GameItem item = KyxUtils.returnGameItem(historyBean.getItem());
                    // The install bean has id -2 and status DOWNLOADED around the item from
                    // KyxUtils.returnGameItem, and install starts only from the combine callback.
                    final ManagerBean managerBean = new ManagerBean(
                            -2, DownloadStatus.DOWNLOADED,
                            item);

                    GameApkConbineManage.getInstance(getActivity()).
                            apkCombine(this, getActivity(),
                                    managerBean.getItem(), new GameApkConbineManage.APKConbineCallBack() {
                                        @Override
                                        public void onCallBack() {
                                            InstallManagerImpl.getInstance(
                                                    getActivity())
                                                    .install(managerBean);
                                        }
                                    }, false);

                }
            }

        } else {// 其他状态
            // Any other status, such as a game with no download record yet, goes to the update
            // flow when the installed version is older and to a plain download otherwise.
            if (isUpdate) {// 需要更新
                udpateOperation(mGameItem);
            } else {
                downloadDefault();
            }

        }

    }

    /**
     * 默认下载
     */
    private void downloadDefault() {
        // Nothing happens when the item has no download paths. Otherwise KyxUtils receives
        // TYPE_DOWNLOAD and downloadOrInstallListener, whose onType leads to downloadOrInstall,
        // and the item gets a log session id that the start log and later point logs carry.
        UmengStatistics.gameDownload(getActivity(), mGameItem);
        DownloadPaths[] paths = mGameItem.getDownloadPaths();
        if (paths.length > 0) {
            KyxUtils.downloadInstallOrShowSpaceDialog(this, getActivity(), mGameItem, TYPE_DOWNLOAD, downloadOrInstallListener);
            mGameItem.setLogSessionId(KyxUtils.getLogSessionId());
            // 发送log，开始下载游戏
            try {
                // Any failure while logging is swallowed so it never stops the download flow.
                DownloadLogBean bean = new DownloadLogBean(
                        AnalyticsType.ROOT_DOWNLOAD_MODULE);
                bean.setLogSessionId(mGameItem.getLogSessionId());
                bean.setEventid(EventId.EVENT_ALBUM_GAME);
                bean.setTitle(mGameItem.getTitle());
                bean.setPackagename(mGameItem.getPackagename());
                bean.setVersionname(mGameItem.getVersion());
                bean.setVersioncode(mGameItem.getVersioncode());
                bean.setGameSize(mGameItem.getSize());
                StatisticsUtils.sendLog(getActivity(), bean,
                        AnalyticsPolicy.REALTIME);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Handles a choice in the download point dialog. The option id is matched against the update
     * item's paths while updating without a redownload, otherwise against mGameItem's; each
     * matching path starts, the dialog closes and the point is logged. The first chosen point is
     * saved as default only if none is stored, after which downloadOrInstall skips this dialog.
     */
    private DialogOnClickListener dialogOnClickListener = new DialogOnClickListener() {

        @Override
        public void onClick(Actor actor, int id, Object data) {
            final DialogData dialogData = (DialogData) data;

            DownloadPaths[] paths = null;
            if (updateGameItem != null && !isRedownload) {
                paths = updateGameItem.getDownloadPaths();

            } else {
                paths = mGameItem.getDownloadPaths();

            }

            for (DownloadPaths path : paths) {

                if (dialogData.getId() == path.getId()) {
                    startDownload(path);
                    if (dialog.isShown()) {
                        dialog.dismiss();
                    }
                    // 发送下载点log
                    sendDownloadLogBean(dialogData.getId(), path);
                    //默认下载点记录
                    String defaultPoint = SettingSharedPreferences.getInstance()
                            .getString("defaultdownloadpoint");
                    if (TextUtils.isEmpty(defaultPoint)) {
                        SettingSharedPreferences.getInstance().setString(
                                "defaultdownloadpoint",
                                path.getId() + "");
                    }
                }
            }
        }
    };

    /**
     * Option 1 is redownload and option 2 cancel, as built in showExtractSdcardForReDownload. For
     * redownload, the active download bean is cancelled if its item has a save path, else the
     * history bean's item; the item then goes to KyxUtils as a fresh download. Either choice
     * closes the dialog.
     */
    private DialogOnClickListener fileDialogOnClickListener = new DialogOnClickListener() {
        @Override
        public void onClick(Actor v, int position, Object data) {
            final DialogData dialogData = (DialogData) data;
            if (dialogData.getId() == 1) {
                ManagerBean bean = mDownloadManager.getDownloadBean(mGameItem);
                if (null != bean) {
                    if (bean.getItem().getSavePath() != null) {
                        mDownloadManager.cancel(bean.getItem());
                    } else {
                        bean = mDownloadManager.getHistoryBean(mGameItem);
                        if (bean != null && bean.getItem().getSavePath() != null) {
                            mDownloadManager.cancel(bean.getItem());
                        }
                    }
                } else {
                    bean = mDownloadManager.getHistoryBean(mGameItem);
                    if (bean != null && bean.getItem().getSavePath() != null) {
                        mDownloadManager.cancel(bean.getItem());
                    }
                }

                // When neither bean was found, the failure here is swallowed and only the
                // redownload log is skipped; the new download below still starts.
                try {
                    GameItem item = bean.getItem();
                    DownloadLogBean dlb = new DownloadLogBean(
                            AnalyticsType.ROOT_DOWNLOAD_MODULE);
                    dlb.setLogSessionId(item.getLogSessionId());
                    dlb.setEventid(EventId.EVENT_CLICK_REDOWNLOAD);
                    dlb.setGameSize(item.getSize());
                    dlb.setTitle(item.getTitle());
                    dlb.setPackagename(item.getPackagename());
                    dlb.setVersionname(item.getVersion());
                    dlb.setVersioncode(item.getVersioncode());
                    StatisticsUtils.sendLog(getActivity(), dlb,
                            AnalyticsPolicy.REALTIME);
                } catch (Throwable e) {
                }
                KyxUtils.downloadInstallOrShowSpaceDialog(AlbumPage.this, getActivity(), mGameItem, TYPE_DOWNLOAD, downloadOrInstallListener);
                if (ReDownloadDialog.isShown()) {
                    ReDownloadDialog.dismiss();
                }
            } else {
                if (ReDownloadDialog.isShown()) {
                    ReDownloadDialog.dismiss();
                }
            }
        }
    };

    /**
     * 重新下载
     */
    private void showExtractSdcardForReDownload(int errorCode) {
        // -8002 selects the sd-card message and every other code the missing-file message. The
        // dialog is created once and its text set again each time it is shown.
        String info;
        if (errorCode == ManagerConstants.CARD_REMOVED) {
            info = getActivity().getResources().getString(
                    R.string.kyx_detail_dialog_redownload_sdcard_out);
        } else {
            info = getActivity().getResources().getString(
                    R.string.kyx_detail_dialog_redownload_file_not_exit);
        }
        List<DialogData> fileDialogDatas = new ArrayList<DialogData>();
        // id是1
        fileDialogDatas.add(new DialogData(1, getActivity().getResources()
                .getString(R.string.dialog_redownload_btn)));
        // id是2
        fileDialogDatas.add(new DialogData(2, getActivity().getResources()
                .getString(R.string.dialog_cancle_btn)));
        if (null == ReDownloadDialog) {
            ReDownloadDialog = new OperateDialog(this, info,
                    fileDialogDatas);
            ReDownloadDialog.setDialogOnClickListener(fileDialogOnClickListener);
            addActor(ReDownloadDialog);
        }
        ReDownloadDialog.setTip(info);
        ReDownloadDialog.show();
    }

    /**
     * Set only on the update path when the file check passes, and cleared at each item click.
     * While it is non-null and isRedownload is false, download points come from it instead of
     * mGameItem.
     */
    private GameItem updateGameItem;
    /**
     * True when the update check found the gpk incomplete; download points then come from
     * mGameItem and not from updateGameItem.
     */
    private boolean isRedownload;

    //update-operation
    private void udpateOperation(GameItem item) {
        // A gpk that fails the integrity check is downloaded again in full, and so is the album's
        // item while there is no update record (the check runs a minute after start, and an
        // ignored update has none). Otherwise KyxUtils shows the update dialog, and canDo leads
        // back to downloadDefault.
        GameItem updateGameItem = GameUpdateManageImpl.getInstance(getActivity())
                .readGameUpdataDataFilter(getActivity(), item);
        //检查游戏文件完整性
        isRedownload = KyxUtils.checkUpdatedGpk(updateGameItem,
                getActivity());
        // 文件不完整，重新下载
        if (isRedownload) {
            // The field updateGameItem is not set on this branch, so the full download uses
            // mGameItem's paths.
            downloadDefault();
            Utils.showToast("游戏文件不完整，重新下载");
        } else if (updateGameItem == null) {
            downloadDefault();
        } else {
            this.updateGameItem = updateGameItem;
            KyxUtils.UpdateGame(this, updateGameItem,
                    getActivity(), dialogListener);
        }
    }

    /**
     * canDo starts the normal download, which then uses updateGameItem's paths; canNotDo leaves
     * the state as it is until the next click clears it.
     */
    private KyxUtils.DialogListener dialogListener = new KyxUtils.DialogListener() {

        @Override
        public void canDo(GameItem gameItem) {
            downloadDefault();
        }

        @Override
        public void canNotDo(GameItem gameItem) {
        }
    };

    /**
     * Passes KyxUtils' result straight to downloadOrInstall with the same type and location.
     */
    private KyxUtils.DownloadOrInstallListener downloadOrInstallListener = new KyxUtils.DownloadOrInstallListener() {
        @Override
        public void onType(int type, int location) {
            downloadOrInstall(type, location);
        }
    };

    /**
     * Reached through downloadInstallOrShowSpaceDialog; only TYPE_DOWNLOAD does work. Location
     * SETTING takes the base folder from the "download_install_path" preference, defaulting to
     * external memory, and uses the base itself as the OBB path. DEFAULT uses the external
     * memory path. Any other value keeps the manager's current paths.
     */
    private void downloadOrInstall(int type, int location) {

        switch (type) {
            case TYPE_DOWNLOAD:
                switch (location) {
                    case RemainingSpace.SETTING:
                        // With "download_install_path" set to /mnt/usb, downloads go to
                        // /mnt/usb/selvatix/downloads/ and the OBB path is /mnt/usb without a
                        // trailing slash.
                        mDownloadManager
                                .changeDownloadPath(SettingSharedPreferences
                                        .getInstance().getString(
                                                "download_install_path",
                                                MobileUtils
                                                        .getExternalMemoryFile(
                                                                getActivity())
                                                        .getAbsolutePath())
                                        + "/selvatix/downloads/");
                        mDownloadManager
                                .setObbExternalPath(SettingSharedPreferences
                                        .getInstance()
                                        .getString(
                                                "download_install_path",
                                                MobileUtils
                                                        .getExternalMemoryFile(
                                                                getActivity())
                                                        .getAbsolutePath()));
                        break;
                    case RemainingSpace.DEFAULT:
                        // With an external memory path of /storage/x, downloads go to
                        // /storage/x/selvatix/downloads/ and the OBB path is /storage/x/ with a
                        // trailing slash.
                        mDownloadManager
                                .changeDownloadPath(MobileUtils
                                        .getExternalMemoryPath(getActivity())
                                        + "/selvatix/downloads/");
                        mDownloadManager
                                .setObbExternalPath(MobileUtils
                                        .getExternalMemoryPath(getActivity())
                                        + "/");
                        break;

                    default:
                        break;
                }

                // A stored default point skips the dialog unless isDownloadPath forces it open.
                String defaultPoint = SettingSharedPreferences.getInstance()
                        .getString("defaultdownloadpoint");

                DownloadPaths[] paths = null;

                //判断是升级还是下载
                if (updateGameItem != null && !isRedownload) {
                    paths = updateGameItem.getDownloadPaths();

                } else {
                    paths = mGameItem.getDownloadPaths();

                }
                if (paths != null) {
                    if (!TextUtils.isEmpty(defaultPoint)
                            && isDownloadPath == false) {
                        // With several paths, the one whose id equals the stored point starts;
                        // with a single path, that path starts whatever its id.
                        if (paths.length > 1) {
                            for (DownloadPaths path : paths) {
                                if (Integer.valueOf(defaultPoint) == path
                                        .getId()) {
                                    startDownload(path);
                                    // 发送下载点log
                                    sendDownloadLogBean(path.getId(), path);
                                    break;
                                }
                            }
                        } else {
                            startDownload(paths[0]);
                            // 发送下载点log
                            sendDownloadLogBean(paths[0].getId(), paths[0]);
                        }
                    } else {
                        // The forcing flag is used only once: it is cleared before the dialog
                        // opens.
                        isDownloadPath = false;
                        openDownloadPointDialog(paths);
                    }
                }
                break;
            case TYPE_INSTALL:
                break;
        }
    }

    private void openDownloadPointDialog(final DownloadPaths[] paths) {
        // The option list and the dialog are built again for another game's paths.
        if (null == dialog || dialog.getData() != paths) {

            dialogDatas = new ArrayList<DialogData>();

            String defaultPoint = SettingSharedPreferences.getInstance()
                    .getString("defaultdownloadpoint");
            for (DownloadPaths downloadPath : paths) {
                // Until a default point is saved, each option shows the kyx_download_path_tip text
                // before the path name; afterwards only the name is shown.
                if (TextUtils.isEmpty(defaultPoint)) {
                    dialogDatas
                            .add(new DialogData(
                                    downloadPath.getId(),
                                    getActivity()
                                            .getString(R.string.kyx_download_path_tip)
                                            + downloadPath.getName()));
                } else {
                    dialogDatas.add(new DialogData(downloadPath
                            .getId(), downloadPath.getName()));
                }
            }
            String info = getActivity().getResources().getString(
                    R.string.kyx_download_point_tip);
            dialog = new OperateDialog(this, info, dialogDatas);
            dialog.setFocusAble(true);
            dialog.setDialogOnClickListener(dialogOnClickListener);
            addActor(dialog);
        }
        // The array is kept on the dialog and compared by reference on the next call, so passing
        // the same array reuses the existing dialog.
        dialog.setData(paths);
        dialog.show();
    }

    private void startDownload(DownloadPaths downloadPath) {
        // gpk and obb files need StorageHelper to report the environment available; other file
        // types start without this check.
        if (!StorageHelper.isEnvironmentAvailable()
                && ("gpk".equalsIgnoreCase(mGameItem.getFileType()) || "obb"
                .equalsIgnoreCase(mGameItem.getFileType()))) {
            Utils.showToast("该系统不支持读写，请插入SD或TF卡重试。");
            return;
        }
        List<FilePath> files = downloadPath.getFiles();

        GameItem download;
        // The update item, when set, receives the chosen path, so an update download carries the
        // new version's data.
        if (updateGameItem != null) {
            download = updateGameItem;
        } else {
            download = mGameItem;
        }
        if (files != null && files.size() > 0) {
            // The path's file list is copied into a new list for the item; a null or empty list
            // leaves the item's files unchanged.
            download.setFiles(new ArrayList<FilePath>(files));
        }
        // The download URL, backup URL, the path id as drive type and the parse flag all come from
        // the chosen path.
        download.setApkpath(downloadPath.getUrl());
        download.setDriveType(downloadPath.getId());
        download.setDefaultDownloadPath(downloadPath.getBackup());
        download.setNeedLoadUrl(downloadPath.isParse());

        String readyDown = getActivity().getResources().getString(
                R.string.kyx_detail_ready_down);
        Utils.showToast(readyDown + " " + download.getTitle());
        mDownloadManager.start(download);
        // After starting, a "refresh_red_receiver" broadcast is sent through the activity.
        Intent intent = new Intent();
        intent.setAction("refresh_red_receiver");
        getActivity().sendBroadcast(intent);
    }

    /**
     * With per-file entries, URLs and backups are joined with a trailing comma, e.g. files u1 and
     * u2 give "u1,u2,"; without them the path's own URL and backup are sent. Title, package, size
     * and versions come from mGameItem, also on update downloads.
     */
    private void sendDownloadLogBean(int id, DownloadPaths path) {
        try {
            DownloadLogBean downloadLogBean = new DownloadLogBean(
                    AnalyticsType.ROOT_DOWNLOAD_MODULE);
            downloadLogBean.setLogSessionId(mGameItem.getLogSessionId());
            downloadLogBean
                    .setEventid(EventId.EVENT_DOWNLOAD_POINT);
            downloadLogBean.setDownloadPoint(id);

            StringBuilder downloadUrl = new StringBuilder();
            StringBuilder backUpUrl = new StringBuilder();

            List<FilePath> files = path.getFiles();

            if (path.getFiles() != null && path.getFiles().size() != 0) {
                for (FilePath filePath : files) {
                    backUpUrl.append(filePath.getBackup()).append(",");
                    downloadUrl.append(filePath.getUrl()).append(",");
                }
                downloadLogBean.setBackupUrl(backUpUrl.toString());
                downloadLogBean.setDownloadUrl(downloadUrl.toString());
            } else {
                downloadLogBean.setBackupUrl(path.getBackup());
                downloadLogBean.setDownloadUrl(path.getUrl());
            }
            downloadLogBean.setGameSize(mGameItem.getSize());
            downloadLogBean.setTitle(mGameItem.getTitle());
            downloadLogBean.setPackagename(mGameItem.getPackagename());
            downloadLogBean.setVersionname(mGameItem.getVersion());
            downloadLogBean.setVersioncode(mGameItem.getVersioncode());

            StatisticsUtils.sendLog(getActivity(), downloadLogBean,
                    AnalyticsPolicy.REALTIME);
        } catch (Throwable e) {

        }

    }

    /**
     * 网络数据请求
     *
     * @param page
     */
    private void requestDatas(final Page page) {

        // The list URL carries the UMENG_CHANNEL metadata value and the album id as query
        // parameters, and caching is on under /cache/servers.
        String channel = MobileUtils.getAppMetaData(App.context,
                "UMENG_CHANNEL");

        HashMap<String, String> dataMap = new HashMap<>();

        dataMap.put("channel", channel);
        dataMap.put("albumid", id);

        String requestUrl = HttpUtils.createGetUrl(ApiUrl.API_ALBUMGAMELIST(), dataMap);

        DaoAPI api = new URLConnectionDaoAPI();
        DaoRequest request = new DaoRequest();
        api.setCachePath(DirManager.getInstance().getPath(
                "/cache/servers"));
        request.setCache(true);
        request.setUrl(requestUrl);
        LogUtil.http("专区： " + requestUrl);

        // The callbacks switch the views: onPrepare shows loading and hides the grid, empty and
        // error views; onLoaded shows the grid; onEmpty shows the empty view; onError shows and
        // focuses the error view so a click retries.
        api.get(request, new DaoListenerAdapter<ResponseResult<GameItem>>() {
            @Override
            public void onLoaded(ResponseResult<GameItem> result) {
                loadingView.stopAndDimiss();
                grid.setVisible(true);
                // An empty row list leaves the grid visible but unfilled, since notifyDatas
                // returns early.
                datas = result.getRows();
                notifyDatas();
                albumbg = result.getAlbumbg();
                PageBitmapLoader pageBitmapLoader = new PageBitmapLoader(AlbumPage.this);
                if (!TextUtils.isEmpty(albumbg) && pageBg != null) {
                    if (pageBitmapLoader != null) {
                        pageBitmapLoader.cancelLoad();
                    }

                    // The background is requested with tag "albumbg" and this page as listener,
                    // and arrives in onLoadComplete.
                    pageBitmapLoader.startLoadBitmap(albumbg, "albumbg", AlbumPage.this, albumbg);
                }
            }

            @Override
            public void onEmpty() {
                super.onEmpty();
                loadingView.stopAndDimiss();
                emptyTipGroup.setVisible(true);
            }

            @Override
            public void onError(int code) {
                super.onError(code);
                loadingView.stopAndDimiss();
                errorTipGroup.requestFocus();
                errorTipGroup.setVisible(true);
            }

            @Override
            public void onPrepare() {
                super.onPrepare();
                loadingView.startAndShow();

                emptyTipGroup.setVisible(false);
                errorTipGroup.setVisible(false);
                grid.setVisible(false);
            }
        });


    }

    /**
     * 更新显示
     */
    private void notifyDatas() {
        // Returns when nothing was loaded or there is no adapter. Otherwise the adapter gets the
        // rows and the card at defaultSelect takes focus, the first card on the first load.
        if (datas == null || adapter == null || datas.size() == 0) {
            return;
        }

        adapter.setDatas(datas);
        grid.notifyDataChanged();
        grid.getActorAtPosition(defaultSelect).requestFocus();
    }

    /**
     * Each handler that touches the cards posts its work with Gdx.app.postRunnable, so adapter and
     * actor changes run on the libGDX render thread whatever thread the manager calls from.
     */
    private DownloadWraperListener downloadListener = new DownloadWraperListener() {

        @Override
        public void onChangeStatus(final int status, final ManagerBean bean) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    GameItem model = bean.getItem();
                    if (adapter != null) {
                        adapter.refreshStatus(model);
                    }
                }
            });
        }

        @Override
        public void onDataChanged() {

        }

        @Override
        public void onDriveChanged(ManagerBean bean) {
        }

        @Override
        public void onError(long downloadVersion, final int errorCode, final int status, final ManagerBean bean) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // A missing file or a removed card opens the redownload dialog; any other
                    // error only refreshes the card.
                    if (errorCode == ManagerConstants.FILE_MISSING
                            || errorCode == ManagerConstants.CARD_REMOVED) {// sd卡不存在,sd卡没有文件
                        showExtractSdcardForReDownload(errorCode);
                    } else {
                        GameItem item = bean.getItem();
                        if (adapter != null)
                            adapter.refreshStatus(item);
                    }
                }
            });

        }

        @Override
        public void onProgress(final ManagerBean bean,
                               long progressl, long len, String speed, String percent) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Download progress passes true to refreshProgress, while install progress
                    // passes false.
                    adapter.refreshProgress(bean.getItem(), true);
                }
            });
        }

        @Override
        public void onUrlLoaded(ManagerBean bean) {

        }

        @Override
        public void onVCodeCall(String imgUrlSrt, StringBuilder vcodeNum) {
            LogUtil.d("onVCodeCall");
        }
    };

    /**
     * Install events refresh the matching card on the render thread, and missing-file or
     * removed-card errors open the same redownload dialog as download errors.
     */
    private InstallListener<ManagerBean> installListener = new InstallListener<ManagerBean>() {

        @Override
        public void onConfirmDataPath(String oldPkg, ManagerBean bean, String packageName) {

        }

        @Override
        public void onInstallApk(ManagerBean mBean) {

        }

        @Override  //安装成功
        public void onSuccess(final ManagerBean mBean, Boolean unInstall) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    final GameItem model = mBean.getItem();
                    if (adapter != null)
                        adapter.refreshStatus(model);
                }
            });
        }

        @Override
        public void onError(final Integer errorCode, Throwable t,
                            final ManagerBean mBean) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (errorCode == ManagerConstants.FILE_MISSING
                            || errorCode == ManagerConstants.CARD_REMOVED) {// sd卡不存在,sd卡没有文件
                        showExtractSdcardForReDownload(errorCode);
                    } else {
                        GameItem item = mBean.getItem();
                        if (adapter != null)
                            adapter.refreshStatus(item);
                    }
                }
            });
        }

        @Override
        public void onProgress(Long progress, Long total, Long installStatus,
                               Long updateStatus, final ManagerBean bean) {
            final GameItem item = bean.getItem();

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null)
                        adapter.refreshProgress(item, false);
                }
            });
        }

        @Override
        public void verifyComplete(ManagerBean mBean) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    final GameItem model = mBean.getItem();
                    if (adapter != null)
                        adapter.refreshStatus(model);
                }
            });
        }

        @Override
        public void onPrepare(Boolean unInstall, final ManagerBean mBean) {
            GameItem item = mBean.getItem();
            // The history bean is marked verified on the calling thread, before the card refresh
            // is posted.
            mDownloadManager.getHistoryBean(item).setVerify(true);
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    GameItem model = mBean.getItem();
                    if (adapter != null)
                        adapter.refreshStatus(model);
                }
            });
        }

        @Override
        public void onCancel(ManagerBean bean) {
            final GameItem model = bean.getItem();
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // 刷新item状态
                    if (adapter != null)
                        adapter.refreshStatus(model);
                }
            });

        }

        @Override
        public void onLaunchSystemInstall(ManagerBean data) {

        }

        @Override
        public void onLoadAttributes(ManagerBean bean, Mainifest mainifest,
                                     String packageName) {

        }

        // Always answers false to the install manager.
        @Override
        public boolean continueProcess() {
            return false;
        }

        @Override
        public void notifyData() {
        }
    };


    /**
     * An installed package refreshes the album card with the same package name; packages outside
     * the album and removals are ignored.
     */
    ApplicationStore.PackageListener packageListener = new ApplicationStore.PackageListener() {
        @Override
        public void packageAdded(String packageName) {
            final GameItem item = getGameItem(packageName);
            if (null != item && adapter != null) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        adapter.refreshStatus(item);
                    }
                });
            }
        }

        @Override
        public void packageRemoved(String packageName) {

        }
    };

    /**
     * Returns the first loaded item whose package name equals the argument, which callers pass as
     * a package name, or null when none matches.
     */
    private GameItem getGameItem(String gameId) {
        // Nothing is loaded while the request runs or after it failed.
        if (datas == null) {
            return null;
        }
        for (GameItem item : datas) {
            if (gameId.equals(item.getPackagename())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Removes the three listeners added in initListeners.
     */
    @Override
    public void onDispose() {
        super.onDispose();

        mDownloadManager.unregisterWrapListener(downloadListener);
        mInstallManager.unregisterListener(installListener);

        instance.unregisterListener(packageListener);
    }

    /**
     * Shows the loaded album background as the page image; onLoaded makes the only bitmap request
     * with this page as listener.
     */
    @Override
    public void onLoadComplete(String url, TextureRegion textureRegion,
                               Object toTag) {
        pageBg.setDrawable(new TextureRegionDrawable(textureRegion));
    }

}
