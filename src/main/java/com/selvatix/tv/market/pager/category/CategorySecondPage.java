/*
 * Shows the games of one category on a TV screen as a four-row grid, fetched 60 at a time from the
 * category-games API. Above it can sit a one-row grid of third-level filters, and the page also
 * has a sort dialog opened by the menu key, a position label such as 5/120, and loading, empty and
 * error views. onCreate builds the views and requests page 1; each later request comes from a
 * filter click, a sort choice, an error retry or the selection nearing the end of the loaded
 * games. Every request goes through requestCategoryGamesContent, and isRequestLock keeps it to one
 * at a time until requestComplete clears it. The chosen sort and filter (rankId, sid) are re-sent
 * with each later page, isScroll marks a load that appends instead of replacing, and isInit limits
 * the filter row and its highlight to the first response.
 */
package com.selvatix.tv.market.pager.category;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.SnapshotArray;
import com.selvatix.core.analytics.v1.domain.AnalyticsPolicy;
import com.selvatix.core.analytics.v1.statistics.AnalyticsType;
import com.selvatix.core.analytics.v1.statistics.EventId;
import com.selvatix.core.analytics.v1.statistics.StatisticsUtils;
import com.selvatix.core.analytics.v1.statistics.UserLogBean;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.SelvatixApplication;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.adapter.category.CategoryGamesAdapter;
import com.selvatix.tv.market.adapter.category.CategoryThreeAdapter;
import com.selvatix.tv.market.base.BasePage;
import com.selvatix.tv.market.base.DialogOnClickListener;
import com.selvatix.tv.market.base.EmptyView;
import com.selvatix.tv.market.base.ErrorView;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.base.LoadingView;
import com.selvatix.tv.market.base.OperateDialog;
import com.selvatix.tv.market.dir.DirManager;
import com.selvatix.tv.market.http.ApiUrl;
import com.selvatix.tv.market.http.DaoAPI;
import com.selvatix.tv.market.http.DaoListenerAdapter;
import com.selvatix.tv.market.http.DaoRequest;
import com.selvatix.tv.market.http.ResponseResult;
import com.selvatix.tv.market.http.impl.URLConnectionDaoAPI;
import com.selvatix.tv.market.http.utils.HttpUtils;
import com.selvatix.tv.market.items.category.CategoryThreeItem;
import com.selvatix.tv.market.models.Category;
import com.selvatix.tv.market.models.DialogData;
import com.selvatix.tv.market.models.ThreeData;
import com.selvatix.tv.market.pager.detail.GameDetailPage;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.selvatix.tv.market.utils.LogUtil;
import com.luxtone.lib.gdx.OnClickListener;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.utils.Utils;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.CullGroup;
import com.luxtone.lib.widget.Grid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 二级分类输出页
 * <ol>
 * <strong>屏幕布局层次分析(左上为原点：(0,0)):></strong>
 * <li>分类名称 y:45 size:280*74 xText:88</li>
 * <li>分类标题 y:174  x:118</li>
 * <li>游戏内容显示区域 y:273：有三级分类 ; y:174：无三级分类 </li>
 * </ol>
 *
 */
