/*
 * Builds a TV search page: an on-screen key grid on the left adds characters to a keyword buffer,
 * and the right side shows either hot recommendations or paged search results. onCreate builds the
 * views, then the status views, then fetches the hot list; key, hot-item, delete and paging
 * actions edit keywordsForRequest and pageNum and then call requestGameDatas. requestLock is set
 * when a search starts and cleared by its callbacks, and key, clear and delete input is refused
 * while it is set. isScroll marks a next-page request and isSelectResult marks a search started
 * from a hot item; the callbacks use both and then reset isScroll.
 */
package com.selvatix.tv.market.pager;

import android.os.Bundle;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.adapter.search.SearchHotAdapter;
import com.selvatix.tv.market.adapter.search.SearchInputAdapter;
import com.selvatix.tv.market.adapter.search.SearchResultAdapter;
import com.selvatix.tv.market.base.BasePage;
import com.selvatix.tv.market.base.EmptyView;
import com.selvatix.tv.market.base.ErrorView;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.base.LoadingView;
import com.selvatix.tv.market.dir.DirManager;
import com.selvatix.tv.market.http.ApiUrl;
import com.selvatix.tv.market.http.DaoAPI;
import com.selvatix.tv.market.http.DaoListenerAdapter;
import com.selvatix.tv.market.http.DaoRequest;
import com.selvatix.tv.market.http.ResponseResult;
import com.selvatix.tv.market.http.impl.URLConnectionDaoAPI;
import com.selvatix.tv.market.http.utils.HttpUtils;
import com.selvatix.tv.market.models.GroupAttrs;
import com.selvatix.tv.market.models.SearchHot;
import com.selvatix.tv.market.pager.detail.GameDetailPage;
import com.selvatix.tv.market.utils.DataEyeStatistics;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.luxtone.lib.gdx.OnClickListener;
import com.luxtone.lib.gdx.OnFocusChangeListener;
import com.luxtone.lib.utils.Utils;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.CullGroup;
import com.luxtone.lib.widget.Grid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchPage extends BasePage implements OnClickListener {
	/**
	 * Tags stored on clearGroup and deleteGroup, read back in onClick to tell the two buttons
	 * apart.
	 */
	private final int CLEAR_CLICK = 10001;
	private final int DELETE_CLICK = 10002;
	/**
	 * Cell size of the 6-by-6 key grid, so the grid is 624 by 624 and the clear and delete row is
	 * placed from these values.
	 */
	private float inputItemWid = 104;
	private float inputItemHei = 104;
	private Group clearGroup;
	private Group deleteGroup;
	private Grid hotGrid;
	private Grid searchGrid;
	private Group hotGroup;
	private Group searchGroup;
	private NinePatchDrawable patchDrawable;
	private NinePatchDrawable focusPatchDrawable;
	private Image clearBg;
	private Image deleteBg;
	private List<GroupAttrs> datas;
	private List<GameItem> searchDatas;
	private List<SearchHot> hotDatas;
	private SearchResultAdapter searchResultAdapter;
	private SearchHotAdapter hotAdapter;
	private KyxLabel keyLabel;
	private KyxLabel resultLabel;
	/**
	 * Current keyword, shared by the key grid, the hot grid, delete, clear and the request
	 * parameters.
	 */
	private StringBuffer keywordsForRequest;
	/**
	 * True from the start of requestGameDatas until a callback finishes; it blocks key taps,
	 * clear, delete and next-page loading.
	 */
	private boolean requestLock;
	private LoadingView loadingView;
	private EmptyView emptyView;
	private ErrorView errorView;
	/**
	 * Page sent as "pagenum"; reset to 1 for every new keyword and incremented by one per
	 * next-page load.
	 */
	private int pageNum = 1;
	/**
	 * Total match count from the last loaded result; paging stops once the adapter holds this many
	 * items.
	 */
	protected int totalCount = 0;
	protected boolean isScroll = false;
	/**
	 * Set when a hot keyword starts the search, so the first loaded page moves selection to item
	 * 0; cleared by key taps and delete.
	 */
	private boolean isSelectResult = false;
	/**
	 * Keyword length limit, checked against the buffer length before each key's text is appended.
	 */
	private int inputMax = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		initView();
		initEmptyErrorView();
		// Must follow initEmptyErrorView, because the hot request shows loadingView, which only
		// exists after that call.
		requestHotDatas();

	}

	/**
	 * Stacks the loading, empty and error views over the right panel from x 716, the same area as
	 * the hot and result groups; it is added after initView, so it comes later in the page's child
	 * order.
	 */
	private void initEmptyErrorView() {
		Group statusGroup = new Group(this);
		statusGroup.setPosition(716, 0);
		statusGroup.setSize(mWidth - 716, mHeight);
		loadingView = new LoadingView(this, mWidth - 716, mHeight);
		emptyView = new EmptyView(this, mWidth - 716, mHeight);
		errorView = new ErrorView(this, mWidth - 716, mHeight);
		errorView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(Actor actor) {
				// Retries with the current keyword and pageNum, so a failed next-page load
				// requests the same page again.
				requestGameDatas();
			}
		});
		statusGroup.addActor(errorView);
		statusGroup.addActor(emptyView);
		statusGroup.addActor(loadingView);
		addActor(statusGroup);
	}

	private void initView() {
		keywordsForRequest = new StringBuffer();
		// 30-pixel borders on each side keep the corners fixed while the key image is stretched to
		// the 393- and 182-pixel button widths.
		NinePatch ninePatch = new NinePatch(
				findTexture(R.drawable.search_input_key_def), 30, 30, 30, 30);
		patchDrawable = new NinePatchDrawable(ninePatch);
		NinePatch focusNinePatch = new NinePatch(
				findTexture(R.drawable.search_input_key_focus), 30, 30, 30, 30);
		focusPatchDrawable = new NinePatchDrawable(focusNinePatch);
		// The drawables above must be made before initClearView and initDeleteView, which assign
		// them.
		initLefBg();
		initTopTipView();
		initLeftGrid();
		initClearView();
		initDeleteView();
		initBottomTipLabel();
		initRightHotGrid();
		initRightSearchGrid();
	}

	private void initLefBg() {
		Image image = new Image(this);
		image.setPosition(0, 0);
		image.setSize(686, mHeight);
		image.setDrawableResource(R.drawable.search_input_bg);
		addActor(image);
	}

	private void initTopTipView() {
		Group topTipGroup = new Group(this);
		// Positions use a y axis that grows upward, so mHeight minus an offset places an actor
		// that far below the top edge.
		topTipGroup.setPosition(48, mHeight - 165);
		topTipGroup.setSize(596, 82);
		addActor(topTipGroup);
		Image lableBg = new Image(this);
		lableBg.setPosition(0, 0);
		lableBg.setSize(596, 82);
		lableBg.setDrawableResource(R.drawable.search_label_bg);
		topTipGroup.addActor(lableBg);
		keyLabel = new KyxLabel(this);
		keyLabel.setSize(596, 82);
		keyLabel.setPosition(15, 13);
		keyLabel.setTextSize(50);
		keyLabel.setTextColor(getActivity().getResources().getColor(
				R.color.kyx_000000));
		topTipGroup.addActor(keyLabel);

	}

	private void initLeftGrid() {
		Grid grid = new Grid(this);
		grid.setSize(inputItemWid * 6, inputItemHei * 6);
		// The grid's top edge sits 203 pixels below the page top; it extends down six cells from
		// there.
		grid.setPosition(38, mHeight - 203 - inputItemHei * 6);
		grid.setRowNum(6);
		grid.addInterceptKey(Keys.DPAD_UP);
		addActor(grid);
		grid.setItemClickListener(new AbsListView.OnItemClickListener() {

			@Override
			public void onItemClick(Actor itemView, int position, AbsListView grid) {
                if (requestLock) {
                    Utils.showToast(getActivity().getResources().getString(R.string.kyx_search_click_too_fast));
                } else {
                    // At the length limit a tap adds nothing and sends no request, but
                    // isSelectResult is still cleared below.
                    if (keywordsForRequest.length() < inputMax) {
                        emptyView.setVisible(false);
                        errorView.setVisible(false);
                        hotGroup.setVisible(false);
                        searchGroup.setVisible(true);
                        // The result grid stays hidden until onLoaded shows it again with the new
                        // rows.
                        searchGrid.setVisible(false);

                        keywordsForRequest.append(datas.get(position).getmName());

                        keyLabel.setText(keywordsForRequest.toString());

                        // A changed keyword always restarts at the first page.
                        pageNum = 1;
                        requestGameDatas();
                    }
                    isSelectResult = false;
				}

			}
		});
		// One GroupAttrs per entry of the input_array resource, so a clicked grid position indexes
		// straight into datas.
		datas = new ArrayList<GroupAttrs>();
		String[] array = getActivity().getResources().getStringArray(
				R.array.input_array);
		for (int i = 0; i < array.length; i++) {
			GroupAttrs groupAttr = new GroupAttrs();
			groupAttr.setmName(array[i]);
			datas.add(groupAttr);
		}
		grid.setAdapter(new SearchInputAdapter(this, getActivity(), datas));
		grid.setSelection(0, true);
	}

	private void initClearView() {
		clearGroup = new Group(this);
		// Puts the button row 11 pixels below the key grid: grid bottom minus the 82-pixel row
		// height minus an 11-pixel gap.
		clearGroup.setPosition(48, mHeight - 203 - 82 - 11 - inputItemHei * 6);
		clearGroup.setSize(393, 82);
		clearGroup.setFocusAble(true);
		clearGroup.setTag(CLEAR_CLICK);
		addActor(clearGroup);
		clearGroup.setOnClickListener(this);
		// Swaps between the default and focused nine-patch as D-pad focus enters or leaves the
		// button.
		clearGroup.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChanged(Actor actor, boolean hasFocus) {
				if (hasFocus) {
					clearBg.setDrawable(focusPatchDrawable);
				} else {
					clearBg.setDrawable(patchDrawable);
				}
			}
		});
		clearBg = new Image(this);
		clearBg.setPosition(0, 0);
		clearBg.setSize(393, 82);
		clearBg.setDrawable(patchDrawable);
		clearGroup.addActor(clearBg);

		KyxLabel clearLable = new KyxLabel(this);
		clearLable.setSize(393, 82);
		clearLable.setPosition(0, 0);
		clearLable.setTextSize(36);
		clearLable.setAlignment(1);
		clearLable.setText(getActivity().getResources().getString(
				R.string.kyx_search_clear));
		clearLable.setTextColor(getActivity().getResources().getColor(
				R.color.kyx_ffffff));
		clearGroup.addActor(clearLable);

	}

	private void initDeleteView() {
		deleteGroup = new Group(this);
		deleteGroup.setPosition(463, mHeight - 203 - 82 - 11 - inputItemHei * 6);
		deleteGroup.setSize(192, 82);
		deleteGroup.setFocusAble(true);
		deleteGroup.setTag(DELETE_CLICK);
		addActor(deleteGroup);
		deleteGroup.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChanged(Actor actor, boolean hasFocus) {
				if (hasFocus) {
					deleteBg.setDrawable(focusPatchDrawable);
				} else {
					deleteBg.setDrawable(patchDrawable);
				}
			}
		});
		deleteGroup.setOnClickListener(this);
		deleteBg = new Image(this);
		deleteBg.setPosition(0, 0);
		deleteBg.setSize(182, 82);
		deleteBg.setDrawable(patchDrawable);
		deleteGroup.addActor(deleteBg);

		Image deleteIcon = new Image(this);
		// Centres the 48-by-32 icon in the 182-by-82 background: (182 - 48) / 2 = 67 and (82 - 32)
		// / 2 = 25.
		deleteIcon.setPosition(67, 25);
		deleteIcon.setSize(48, 32);
		deleteIcon.setDrawableResource(R.drawable.search_delete_icon);
		deleteGroup.addActor(deleteIcon);
	}

	private void initBottomTipLabel() {
		KyxLabel tipLabel = new KyxLabel(this);
		tipLabel.setSize(460, 30);
		tipLabel.setPosition(50, mHeight - 990);
		tipLabel.setTextSize(30);
		tipLabel.setText(getActivity().getResources().getString(
				R.string.kyx_search_tipsone));
		tipLabel.setTextColor(getActivity().getResources().getColor(
				R.color.kyx_3b6692));
		addActor(tipLabel);

		KyxLabel tipLabel2 = new KyxLabel(this);
		tipLabel2.setSize(82, 30);
		tipLabel2.setPosition(530, mHeight - 990);
		tipLabel2.setTextSize(30);
		tipLabel2.setText("JPFC");
		tipLabel2.setTextColor(getActivity().getResources().getColor(
				R.color.kyx_ffffff));
		addActor(tipLabel2);
	}

	private void initRightHotGrid() {
		hotGroup = new Group(this);
		hotGroup.setPosition(716, 0);
		hotGroup.setSize(mWidth - 716, mHeight);

		addActor(hotGroup);

		KyxLabel tipLabel = new KyxLabel(this);
		tipLabel.setSize(460, 36);
		tipLabel.setPosition(2, mHeight - 120);
		tipLabel.setTextSize(36);
		tipLabel.setText(getActivity().getResources().getString(
				R.string.kyx_search_tipstwo));
		tipLabel.setTextColor(getActivity().getResources().getColor(
				R.color.kyx_ffffff));
		hotGroup.addActor(tipLabel);

		hotGrid = new Grid(this);
		hotGrid.setSize(1188, mHeight - 140);
		hotGrid.setPosition(0, 0);
		hotGrid.setRowNum(3);
		hotGrid.setCull(false);
		hotGrid.setSelecter(KyxCommonUtils.getNinePatch8(this), 438, 152);
		hotGroup.addActor(hotGrid);
		hotAdapter = new SearchHotAdapter(this, getActivity());
		hotGrid.setAdapter(hotAdapter);
		hotGrid.setItemClickListener(new AbsListView.OnItemClickListener() {

			@Override
			public void onItemClick(Actor itemView, int position, AbsListView grid) {
				// Type "1" opens the detail page for gv_id; any other type replaces the keyword
				// with the entry's simple_pinyin and searches from page 1.
				if (hotDatas.get(position).getType().equals("1")) {
					String appId = hotDatas.get(position).getGv_id();
					Bundle bundle = new Bundle();
					bundle.putString("appid", appId);
					startPage(GameDetailPage.class, bundle);

				} else {
					hotGroup.setVisible(false);
					isSelectResult = true;
					keywordsForRequest.setLength(0);
					keywordsForRequest.append(hotDatas.get(position)
							.getSimple_pinyin());
					keyLabel.setText("");
					keyLabel.setText(keywordsForRequest);
					pageNum = 1;
					requestGameDatas();
				}
			}
		});

	}

	private void initRightSearchGrid() {
		searchGroup = new Group(this);
		// The group starts 22 pixels left of the hot group and its children are shifted 22 right,
		// so the result grid lines up with the hot grid at x 716 (694 + 22).
		searchGroup.setPosition(694, 0);
		searchGroup.setSize(mWidth - 716 + 22, mHeight);
		// The culling area stops 140 pixels below the top, under the result label, limiting the
		// grid's drawing to the region below that band.
		CullGroup cullGroup = new CullGroup(this);
		cullGroup.setCullingArea(new Rectangle(0, 0, mWidth - 716 + 22,
				mHeight - 140));
		cullGroup.setPosition(0, 0);
		searchGroup.addActor(cullGroup);
		addActor(searchGroup);
		resultLabel = new KyxLabel(this);
		resultLabel.setSize(460, 36);
		resultLabel.setPosition(22, mHeight - 120);
		resultLabel.setTextSize(36);
		resultLabel.setText(getActivity().getResources().getString(
				R.string.kyx_search_zero));
		resultLabel.setTextColor(getActivity().getResources().getColor(
				R.color.kyx_ffffff));
		searchGroup.addActor(resultLabel);

		searchGrid = new Grid(this);
		searchGrid.setSize(1188, mHeight - 140);
		searchGrid.setPosition(22, 0);
		searchGrid.setRowNum(3);
		searchGrid.setCull(false);
		searchGrid.setHeadPadding(10);
		searchGrid.setSelecter(KyxCommonUtils.getNinePatchInSearch(this), 438,
				334);
		cullGroup.addActor(searchGrid);
		searchGrid.setItemClickListener(new AbsListView.OnItemClickListener() {

			@Override
			public void onItemClick(Actor itemView, int position, AbsListView grid) {
				Bundle bundle = new Bundle();
				// Unlike a hot item, a result passes the keyword and a search source along with
				// its app id.
				bundle.putString("appid",
						"" + searchResultAdapter.getItem(position).getAppid());
				bundle.putString("search_key", keywordsForRequest.toString());
				bundle.putString("source", "source_search");
				startPage(GameDetailPage.class, bundle);
			}
		});
		searchGrid
				.setOnItemSelectedChangeListener(new AbsListView.OnItemSelectedChangeListener() {

					@Override
					public void onSelectedChanged(int position, Actor actor) {
						// The next page loads when selection reaches the last count % 3 items (or
						// the last 3 when count divides by 3): with 60 items positions 57 to 59
						// trigger it, with 61 items only position 60 does, and none do once count
						// reaches totalCount.
						int count = searchResultAdapter.getCount();
						// load the next page once the last row is selected
						if (!requestLock
								&& position >= count
										- (count % 3 == 0 ? 3 : count % 3)
								&& count < totalCount) {
							pageNum += 1;
							isScroll = true;
							requestGameDatas();
						}
					}
				});
		searchGroup.setVisible(false);
		searchResultAdapter = new SearchResultAdapter(this, getActivity());
		searchGrid.setAdapter(searchResultAdapter);
	}

	@Override
	public void onClick(Actor view) {
		// The cast assumes an Integer tag; only clearGroup and deleteGroup register this listener
		// and both set one.
		int tag = (Integer) view.getTag();
		switch (tag) {
		case CLEAR_CLICK:
			// Refused while a search is loading, as delete is, so its result can't follow the clear.
			if (requestLock) {
				Utils.showToast(getActivity().getResources().getString(R.string.kyx_search_click_too_fast));
				break;
			}
			// Clearing returns to the hot list; notifyHotDataEmpty then shows the empty view if no
			// hot entries were loaded.
			pageNum = 1;
			keywordsForRequest.setLength(0);
			keyLabel.setText(keywordsForRequest);
			hotGroup.setVisible(true);
			searchGroup.setVisible(false);
			emptyView.setVisible(false);
			errorView.setVisible(false);
			notifyHotDataEmpty();
			break;
		case DELETE_CLICK:

            if (requestLock) {
                Utils.showToast(getActivity().getResources().getString(R.string.kyx_search_click_too_fast));
            } else {
                // Delete on an empty keyword does nothing.
                if (keywordsForRequest.length() > 0) {
                    isSelectResult = false;
                    keywordsForRequest.deleteCharAt(keywordsForRequest.length() - 1);
                    keyLabel.setText("");
                    keyLabel.setText(keywordsForRequest);
                    emptyView.setVisible(false);
                    errorView.setVisible(false);
                    searchGrid.setVisible(false);
                    // If characters remain the shorter keyword is searched from page 1; otherwise
                    // the page falls back to the hot list.
                    if (keywordsForRequest.length() > 0) {
                        isScroll = false;
                        pageNum = 1;
                        requestGameDatas();
                    } else {
                        hotGroup.setVisible(true);
                        searchGroup.setVisible(false);
                        notifyHotDataEmpty();
                    }
                }
            }
			break;
		default:
			break;
		}

	}

	private void requestGameDatas() {
		// Locked before the call so further input and paging wait until a callback releases it.
		requestLock = true;
		loadingView.startAndShow();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pagenum", "" + pageNum);
		// Pages of 60 items; 60 is a multiple of 3, so a full page ends on a complete group of
		// three for the paging check.
		params.put("pagesize", "60");
		params.put("locale", "cn");
		params.put("searchkey", keywordsForRequest.toString());
		String url = HttpUtils.createGetUrl(ApiUrl.API_GAMELISTSEARCH(),
				params);
		DaoAPI api = new URLConnectionDaoAPI();
		// The request is flagged for caching under the servers cache directory.
		api.setCachePath(DirManager.getInstance().getPath("/cache/servers"));
		DaoRequest request = new DaoRequest();
		request.setCache(true);
		request.setUrl(url);
		api.get(request, new DaoListenerAdapter<ResponseResult<GameItem>>() {
			@Override
			public void onLoaded(ResponseResult<GameItem> result) {
				loadingView.stopAndDimiss();
                // A result that arrives while requestLock is false only hides the loading view and
                // changes nothing else.
                if(requestLock){
                    errorView.setVisible(false);
                    // With a null result the views stay as they were, but paging and the lock are
                    // still reset below.
                    if (result != null) {
                        totalCount = result.getTotal();
                        resultLabel.setText(getActivity().getResources().getString(
                                R.string.kyx_search_result, totalCount));
                        hotGroup.setVisible(false);
                        searchGroup.setVisible(true);
                        searchGrid.setVisible(true);
                        searchDatas = result.getRows();
                        searchResultAdapter.setDatas(searchDatas, isScroll);
                        // The grid is refreshed and the selection moved only for a first page; a
                        // next page is handed to the adapter with isScroll true.
                        if (!isScroll) {
                            searchGrid.notifyDataChanged();
                            if (isSelectResult) {
                                searchGrid.setSelection(0, true);
                            }
                        }
                        notifySearchDataEmpty();

                        // With no rows, focus moves to the delete button so the user can edit the
                        // keyword.
                        if (searchDatas.size() == 0) {
                            deleteGroup.requestFocus();
                        }
                        // Each loaded search reports its keyword to the statistics helper.
                        DataEyeStatistics.onSearch(keywordsForRequest.toString());
                    }
                    isScroll = false;
                    requestLock = false;
                }
			}

			@Override
			public void onEmpty() {
				super.onEmpty();
				loadingView.stopAndDimiss();
				hotGroup.setVisible(false);
				searchGroup.setVisible(true);
				// An empty first page clears the old results and shows a count of 0; an empty next
				// page keeps the rows already shown.
				if (!isScroll) {
					searchDatas = new ArrayList<GameItem>();
					searchResultAdapter.setDatas(searchDatas, isScroll);
					searchGrid.notifyDataChanged();
					resultLabel.setText(getActivity().getResources().getString(
							R.string.kyx_search_result, 0));
					deleteGroup.requestFocus();
				}
				notifySearchDataEmpty();
				isScroll = false;
				requestLock = false;
			}

			@Override
			public void onError(int errorCode) {
                // A failed first page clears the results; a failed next page keeps them and only
                // shows the error view.
                if(!isScroll){
                    searchDatas = new ArrayList<GameItem>();
                    searchResultAdapter.setDatas(searchDatas, isScroll);
                    searchGrid.notifyDataChanged();
                    resultLabel.setText(getActivity().getResources().getString(
                            R.string.kyx_search_result, 0));
                }
				errorView.setVisible(true);
				loadingView.stopAndDimiss();
				isScroll = false;
				requestLock = false;
				super.onError(errorCode);
			}

		});
	}

	/**
	 * The hot request takes no requestLock, so it does not block keyboard input.
	 */
	private void requestHotDatas() {
		loadingView.startAndShow();
		String url = HttpUtils.createGetUrl(ApiUrl.API_SEARCHWORDRECOMMEND());
		DaoAPI api = new URLConnectionDaoAPI();
		api.setCachePath(DirManager.getInstance().getPath("/cache/servers"));
		DaoRequest request = new DaoRequest();
		request.setCache(true);
		request.setUrl(url);
		api.get(request,
				new DaoListenerAdapter<ResponseResult<SearchHot>>() {

					@Override
					public void onLoaded(ResponseResult<SearchHot> result) {
						loadingView.stopAndDimiss();
						// Rows are only applied when present; with null rows hotDatas keeps its
						// previous value.
						if (result.getRows() != null) {
							hotDatas = result.getRows();
							hotAdapter.setDatas(hotDatas);
							hotGrid.notifyDataChanged();
							notifyHotDataEmpty();
						}
					}
					@Override
					public void onEmpty() {
						super.onEmpty();
						loadingView.stopAndDimiss();
						// Reuses the existing list when there is one, so the adapter and the hot
						// grid see it emptied.
						if (hotDatas == null) {
							hotDatas = new ArrayList<SearchHot>();
						} else {
							hotDatas.clear();
						}
						hotAdapter.setDatas(hotDatas);
						hotGrid.notifyDataChanged();
						notifyHotDataEmpty();
					}
					
					@Override
					public void onError(int errorCode) {
						// On error hotDatas is not changed; if it is still null, a later clear or
						// delete shows the empty view through notifyHotDataEmpty.
						super.onError(errorCode);
						loadingView.stopAndDimiss();
					}
				});
	}

	/**
	 * Both this check and notifySearchDataEmpty drive the one emptyView, so each is called only
	 * when its own panel is showing.
	 */
	private void notifyHotDataEmpty() {
		if (hotDatas == null || hotDatas.size() == 0) {
			emptyView.setVisible(true);
		} else {
			emptyView.setVisible(false);
		}
	}

	private void notifySearchDataEmpty() {
		if (searchDatas == null || searchDatas.size() == 0) {
			emptyView.setVisible(true);
		} else {
			emptyView.setVisible(false);
		}
	}
}
