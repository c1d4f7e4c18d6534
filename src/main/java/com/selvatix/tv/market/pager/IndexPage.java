/*
 * Builds the home page of a TV market UI on a libgdx stage: a five-tab action bar and a
 * five-section pager are kept in step, and a top strip shows search, network state, clock and a
 * download speed tip. Android broadcast receivers and a download listener feed changes back, and
 * each posts its UI work through Gdx.app.postRunnable so actors are touched on the render thread.
 * onCreate builds the views, registers three receivers and the download listener, and onDispose
 * unregisters them. Back presses go through a two-press exit that, when downloads are running,
 * asks whether to keep them going in the background.
 */
package com.selvatix.tv.market.pager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.SnapshotArray;
import com.selvatix.core.analytics.v1.domain.AnalyticsPolicy;
import com.selvatix.core.analytics.v1.statistics.AnalyticsType;
import com.selvatix.core.analytics.v1.statistics.EventId;
import com.selvatix.core.analytics.v1.statistics.IndexLogBean;
import com.selvatix.core.analytics.v1.statistics.StatisticsUtils;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.manager.listener.DownloadListenerAdapter;
import com.selvatix.core.manager.listener.DownloadWraperListener;
import com.selvatix.core.utils.DateUtil;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.tv.SelvatixApplication;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.BasePage;
import com.selvatix.tv.market.base.DialogOnClickListener;
import com.selvatix.tv.market.base.ExitDialog;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.pager.category.CategoryPage;
import com.selvatix.tv.market.pager.manage.ManagePage;
import com.selvatix.tv.market.pager.mygame.ApplicationStore;
import com.selvatix.tv.market.pager.mygame.DoListener;
import com.selvatix.tv.market.pager.mygame.MyGamePage;
import com.selvatix.tv.market.pager.setting.SettingPage;
import com.selvatix.tv.market.pager.update.GameUpdateManageImpl;
import com.selvatix.tv.market.pager.update.GameUpdateRunable;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.selvatix.tv.market.utils.KyxUtils;
import com.selvatix.tv.market.utils.SettingSharedPreferences;
import com.selvatix.tv.market.utils.UmengStatistics;
import com.luxtone.lib.gdx.Dialog;
import com.luxtone.lib.gdx.OnClickListener;
import com.luxtone.lib.gdx.OnFocusChangeListener;
import com.luxtone.lib.gdx.OnTouchClickListener;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.utils.Utils;
import com.luxtone.lib.widget.ActionBar;
import com.luxtone.lib.widget.v4.ViewPager;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * The two public static flags are written by this page's lifecycle and tab focus; being static,
 * they are shared by every instance.
 */
@SuppressWarnings("deprecation")
public class IndexPage extends BasePage {
	/* actionBar的项名 */
	public static final String NAME_ACTIONBAR = "mActionBar";
	/* 是否为首页的标识 */
	public static boolean isIndexPage = true;
	/**
	 * 是否为推荐页标识
	 */
	public static boolean isRecommend = true;
	
	/*
	 * 广播接收，网络
	 */
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * Set in onCreate and read by addActionBarItem and refreshRed, so it is null before onCreate
	 * runs.
	 */
	private Context mContext;

	/* action bar 组件 */
	public ActionBar mActionBar;
	/* 滑动内容页面 */
	private ViewPager viewPager;
	/* 我的游戏界面 */
	private MyGamePage myGamePage;
	/* 下载提醒红点 */
	private Image redImg;

	/* 顶部视图 */
	/* 父容器 */
	private Group searchGroup;
	/* 搜索图标 */
	private Image searchBg;
	/* 搜索文字 */
	private KyxLabel searchLabel;
	/* Wifi状态图标 */
	private Image wifiStaus;
	/* 当前时间展示区 */
	private KyxLabel systemTime;
	/* 下载任务提醒 */
	private KyxLabel speedLabel;

	/* 系统时间刷新接收器 */
	private TimeReceiver mTimeReceiver = null;
	/**
	 * Holds only ACTION_TIME_TICK, which the system sends once a minute.
	 */
	private IntentFilter mTimeFilter = null;

	/* 推荐页对象 */
	public RecommendPage recommendPage;

	/**
	 * Down-focus targets that the action bar is given for the my-game, category, manage and
	 * setting tabs; the index tab uses RecommendPage.HISTORY instead. Targets are looked up by
	 * actor name, as "searchGroup" is.
	 */
	private final String ONE_ITEM = "one";
	private final String TWO_ITEM = "two";
	private final String TRHEE_ITEM = "three";
	private final String FOUR_ITEM = "four";

