/*
 * Shows one game's detail screen on a TV market page built on a libGDX scene graph. It fetches the
 * game by appid, fills the labels and the screenshot and related grids, then drives a single
 * action button through DetailState values. Download-manager callbacks, install-listener callbacks
 * and package added/removed broadcasts each post to the render thread and call refreshState.
 * refreshState sets the button text and stores the next action as the downloadGroup tag, which
 * mOperationClickListener switches on. A download goes through the KyxUtils space check, then
 * downloadOrInstall, then a saved or dialog-chosen download point, and finally startDownload.
 * Listeners are registered in onCreate and removed in onDispose.
 */
package com.selvatix.tv.market.pager.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.selvatix.core.analytics.v1.domain.AnalyticsPolicy;
import com.selvatix.core.analytics.v1.statistics.AnalyticsType;
import com.selvatix.core.analytics.v1.statistics.DetailLogBean;
import com.selvatix.core.analytics.v1.statistics.DownloadLogBean;
import com.selvatix.core.analytics.v1.statistics.EventId;
import com.selvatix.core.analytics.v1.statistics.StatisticsUtils;
import com.selvatix.core.install.InstallListener;
import com.selvatix.core.install.domain.Mainifest;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.InstallManagerImpl;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.manager.ManagerConstants;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.manager.domain.InstallStatus;
import com.selvatix.core.manager.listener.DownloadListenerAdapter;
import com.selvatix.core.manager.listener.DownloadWraperListener;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.core.utils.StorageHelper;
import com.selvatix.tv.fuction.fcemulator.FCNesProxy;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.adapter.detail.DetailRelatedAdapter;
import com.selvatix.tv.market.adapter.detail.DetailScreenShotAdapter;
import com.selvatix.tv.market.base.BasePage;
import com.selvatix.tv.market.base.DialogOnClickListener;
import com.selvatix.tv.market.base.ErrorView;
import com.selvatix.tv.market.base.KyxLabel;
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
import com.selvatix.tv.market.models.DialogData;
import com.selvatix.tv.market.pager.update.GameApkConbineManage;
import com.selvatix.tv.market.pager.update.GameUpdateManageImpl;
import com.selvatix.tv.market.utils.DataEyeStatistics;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.selvatix.tv.market.utils.KyxUtils;
import com.selvatix.tv.market.utils.SettingSharedPreferences;
import com.selvatix.tv.market.utils.UmengStatistics;
import com.luxtone.lib.gdx.OnClickListener;
import com.luxtone.lib.gdx.OnFocusChangeListener;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.image.LoaderListener;
import com.luxtone.lib.image.PageBitmapLoader;
import com.luxtone.lib.utils.Utils;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.CullGroup;
import com.luxtone.lib.widget.Grid;
import com.luxtone.lib.widget.SeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements LoaderListener so the PageBitmapLoader started in setViewData can hand the loaded
 * icon texture back to onLoadComplete.
 */
public class GameDetailPage extends BasePage implements LoaderListener {

    /**
     * Passed into KyxUtils.downloadInstallOrShowSpaceDialog and returned through
     * downloadOrInstallListener.onType, where downloadOrInstall switches on it to choose the
     * download branch or the install branch.
     */
    public static final int TYPE_DOWNLOAD = 1000;
    public static final int TYPE_INSTALL = 2000;

    /**
     * Actor name of downloadGroup; setTitleNextFocusDown uses this name to move focus from the
     * title bar down to the action button.
     */
    private final String DOWNLOADGROUP = "downloadgroup";

    /**
     * Id of the game to show, read from the page bundle in onCreate and sent as the appid query
     * parameter by requestDetailDatas.
     */
    private String appid;

    private Image gameIcon;
    private KyxLabel statusLable;
    private Group downloadGroup;
    private Image downloadBtnFocus;
    private Image downloadBtn;
    private SeekBar progressBar;
    private Grid relateGrid;
    private Group relatedTipGroup;

    private Group detailGroup;
    private Image detailFocus;
    private KyxLabel title;
    private KyxLabel detail;
    private KyxLabel sizeLabel;
    private KyxLabel countLabel;
    private KyxLabel version;
    private KyxLabel laughgerLabel;
    private KyxLabel updateTimeLabel;

    private Group yaokongqiGroup;
    private Group controllerGroup;

    /**
     * Maximum of the progress SeekBar, equal to the 236-wide button. A progress fraction is scaled
     * by it, so a half-finished download sets the bar to 118.
     */
    private int SeekBarMax = 236;
    /**
     * searchKey, source and sourceLocation only feed the download attribution events in
     * downloadDefault; source picks which of the two events fires, if either.
     */
    private String searchKey;
    private String source;
    private String sourceLocation;

    private Group shadowGroup;
    private KyxLabel downloadTip;
    /**
     * Set by getState when the update manager reports an update. While non-null, startDownload
     * downloads this item instead of mGameItem, and path selection uses its paths unless
     * isRedownload is set.
     */
    private GameUpdateManageImpl gameUpdateManageImpl;
    private GameItem updateGameItem;
    /**
     * First row of the detail response, null until a load succeeds. Every listener compares its
     * bean's item against it to ignore events for other games.
     */
    private GameItem mGameItem;
    private LoadingView loadingView;