public class CategorySecondPage extends BasePage {
	/**
	 * 分类类型：有三级分类
	 */
	private final int HAS_THREE_CATEGORY = 1;
	/**
	 * 游戏菜单键故点击菜单的KEYCODE
	 */
	private final int KEYDOWN_MENU = KeyEvent.KEYCODE_MENU;
	/**
	 * Dio点击事件的监听
	 */
	private DialogOnClickListener dialogOnClickListener = new DialogOnClickListener() {
		@Override
		public void onClick(Actor itemView, int position, Object obj) {
			// obj is the DialogData of the chosen sort row; its id, counted from 0 in the order of
			// category_sift_array, becomes the order parameter.
			DialogData data = (DialogData) obj;
			// While a request is in flight the sort is refused with a loading toast, as a
			// third-level click is, so the state, the label and the content stay in step.
			if (data != null && isRequestLock) {
				Utils.showToast(getActivity().getResources().getString(R.string.kyx_category_loading));
			} else if (data != null) {
				// reset returns to page 1, re-arms the count label and moves the selection back to
				// the first game, so the sorted list starts from its top.
				CategorySecondPage.this.reset();
				rankRequest(data);
				refreshUi(data);
			}
		}

		// Writes the chosen sort name after the fixed menu prompt, joined by two spaces, a bar and
		// two spaces; an empty name leaves the old text.
		private void refreshUi(DialogData data) {
			String text = data.getText();
			if (!TextUtils.isEmpty(text)) {
				labelMenuTips.setText(mPage.getActivity().getString(
						R.string.kyx_category_second_menu)
						+ "  |  " + text);
			}
		}

		// rankId keeps the choice for keptParams, so later pages and a retry keep this sort. The
		// request uses pageNum, which reset has just set to 1, and scrollFlag false marks it as a
		// fresh load. Sort id 1 is logged as the update filter event, 2 as hot, and any other id
		// as the default event.
		private void rankRequest(DialogData data) {
			Integer id = data.getId();
			rankId = "" + id;
			HashMap<String, String> newParam = new HashMap<String, String>();
			newParam.put("order", "" + id);
			addThreeParams(newParam);
			scrollFlag = false;
			requestCategoryGamesContent(pageNum, newParam);
			int eventid = EventId.EVENT_FILTER_DEFAULT;
			switch (id) {
			case 1:
				eventid = EventId.EVENT_FILTER_UPDATE;
				break;
			case 2:
				eventid = EventId.EVENT_FILTER_HOT;
				break;
			default:
				break;
			}
			// Any Throwable from the analytics log is caught and printed, so a logging failure
			// cannot undo the sort, whose request has already started.
			try {
				UserLogBean userLogBean = new UserLogBean(AnalyticsType.ROOT_FILTER_MODULE);
				userLogBean.setEventid(eventid);
				StatisticsUtils.sendLog(mPage.getActivity(), userLogBean,
						AnalyticsPolicy.REALTIME);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// The current third-level filter is added only on a page that has the filter row and only
		// once one is chosen; sid stays -1 until then.
		private void addThreeParams(HashMap<String, String> newParam) {
			if (isThree && !"-1".equalsIgnoreCase(sid)) {
				newParam.put("s_tid", sid);
			}
		}
	};
	/**
	 * 操作Dialog1
	 */
	private OperateDialog dialog;
	/** 没游戏tip */
	private EmptyView emptyTipGroup;
	/** 错误tip */
	private ErrorView errorTipGroup;

	/**
	 * Sort choices for the dialog, built once in initDialogDatas; each id is its index in
	 * category_sift_array.
	 */
	private List<DialogData> dialogDatas;
	/** 获取DATA的资源适配器 */
	private CategoryGamesAdapter adapter;
	/**
	 * Holds the third-level filters from the first response; secondRequest reads the clicked
	 * filter from it by position.
	 */
	private CategoryThreeAdapter adapterThree;
	/** 分类详情页面左上的三级分类头Grid */
	private Grid gridTree;
	/** 分类详情页面主内容 */
	private Grid gridGamesContent;
	/**页面加载时的loadingView*/
	private LoadingView loadingView;
	/**Cull包裹gridGamesContent使其画面裁剪*/
	private CullGroup cullGroup;
	/** 分类详情右上的排序菜单 背景图 */
	private Image menuImg;
	/** 分类详情右上的排序菜单tips */
	private KyxLabel labelMenuTips;
	/** 分类详情右上的显示页码 1/60 */
	private KyxLabel labelPageShow;
	/** 接口对象 */
	private DaoAPI api;
	/** 传过来的分类对象 */
	private Category category;
	/** 解析后的返回数据（统一存放，方便Default请求） */
	private List<GameItem> requestDatas;
	/** 三级分类返回数据（统一存放，方便Default请求） */
	private List<ThreeData> mSdatas;
	/** 一级分类的ID */
	private Integer tid = 0;
	/** 下拉菜单选择的选项 */
	private int siftPosition = 0;
	/** 三级分类选择的索引 */
	private int defaultPostionThree = 0;
	/** 是否是第一次进入 */
	private boolean isInit = true;
	/** 下拉刷新的页数 */
	private int pageNum = 1;
	/** 下拉刷新的每页个数 */
	private int pageSize = 60;
	/**左上三级选择的上一个对象*/
	private Image lastImg = null;
	/** 总数 */
	private int totalCount;
	/** 接口请求锁 */
	private boolean isRequestLock;
	/** 游戏显示区域中的Item的默认选项 */
	private int contentSelect = 0;
	/** 是否刷新Count */
	private boolean isRefreshCount = true;
	/** 三级分类筛选ID */
	private String sid = "-1";
	/** 排序筛选ID */
	private String rankId = "-1";
	/** 是否滚动 */
	private boolean isScroll;
	/**控制滚动锁*/
	private boolean scrollFlag;
	/**上次显示底部提示的时间*/
	private long showTime = 0;
	/**页面有三级分类*/
	private boolean isThree;
	/**标识进入筛选分类状态*/
	private boolean isSift;
	/**顶部公共组件的y坐标*/
	private int yHeadTop = 966;
	
	/**有阴影的图片导致显示在GdxPage中时需要人工修改的参数*/
	private int widShadow = 18;
	/**Item之间的间距*/
	private int horizatontalSpace = 10;
	
	/**
	 * The filter row starts 10 left of the 118 margin and spans the width less 108 on each side.
	 * Its y counts up from the bottom: for instance, mHeight 1080 gives 1080 - 173 - 78 + 18 =
	 * 847.
	 */
	private int xGridThree = 118 - horizatontalSpace;
	private int yGridThree = mHeight - 173 - 78 + widShadow;
	private int widGridThree = mWidth - xGridThree * 2;
	private int heiGridThree = 100;
	
	/**
	 * The content grid starts 273 below the top, under the filter row, until getIntentDatas moves
	 * it to 174 for a category with no third level. It reaches 14 past the 118 margin on each
	 * side, so mWidth 1920 gives a width of 1712.
	 */
	private int leftMargin = 118;
	private int gridMarginTop = 273;
	private int widGrid = mWidth - (leftMargin - 14) * 2;
	private int heiGrid = mHeight - gridMarginTop;
	private int xGrid = leftMargin - 14;
	private int yGrid = 0;
	
	/**
	 * Sort icon, sort label and position label sit left to right at yHeadTop; both labels are
	 * raised 5 and use their height, 32, as their text size.
	 */
	private int xMenuImg = 1186;
	private int widMenuImg = 43;
	private int heiMenuImg = 43;
	
	private int xLabelMenuTips = 1246;
	private int widLabelMenuTips = 430;
	private int heiLabelMenuTips = 32;
	
	private int xLabelPageShow = 1691;
	private int widLabelPageShow = 120;
	private int heiLabelPageShow = 32;

	/**
	 * Order matters here. initDialogDatas creates requestDatas, which the request clears.
	 * getIntentDatas sets tid, isThree and the grid height and y before initReturnBtn and initGrid
	 * read them. The first request goes last, once the grid and loading view exist.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		initDialogDatas(this);
		initEmptyErrorView();
		initRightTop(this);
		getIntentDatas(icicle);
		initReturnBtn();
		initGrid(this);
		initLoadingView(this);
		requestCategoryGamesContent(pageNum, null);
	}

	/**
	 * Created once; onPrepare starts this overlay and each response callback stops it.
	 */
	private void initLoadingView(Page page) {
		if (loadingView == null) {
			loadingView = new LoadingView(page, mWidth, mHeight);

			this.addActor(loadingView);
		}		
	}

	/**
	 * 显示没有游戏，加载错误时的界面
	 */
	private void initEmptyErrorView() {
		// Each response callback shows at most one of these tip views, in place of the content
		// grid.
		emptyTipGroup = new EmptyView(this);
		errorTipGroup = new ErrorView(this);
		errorTipGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(Actor actor) {
				// isSift stays true after an error, because only the loaded and empty callbacks
				// clear it. A retry therefore repeats the last third-level filter; otherwise the
				// current page is reloaded with the chosen sort and filter.
				if (isSift) {
					secondRequest(siftPosition);
				} else {
					requestCategoryGamesContent(pageNum, keptParams());
				}
			}
		});
		addActor(emptyTipGroup);
		addActor(errorTipGroup);
	}