	/* 基本设置 */
	/* 第一次点击退出的时间 */
	private long clickTime = 0;
	/* 自身顶部距离页面顶需要一定距离 */
	private int headTopMargin = SelvatixApplication.scale > 1.7 ? 70 : 180;
	/* actionBar左侧的margin */
	private int topMarginLeft = 165;
	/* actionBar高 */
	private int ActionBarHeight = 100;
	/* 内部View容器高 */
	private int vpHeight = (int) (1920.0F / SelvatixApplication.scale);
	/* ActionBar Item Focus bg Width */
	private int abFacousWidth = 260;

	/* ActionBar Item Spacing */
	private int mActionBarSpaceWidth = 140;
	/* ActionBar Item Text Size */
	private int aBTitleSize = 40;

	/* 退出确认标识 */
	private boolean isExit = false;

	/* 内部viewpager页面初始默认位置id */
	private int currentIndex = 1;

	/**
	 * Created on the first exit attempt with running downloads and reused after that; until then
	 * it is null, which dimissDialogOrNot accepts.
	 */
	private ExitDialog exitDialog;
	
	/**
	 * Set in onCreate; onKeyDown swallows every key for the first 500 ms after it.
	 */
	private long createTime;
	// 网络广播接收器
	private NetWorkReceiver netWorkReceiver;
	/**
	 * Time of the last throttled refresh in onProgress; it starts at 0, so the first progress
	 * event always refreshes.
	 */
	private long preTime;
	/**
	 * Running-download count cached by setDownTip for the speed and percent loops; it is -1 until
	 * the first setDownTip.
	 */
	private int count;
	private DownloadManagerImpl downloadManagerImpl;
	private String downSpeed;
	private String downPecent;
	private RedReceiver redReceiver;
	
	/**
	 * Registered with ApplicationStore; each call starts a GameUpdateRunable on its own thread and
	 * broadcasts "refresh_mygame" without waiting for that thread.
	 */
	private DoListener doListener = new DoListener() {
		@Override
		public void toDo(Object obj) {
			new Thread(
					new GameUpdateRunable(IndexPage.this.getActivity()))
					.start();
			Intent intent = new Intent();
			intent.setAction("refresh_mygame");
			getActivity().sendBroadcast(intent);
		}
	};

	/**
	 * Only seeds count; all view, receiver and listener setup waits for onCreate.
	 */
	public IndexPage() {
		count = -1;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Must run before initActionBar, whose refreshRed call reads downloadManagerImpl through
		// calculateDownloadCount.
		initCore(this);
		createTime = System.currentTimeMillis();

		initActionBar();
		// Runs after initActionBar because it selects tab 1 on mActionBar.
		initViewPager();
		initTopView();
		initTimeReciver();

		getApplicationDatas();
		registerNetworkTransReceiver();
		registerRedReceiver();
		checkUpdateNew();
		// Runs last because it moves searchGroup and wifiStaus and toggles speedLabel and
		// systemTime, which initTopView creates.
		refreshDownTip();
	}

	private void initCore(Page indexPage) {
		// Uses the shared download manager; the listener registered here is removed again in
		// onDispose.
		downloadManagerImpl = DownloadManagerImpl.getInstance(indexPage.getActivity());
		downloadManagerImpl.registerWrapListener(downloadWraperListener);
	}
	
	private void registerRedReceiver() {
		// Any broadcast with action "refresh_red_receiver" makes this page recompute the red dot.
		redReceiver = new RedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_red_receiver");
		getActivity().registerReceiver(redReceiver, filter);
	}