    /**
     * Result of the gpk check in udpateOperation. When true, path selection falls back to
     * mGameItem's paths even if an update item exists.
     */
    private boolean isRedownload = false;
    /**
     * One-shot flag that forces the download-point dialog on the next downloadOrInstall call,
     * which clears it. The STOPED click sets it for items whose againTag is 1.
     */
    private boolean isDownloadPath = false;
    private Grid screenShotGrid;
    /**
     * Last selected screenshot index, kept by the selection listener so the focus listener can
     * tell whether the grid is still on its first item.
     */
    private int shotScreenPosition = 0;
    private ErrorView errorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHead(250, 74, 87, mHeight - 106 - 20);
        // These keys match the bundle the related-game click builds before opening another
        // GameDetailPage through startPage; without a bundle all four fields stay null.
        if (savedInstanceState != null) {
            appid = savedInstanceState.getString("appid");
            searchKey = savedInstanceState.getString("search_key");
            source = savedInstanceState.getString("source");
            sourceLocation = savedInstanceState.getString("source_location");
        }
        returnText.setText(getActivity().getResources().getString(R.string.kyx_detail));
        // Pressing down from the title moves focus to the actor named DOWNLOADGROUP.
        setTitleNextFocusDown(DOWNLOADGROUP);
        initDownloadListener();//下载进度监听
        initView();
        initLoadingView(this);
        initErrorView();
        requestDetailDatas();
    }

    /**
     * The error view sits over the page. Clicking it hides it and issues the detail request again,
     * so a failed load can be retried.
     */
    private void initErrorView() {
        errorView = new ErrorView(this);
        addActor(errorView);
        errorView.setOnClickListener(new OnClickListener() {
            public void onClick(Actor actor) {
                errorView.setVisible(false);
                requestDetailDatas();
            }
        });

    }

    /**
     * Builds the loading view only on the first call, but restarts and shows it on every call. The
     * request callbacks stop and dismiss it.
     */
    private void initLoadingView(Page page) {
        if (loadingView == null) {
            loadingView = new LoadingView(page, mWidth, mHeight);
            addActor(loadingView);
        }
        loadingView.startAndShow();
    }

    /**
     * Broadcasts arrive with data such as "package:<name>", so the prefix is stripped before
     * comparing with the shown game. Work is posted to the Gdx thread because refreshState changes
     * scene actors. Nothing changes when no game is loaded, when the name differs, or when the
     * download manager has no history bean for the package.
     */
    private BroadcastReceiver mInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mGameItem != null) {
                final String dataStr = intent.getDataString();
                Log.i("kyx_tv", "intent:" + dataStr);
                final String packageName = dataStr.replace("package:", "");
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        if (packageName.equals(mGameItem.getPackagename())) {
                            ManagerBean bean = dm.getHistoryItem(packageName);
                            if (bean != null) {
                                // On removal the state depends on whether the manager still keeps
                                // the item in history: DEFAULT offers a fresh download, NOINSTALL
                                // offers to install again. Any other action matched by the filter
                                // means the package is now present.
                                if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                                    GameItem item = bean.getItem();
                                    boolean retain = dm.isHistoryItem(item);
                                    if (!retain) {
                                        refreshState(DetailState.DEFAULT);
                                    } else {
                                        refreshState(DetailState.NOINSTALL);
                                    }
                                } else {
                                    refreshState(DetailState.INSTALLED);
                                }
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Command wrapper built with mInstallListener; the page calls it to pause downloads, restart
     * them, stop or start installs, and look up history beans.
     */
    private DownloadManagerCommand mCommand;
    /**
     * Shared DownloadManagerImpl instance, queried for download, history and no-install beans and
     * used to start, cancel and re-route downloads.
     */
    private DownloadManagerImpl dm;
    /**
     * Maps download-manager status codes onto DetailState on the render thread. STARTED and
     * STARTING go to REDOWNLOAD, which shows the progress bar and tags the button DOWNLOADING so
     * the next click pauses. STOPPING is treated like STOPED, and DELETED and CANCELED both go to
     * DEFAULT. Codes not listed leave the view unchanged.
     */
    private DownloadWraperListener downloadWraperListener = new DownloadListenerAdapter() {
        public void onChangeStatus(final int id, final ManagerBean bean) {
            if (bean.getItem().equals(mGameItem)) {
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        switch (id) {
                            case ManagerConstants.STATUS_WAIT:
                                refreshState(DetailState.WAIT);
                                break;
                            case ManagerConstants.STATUS_DOWNLOADED:
                                refreshState(DetailState.NOINSTALL);
                                break;
                            case ManagerConstants.STATUS_DELETED:
                                refreshState(DetailState.DEFAULT);
                                break;
                            case ManagerConstants.STATUS_CANCELED:
                                refreshState(DetailState.DEFAULT);
                                break;
                            case ManagerConstants.STATUS_STOPED:
                                refreshState(DetailState.STOPED);
                                break;
                            case ManagerConstants.STATUS_STOPPING:
                                refreshState(DetailState.STOPED);
                                break;
                            case ManagerConstants.STATUS_STARTED:
                                refreshState(DetailState.REDOWNLOAD);
                                break;
                            case ManagerConstants.STATUS_STARTING:
                                refreshState(DetailState.REDOWNLOAD);
                                break;
                        }
                    }
                });
            }
        }

        @Override
        public void onProgress(final ManagerBean bean, long progress, long length, String speed, String percent) {
            if (bean.getItem().equals(mGameItem)) {
                if (bean.getCurrentLoaded() != null && bean.getPreviousSpeedText() != null) {
                    Gdx.app.postRunnable(new Runnable() {
                        public void run() {
                            shadowGroup.setVisible(false);
                            downloadBtn.setVisible(false);
                            progressBar.setVisible(true);
                            long progress = bean.getPreviousProgress();
                            long total = bean.getPreviousLen();
                            // The fraction is scaled by 1000, divided by 10 and rounded to whole
                            // percent. If progressConvert gives 0.4567, that is 456.7, then 45.67,
                            // rounded to 46; as a double it prints "46.0%".
                            float number = KyxUtils.progressConvert(progress, total) * 1000;
                            double value = Math.round(number / 10.0);
                            downloadTip.setText(value + "%");
                            calculateProgress(bean);
                        }
                    });
                }
            }
        }

        @Override
        public void onError(long downloadVersion, final int errorCode, int fileId, final ManagerBean bean) {
            super.onError(downloadVersion, errorCode, fileId, bean);
            if (bean.getItem().equals(mGameItem)) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCode == ManagerConstants.FILE_MISSING || errorCode == ManagerConstants.CARD_REMOVED) {
                            showExtractSdcardForReDownload(errorCode);
                        } else {
                            refreshState(DetailState.DOWNLOADERROR);
                        }
                    }
                });

            }
        }

    };

    //-----安装进度的监听
    private InstallListener<ManagerBean> mInstallListener = new InstallListener<ManagerBean>() {
        // After install, the package is checked on the device. Installed with an update still
        // pending shows the install action again; installed with no update shows open; not
        // installed also shows install.
        @Override
        public void onSuccess(ManagerBean bean, Boolean silentMode) {
            if (bean.getItem().equals(mGameItem)) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (MobileUtils.isInstalled(getActivity(), mGameItem.getPackagename())) {
                            GameItem gameItem = gameUpdateManageImpl.readGameUpdataDataFilter(getActivity(), mGameItem);
                            if (gameItem != null) {
                                refreshState(DetailState.NOINSTALL);
                            } else {
                                refreshState(DetailState.INSTALLED);
                            }
                        } else {
                            refreshState(DetailState.NOINSTALL);
                        }
                    }
                });
            }
        }

        @Override
        public void onError(Integer errorCode, Throwable ex, ManagerBean bean) {
            if (bean.getItem().equals(mGameItem)) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCode == ManagerConstants.FILE_MISSING || errorCode == ManagerConstants.CARD_REMOVED) {
                            showExtractSdcardForReDownload(errorCode);
                        } else {
                            refreshState(DetailState.NOINSTALL);
                        }
                    }
                });

            }
        }

        @Override
        public void onProgress(Long progress, Long total, Long currentItemSize, Long currentItemProgress, final ManagerBean bean) {
            if (bean.getItem().equals(mGameItem)) {
                if (bean.getPreviousProgress() != 0L && bean.getPreviousLen() != 0L) {
                    progress = bean.getPreviousProgress();
                    total = bean.getPreviousLen();
                    float number = KyxUtils.progressConvert(progress, total) * 1000;
                    final double value = Math.round(number / 10.0);
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            downloadBtn.setVisible(false);
                            progressBar.setVisible(true);
                            downloadTip.setText(value + "%");
                            calculateProgress(bean);
                        }
                    });
                }
            }
        }

        @Override
        public void verifyComplete(ManagerBean bean) {
            if (bean.getItem().equals(mGameItem)) {
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        refreshState(DetailState.INSTALLING);
                    }
                });

            }
        }

        @Override
        public void onPrepare(Boolean slientMode, ManagerBean bean) {
            if (bean.getItem().equals(mGameItem)) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        refreshState(DetailState.INSTALLWAIT);

                    }
                });
            }
        }

        // A cancelled install returns to the install action for this game.
        public void onCancel(ManagerBean bean) {
            if (bean.getItem().equals(mGameItem)) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        refreshState(DetailState.NOINSTALL);
                    }
                });
            }
        }

        public void onLoadAttributes(ManagerBean bean, Mainifest manifest,
                                     String time) {
        }

        // Returns true unconditionally; it reads no state.
        public boolean continueProcess() {
            return true;
        }

        @Override
        public void notifyData() {

        }

        public void onConfirmDataPath(String savepath, ManagerBean bean,
                                      String packagename) {
        }

        @Override
        public void onInstallApk(ManagerBean bean) {
            if (bean.getItem().equals(mGameItem)) {
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        refreshState(DetailState.INSTALLING);
                    }
                });
            }
        }

        @Override
        public void onLaunchSystemInstall(ManagerBean bean) {
            if (bean.getItem().equals(mGameItem)) {
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        refreshState(DetailState.INSTALLING);
                    }
                });
            }
        }
    };

    @Override
    public void onDispose() {
        dm.unregisterWrapListener(downloadWraperListener);
        getActivity().unregisterReceiver(mInstallReceiver);
        super.onDispose();
    }

    /**
     * Sets up the update manager, the download listener, the install command and the package
     * broadcast receiver. The filter needs the "package" data scheme because package added and
     * removed broadcasts carry a package: URI, and a filter without a scheme would not match them.
     */
    private void initDownloadListener() {
        gameUpdateManageImpl = GameUpdateManageImpl.getInstance(getActivity());
        gameUpdateManageImpl.init();
        dm = DownloadManagerImpl.getInstance(getActivity());
        dm.registerWrapListener(downloadWraperListener);
        mCommand = new DownloadManagerCommand(getActivity(), mInstallListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        getActivity().registerReceiver(mInstallReceiver, filter);
    }

    /**
     * Builds the detail panel, the action button, the screenshot grid and the related grid, in
     * that order.
     */
    private void initView() {
        initDetailView();
        initDownloadView();
        initScreenShotGridView();
        initRelateView();
    }

    /**
     * Lays out the icon, the status overlay and the description panel. The icon, the shadow
     * overlay and the panel start hidden, and onLoaded in requestDetailDatas reveals the icon and
     * panel once the request returns.
     */
    private void initDetailView() {
        gameIcon = new Image(this);
        gameIcon.setSize(240, 240);
        gameIcon.setPosition(116, mHeight - 166 - 240);
        gameIcon.setDrawableResource(R.drawable.detail_icon_def);
        gameIcon.setVisible(false);
        addActor(gameIcon);

        // Overlay drawn over the icon at the same size and position. It is shown by refreshState
        // for waiting, stopped, error and non-APK installing states, with statusLable giving the
        // text.
        shadowGroup = new Group(this);
        shadowGroup.setSize(240, 240);
        shadowGroup.setPosition(116, mHeight - 166 - 240);
        shadowGroup.setVisible(false);
        addActor(shadowGroup);

        Image gameIconShadow = new Image(this);
        gameIconShadow.setSize(240, 240);
        gameIconShadow.setPosition(0, 0);
        gameIconShadow.setDrawableResource(R.drawable.detail_icon_shadow);
        shadowGroup.addActor(gameIconShadow);

        statusLable = new KyxLabel(this);
        statusLable.setSize(240, 34);
        statusLable.setPosition(0, 100);
        statusLable.setTextSize(34);
        statusLable.setAlignment(1);
        shadowGroup.addActor(statusLable);

        detailGroup = new Group(this);
        detailGroup.setFocusAble(true);
        detailGroup.setPosition(406, mHeight - 509);
        detailGroup.setSize(1405, 344);
        detailGroup.setVisible(false);
        // The focus frame is a separate page actor, so the panel's focus listener toggles it
        // directly.
        detailGroup.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChanged(Actor actor, boolean focus) {
                detailFocus.setVisible(focus);
            }
        });
        // Clicking the panel opens the full description through detailDialog, only when the game
        // has a non-empty description.
        detailGroup.setOnClickListener(new OnClickListener() {
            public void onClick(Actor actor) {
                if (!TextUtils.isEmpty((mGameItem.getDescription()))) {
                    detailDialog(mGameItem.getDescription());
                }
            }
        });

        // Sits 22 units left of and below the panel and is 44 units larger in each direction (1449
        // against 1405, 388 against 344), leaving a 22-unit border on every side. It is added
        // before detailGroup, so it draws beneath it.
        detailFocus = new Image(this);
        detailFocus.setPosition(384, mHeight - 509 - 22);
        detailFocus.setSize(1449, 388);
        detailFocus.setDrawable(KyxCommonUtils.getDetailJianjieFoucs(this));
        detailFocus.setVisible(false);
        addActor(detailFocus);


        Image image = new Image(this);
        image.setSize(1405, 344);
        image.setPosition(0, 0);
        image.setDrawableResource(R.drawable.detail_jianjie_bg);
        detailGroup.addActor(image);

        Image line = new Image(this);
        line.setSize(1324, 2);
        line.setPosition(44, 162);
        line.setDrawableResource(R.drawable.detail_line_bg);
        detailGroup.addActor(line);

        addActor(detailGroup);

        title = new KyxLabel(this);
        title.setSize(377, 44);
        title.setPosition(44, 250);
        title.setTextSize(44);
        detailGroup.addActor(title);

        detail = new KyxLabel(this);
        detail.setSize(1324, 90);
        detail.setPosition(44, 46);
        detail.setTextSize(30);
        detail.setSpacingadd(20);
        detail.setMaxLine(2);
        detailGroup.addActor(detail);

        sizeLabel = new KyxLabel(this);
        sizeLabel.setSize(266, 30);
        sizeLabel.setPosition(44, 190);
        sizeLabel.setTextSize(30);
        sizeLabel.setMaxLine(1);
        sizeLabel.setMaxLine(8);
        detailGroup.addActor(sizeLabel);

        countLabel = new KyxLabel(this);
        countLabel.setSize(280, 30);
        countLabel.setPosition(310, 190);
        countLabel.setTextSize(30);
        countLabel.setMaxLine(1);
        countLabel.setMaxLine(8);
        detailGroup.addActor(countLabel);

        version = new KyxLabel(this);
        version.setSize(226, 30);
        version.setPosition(590, 190);
        version.setTextSize(30);
        version.setMaxLine(8);
        detailGroup.addActor(version);

        laughgerLabel = new KyxLabel(this);
        laughgerLabel.setSize(196, 30);
        laughgerLabel.setPosition(816, 190);
        laughgerLabel.setTextSize(30);
        laughgerLabel.setMaxLine(1);
        laughgerLabel.setMaxLine(8);
        detailGroup.addActor(laughgerLabel);

        updateTimeLabel = new KyxLabel(this);
        updateTimeLabel.setSize(350, 30);
        updateTimeLabel.setPosition(1012, 190);
        updateTimeLabel.setTextSize(30);
        updateTimeLabel.setMaxLine(1);
        updateTimeLabel.setMaxLine(8);
        detailGroup.addActor(updateTimeLabel);

        // Remote-control badge, shown by setViewData when the game supports mouse or common
        // controllers.
        yaokongqiGroup = new Group(this);
        yaokongqiGroup.setPosition(945, 257);
        yaokongqiGroup.setSize(196, 36);
        yaokongqiGroup.setVisible(false);
        detailGroup.addActor(yaokongqiGroup);
        Image yaokongqiIcon = new Image(this);
        yaokongqiIcon.setSize(37, 36);
        yaokongqiIcon.setPosition(0, 0);
        yaokongqiIcon.setDrawableResource(R.drawable.detail_category_yaokongqi_icon);
        yaokongqiGroup.addActor(yaokongqiIcon);

        KyxLabel yaokongqiLabel = new KyxLabel(this);
        yaokongqiLabel.setSize(182, 30);
        yaokongqiLabel.setPosition(40, 0);
        yaokongqiLabel.setTextSize(30);
        yaokongqiLabel.setMaxLine(1);
        yaokongqiLabel.setAlignment(8);
        yaokongqiLabel.setText(getActivity().getResources().getString(R.string.kyx_detail_support_remote));
        yaokongqiGroup.addActor(yaokongqiLabel);

        // Gamepad badge, shown by setViewData when the game supports a game handle.
        controllerGroup = new Group(this);
        controllerGroup.setPosition(1184, 257);
        controllerGroup.setSize(175, 36);
        controllerGroup.setVisible(false);
        detailGroup.addActor(controllerGroup);

        Image controlerIcon = new Image(this);
        controlerIcon.setSize(37, 36);
        controlerIcon.setPosition(0, 0);
        controlerIcon.setDrawableResource(R.drawable.detail_category_controller_icon);
        controllerGroup.addActor(controlerIcon);

        KyxLabel controllerLablel = new KyxLabel(this);
        controllerLablel.setSize(182, 30);
        controllerLablel.setPosition(50, 0);
        controllerLablel.setTextSize(30);
        controllerLablel.setMaxLine(1);
        controllerLablel.setText(getActivity().getResources().getString(R.string.kyx_detail_support_controller));
        controllerLablel.setAlignment(8);
        controllerGroup.addActor(controllerLablel);

    }

    /**
     * Starts a service through an implicit intent whose action is the app's package name plus
     * "_detail_jianjie". setPackage keeps it inside this app, and the description travels as the
     * "description" extra.
     */
    private void detailDialog(String description) {
        Intent intent = new Intent(getActivity().getPackageName() + "_detail_jianjie");
        Bundle bundle = new Bundle();
        bundle.putString("description", description);
        intent.putExtras(bundle);
        intent.setPackage(getActivity().getPackageName());
        getActivity().startService(intent);
    }

    /**
     * The action button stacks downloadBtn and progressBar in the same 236x76 area, and
     * refreshState shows one of them at a time. downloadTip is the text on top, and the group's
     * tag decides what a click does.
     */
    private void initDownloadView() {
        downloadGroup = new Group(this);
        downloadGroup.setName(DOWNLOADGROUP);
        downloadGroup.setFocusAble(true);
        downloadGroup.setSize(236, 78);
        downloadGroup.setPosition(118, mHeight - 504);
        downloadGroup.setVisible(false);
        // Pressing down from the button moves focus to the screenshot grid, found by its name.
        downloadGroup.setNextFocusDown("screenShotGrid");
        addActor(downloadGroup);
        downloadGroup.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChanged(Actor actor, boolean focused) {
                downloadGroupFocus = focused;
                downloadBtnFocus.setVisible(focused);
            }
        });

        // Focus frame 24 units outside the button on each side: x 94 against 118, and width 284
        // against 236 (236 + 48).
        downloadBtnFocus = new Image(this);
        downloadBtnFocus.setSize(284, 126);
        downloadBtnFocus.setPosition(94, mHeight - 504 - 24);
        downloadBtnFocus.setDrawable(KyxCommonUtils.getDownloadBtnFoucs(this));
        downloadBtnFocus.setVisible(false);
        addActor(downloadBtnFocus);

        downloadBtn = new Image(this);
        downloadBtn.setSize(236, 76);
        downloadBtn.setPosition(0, 0);
        downloadBtn.setDrawableResource(R.drawable.detail_download_bg);
        downloadGroup.addActor(downloadBtn);

        // The bar's maximum is SeekBarMax, so progress values are in button-width units from 0 to
        // 236.
        progressBar = new SeekBar(this);
        progressBar.setSize(236, 76);
        progressBar.cofingSeekBarBackGround(R.drawable.detail_download_progress_def);
        progressBar.cofingSeekBarProgress(R.drawable.detail_download_bg);
        progressBar.cofingSeekBarSecondaryProgress(R.drawable.detail_download_progress_def);
        progressBar.commit();
        progressBar.setMax(SeekBarMax);
        progressBar.setPosition(0, 0);
        progressBar.setVisible(false);
        downloadGroup.addActor(progressBar);

        downloadTip = new KyxLabel(this);
        downloadTip.setSize(236, 76);
        downloadTip.setPosition(0, 0);
        downloadTip.setTextSize(36);
        downloadTip.setText(getActivity().getResources().getString(R.string.kyx_detail_download));
        downloadTip.setAlignment(1);
        downloadGroup.addActor(downloadTip);

        downloadGroup.setOnClickListener(mOperationClickListener);
        downloadGroup.setName(DOWNLOADGROUP);
    }

    private boolean downloadGroupFocus = false;
    /**
     * Tracks whether the screenshot grid holds focus; onKeyDown reads it to send the up key back
     * to the action button.
     */
    private boolean shotGridFocus = false;
    private boolean relatedGridFocus = false;

    /**
     * The CullGroup is 44 units wider and taller than the grid, and the grid sits 22 units in,
     * leaving a margin on every side for the 557x332 selector drawn around items.
     */
    private void initScreenShotGridView() {
        CullGroup group = new CullGroup(this);
        group.setSize(mWidth - 108 - 36 + 44, 316);
        group.setCullingArea(new Rectangle(0, 0, mWidth - 108 - 36 + 44, 316));
        group.setPosition(94, mHeight - 810 - 22);
        addActor(group);
        screenShotGrid = new Grid(this);
        screenShotGrid.setOrientation(1);
        screenShotGrid.setSize(mWidth - 108 - 36, 272);
        screenShotGrid.setPosition(22, 22);
        screenShotGrid.setRowNum(1);
        screenShotGrid.setGapLength(28);
        screenShotGrid.setName("screenShotGrid");
        screenShotGrid.setCull(false);
        screenShotGrid.setSelecter(KyxCommonUtils.getNinePatch100(this), 557, 332);
        screenShotGrid.setRememberSelected(true);
        group.addActor(screenShotGrid);

        // The grid shows the small screenshots. A click opens the large-image page with the
        // full-size URL array and the clicked index, then logs a screenshot event.
        screenShotGrid.setItemClickListener(new AbsListView.OnItemClickListener() {
            public void onItemClick(Actor actor, int position, AbsListView grid) {
                Bundle bundle = new Bundle();
                bundle.putStringArray("urls", mGameItem.getScreenshot());
                bundle.putInt("position", position);
                startPage(DetailScreenBigImgPage.class, bundle);
                sendDetailLog(EventId.EVENT_GAME_SCREENSHOT);
            }
        });

        screenShotGrid.setOnItemSelectedChangeListener(new AbsListView.OnItemSelectedChangeListener() {

            @Override
            public void onSelectedChanged(int index, Actor selecterActor) {
                shotScreenPosition = index;
            }
        });

        // When the grid gains focus while the remembered index is still 0, it selects item 0
        // explicitly and returns true. In every other case it returns false and leaves the grid's
        // remembered selection as is.
        screenShotGrid.setOnHasFocusChangedListener(new AbsListView.OnHasFocusChangedListener() {

            @Override
            public boolean onHasFocusedChanged(boolean hasFocused) {
                shotGridFocus = hasFocused;
                boolean flag = false;
                if (hasFocused && shotScreenPosition == 0) {
                    screenShotGrid.setSelection(shotScreenPosition, true);
                    flag = true;
                }
                return flag;
            }

        });
    }

    /**
     * Sends a real-time detail-module event carrying the game's identity. Any throwable is caught
     * and printed, so a missing mGameItem, as after an empty response, only logs a stack trace.
     */
    private void sendDetailLog(int eventid) {
        try {
            DetailLogBean bean = new DetailLogBean(AnalyticsType.ROOT_DETAIL_MODULE);
            bean.setEventid(eventid);
            bean.setTitle(mGameItem.getTitle());
            bean.setPackagename(mGameItem.getPackagename());
            bean.setVersioncode(mGameItem.getVersioncode());
            bean.setVersionname(mGameItem.getVersion());
            bean.setAppid(mGameItem.getAppid());
            StatisticsUtils.sendLog(getActivity(), bean, AnalyticsPolicy.REALTIME);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-row strip of related games. The right key is registered with addInterceptKey on this
     * grid, and focus tracking only records relatedGridFocus.
     */
    private void initRelateView() {
        relateGrid = new Grid(this);
        relateGrid.setOrientation(1);
        relateGrid.setSize(1684, 150);
        relateGrid.setPosition(116, mHeight - 1036);
        relateGrid.setRowNum(1);
        relateGrid.setGapLength(28);
        relateGrid.addInterceptKey(KeyEvent.KEYCODE_DPAD_RIGHT);
        relateGrid.setCull(false);
        relateGrid.setSelecter(KyxCommonUtils.getNinePatch12(this), 468, 203);
        addActor(relateGrid);

        relateGrid.setItemClickListener(new AbsListView.OnItemClickListener() {
            // Finishes this page first, then opens a new detail page for the clicked game, with an
            // ad location and source for attribution.
            public void onItemClick(Actor actor, int position, AbsListView grid) {
                finish();
                Bundle bundle = new Bundle();
                String appid = mGameItem.getRelated().get(position).getAppid() + "";
                bundle.putString("appid", appid);

                // Positions 1 to 4 map to detail_ad_1 to detail_ad_4. Position 0 and anything past
                // 4 keep the default detail_ad_1, so both the first and second items report
                // detail_ad_1.
                String location = "detail_ad_1";
                switch (position) {
                    case 1:
                        location = "detail_ad_1";
                        break;
                    case 2:
                        location = "detail_ad_2";
                        break;
                    case 3:
                        location = "detail_ad_3";
                        break;
                    case 4:
                        location = "detail_ad_4";
                        break;
                }
                DataEyeStatistics.onClick(location, appid);
                bundle.putString("source_location", location);
                bundle.putString("source", "source_category_other");
                try {
                    DetailLogBean bean = new DetailLogBean(AnalyticsType.ROOT_DETAIL_MODULE);
                    bean.setEventid(EventId.EVENT_DETAIL_AD_CLICK);
                    bean.setLocation(position);
                    bean.setTitle("source:" + mGameItem.getTitle());
                    bean.setPackagename("source:" + mGameItem.getPackagename());
                    // The appid string was built by concatenation; if parsing fails, the catch
                    // below drops only the log and the page is still opened.
                    bean.setAppid(Long.parseLong(appid));
                    StatisticsUtils.sendLog(getActivity(), bean, AnalyticsPolicy.REALTIME);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
                startPage(GameDetailPage.class, bundle);
            }
        });

        relateGrid.setOnHasFocusChangedListener(new AbsListView.OnHasFocusChangedListener() {
            public boolean onHasFocusedChanged(boolean hasFocused) {
                relatedGridFocus = hasFocused;
                return false;
            }
        });

        relatedTipGroup = new Group(this);
        relatedTipGroup.setPosition(120, mHeight - 870);
        relatedTipGroup.setSize(1680, 36);
        addActor(relatedTipGroup);

        KyxLabel recommend = new KyxLabel(this);
        recommend.setSize(136, 36);
        recommend.setPosition(0, 0);
        recommend.setTextSize(36);
        recommend.setText(getActivity().getResources().getString(R.string.kyx_detail_reconmend));
        relatedTipGroup.addActor(recommend);

        Image line = new Image(this);
        line.setPosition(158, 17);
        line.setSize(1518, 2);
        line.setDrawableResource(R.drawable.detail_line_bg);
        relatedTipGroup.addActor(line);

        relatedTipGroup.setVisible(false);
    }

    /**
     * Sends a cached GET for this appid with locale "cn", caching responses under /cache/servers.
     * The callbacks run the loading, error and content transitions.
     */
    private void requestDetailDatas() {
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", appid + "");
        params.put("locale", "cn");
        String fullUrl = HttpUtils.createGetUrl(ApiUrl.API_GAME_APP_DETAIL(), params);
        DaoAPI daoAPI = new URLConnectionDaoAPI();
        daoAPI.setCachePath(DirManager.getInstance().getPath("/cache/servers"));
        DaoRequest request = new DaoRequest();
        request.setCache(true);
        request.setUrl(fullUrl);
        daoAPI.get(request, new DaoListenerAdapter<ResponseResult<GameItem>>() {
            public void onLoaded(ResponseResult<GameItem> result) {
                // onLoaded calls onComplete itself, so the error view and loading view are hidden
                // before the content appears.
                onComplete();
                downloadGroup.requestFocus();
                gameIcon.setVisible(true);
                downloadGroup.setVisible(true);
                detailGroup.setVisible(true);
                relatedTipGroup.setVisible(true);
                // The groups are shown even for an empty row list, but labels and state are filled
                // only from the first row when at least one exists.
                if (!(result.getRows() == null || result.getRows().size() <= 0)) {
                    mGameItem = result.getRows().get(0);
                    setViewData();
                    DetailState state = getState();
                    refreshState(state);
                }
                sendDetailLog(EventId.EVENT_DETAIL_SHOW);//app详情页显示
            }

            public void onComplete() {
                errorView.setVisible(false);
                loadingView.stopAndDimiss();
            }

            public void onEmpty() {
                super.onEmpty();
                loadingView.stopAndDimiss();
            }

            // The error view appears only when no game has been loaded yet, so a failed retry
            // after a successful load keeps the existing content.
            public void onError(int errorCode) {
                super.onError(errorCode);
                loadingView.stopAndDimiss();
                if (mGameItem == null) {
                    errorView.setVisible(true);
                }


            }

            public void onNoneUpdate() {
                super.onNoneUpdate();
                loadingView.stopAndDimiss();

            }
        });
    }

    /**
     * Fills every label from mGameItem and attaches the grid adapters. The icon loads
     * asynchronously and arrives in onLoadComplete under the "detail_icon" key.
     */
    private void setViewData() {
        PageBitmapLoader pageImageLoader = new PageBitmapLoader(this);
        pageImageLoader.startLoadBitmap(mGameItem.getIconpath(), "detail_icon", this, "detail_icon");
        Resources res = getActivity().getResources();
        title.setText(mGameItem.getTitle());
        String ve = res.getString(R.string.kyx_detail_version);
        version.setText(ve + "  " + mGameItem.getVersion());
        // The description may contain HTML; Html.fromHtml parses it and toString keeps the plain
        // text for the two-line label.
        Spanned html = Html.fromHtml(mGameItem.getDescription());
        detail.setText(html.toString());
        String size = res.getString(R.string.kyx_detail_size);
        // The byte size is formatted by the Android Formatter as a short human-readable size with
        // its unit.
        sizeLabel.setText(size + "  " + Formatter.formatShortFileSize(getActivity(), mGameItem.getSize()));
        String downloadCount = res.getString(R.string.kyx_detail_down_count);
        countLabel.setText(downloadCount + "  " + mGameItem.getDownloadscount() + res.getString(R.string.kyx_detail_second));
        String language = res.getString(R.string.kyx_detail_language);
        laughgerLabel.setText(language + "  " + mGameItem.getLanguage());
        String updateTime = res.getString(R.string.kyx_detail_time);
        updateTimeLabel.setText(updateTime + "  " + mGameItem.getUpdatetime());
        if (mGameItem.isPropGameHandle())
            controllerGroup.setVisible(true);
        if (mGameItem.isPropMouseController() || mGameItem.isPropCommonController())
            yaokongqiGroup.setVisible(true);
        String[] smallImage = mGameItem.getSmallscreenshot();
        // The screenshot adapter is set only when small screenshots exist; otherwise the grid
        // stays empty.
        if (!(smallImage == null || smallImage.length <= 0)) {
            DetailScreenShotAdapter adapter = new DetailScreenShotAdapter(this, getActivity(), smallImage);
            screenShotGrid.setAdapter(adapter);
        }
        if (mGameItem.getRelated() != null && mGameItem.getRelated().size() > 0) {
            DetailRelatedAdapter relateAdapter = new DetailRelatedAdapter(this, getActivity(), mGameItem.getRelated());
            relateGrid.setAdapter(relateAdapter);
            // The array has four slots for the first four related items; with fewer the rest stay
            // null.
            String[] residArray = new String[4];
            List<GameItem> relatedItemList = mGameItem.getRelated();
            for (int i = 0; i < relatedItemList.size() && i < residArray.length; i++) {
                residArray[i] = relatedItemList.get(i).getPackagename();
            }
            DataEyeStatistics.onDetailAdShow(residArray);
        }
    }

    /**
     * Runs the action stored in the button's tag. refreshState only stores DEFAULT, DOWNLOADING,
     * INSTALLING, INSTALLED, STOPED, NOINSTALL and UPDATE, and each has a case here. A null tag,
     * before data loads, does nothing, and exceptions from any branch are caught and printed.
     */
    private OnClickListener mOperationClickListener = new OnClickListener() {
        public void onClick(Actor actor) {
            Resources res = getActivity().getResources();
            try {
                DetailState tag = (DetailState) actor.getTag();
                if (tag != null)
                    switch (tag) {
                        case DEFAULT:
                            downloadDefault();
                            break;
                        case DOWNLOADING:
                            mCommand.downloadPause(mGameItem);
                            break;
                        case INSTALLING:
                            mCommand.installStop(mCommand.getHistoryBean(mGameItem));
                            break;
                        case INSTALLED: {
                            // With no pending no-install bean the game is launched as an installed
                            // package, with a failure toast. With such a bean only nes file types
                            // act: an existing file is loaded in the emulator, a missing one opens
                            // the re-download dialog, and other types do nothing.
                            ManagerBean bean = dm.getNoInstallBean(mGameItem);
                            if (bean == null) {
                                try {
                                    MobileUtils.startApp(getActivity(), mGameItem.getPackagename());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Utils.showToast(res.getString(R.string.kyx_detail_start_fail));
                                }
                                break;
                            }
                            final String type = mGameItem.getFileType();
                            final String path = bean.getItem().getSavePath();
                            if (type.contains("nes") || type.equalsIgnoreCase("nes")) {
                                File file = new File(path);
                                if (file.exists()) {
                                    Gdx.app.postRunnable(new Runnable() {
                                        public void run() {
                                            FCNesProxy.getInstance().loadNes(getActivity(), path);
                                        }
                                    });
                                } else {
                                    showExtractSdcardForReDownload(ManagerConstants.FILE_MISSING);
                                }
                            }
                            break;
                        }
                        case NOINSTALL: {
                            // Installs from the history bean: KyxUtils.returnGameItem converts its
                            // item into a new bean with id -2 and DOWNLOADED status.
                            // GameApkConbineManage runs first, and the actual install starts in
                            // its callback, so the install waits for that step. No history bean
                            // means no action.
                            final ManagerBean managerBean = dm.getHistoryBean(mGameItem);
                            if (managerBean != null) {
                                GameItem item = managerBean.getItem();
                                GameItem combineGame = KyxUtils.returnGameItem(item);
                                final ManagerBean installBean = new ManagerBean(-2, DownloadStatus.DOWNLOADED, combineGame);
                                GameApkConbineManage.getInstance(getActivity()).apkCombine(GameDetailPage.this, getActivity(), installBean.getItem(), new GameApkConbineManage.APKConbineCallBack() {
                                    public void onCallBack() {
                                        InstallManagerImpl.getInstance(getActivity()).install(installBean);
                                    }
                                }, false);
                            }
                            break;
                        }
                        case UPDATE:
                            udpateOperation();
                            break;
                        case STOPED: {
                            // An item with againTag 1 runs the full download flow again with
                            // isDownloadPath set, forcing the download-point dialog. Any other
                            // stopped item resumes through downloadRestart.
                            ManagerBean downloadBean = dm.getDownloadBean(mGameItem);
                            if (downloadBean != null) {
                                GameItem item = downloadBean.getItem();
                                if (item.getAgainTag() == 1) {
                                    isDownloadPath = true;
                                    downloadDefault();
                                } else {
                                    mCommand.downloadRestart(downloadBean.getItem());
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Does nothing when the game has no download paths. It first records an attribution event for
     * searches or other-category sources, then runs the storage space check that leads to
     * downloadOrInstall, then sends a download-click log under a new session id. Failures in the
     * log are swallowed.
     */
    private void downloadDefault() {
        UmengStatistics.gameDownload(getActivity(), mGameItem);
        DownloadPaths[] paths = mGameItem.getDownloadPaths();
        if (paths.length > 0) {
            if ("source_search".equals(source)) {
                DataEyeStatistics.onDownloadFromSearch(mGameItem.getPackagename(), searchKey);
            } else if ("source_category_other".equals(source)) {
                DataEyeStatistics.onDownloadFromResourceLocation(sourceLocation, mGameItem.getPackagename());
            }
            KyxUtils.downloadInstallOrShowSpaceDialog(this, getActivity(), mGameItem, TYPE_DOWNLOAD, downloadOrInstallListener);
            mGameItem.setLogSessionId(KyxUtils.getLogSessionId());
            try {
                DownloadLogBean bean = new DownloadLogBean(AnalyticsType.ROOT_DOWNLOAD_MODULE);
                bean.setLogSessionId(mGameItem.getLogSessionId());
                bean.setEventid(EventId.EVENT_DETAIL_DOWNLOAD_CLICK);
                bean.setTitle(mGameItem.getTitle());
                bean.setPackagename(mGameItem.getPackagename());
                bean.setVersionname(mGameItem.getVersion());
                bean.setVersioncode(mGameItem.getVersioncode());
                bean.setGameSize(mGameItem.getSize());
                StatisticsUtils.sendLog(getActivity(), bean, AnalyticsPolicy.REALTIME);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Copies the loaded region into a new TextureRegion and uses it as the icon drawable,
     * replacing the default icon resource.
     */
    public void onLoadComplete(String imageUrl, com.badlogic.gdx.graphics.g2d.TextureRegion textureRegion, Object param) {
        gameIcon.setDrawable(new TextureRegion(textureRegion));
    }

    /**
     * Scales the bean's progress fraction to the bar's 0 to 236 range: a fraction of 0.25 sets the
     * bar to 59.
     */
    private void calculateProgress(ManagerBean bean) {
        float downloadProgress = KyxUtils.progressConvert(bean.getPreviousProgress(), bean.getPreviousLen()) * SeekBarMax;
        progressBar.setProgress(downloadProgress);
    }

    /**
     * Works out the state from manager records. It looks for a download bean, then a history bean,
     * then a no-install bean, and the first one found decides. With no bean at all, a pending
     * update gives UPDATE, an installed package gives INSTALLED, and otherwise DEFAULT. Finding an
     * update also stores it in updateGameItem. It shares the page's lock with refreshState.
     */
    private synchronized DetailState getState() {
        if (mGameItem != null) {
            ManagerBean bean = dm.getDownloadBean(mGameItem);
            if (bean == null) {
                bean = dm.getHistoryBean(mGameItem);
            }
            if (bean == null) {
                bean = dm.getNoInstallBean(mGameItem);
            }
            if (bean != null) {
                int type = bean.getType();
                // Download beans map by download status: ERROR, STOPED and WAIT have their own
                // states, and every other status counts as DOWNLOADING.
                if (type == ManagerConstants.TYPE_DOWNLOAD) {
                    DownloadStatus status = bean.getStatus();
                    if (status == DownloadStatus.ERROR) {
                        return DetailState.DOWNLOADERROR;
                    } else if (status == DownloadStatus.STOPED) {
                        return DetailState.STOPED;
                    } else if (status == DownloadStatus.WAIT) {
                        return DetailState.WAIT;
                    } else {
                        return DetailState.DOWNLOADING;
                    }
                } else {
                    InstallStatus status = bean.getInstallStatus();
                    // Install status NULL or ERROR means no install is running. A pending update
                    // keeps the install action; otherwise nes files, or a package present on the
                    // device, count as INSTALLED. Any other install status is treated as
                    // INSTALLING.
                    if (status == InstallStatus.NULL || status == InstallStatus.ERROR) {
                        GameItem updateItem = gameUpdateManageImpl.readGameUpdataDataFilter(getActivity(), mGameItem);
                        if (updateItem != null) {
                            updateGameItem = updateItem;
                            return DetailState.NOINSTALL;
                        } else {
                            String type2 = bean.getItem().getFileType();
                            return type2.toLowerCase().contains("nes") || MobileUtils.isInstalled(getActivity(), mGameItem.getPackagename()) ? DetailState.INSTALLED : DetailState.NOINSTALL;
                        }
                    } else {
                        return DetailState.INSTALLING;
                    }
                }
            } else {
                GameItem updateItem = gameUpdateManageImpl.readGameUpdataDataFilter(getActivity(), mGameItem);
                if (updateItem != null) {
                    updateGameItem = updateItem;
                    return DetailState.UPDATE;
                } else {
                    return mGameItem != null && MobileUtils.isInstalled(getActivity(), mGameItem.getPackagename()) ? DetailState.INSTALLED : DetailState.DEFAULT;
                }
            }
        } else {
            return DetailState.DEFAULT;
        }
    }

    /**
     * Updates the overlay, the bar, the button and the label for one state, then tags
     * downloadGroup with the action the next click should take. Several states map onto shared
     * actions: WAIT and REDOWNLOAD tag DOWNLOADING (pause), INSTALLWAIT tags INSTALLING (cancel),
     * DOWNLOADERROR tags STOPED (continue).
     */
    private synchronized void refreshState(DetailState state) {
        Resources res = getActivity().getResources();
        switch (state) {
            case INSTALLWAIT:
                shadowGroup.setVisible(true);
                statusLable.setText(res.getString(R.string.kyx_detail_install_wait));
                showStateView(res.getString(R.string.kyx_cancel), DetailState.INSTALLING);
                downloadGroup.setTag(DetailState.INSTALLING);
                break;
            case WAIT:
                shadowGroup.setVisible(true);
                statusLable.setText(res.getString(R.string.kyx_down_wait));
                showStateView(res.getString(R.string.kyx_down_stop), DetailState.DOWNLOADING);
                downloadGroup.setTag(DetailState.DOWNLOADING);
                break;
            case DEFAULT:
                shadowGroup.setVisible(false);
                showStateView(res.getString(R.string.kyx_down), DetailState.DEFAULT);
                downloadGroup.setTag(DetailState.DEFAULT);
                break;
            case DOWNLOADING: {
                downloadBtn.setVisible(false);
                progressBar.setVisible(true);
                shadowGroup.setVisible(false);
                ManagerBean bean = dm.getDownloadBean(mGameItem);
                if (bean != null) {
                    long progress = bean.getPreviousProgress();
                    long total = bean.getPreviousLen();
                    float number = KyxUtils.progressConvert(progress, total) * 1000;
                    // Progress under 0.1% truncates to 0 and leaves the previous text and bar
                    // untouched: a fraction of 0.0005 gives 0.5, which casts to 0.
                    if ((int) number != 0) {
                        double value = Math.round(number / 10.0);
                        downloadTip.setText(value + "%");
                        calculateProgress(bean);
                    }
                }
                downloadGroup.setTag(DetailState.DOWNLOADING);
                break;
            }
            case INSTALLED:
                progressBar.setVisible(false);
                downloadBtn.setVisible(true);
                shadowGroup.setVisible(false);
                showStateView(res.getString(R.string.kyx_open), DetailState.INSTALLED);
                downloadGroup.setTag(DetailState.INSTALLED);
                break;
            case STOPED: {
                shadowGroup.setVisible(true);
                statusLable.setText(res.getString(R.string.kyx_stoped));
                ManagerBean bean = dm.getDownloadBean(mGameItem);
                if (bean != null) {
                    GameItem item = bean.getItem();
                    // The item's stored progress is already in 0 to 236 units; when it is 0 it is
                    // recomputed from the files on disk. For example 118 gives 118 / 236 × 1000 =
                    // 500, then 50.0, shown as "50.0%".
                    int progress = item.getProgress();
                    if (progress == 0) {
                        progress = (int) KyxCommonUtils.getProgressFromAllFile(item, SeekBarMax);
                    }
                    float number = ((float) progress / (float) SeekBarMax) * 1000;
                    double value = Math.round(number / 10.0);
                    downloadTip.setText(value + "%");
                    progressBar.setProgress(progress);
                    // Items flagged with againTag 1 show the download-error text instead of the
                    // stopped text, and their continue click forces the download-point dialog.
                    if (item.getAgainTag() == 1) {
                        statusLable.setText(res.getString(R.string.kyx_down_error));
                    }
                    progressBar.setVisible(true);
                    downloadBtn.setVisible(false);
                    showStateView(res.getString(R.string.kyx_down_continue), DetailState.STOPED);
                    downloadGroup.setTag(DetailState.STOPED);
                }
                break;
            }
            case DOWNLOADERROR:
                shadowGroup.setVisible(true);
                statusLable.setText(res.getString(R.string.kyx_down_error));
                showStateView(res.getString(R.string.kyx_down_continue), DetailState.STOPED);
                downloadGroup.setTag(DetailState.STOPED);
                break;
            case NOINSTALL:
                shadowGroup.setVisible(false);
                // Fills the bar to its maximum before hiding it, so any later view of the bar
                // starts full.
                progressBar.setProgress(SeekBarMax);
                progressBar.setVisible(false);
                downloadBtn.setVisible(true);
                String type = mGameItem.getFileType();
                // nes files show the open action and the INSTALLED tag, whose click loads them in
                // the emulator; other types show install.
                if ("nes".equalsIgnoreCase(type)) {
                    showStateView(res.getString(R.string.kyx_open), DetailState.INSTALLED);
                    downloadGroup.setTag(DetailState.INSTALLED);
                } else {
                    showStateView(res.getString(R.string.kyx_install), DetailState.NOINSTALL);
                    downloadGroup.setTag(DetailState.NOINSTALL);
                }
                break;
            case UPDATE:
                showStateView(res.getString(R.string.kyx_detail_update), DetailState.UPDATE);
                downloadGroup.setTag(DetailState.UPDATE);
                break;
            case INSTALLING:
                // Non-APK types also show the overlay with an installing message. The suspend
                // button tags INSTALLING, so a click calls installStop.
                String type2 = mCommand.getHistoryBean(mGameItem).getFileType();
                if (!"apk".equalsIgnoreCase(type2)) {
                    shadowGroup.setVisible(true);
                    statusLable.setText(res.getString(R.string.kyx_detail_install_currenttly));
                }
                downloadBtn.setVisible(true);
                progressBar.setVisible(false);
                showStateView(res.getString(R.string.kyx_detail_suspend), DetailState.INSTALLING);
                downloadGroup.setTag(DetailState.INSTALLING);
                break;
            case REDOWNLOAD: {
                downloadBtn.setVisible(false);
                shadowGroup.setVisible(false);
                progressBar.setVisible(true);
                statusLable.setText(res.getString(R.string.kyx_detail_downloading));
                ManagerBean bean = dm.getDownloadBean(mGameItem);
                if (bean != null) {
                    long progress = bean.getPreviousProgress();
                    long total = bean.getPreviousLen();
                    float number = KyxUtils.progressConvert(progress, total) * 1000;
                    if ((int) number != 0) {
                        double value = Math.round(number / 10.0);
                        downloadTip.setText(value + "%");
                        calculateProgress(bean);
                    }
                }
                downloadGroup.setTag(DetailState.DOWNLOADING);
                break;
            }
            default:
                break;
        }

    }

    /**
     * Sets the text and a tag on the label only; the click handler reads downloadGroup's tag,
     * which each caller sets separately.
     */
    private void showStateView(String txt, DetailState state) {
        downloadTip.setText(txt);
        downloadTip.setTag(state);
    }

    /**
     * Reached from the space check with the chosen storage location. It sets the download and obb
     * roots for that location, picks mGameItem's or updateGameItem's paths, then starts from the
     * saved download point or asks with a dialog.
     */
    private void downloadOrInstall(int type, int location) {
        switch (type) {
            case TYPE_DOWNLOAD:
                DownloadPaths[] paths;
                switch (location) {
                    case RemainingSpace.SETTING:
                        // Setting 1 uses the saved "download_install_path", or the external memory
                        // file when none is saved. Setting 2 uses the external memory path. Any
                        // other value keeps the current paths. Downloads go under
                        // "/selvatix/downloads/", and the obb path is the bare root.
                        dm.changeDownloadPath(SettingSharedPreferences.getInstance().getString("download_install_path", MobileUtils.getExternalMemoryFile(getActivity()).getAbsolutePath()) + "/selvatix/downloads/");
                        dm.setObbExternalPath(SettingSharedPreferences.getInstance().getString("download_install_path", MobileUtils.getExternalMemoryFile(getActivity()).getAbsolutePath()));
                        break;
                    case RemainingSpace.DEFAULT:
                        dm.changeDownloadPath(MobileUtils.getExternalMemoryPath(getActivity()) + "/selvatix/downloads/");
                        dm.setObbExternalPath(MobileUtils.getExternalMemoryPath(getActivity()) + "/");
                        break;
                    default:
                        break;
                }
                String downloadPoint = SettingSharedPreferences.getInstance().getString("defaultdownloadpoint");
                // The update's paths are used only when an update exists and no re-download was
                // requested.
                if (updateGameItem == null || isRedownload) {
                    paths = mGameItem.getDownloadPaths();
                } else {
                    paths = updateGameItem.getDownloadPaths();
                }
                // With no saved point, or when forced by isDownloadPath, the user picks from a
                // dialog. With several paths the saved id selects one, and if no id matches
                // nothing starts. A single path is used directly.
                if (TextUtils.isEmpty(downloadPoint) || isDownloadPath) {
                    isDownloadPath = false;
                    openDownloadPointDialog(paths);
                } else if (paths.length > 1) {
                    for (DownloadPaths path : paths) {
                        if ((Integer.valueOf(downloadPoint)).intValue() == path.getId()) {
                            startDownload(path);
                            sendDownloadLogBean(path.getId(), path);
                            break;
                        }
                    }
                } else {
                    DownloadPaths path = paths[0];
                    startDownload(path);
                    sendDownloadLogBean(path.getId(), path);
                }
                break;
            case TYPE_INSTALL:
                // The install branch installs from the history bean looked up for the current
                // game.
                ManagerBean bean = mCommand.getHistoryBean(mGameItem);
                mCommand.downloadInstall(bean);
                break;
        }
    }

    /**
     * Built once on the first openDownloadPointDialog call; later calls reuse the same dialog and
     * entries.
     */
    private OperateDialog dialog;
    private List<DialogData> dialogDatas;

    /**
     * Each entry's id is the path id that dialogOnClickListener matches. When no point is saved
     * yet, each name gets the tip prefix. The list is filled only on the first call, from the
     * paths passed then.
     */
    private void openDownloadPointDialog(DownloadPaths[] paths) {
        if (dialogDatas == null) {
            dialogDatas = new ArrayList<DialogData>();
            String downloadpoint = SettingSharedPreferences.getInstance().getString("defaultdownloadpoint");
            for (DownloadPaths downloadPaths : paths) {
                if (TextUtils.isEmpty(downloadpoint)) {
                    dialogDatas.add(new DialogData(downloadPaths.getId(), getActivity().getString(R.string.kyx_download_path_tip) + downloadPaths.getName()));
                } else {
                    dialogDatas.add(new DialogData(downloadPaths.getId(), downloadPaths.getName()));
                }
            }
        }
        if (dialog == null) {
            Resources res = getActivity().getResources();
            String title = res.getString(R.string.kyx_download_point_tip);
            dialog = new OperateDialog(this, title, dialogDatas);
            dialog.setFocusAble(true);
            dialog.setDialogOnClickListener(dialogOnClickListener);
            addActor(dialog);
        }
        dialog.show();
    }

    /**
     * Picks paths by the same rule as downloadOrInstall. It starts the path whose id matches the
     * entry, closes the dialog, logs the point, and saves it as the default only if none was
     * saved, so later downloads skip the dialog.
     */
    private DialogOnClickListener dialogOnClickListener = new DialogOnClickListener() {
        public void onClick(Actor itemView, int position, Object obj) {
            DialogData data = (DialogData) obj;
            DownloadPaths[] paths;
            if (updateGameItem == null || isRedownload) {
                paths = mGameItem.getDownloadPaths();
            } else {
                paths = updateGameItem.getDownloadPaths();
            }
            for (DownloadPaths path : paths) {
                if (data.getId() == path.getId()) {
                    startDownload(path);
                    if (dialog.isShown())
                        dialog.dismiss();
                    sendDownloadLogBean(data.getId(), path);
                    String downloadpoint = SettingSharedPreferences.getInstance().getString("defaultdownloadpoint");
                    if (TextUtils.isEmpty(downloadpoint)) {
                        SettingSharedPreferences.getInstance().setString("defaultdownloadpoint", path.getId() + "");
                    }
                }
            }
        }
    };

    /**
     * Entry id 1 is the re-download button and id 2 the cancel button, as built in
     * showExtractSdcardForReDownload. Re-download cancels the stale record, preferring a download
     * bean with a save path and otherwise a history bean. It then logs the event and reruns the
     * space check for mGameItem.
     */
    private DialogOnClickListener fileDialogOnClickListener = new DialogOnClickListener() {
        @Override
        public void onClick(Actor itemView, int position, Object obj) {
            DialogData data = (DialogData) obj;
            if (data.getId() == 1) {
                ManagerBean mb = dm.getDownloadBean(mGameItem);
                if (mb != null) {
                    if (mb.getItem().getSavePath() != null) {
                        dm.cancel(mb.getItem());
                    } else {
                        mb = dm.getHistoryBean(mGameItem);
                        if (mb != null && mb.getItem().getSavePath() != null) {
                            dm.cancel(mb.getItem());
                        }
                    }
                } else {
                    mb = dm.getHistoryBean(mGameItem);
                    if (mb != null && mb.getItem().getSavePath() != null) {
                        dm.cancel(mb.getItem());
                    }
                }
                // When neither bean was found, mb is null and the catch drops only the log; the
                // new download still starts below.
                try {
                    GameItem gameItem = mb.getItem();
                    DownloadLogBean bean = new DownloadLogBean(AnalyticsType.ROOT_DOWNLOAD_MODULE);
                    bean.setLogSessionId(gameItem.getLogSessionId());
                    bean.setEventid(EventId.EVENT_CLICK_REDOWNLOAD);
                    bean.setGameSize(gameItem.getSize());
                    bean.setTitle(gameItem.getTitle());
                    bean.setPackagename(gameItem.getPackagename());
                    bean.setVersionname(gameItem.getVersion());
                    bean.setVersioncode(gameItem.getVersioncode());
                    StatisticsUtils.sendLog(getActivity(), bean, AnalyticsPolicy.REALTIME);
                } catch (Throwable throwable) {

                }
                KyxUtils.downloadInstallOrShowSpaceDialog(GameDetailPage.this, getActivity(), mGameItem, TYPE_DOWNLOAD, downloadOrInstallListener);
                if (ReDownloadDialog.isShown())
                    ReDownloadDialog.dismiss();
            } else {
                if (ReDownloadDialog.isShown()) {
                    ReDownloadDialog.dismiss();
                }
            }
        }
    };

    /**
     * Bridges the KyxUtils space check back into downloadOrInstall with the type and storage
     * location it chose.
     */
    private KyxUtils.DownloadOrInstallListener downloadOrInstallListener = new KyxUtils.DownloadOrInstallListener() {
        @Override
        public void onType(int type, int location) {
            downloadOrInstall(type, location);
        }
    };

    /**
     * Logs the chosen download point and its URLs. A single-file path logs its own URL and backup.
     * A multi-file path logs comma-joined lists with a trailing comma, so files a and b give
     * "a,b,". Failures are swallowed.
     */
    private void sendDownloadLogBean(int downloadpoint, DownloadPaths ds) {
        try {
            DownloadLogBean bean = new DownloadLogBean(AnalyticsType.ROOT_DOWNLOAD_MODULE);
            bean.setLogSessionId(mGameItem.getLogSessionId());
            bean.setEventid(EventId.EVENT_DOWNLOAD_POINT);
            bean.setDownloadPoint(downloadpoint);
            StringBuilder urls = new StringBuilder();
            StringBuilder backup = new StringBuilder();
            if (ds.getFiles() == null || ds.getFiles().size() == 0) {
                bean.setBackupUrl(ds.getBackup());
                bean.setDownloadUrl(ds.getUrl());
            } else {
                List<FilePath> urls2 = ds.getFiles();
                for (FilePath s : urls2) {
                    backup.append(s.getBackup()).append(",");
                    urls.append(s.getUrl()).append(",");
                }
                bean.setBackupUrl(backup.toString());
                bean.setDownloadUrl(urls.toString());
            }
            bean.setGameSize(mGameItem.getSize());
            bean.setTitle(mGameItem.getTitle());
            bean.setPackagename(mGameItem.getPackagename());
            bean.setVersionname(mGameItem.getVersion());
            bean.setVersioncode(mGameItem.getVersioncode());
            StatisticsUtils.sendLog(getActivity(), bean, AnalyticsPolicy.REALTIME);

        } catch (Throwable e) {
        }
    }

    /**
     * On a system without usable storage, gpk and obb games are refused with a toast. Otherwise it
     * copies the chosen path's file list, URL, id, backup URL and parse flag onto the item, starts
     * the download, and broadcasts "refresh_red_receiver".
     */
    private void startDownload(DownloadPaths ds) {
        if (!StorageHelper.isEnvironmentAvailable()&&("gpk".equalsIgnoreCase(mGameItem.getFileType())||"obb".equalsIgnoreCase(mGameItem.getFileType()))) {
            Utils.showToast("该系统不支持读写，请插入SD或TF卡重试。");
        } else {
            List<FilePath> paths = ds.getFiles();

            GameItem downloadGameItem = null;
            // The update item is downloaded whenever one was found, regardless of isRedownload;
            // only the path choice looks at that flag.
            if (updateGameItem != null) {
                downloadGameItem = updateGameItem;
            } else {
                downloadGameItem = mGameItem;
            }
            if (!(paths == null || paths.size() <= 0)) {
                downloadGameItem.setFiles(new ArrayList<FilePath>(paths));
            }
            downloadGameItem.setApkpath(ds.getUrl());
            downloadGameItem.setDriveType(ds.getId());
            downloadGameItem.setDefaultDownloadPath(ds.getBackup());
            downloadGameItem.setNeedLoadUrl(ds.isParse());
            Utils.showToast(getActivity().getResources().getString(R.string.kyx_detail_ready_down) + " " + downloadGameItem.getTitle());
            dm.start(downloadGameItem);
            Intent intent = new Intent();
            intent.setAction("refresh_red_receiver");
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Created on first use and reused, with fileDialogOnClickListener handling its two buttons.
     */
    private OperateDialog ReDownloadDialog;

    /**
     * The title text depends on whether the card was removed or the file is missing. The entry
     * list is rebuilt on each call but only used when the dialog is first created.
     */
    private void showExtractSdcardForReDownload(int errorCode) {
        String title;
        if (errorCode == ManagerConstants.CARD_REMOVED) {
            title = getActivity().getResources().getString(R.string.kyx_detail_dialog_redownload_sdcard_out);
        } else {
            title = getActivity().getResources().getString(R.string.kyx_detail_dialog_redownload_file_not_exit);
        }
        List<DialogData> fileDialogDatas = new ArrayList<DialogData>();
        fileDialogDatas.add(new DialogData(1, getActivity().getResources().getString(R.string.dialog_redownload_btn)));
        fileDialogDatas.add(new DialogData(2, getActivity().getResources().getString(R.string.dialog_cancle_btn)));
        // The dialog is built once, and each call sets its title from its own error code: -8002
        // picks the sdcard_out title, any other code the file_not_exit title.
        if (ReDownloadDialog == null) {
            ReDownloadDialog = new OperateDialog(this, title, fileDialogDatas);
            ReDownloadDialog.setDialogOnClickListener(fileDialogOnClickListener);
            addActor(ReDownloadDialog);
        }
        ReDownloadDialog.setTip(title);
        ReDownloadDialog.show();
    }

    /**
     * The item passed to canDo, not the mGameItem field, goes to the space check.
     */
    private KyxUtils.DialogListener dialogListener = new KyxUtils.DialogListener() {
        // Runs the storage space check for the item the update flow approved, which continues into
        // downloadOrInstall.
        @Override
        public void canDo(GameItem gameItem) {
            KyxUtils.downloadInstallOrShowSpaceDialog(GameDetailPage.this, getActivity(), gameItem, TYPE_DOWNLOAD, downloadOrInstallListener);
        }

        @Override
        public void canNotDo(GameItem gameItem) {

        }
    };

    /**
     * Checks the installed update against its gpk. When a re-download is needed, it shows the
     * missing-file dialog, and isRedownload makes path selection use mGameItem's paths. Otherwise
     * it hands the update to KyxUtils.UpdateGame with dialogListener.
     */
    private void udpateOperation() {
        isRedownload = KyxUtils.checkUpdatedGpk(updateGameItem, getActivity());
        if (isRedownload) {
            showExtractSdcardForReDownload(ManagerConstants.FILE_MISSING);//按文件不存在处理，提示重新下载
        } else {
            KyxUtils.UpdateGame(this, updateGameItem, getActivity(), dialogListener);
        }

    }

    /**
     * Pressing up anywhere in the screenshot grid jumps straight to the action button; all other
     * keys go to the base page.
     */
    public boolean onKeyDown(int keycode) {
        if (keycode == KeyEvent.KEYCODE_DPAD_UP && shotGridFocus) {
            downloadGroup.requestFocus();
            return true;
        }
        return super.onKeyDown(keycode);
    }

}