	/**
	 * The first menu press builds the dialog over dialogDatas and shows it; later presses toggle
	 * it between shown and dismissed.
	 */
	private void initDialog(Page page) {
		if (dialog == null) {
			dialog = new OperateDialog(page, dialogDatas);
			dialog.setFocusAble(true);
			dialog.setDialogOnClickListener(dialogOnClickListener);
			page.addActor(dialog);
			dialog.show();
		} else {
			if (dialog.isShown()) {
				dialog.dismiss();
			} else {
				dialog.show();
			}
		}
	}

	/**
	 * Sort ids are 0, 1, 2 and so on in the array's order, so the second string gets id 1, which
	 * rankRequest logs as the update event. requestDatas is also created here, before any request
	 * uses it.
	 */
	private void initDialogDatas(Page page) {
		requestDatas = new ArrayList<GameItem>();
		dialogDatas = new ArrayList<DialogData>();
		String[] stringArray = page.getActivity().getResources()
				.getStringArray(R.array.category_sift_array);
		int index = 0;
		for (String text : stringArray) {
			dialogDatas.add(new DialogData(index, text));
			index++;
		}
	}

	/**
	 * Reads the Category stored under "category" in the bundle. A type other than
	 * HAS_THREE_CATEGORY drops the filter row and moves the content grid up to 174. With scale
	 * above 1.77 the grid is also 36 shorter and raised, since yGrid = (mHeight - 174) - (mHeight
	 * - 210) = 36. Type 1 builds the filter row instead.
	 */
	private void getIntentDatas(Bundle icicle) {
		category = (Category) icicle.getSerializable("category");
		if (category != null) {
			tid = category.getTid();
			int type = category.getType();
			if (HAS_THREE_CATEGORY != type) {
				if(SelvatixApplication.scale > 1.77){
					gridMarginTop = 174;
					int remain = mHeight - gridMarginTop;
					heiGrid = mHeight - 210;
					yGrid = remain - heiGrid;
					
				}else{
					gridMarginTop = 174;
					heiGrid = mHeight - gridMarginTop;
				}
			} else {
				isThree = true;
				initGridThree(this);
			}
		}
	}