	private void checkUpdateNew() {
		// Only when the "update_apk" preference is true; a background thread waits 2000 ms, then
		// starts the check and installs the result listener.
		if (SettingSharedPreferences.getInstance().getBoolean("update_apk")) {
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 检测新版本信息
					UmengStatistics.checkUpdate(getActivity());
					UmengUpdateCallback();
				}
			}).start();
		}
	}

	/**
	 * Only status 1 and status 3 show a toast; every other status is ignored. Each toast is posted
	 * to the render thread rather than shown from the callback's thread.
	 */
	public void UmengUpdateCallback() {
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Captured as final so the posted runnables below can read it.
				final Resources resources = getActivity().getResources();
				switch (updateStatus) {
				case 1: // has no update
					Gdx.app.postRunnable(new Runnable() {
						public void run() {
							Utils.showToast(resources
									.getString(R.string.kyx_newest_version));
						}
					});
					break;
				case 3: // time out
					Gdx.app.postRunnable(new Runnable() {
						public void run() {
							Utils.showToast(resources
									.getString(R.string.kyx_update_timeout));
						}
					});
					break;
				default:
					break;
				}
			}
		});

	}

	private void getApplicationDatas() {
		// Registers doListener with the shared ApplicationStore and then starts loading the store
		// with this activity.
		ApplicationStore.getInstance().addDoListener(doListener);
		ApplicationStore.getInstance().init(getActivity());
	}

	/**
	 * 用于在首页显示时间而注册的广播接受器
	 */
	private void initTimeReciver() {
		// Kept in a field so onDispose unregisters the same instance.
		mTimeReceiver = new TimeReceiver();
		mTimeFilter = new IntentFilter();
		mTimeFilter.addAction(Intent.ACTION_TIME_TICK);
		getActivity().registerReceiver(mTimeReceiver, mTimeFilter);
	}

	@Override
	public void onDispose() {
		super.onDispose();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so this relies on onCreate having registered all three.
		getActivity().unregisterReceiver(mTimeReceiver);
		getActivity().unregisterReceiver(netWorkReceiver);
		getActivity().unregisterReceiver(redReceiver);
		downloadManagerImpl.unregisterWrapListener(downloadWraperListener);
	}

	private void initViewPager() {
		// Section order 0 my game, 1 recommend, 2 category, 3 manage, 4 setting matches the action
		// bar item order, so one index names the same tab in both.
		viewPager = new ViewPager(this);
		viewPager.setSize(mWidth, vpHeight);
		myGamePage = new MyGamePage(mPage);
		recommendPage = new RecommendPage(mPage, 1);
		CategoryPage categoryPage = new CategoryPage(mPage);
		ManagePage managePage = new ManagePage(mPage);
		SettingPage settingPage = new SettingPage(mPage);
		viewPager.addSection(myGamePage);
		viewPager.addSection(recommendPage);
		viewPager.addSection(categoryPage);
		viewPager.addSection(managePage);
		viewPager.addSection(settingPage);
		viewPager.commit();
		viewPager.setOnSectionChangeListener(onSectionChangeListener);
		viewPager.setTransform(false);
		viewPager.setFocusAble(false);
		addActor(viewPager);

		// Opens on the recommend section with tab 1 selected and its title highlighted.
		viewPager.setSection(1);
		mActionBar.setSelectIndex(1);
		setTitleColor(1);
	}

	/**
	 * actionBar视图加载
	 */
	@SuppressWarnings("unchecked")
	private void initActionBar() {
		redImg = new Image(this);
		redImg.setPosition(987, mHeight - 102); // 1920*1080下
		redImg.setSize(18, 18);
        redImg.setDrawableResource(R.drawable.red_bg_small);
    	addActor(redImg);
    	
    	// At this point currentIndex is still 1, so the dot shows whenever downloads are running
    	// or filtered updates exist.
    	refreshRed();
		
		mActionBar = new ActionBar(this);
		mActionBar.name(NAME_ACTIONBAR);
		// Left and right focus point back to the bar itself, so horizontal moves stay on the tab
		// row; up reaches the search box by its actor name.
		mActionBar.setNextFocusRight(NAME_ACTIONBAR);
		mActionBar.setNextFocusLeft(NAME_ACTIONBAR);
		mActionBar.setNextFocusUp("searchGroup");
		mActionBar.configFocusImage(R.drawable.actionbar_focus_bg,
				abFacousWidth, ActionBarHeight);
		mActionBar.configPressImage(R.drawable.actionbar_select_bg);
		mActionBar.setSpaceWidth(mActionBarSpaceWidth);
		// The width is 260 * 5 = 1300 for five items; for example, with mHeight 1080 and scale
		// above 1.7 the bar sits at y = 1080 - 70 - 100 = 910.
		mActionBar.setSize(abFacousWidth * 5, ActionBarHeight);
		mActionBar.setPosition(topMarginLeft, mHeight - headTopMargin
				- ActionBarHeight);
		mActionBar
				.setItemFocusChangeListener(new ActionBar.ItemFocusChangeListener() {
					@Override
					public void onItemFocusChanged(Actor actor, int aIndex,
							boolean getFocus) {
						// The manage tab (index 3) hides the dot outright; any other tab records
						// its index and reruns refreshRed.
						if (aIndex == 3) {
			                redImg.setVisible(false);
						} else {
							currentIndex = aIndex;
							refreshRed();
						}
						
						setTitleColor(aIndex);
						// Only when focus lands on a tab other than the shown section: isRecommend
						// is set, each RecommendPage child before the new index scrolls to its
						// bottom and each one at or after it to its top, both with 0.0f, and then
						// the section switches. For example, focusing tab 2 sends the recommend
						// section at index 1 to its bottom.
						if (aIndex != viewPager.getSection()) {
							currentIndex = aIndex;
							if (aIndex == 1) {
								isRecommend = true;
							} else {
								isRecommend = false;
							}
							for (int i = 0; i < viewPager.getCount(); i++) {

								if (i < aIndex) {
									if (viewPager.getChildren().get(i) instanceof RecommendPage) {
										((RecommendPage) viewPager.getChildren()
												.get(i)).smoothToButtom(0.0f);
									}
								} else {
									if (viewPager.getChildren().get(i) instanceof RecommendPage) {
										((RecommendPage) viewPager.getChildren()
												.get(i)).smoothToTop(0.0f);
									}
								}
							}

							viewPager.setSection(aIndex);
						}
						// While RecommendPage.refreshAd is set, every tab focus change reloads the
						// recommend data, even one that keeps the same section.
						if(RecommendPage.refreshAd){
							recommendPage.refreshData();
						}
						// The down target is chosen by comparing the focused label's text with the
						// five tab strings, so actor must be a Label; a text matching none keeps
						// the previous target.
						if (getActivity().getString(R.string.action_bar_mygame).equals(((Label)actor).getText().toString())) {
							mActionBar.setNextFocusDown(ONE_ITEM);
						}else if (getActivity().getString(R.string.action_bar_index).equals(((Label)actor).getText().toString())) {
							mActionBar.setNextFocusDown(RecommendPage.HISTORY);
						}else if (getActivity().getString(R.string.action_bar_category).equals(((Label)actor).getText().toString())) {
							mActionBar.setNextFocusDown(TWO_ITEM);
						}else if (getActivity().getString(R.string.action_bar_manager).equals(((Label)actor).getText().toString())) {
							mActionBar.setNextFocusDown(TRHEE_ITEM);
						}else if (getActivity().getString(R.string.action_bar_setting).equals(((Label)actor).getText().toString())) {
							mActionBar.setNextFocusDown(FOUR_ITEM);
						}
					}
				});
		// Returns true for DPAD_CENTER and ENTER, marking them intercepted on the bar; all other
		// keys return false.
		mActionBar
				.setKeyEventInterceptListener(new ActionBar.KeyEventInterceptListener() {
					@Override
					public boolean onkeyIntercept(int keycode) {
						// okay键拦截
						if (keycode == KeyEvent.KEYCODE_DPAD_CENTER
								|| keycode == KeyEvent.KEYCODE_ENTER) {
							return true;
						}
						return false;
					}
				});

		// A touch first moves focus to the bar and then treats the same two keys as handled.
		mActionBar.setOnTouchClickListener(new OnTouchClickListener() {
			@Override
			public boolean onTouchClick(Actor actor, int keyCode, int pointer) {
				mActionBar.requestFocus();
				// okay键拦截
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
						|| keyCode == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});

		// The call order fixes the tab indices 0 to 4 that setSelectIndex, the focus listener and
		// setTitleColor all use.
		addActionBarItem(mContext.getString(R.string.action_bar_mygame));
		addActionBarItem(mContext.getString(R.string.action_bar_index));
		addActionBarItem(mContext.getString(R.string.action_bar_category));
		addActionBarItem(mContext.getString(R.string.action_bar_manager));
		addActionBarItem(mContext.getString(R.string.action_bar_setting));

		addActor(mActionBar);
	}

	/**
	 * 设置actionBar选中的颜色
	 * @param aIndex
	 */
	private void setTitleColor(int aIndex) {
		// The loop starts at child 1 and highlights child aIndex+1, so the tab labels sit one
		// place after the bar's first child. For aIndex 2, child 3 gets kyx_ffffff and every other
		// KyxLabel gets kyx_9fc2f6.
		SnapshotArray<Actor> children = mActionBar.getChildren(); 
		for (int i = 1; i < children.size; i++) {
			Actor actor = children.get(i);
			if (actor instanceof KyxLabel) {
				((KyxLabel)actor).setTextColor(((aIndex+1) == i) ? getActivity().getResources().getColor(R.color.kyx_ffffff) : getActivity().getResources().getColor(R.color.kyx_9fc2f6));
			}
		}
	}

	/**
	 * 首页顶部视图：搜索、网络状态、时间、下载提示
	 */
	private void initTopView() {
		final Resources resources = getActivity().getResources();
		// A 100-px strip at the top of the page; the positions of the actors inside it are
		// relative to the strip.
		Group topViewGroup = new Group(this);
		topViewGroup.setPosition(0, mHeight - 100); // 1920*1080下
		topViewGroup.setSize(mWidth, 100);
		addActor(topViewGroup);

		searchGroup = new Group(this);
		// With mWidth 1920 this is x = 1920 - 226 - 196 = 1498; refreshDownTip moves it 170 px
		// further left while the tip shows.
		searchGroup.setPosition(mWidth - 226 - 196, 6); // 1920*1080下
		searchGroup.setSize(196, 66);
		searchGroup.setFocusAble(true);
		// This name is the up-focus target set on the action bar; down and right lead back to the
		// bar.
		searchGroup.setName("searchGroup");
		searchGroup.setNextFocusDown(NAME_ACTIONBAR);
		searchGroup.setNextFocusRight(NAME_ACTIONBAR);
		topViewGroup.addActor(searchGroup);

		searchBg = new Image(this);
		searchBg.setPosition(0, 0); // 1920*1080下
		searchBg.setSize(215, 66);
		searchBg.setDrawableResource(R.drawable.index_search_btn_bg);
		searchGroup.addActor(searchBg);

		searchLabel = new KyxLabel(this);
		searchLabel.setPosition(57, 0); // 1920*1080下
		searchLabel.setSize(80, 66);
		searchLabel.setTextSize(24);
		searchLabel.setText(resources.getString(R.string.kyx_search));
		searchLabel.setAlignment(1);
		searchLabel.setTextColor(getActivity().getResources().getColor(R.color.kyx_97abc7));
		searchGroup.addActor(searchLabel);

		searchGroup.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChanged(Actor v, boolean hasFocus) {
				if (hasFocus) {
					searchBg.setDrawableResource(R.drawable.index_search_btn_focus_bg);
					searchLabel.setTextColor(getActivity().getResources().getColor(R.color.kyx_ffffff));
				} else {
					searchBg.setDrawableResource(R.drawable.index_search_btn_bg);
					searchLabel.setTextColor(getActivity().getResources().getColor(R.color.kyx_97abc7));
				}
			}
		});

		// Opens SearchPage first, then sends a realtime analytics event; any Throwable from the
		// logging is caught and printed, so it cannot undo the navigation.
		searchGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(Actor actor) {
				startPage(SearchPage.class, null);
				try {
					IndexLogBean indexBean = new IndexLogBean(AnalyticsType.ROOT_INDEX_MODULE);
					indexBean.setEventid(EventId.EVENT_INDEX_SEARCH_CLICK);
					StatisticsUtils.sendLog(getActivity(), indexBean, AnalyticsPolicy.REALTIME);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});

		wifiStaus = new Image(this);
		wifiStaus.setPosition(mWidth - 185, 23); // 1920*1080下
		wifiStaus.setSize(42, 32);
		// Set once from the current state; after that, NetWorkReceiver keeps it updated.
		if (MobileUtils.isNetworkEnable(getActivity())) {
			wifiStaus
					.setDrawableResource(R.drawable.wifi_status_success);
		} else {
			wifiStaus.setDrawableResource(R.drawable.wifi_status_failed);
		}
		topViewGroup.addActor(wifiStaus);

		systemTime = new KyxLabel(this);
		systemTime.setPosition(mWidth - 123, 20); // 1920*1080下
		systemTime.setSize(80, 30);
		systemTime
				.setTextSize(30);
		// Filled in now, because TimeReceiver only updates it on the next minute tick.
		systemTime.setText(DateUtil.format(new Date(System.currentTimeMillis()),
				"HH:mm"));
		systemTime.setAlignment(1);
		systemTime.setTextColor(getActivity().getResources().getColor(R.color.kyx_97abc7));
		topViewGroup.addActor(systemTime);
		
		// Shares its place with the clock: refreshDownTip makes exactly one of the two visible.
		speedLabel = new KyxLabel(this);
		speedLabel.setPosition(mWidth - 220 - 40, 20); // 1920*1080下
		speedLabel.setSize(220, 32);
		speedLabel.setTextSize(32);
		speedLabel.setAlignment(16);
		speedLabel.setTextColor(getActivity().getResources().getColor(R.color.kyx_7399fc));
		speedLabel.setVisible(false);
		topViewGroup.addActor(speedLabel);
	}

	/**
	 * 各项名构建
	 * @param text
	 */
	private void addActionBarItem(String text) {
		// Each label becomes a child of the bar, appended after the existing children.
		KyxLabel itemLabel = new KyxLabel(this);
		itemLabel.setText(text);
		itemLabel.setTextSize(aBTitleSize);
		itemLabel.setAlignment(1);
		mActionBar.addActor(itemLabel);
	}

	// 设置当前页面
	@Override
	public void onResume() {
		super.onResume();
		// Together with onPause, keeps isIndexPage true only while this page is resumed.
		isIndexPage = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isIndexPage = false;
	}

	// 物理按键返回
	@Override
	public boolean onBackKeyDown() {
		// Always consumes the back key and leaves the decision to exit().
		exit();
		return true;
	}
	
	/**
     * 主页面所有按键点击拦截
     */
	@Override
	public boolean onKeyDown(int keycode) {
		// Drops every key during the first 500 ms after onCreate and while either RecommendPage
		// refresh flag is set; returning true marks the key as handled.
		if (System.currentTimeMillis() - createTime < 500 || RecommendPage.isRefreshAd || RecommendPage.isRefreshAd2) {
			return true;
		}
		return super.onKeyDown(keycode);
	}

	// 内部dialog处理
	private boolean dimissDialogOrNot(Dialog dialog) {
		// Returns true only when the dialog is non-null and shown, after dismissing it.
		boolean isDimiss = false;
		if (dialog != null && dialog.isShown()) {
			KyxCommonUtils.dimissDialog(dialog);
			isDimiss = true;
		}
		return isDimiss;
	}

	// 按键事件，增加dialog响应处理
	@Override
	public boolean keyDown(int keycode) {
		boolean isDimiss;
		// UP and DOWN first close the exit dialog, or else the my-game dialog; if either was
		// closed, the key is consumed and goes no further. Every other case falls through to
		// super.keyDown.
		switch (keycode) {
		case KeyEvent.KEYCODE_DPAD_UP: // 上
			isDimiss = dimissDialogOrNot(exitDialog);
			if (!isDimiss) {
				isDimiss = dimissDialogOrNot(myGamePage.getDialog());	
				if (isDimiss) {
					return isDimiss;
				}
				break;
			}
			return isDimiss;
		case KeyEvent.KEYCODE_DPAD_DOWN: // 下
			isDimiss = dimissDialogOrNot(exitDialog);
			if (isDimiss) {
				return isDimiss;
			}
			isDimiss = dimissDialogOrNot(myGamePage.getDialog());	
			if (isDimiss) {
				return isDimiss;
			}
			break;
		default:
			break;
		}
		isDimiss = super.keyDown(keycode);
		return isDimiss;
	}

	/**
	 * 构建退出dialog
	 */
	private void exit() {
		// 延时2秒，设置exit标识
		markBackPress(2000);
		// Trace: the first press stores clickTime, finds isExit false, sets it and shows the
		// toast. A press 1500 ms later leaves isExit true and goes on to quit. A press 2500 ms
		// later instead has isExit cleared by markBackPress, so the toast shows again and the
		// window restarts.
		if (!isExit) {
			isExit = true;
			Utils.showToast(getActivity().getString(R.string.kyx_click_exit));
		} else if(downloadManagerImpl.getRunningCount() != 0) {
			showExitOrRunOnBackgroundDialog(this);

		} else {
			KyxUtils.stopDownloadAllTask(DownloadManagerImpl.getInstance(getActivity()));
			exitSure(mPage);
		}
	}

	/**
	 * 退出时构建弹出框
	 * 
	 * @param page
	 */
	private void showExitOrRunOnBackgroundDialog(Page page) {
		int runningCount = downloadManagerImpl.getRunningCount();
		// The running count is padded with spaces and formatted into kyx_exit_tips; the tips are
		// refreshed on every show, while the question, buttons and listener are set only when the
		// dialog is first built.
		String tips = getActivity().getResources().getString(
				R.string.kyx_exit_tips, " " + runningCount + " ");
		String questtion = getActivity().getResources().getString(
				R.string.kyx_exit_question);
		String leftBtnName = getActivity().getResources().getString(
				R.string.kyx_background);
		String rigthBtnName = getActivity().getResources().getString(
				R.string.kyx_exit_sure);
		if (exitDialog == null) {
			exitDialog = new ExitDialog(this);
			exitDialog.setQuestion(questtion);
			exitDialog.setLeftBtnText(leftBtnName);
			exitDialog.setRightBtnText(rigthBtnName);
			exitDialog.setDialogOnClickListener(new DialogOnClickListener() {
				@Override
				public void onClick(final Actor itemView, final int position,
						final Object data) {
					// Handled on a new thread: the dialog is dismissed, the thread sleeps 100 ms,
					// and then data must be a String holding an integer. Only position 0 with data
					// "0" sends the app home; any other combination quits.
					new Thread() {
						public void run() {
							KyxCommonUtils.dimissDialog(exitDialog);
							KyxUtils.sleep(100);
							int leftOrRight = Integer.parseInt((String) data);
							if (position == 0 && leftOrRight == 0) {
								homeOperate(mPage);
							} else {
								exitSure(mPage);
							}
						};
					}.start();
				}
			});
			addActor(exitDialog);
		}
		exitDialog.setTips(tips);
		exitDialog.show();

	}

	/**
	 * 退出时点击确认按钮
	 * 
	 * @param indexPage
	 */
	private void exitSure(Page indexPage) {
		// finish() is followed by System.exit(0), which ends the whole process, so nothing after
		// this call runs.
		indexPage.finish();
		System.exit(0);
	}

	/**
	 * 点击后台事件
	 * 
	 * @param indexPage
	 */
	private void homeOperate(Page indexPage) {
		// Starts the launcher as a new task, so the app leaves the foreground without this page
		// being finished.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		indexPage.getActivity().startActivity(intent);
	}

	/**
	 * A double-press timer that must run before exit() reads isExit.
	 * The first call only records the time. A call more than delayMillis later clears isExit and
	 * restarts the window. A call inside the window sets isExit, so a second back press within
	 * 2000 ms leads to exit.
	 */
	private void markBackPress(long delayMillis) {
		if (0 == clickTime) {
			clickTime = System.currentTimeMillis();
		} else if ((System.currentTimeMillis() - clickTime) > delayMillis) {
			isExit = false;
			clickTime = System.currentTimeMillis();
		} else {
			isExit = true;
		}
	}

	/**
	 * 注册广播接收器，网络
	 */
	private void registerNetworkTransReceiver() {
		// Listens for the connectivity-change action with filter priority 1000.
		netWorkReceiver = new NetWorkReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(CONNECTIVITY_CHANGE_ACTION);
		filter.setPriority(1000);
		getActivity().registerReceiver(netWorkReceiver, filter);
	}

	/**
	 * 刷新小红点
	 */
	private void refreshRed() {
		// The dot shows only off the manage tab, and only when downloads are running or filtered
		// updates exist. currentIndex follows the pager section and the focused tab.
		if (currentIndex != 3 && (calculateDownloadCount() > 0 || GameUpdateManageImpl.getInstance(mContext).getUpdateFilterGamesCount() > 0)) {
            redImg.setVisible(true);
		} else {
            redImg.setVisible(false);
		}
	}
	
	/**
	 * 刷新任务提示
	 */
	private void refreshDownTip() {
		// While any download runs, the clock is hidden and search and wifi shift 170 px left to
		// make room for the tip. For example, with mWidth 1920, wifi goes from x 1735 to 1565. The
		// else branch clears the text and restores the default layout.
		if (calculateDownloadCount() > 0) {
			speedLabel.setVisible(true);
			systemTime.setVisible(false);
			searchGroup.setPosition(mWidth - 226 - 196 - 170, 6); // 1920*1080下
			wifiStaus.setPosition(mWidth - 185 - 170, 23); // 1920*1080下
			setDownTip();
		} else {
			speedLabel.setText("");
			speedLabel.setVisible(false);
			systemTime.setVisible(true);
			wifiStaus.setPosition(mWidth - 185, 23); // 1920*1080下
			searchGroup.setPosition(mWidth - 226 - 196, 6); // 1920*1080下
		}
	}
	
	private void setDownTip() {
		// count must be refreshed first, because both calculate methods loop up to it.
		count = calculateDownloadCount();
		downSpeed = calculateCurrentDownSpeed();
		downPecent = calculateCurrentDownFinish();
		// Produces text such as "  1.2 MB/S  45%".
		speedLabel.setText("  " +downSpeed + "/S" + downPecent);
	}
	
	/**
	 * 获取当前下载数量
	 * @return
	 */
	private int calculateDownloadCount() {
		return downloadManagerImpl.getRunningCount();
	}
	
	/**
	 * 返回当前下载速度
	 * @return
	 */
	private String calculateCurrentDownSpeed() {
		// Adds up getPreviousSpeed over the first count running items, skipping null entries, and
		// formats the sum with Android's short file-size formatter; with no items the sum is 0.
		long speed = 0;
		for (int i = 0; i < count; i++) {
			ManagerBean task = downloadManagerImpl.getRunningItem(i);
			if(null != task){
				speed += task.getPreviousSpeed();
			}
		}
		return Formatter.formatShortFileSize(getActivity(), speed);
	}
	
	
	/**
	 * 返回下载百分比
	 * @return
	 */
	private String calculateCurrentDownFinish() {
		// Progress and length are summed over the running items; a total length of 0 yields "
		// 0%" and avoids dividing by zero.
		String finish = "   0%";
		long progress = 0;
		long len = 0;
		for (int i = 0; i < count; i++) {
			ManagerBean task = downloadManagerImpl.getRunningItem(i);
			if(null != task){
				progress += task.getPreviousProgress();
				len += task.getPreviousLen();
			}
		}
		if (len == 0) {
			finish = "   0%";
		} else {
			// Pattern "0" rounds to a whole number (DecimalFormat defaults to half-even). The
			// padding is three spaces below 10 and two at or above it, so 450 of 1000 gives "
			// 45%" and 5 of 100 gives "   5%".
			DecimalFormat format = new DecimalFormat("0");
			String fix = format.format((((float)progress / (float)len) * 100));
			finish = (((float)progress / (float)len) * 100) >= 10 ? "  " + fix + "%" : "   " + fix + "%";
		}
		return finish;
	}

	/**
	 * 接收当前网络状态 变化时调用
	 */
	class NetWorkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action, then swaps the icon on the render thread from the current network
			// state.
			if (TextUtils.equals(CONNECTIVITY_CHANGE_ACTION, intent.getAction())) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						if (MobileUtils.isNetworkEnable(getActivity())) {
							wifiStaus.setDrawableResource(R.drawable.wifi_status_success);
						} else {
							wifiStaus.setDrawableResource(R.drawable.wifi_status_failed);
						}
					}
				});
			}
		}
	}

	/**
	 * 系统时间刷新广播接收器
	 * 
	 */
	class TimeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only ACTION_TIME_TICK, so this check passes for every delivered
			// intent.
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						systemTime.setText(DateUtil.format(
								new Date(System.currentTimeMillis()), "HH:mm"));
					}
				});
			}
		}
	}

	/**
	 * 下载监听 判断任务数时使用
	 */
	private DownloadWraperListener downloadWraperListener = new DownloadListenerAdapter() {

		@Override
		public void onVCodeCall(String packname, StringBuilder builder) {

		}

		@Override
		public void onUrlLoaded(ManagerBean managerBean) {
		}

		// Progress can arrive often; preTime limits text updates to one every 1000 ms, checked on
		// the render thread. Only the text changes here, and visibility is left to refreshDownTip.
		@Override
		public void onProgress(ManagerBean managerBean, final long fileLen, final long downLen,
				String speed, String finished) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					if ((System.currentTimeMillis() - preTime) > 1000) {
						preTime = System.currentTimeMillis();
						setDownTip();
					}
				}
			});
		}

		@Override
		public void onChangeStatus(int status, ManagerBean bean) {
			// A status change can alter the running count, so both the tip layout and the red dot
			// are recomputed.
			super.onChangeStatus(status, bean);
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					refreshDownTip();
					refreshRed();
				}
			});
		}

		@Override
		public void onError(long downloadId, int status, int netStatus,ManagerBean bean) {
			// An error recomputes only the tip layout, not the red dot.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					refreshDownTip();
				}
			});
		}
	};
	
	/**
	 * Does not check the action: every intent delivered through its filter reruns refreshRed on
	 * the render thread.
	 */
	class RedReceiver extends BroadcastReceiver  {
		@Override
		public void onReceive(Context context, Intent intent) {
			Gdx.app.postRunnable(new Runnable() {
				public void run() {
					refreshRed();
				}
			});
		}
	}

    /**
     * Pager-to-bar direction of the sync: a section change selects the matching tab, while the
     * focus listener above drives the bar-to-pager direction.
     */
    private ViewPager.OnSectionChangeListener onSectionChangeListener = new ViewPager.OnSectionChangeListener() {
        @Override
        public void onSectionChange(int to) {
            mActionBar.setSelectIndex(to);
        }
    };
}