	/**
	 * 初始化三级分类的GRID
	 */
	private void initGridThree(Page page) {
		// A one-row grid of filters starting at item 0; its adapter stays empty until
		// setThreeTitle fills it from the first response.
		gridTree = new Grid(page);
		gridTree.setSize(widGridThree, heiGridThree);
		gridTree.setPosition(xGridThree, yGridThree);
		gridTree.setOrientation(1);
		gridTree.setRowNum(1);
		gridTree.setSelection(0);
		this.addActor(gridTree);

		gridTree.setSelecter(KyxCommonUtils.getCateTitleNinePatch(this),
				CategoryThreeItem.widItem, CategoryThreeItem.heiItem);
		gridTree.setItemClickListener(new AbsListView.OnItemClickListener() {
			@Override
			public void onItemClick(Actor itemView, int p, AbsListView grid) {
				if (!isRequestLock) { //请求完毕
					setSelect(p);
					if (adapterThree != null) {
						secondRequest(p);
					} 
				} else {
					Utils.showToast(getActivity().getResources().getString(R.string.kyx_category_loading));
				}
			}
		});
		// The last selected filter is kept so that focus coming back to the row lands on it again.
		gridTree.setOnItemSelectedChangeListener(new AbsListView.OnItemSelectedChangeListener() {
			@Override
			public void onSelectedChanged(int selectId, Actor actor) {
				defaultPostionThree = selectId;

			}
		});
		gridTree.setOnHasFocusChangedListener(new AbsListView.OnHasFocusChangedListener() {

			@Override
			public boolean onHasFocusedChanged(boolean hasFocused) {
				if (hasFocused) {
					// Focus entering the row goes to defaultPostionThree, the filter selected
					// last.
					gridRequestFocus(gridTree, defaultPostionThree);
					return true;
				}
				return false;
			}
		});

		if (adapterThree == null) {
			adapterThree = new CategoryThreeAdapter(page, page.getActivity());
		}
		gridTree.setAdapter(adapterThree);

	}

	/**
	 * 三级分类栈点击后的二级请求页面
	 * @param p 点击的位置
	 * */
	private void secondRequest(int p) {
		// Starts a fresh page-1 load for the filter at p, keeping the current sort. siftPosition
		// and isSift let the error view's retry repeat this filter. A null sid stops here with no
		// request. The content grid stays hidden until onLoaded shows it again.
		ThreeData data = adapterThree.getItem(p);
		sid = data.getSid();
		if (sid != null) {
			siftPosition = p;
			isSift = true;
			scrollFlag = false;
			pageNum = 1;
			reset();
			HashMap<String, String> newParam = new HashMap<String, String>();
			newParam.put("s_tid", sid + "");
			addRankParams(newParam);
			gridGamesContent.setVisible(false);
			requestCategoryGamesContent(pageNum, newParam);
		}

	}

	/** The chosen sort and third-level filter, for the next pages and a retry. */
	private HashMap<String, String> keptParams() {
		// With sort 2 chosen and filter sid 5 on a page with the row, this gives order=2 and
		// s_tid=5. With neither chosen the map is empty, so the request's default order 1 applies.
		HashMap<String, String> p = new HashMap<String, String>();
		addRankParams(p);
		if (isThree && !"-1".equals(sid)) {
			p.put("s_tid", sid);
		}
		return p;
	}

	/**
	 * rankId stays -1 until a sort is chosen, and no order is added before then.
	 */
	private void addRankParams(HashMap<String, String> newParam) {
		if (!"-1".equalsIgnoreCase(rankId)) {
			newParam.put("order", rankId);
		}
	}

	/**
	 * 点击右面的游戏标签后，GRID栈选中的Item加载选择图片
	 * @param selectId 点击的位置
	 * */
	private void setSelect(int selectId) {
		// Shows the selected-background image of the item at selectId and hides the one shown
		// before, so at most one filter is highlighted. A position with no actor changes nothing.
		if(gridTree != null){
		Group actor = (Group) gridTree.getActorAtPosition(selectId);
		if(actor != null){
			SnapshotArray<Actor> actors = actor.getChildren();
			for (Actor a : actors) {
				if (CategoryThreeItem.NAME_BG_IMG_SELECT.equals(a.getName())) {
					if (lastImg != null) {
						lastImg.setVisible(false);
					}
					Image img = (Image) a;
					img.setVisible(true);
					lastImg = img;
				}
			}
		}
		}
		
	}

	/**
	 * The sort label starts as the menu prompt plus the default sort name, which refreshUi later
	 * replaces. The position label stays empty until the first count arrives.
	 */
	private void initRightTop(Page page) {
		menuImg = new Image(page);

		menuImg.setSize(widMenuImg, heiMenuImg);
		menuImg.setPosition(xMenuImg, yHeadTop);
		menuImg.setDrawableResource(R.drawable.kyx_category_menu);
		page.addActor(menuImg);

		labelMenuTips = new KyxLabel(this);
		labelMenuTips.setText(getActivity().getString(
				R.string.kyx_category_second_menu)
				+ "  |  "
				+ getActivity().getString(
						R.string.kyx_category_second_default));
		labelMenuTips.setSize(widLabelMenuTips, heiLabelMenuTips);
		labelMenuTips.setTextSize(heiLabelMenuTips);
		labelMenuTips.setPosition(xLabelMenuTips, yHeadTop + 5);
		labelMenuTips.setAlignment(8);
		page.addActor(labelMenuTips);

		labelPageShow = new KyxLabel(this);
		labelPageShow.setSize(widLabelPageShow, heiLabelPageShow);
		labelPageShow.setTextSize(heiLabelPageShow);
		labelPageShow.setPosition(xLabelPageShow, yHeadTop + 5);
		labelPageShow.setAlignment(16);
		page.addActor(labelPageShow);
	}

	/**
	 * 初始化返回条(返回btn和分类的名字显示)
	 */
	private void initReturnBtn() {
		// tid -7 gets a head built with 320 instead of 280; in both cases the last argument places
		// it 130 below mHeight.
		if (tid != null && tid == -7) {
			addHead(320, 74, 88, mHeight - 45 - 60 - 25);
		} else {
			addHead(280, 74, 88, mHeight - 45 - 60 - 25);
		}
		// Requires category to be non-null here, as read from the bundle by getIntentDatas.
		String text = category.getTitle();
		returnText.setText(text);
		setReturnTextWidth(text);
		focusBg.setVisible(false);

	}

	/**
	 * Titles of 4 or 5 characters get a focus background 253 or 288 wide; other lengths keep the
	 * size addHead gave it.
	 */
	private void setReturnTextWidth(String text) {
		int length = text.length();
		switch (length) {
		case 4:
			focusBg.setSize(253, 74);
			break;
		case 5:
			focusBg.setSize(288, 74);
			break;

		default:
			break;
		}
	}

	private void initGrid(Page page) {
		// The CullGroup clips the content grid, whose own culling is off. Its area is 18 wider on
		// each side and 18 taller for the shadow. It sits 18 left of xGrid, so the grid, placed at
		// x 18 inside it, lands on xGrid.
		cullGroup = new CullGroup(page);
		cullGroup.setCullingArea(new Rectangle(0, 0, widGrid + widShadow * 2, heiGrid + widShadow));
		cullGroup.setPosition(xGrid - widShadow, yGrid + widShadow);
		this.addActor(cullGroup);
		
		gridGamesContent = new Grid(page);
		gridGamesContent.setSize(widGrid, heiGrid);
		gridGamesContent.setOrientation(0);
		gridGamesContent.setRowNum(4);
		gridGamesContent.setPosition(widShadow, 0);
		gridGamesContent.addInterceptKey(KeyEvent.KEYCODE_DPAD_DOWN);
		gridGamesContent.setCull(false);
		gridGamesContent.setSelecter(KyxCommonUtils.getNinePatchInCategory(page),468, 323);
		cullGroup.addActor(gridGamesContent);
		
		gridGamesContent.setOnItemSelectedChangeListener(new AbsListView.OnItemSelectedChangeListener() {
					@Override
					public void onSelectedChanged(int selectID, Actor itemView) {
						// contentSelect keeps the selection for the bottom tip and for refocusing
						// after a refresh.
						contentSelect = selectID;
						loadNextPage(selectID);
						showSelectCount(selectID, null);
					}

					// Loads the next page once the selection passes a threshold. With 60 games
					// loaded the threshold is 60 - (8 - 0) = 52; with 62 loaded it is 62 - (8 - 2)
					// = 56. Nothing happens when every game is loaded or a request is pending.
					// isScroll makes the response append instead of replace.
					private void loadNextPage(int selectID) {
						int count = adapter.getCount();
						if (selectID >= (count - (8 - count % 4))
								&& count < totalCount && !isRequestLock) {
							pageNum++;
							isScroll = true;
							scrollFlag = true;
							requestCategoryGamesContent(pageNum, keptParams());
						}
					}
				});
		gridGamesContent
				.setItemClickListener(new AbsListView.OnItemClickListener() {

					@Override
					public void onItemClick(Actor itemView,
							int position, AbsListView grid) {
						// Each item's tag holds its GameItem, whose appid opens the detail page.
						GameItem item = (GameItem) itemView.getTag();
						if (item != null) {
							Bundle bundle = new Bundle();
							bundle.putString("appid", item.getAppid() + "");
							mPage.startPage(GameDetailPage.class, bundle);
						}

					}
				});
		// The adapter is reused if it already exists; the grid takes focus so the remote starts
		// among the games.
		if (adapter == null) {
			adapter = new CategoryGamesAdapter(page, page.getActivity());
		}
		gridGamesContent.setAdapter(adapter);
		gridGamesContent.requestFocus();
	}

	/**
	 * 底部显示没有更多内容时的Tips
	 * @param selectId
	 */
	private void showBottomTips(int selectId) {
		// At the bottom as KyxCommonUtils.isBottom judges it with four rows, and never before the
		// first games arrive, the toast appears at most once per 2500 ms. Presses at 0 and 1000 ms
		// give one toast; a press at 3000 ms gives a second.
		if (KyxCommonUtils.isBottom(4, selectId, totalCount, isScroll) && !isInit) {
			long current = System.currentTimeMillis();
			long count = current - showTime;
			if (count > 2500) { // 大约计算时间差
				Utils.showToast(mPage.getActivity().getResources()
						.getString(R.string.kyx_no_more_games));
				showTime = System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * 裁剪区域跟随Item变化
	 * @param p
	 */
	protected void setLocation(int p) {
		// Only on pages with the filter row. Past index 7 the clip area is 18 shorter than the
		// grid and raised 18; otherwise it is 18 taller and sits at yGrid.
		if (isThree) {
			if(p > 7){
				cullGroup.setCullingArea(new Rectangle(0, 0, widGrid + widShadow * 2, heiGrid - widShadow));
				cullGroup.setPosition(xGrid - widShadow, yGrid + widShadow);
			}else{
				cullGroup.setCullingArea(new Rectangle(0, 0, widGrid + widShadow * 2, heiGrid + widShadow));
				cullGroup.setPosition(xGrid - widShadow, yGrid);
			}
		}
		
	}

	private void gridRequestFocus(Grid grid, int position) {
		// Selects the position, then gives focus to its actor if the grid has one there.
		grid.setSelection(position, true);
		Actor selector = grid.getActorAtPosition(position);
		if (null != selector) {
			selector.requestFocus();
		}
	}

	/**
	 * 设置GRID栈的左上的分类标题
	 */
	private void setThreeTitle(List<ThreeData> list) {
		// Only the first response fills the filter row; later responses leave it as it is, and a
		// null or empty list keeps it empty. This must run before setGamesContent, which clears
		// isInit.
		if (isInit && list != null && list.size() != 0) {
			adapterThree.clearData();
			adapterThree.setDatas(list);
			mSdatas = list;
			gridTree.notifyDataChanged();
		}

	}

	/**
	 * 设置游戏显示区域的内容
	 * @param rows
	 */
	private void setGamesContent(List<GameItem> rows) {
		// Null or empty rows change nothing. A next-page load appends the rows. Any other load
		// replaces the list, redraws and refocuses contentSelect, which reset sets to 0. The first
		// fill also highlights filter defaultPostionThree, which starts at 0.
		if (rows != null && rows.size() != 0) {
			if (isScroll) {
				adapter.setDatas(rows, isScroll);
			} else {
				adapter.clearData();
				adapter.setDatas(rows, false);
				gridGamesContent.notifyDataChanged();
				gridRequestFocus(gridGamesContent, contentSelect);
				if (isInit) { // 只进行一次
					setSelect(defaultPostionThree);
					isInit = false;
				}
			}
		}
	}

	/**
	 * 设置游戏显示条数（1/60）
	 */
	private void setCountShow() {
		// Shows 1/total after a fresh load. The flag then stays false until reset, so appended
		// pages leave the label at the user's position. A total of -1 is never shown.
		if (isRefreshCount && totalCount != -1) {
			showSelectCount(null, totalCount);
			isRefreshCount = false; // 请求下一页的游戏时，是不加载这个数
		}
	}

	/**
	 * 获取二级分类界面的游戏数
	 * @param pageNum 页码
	 * @param newParam 请求参数
	 */
	private void requestCategoryGamesContent(Integer pageNum,
			HashMap<String, String> newParam) {
		// 先清空上次加载的数组
		requestDatas.clear();
		// tid is null only when the Category carried none; the request is then dropped with an
		// error toast.
		if(tid == null){ 
			Utils.showToast(getActivity().getResources().getString(R.string.kyx_category_erro));
			return;
		}
		// A request made while another is pending is dropped, not queued.
		if (isRequestLock) {
			return;
		}
		synchronized (CategorySecondPage.class) {
			isRequestLock = true;
		}
		HashMap<String, String> param = new HashMap<String, String>();
		// A null pageNum reuses the current page; otherwise the field follows the argument.
		if (pageNum != null) {
			this.pageNum = pageNum;
		}
		param.put("tid", tid + "");
		param.put("pagesize", pageSize + "");
		param.put("locale", "cn");
		param.put("pagenum", this.pageNum + "");
		// Any order in newParam overwrites this default, since addExtraParam puts its entries
		// afterwards: a newParam of order=2 sends order=2.
		param.put("order", "1"); //默认排序
		if (newParam != null) {
			addExtraParam(param, newParam);
		}
		String url = HttpUtils.createGetUrl(ApiUrl.API_CATEGORY_GAME(), param);
		// A new API object is made for each request, with responses cached under the servers cache
		// directory and caching on for this request.
		api = new URLConnectionDaoAPI();
		api.setCachePath(DirManager.getInstance().getPath("/cache/servers"));
		DaoRequest daoRequest = new DaoRequest();
		daoRequest.setCache(true);
		daoRequest.setUrl(url);
		LogUtil.http("二级分类： " + url);
		api.get(daoRequest, new DaoListenerAdapter<ResponseResult<GameItem>>() {

			@Override
			public void onLoaded( ResponseResult<GameItem> result) {
				// isRequestLock holds from the request's start until requestComplete, so this
				// check passes while that lock is still set, or for a load that is not a next
				// page.
				if (isRequestLock || !scrollFlag) { 
					loadingView.stopAndDimiss();
					emptyTipGroup.setVisible(false);
					errorTipGroup.setVisible(false);
					gridGamesContent.setVisible(true);
					List<GameItem> rows = result.getRows();
					// Only next-page rows are collected in requestDatas; onPrepare emptied it for
					// a fresh load.
					if (isScroll) {
						requestDatas.addAll(rows); // 加载下一页的时候
					}
					totalCount = result.getTotal();
					List<ThreeData> list = result.getSdatas();
					setThreeTitle(list); // 返回三级分类
					setGamesContent(rows); // 获取游戏内容
					setCountShow(); // 显示游戏个数
					// Clearing isSift means a later error retry reloads with keptParams instead of
					// repeating the filter click.
					isSift = false;
					requestComplete();
				}
			}

			@Override
			public void onEmpty() {
				super.onEmpty();
				loadingView.stopAndDimiss();
				// The empty view replaces the grid only for a fresh load with nothing collected;
				// an empty next page leaves the loaded games shown.
				if (!isScroll && (requestDatas.size() == 0)) {
					gridGamesContent.setVisible(false);
					emptyTipGroup.setVisible(true);
				}
				isSift = false;
				requestComplete();
			}

			@Override
			public void onError( int errorCode ) {
				super.onError(errorCode);
				loadingView.stopAndDimiss();
				// A failed next-page load leaves the loaded games on screen and shows no error
				// view; its page is asked for again on the next scroll.
				if (!isScroll) {
					gridGamesContent.setVisible(false);
					errorTipGroup.requestFocus();
					errorTipGroup.setVisible(true);
				} else {
					CategorySecondPage.this.pageNum--;
				}
				requestComplete();
			}

			@Override
			public void onPrepare() {
				super.onPrepare();
				loadingView.startAndShow();
				emptyTipGroup.setVisible(false);
				errorTipGroup.setVisible(false);
				if (!isScroll) {// 刷新
					requestDatas.clear();
				}

			}

		});
	}

	/**
	 * Clears both flags, so the next request can start and counts as fresh unless loadNextPage
	 * sets isScroll again.
	 */
	private void requestComplete() {
		isScroll = false;
		synchronized (CategorySecondPage.class) {
			isRequestLock = false;
		}
	}

	/**
	 * 向请求参数中添加参数
	 * @param oldParam
	 * @param newParam
	 */
	private void addExtraParam(HashMap<String, String> oldParam,
			HashMap<String, String> newParam) {
		// Copies each entry of newParam, replacing any entry with the same key in oldParam.
		Set<String> keySet = newParam.keySet();
		for (String s : keySet) {
			oldParam.put(s, newParam.get(s));
		}
	}

	private void reset() {
		// rankId, sid and isSift are kept; the callers set those. Clearing requestDatas lets
		// onEmpty judge the new list alone.
		pageNum = 1;
		isRefreshCount = true;
		contentSelect = 0;
		requestDatas.clear();
	}

	private void showSelectCount(Integer selectCount, Integer totalCount) {
		// With a null total this shows selectCount + 1 over the stored total, so selection 4 of
		// 120 gives 5/120. With a null selection and no next-page load it shows 1/totalCount.
		if (totalCount == null || isScroll) {
			labelPageShow.setText((selectCount + 1) + "/" + this.totalCount);
		}
		if (selectCount == null && !isScroll) {
			labelPageShow.setText("1/" + totalCount);
		}
	}

	@Override
	public boolean onBackKeyDown() {
		return super.onBackKeyDown();
	}

	@Override
	public boolean keyDown(int keyCode) {
		// The menu key toggles the sort dialog. DPAD_DOWN shows the bottom tip, is consumed while
		// a next page loads, and dismisses an open dialog; DPAD_UP also dismisses it. Other keys,
		// and these when not consumed, go to BasePage.
		switch (keyCode) {
		case KEYDOWN_MENU:
			initDialog(mPage);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN: {
			showBottomTips(contentSelect);
			if (isScroll)
				return true;
			
			//对话框展示时，点击键盘上的按键，对话框消失
			if(dialog != null && dialog.isShown()) {
				KyxCommonUtils.dimissDialog(dialog);
				return true;
			}				
		}
			break;
		case KeyEvent.KEYCODE_DPAD_UP: {
			//对话框展示时，点击键盘上的按键，对话框消失
			if(dialog != null && dialog.isShown()) {
				KyxCommonUtils.dimissDialog(dialog);
				return true;
			}
		}
			break;
		
		}
		return super.keyDown(keyCode);
	}

}
