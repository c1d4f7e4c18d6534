/*
 * Builds the category screen: a four-column grid whose first four cells are ad slots and whose
 * remaining cells are game categories, with both groups refreshed from the server. The constructor
 * lays out the grid, fills it with placeholder ads and built-in categories, and then starts the ad
 * request. The ad request always chains into the category-list request when it finishes, and the
 * shared isRequest flag keeps only one of the two in flight. A click on an ad cell opens a game
 * detail page; a click on a category cell opens the second-level category page, and both send
 * analytics.
 */
package com.selvatix.tv.market.pager.category;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.selvatix.core.analytics.v1.domain.AnalyticsPolicy;
import com.selvatix.core.analytics.v1.statistics.AnalyticsType;
import com.selvatix.core.analytics.v1.statistics.CategoryLogBean;
import com.selvatix.core.analytics.v1.statistics.EventId;
import com.selvatix.core.analytics.v1.statistics.StatisticsUtils;
import com.selvatix.tv.SelvatixApplication;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.adapter.category.CategoryAdapter;
import com.selvatix.tv.market.dir.DirManager;
import com.selvatix.tv.market.http.ApiUrl;
import com.selvatix.tv.market.http.DaoAPI;
import com.selvatix.tv.market.http.DaoListenerAdapter;
import com.selvatix.tv.market.http.DaoRequest;
import com.selvatix.tv.market.http.ResponseResult;
import com.selvatix.tv.market.http.impl.URLConnectionDaoAPI;
import com.selvatix.tv.market.http.utils.HttpUtils;
import com.selvatix.tv.market.models.Category;
import com.selvatix.tv.market.pager.detail.GameDetailPage;
import com.selvatix.tv.market.utils.DataEyeStatistics;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.selvatix.tv.market.utils.LogUtil;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.utils.Utils;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.CullGroup;
import com.luxtone.lib.widget.Grid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CategoryPage extends Group {

    private Grid grid;
    /**
     * Layout assumes a 1920-wide stage; the height follows the app scale, and the grid is four
     * 428-wide cells (1712) wide and 200 shorter than the page.
     */
    private int mWidth = 1920;
    private int mHeight = (int) (((float) 1920) / SelvatixApplication.scale);
    private int widItem = 428;
    private int widGrid = widItem * 4;
    private int heiGrid = mHeight - 200;

    private CategoryAdapter adapter;
    private List<Category> datas;
    /**
     * Shared by both requests: each returns early while it is set, so each must clear it before
     * chaining to or leaving the next request.
     */
    private boolean isRequest;
    private Page mPage;

    private int xGrid = 116;
    /**
     * Holds whichever category rows are currently in datas, the built-in list at first and the
     * server rows later, so they can be removed as a block before a refresh.
     */
    private List<Category> categoryDatas;
    private int widShadow = 22;

    /**
     * Last selected grid index, updated by the selection listener and restored whenever the grid
     * regains focus.
     */
    private int defaultSelect = 0;

    public CategoryPage(Page page) {
        super(page);
        mPage = page;
        setSize(mWidth, mHeight);
        // initGrid must run before initdatas, because initdatas hands the adapter to the grid it
        // creates.
        initGrid(page);
        initdatas(page);
        requestCategoryAdv(page);
    }

    private void initdatas(Page page) {
        //广告位数据
        datas = new LinkedList<Category>();
        categoryDatas = new ArrayList<Category>();
        Category cat0 = new Category();
        cat0.setImg(" ");
        cat0.setHref(" ");
        // Slot 0 has no texture, unlike slots 1 to 3, which show the default category background
        // until ads arrive; all four carry a one-space href.
        datas.add(cat0);

        Category cat = new Category();
        cat.setImg(" ");
        cat.setHref(" ");
        cat.setTextureRegion(page.findTextureRegion(R.drawable.kyx_first_category_bg));
        datas.add(cat);
        for (int i = 0; i < 2; i++) {
            Category cat1 = new Category();
            cat1.setTextureRegion(page.findTextureRegion(R.drawable.kyx_first_category_bg));
            cat1.setImg(" ");
            cat1.setHref(" ");
            datas.add(cat1);
        }

        //一级分类数据
        Resources resource = getPage().getActivity().getResources();
        String newgame = resource.getString(R.string.kyx_category_newest_game);
        String bigGame = resource.getString(R.string.kyx_category_large_game);
        String fcGame = resource.getString(R.string.kyx_category_nes_game);
        String multiGame = resource.getString(R.string.kyx_category_muti_game);
        String remoteGame = resource.getString(R.string.kyx_category_remote_game);
        String rpgGame = resource.getString(R.string.kyx_category_rpg_game);
        String puzzleGame = resource.getString(R.string.kyx_category_puz_game);
        String actionGame = resource.getString(R.string.kyx_category_action_game);
        String sportGame = resource.getString(R.string.kyx_category_sport_game);
        String cardGame = resource.getString(R.string.kyx_category_card_game);
        String racingGame = resource.getString(R.string.kyx_category_rac_game);

        // Built-in categories shown when the server list is empty or fails to load;
        // requestCategoryList removes them once real rows arrive.
        categoryDatas.add(new Category(-1,newgame, null, 0, page.findTextureRegion(R.drawable.kyx_category_newgame)));
        categoryDatas.add(new Category(-2,bigGame, null, 0, page.findTextureRegion(R.drawable.kyx_category_big_icon)));
        categoryDatas.add(new Category(-3,fcGame, null, 1, page.findTextureRegion(R.drawable.kyx_category_fc_icon)));
        categoryDatas.add(new Category(-5,multiGame, null, 0, page.findTextureRegion(R.drawable.kyx_category_users_icon)));
        categoryDatas.add(new Category(-6,remoteGame, null, 1, page.findTextureRegion(R.drawable.kyx_category_remote_icon)));
        categoryDatas.add(new Category(8,rpgGame, null, 0, page.findTextureRegion(R.drawable.kyx_category_rpg_icon)));
        categoryDatas.add(new Category(10,puzzleGame, null, 0, page.findTextureRegion(R.drawable.kyx_category_relax_icon)));
        categoryDatas.add(new Category(14,actionGame, null, 0, page.findTextureRegion(R.drawable.kyx_category_shot_icon)));
        categoryDatas.add(new Category(9,sportGame, null, 0, page.findTextureRegion(R.drawable.kyx_category_sport_icon)));
        categoryDatas.add(new Category(6,cardGame, null, 0, page.findTextureRegion(R.drawable.kyx_category_poker_icon)));
        categoryDatas.add(new Category(5,racingGame, null, 0, page.findTextureRegion(R.drawable.kyx_category_automobile_icon_)));

        // Categories occupy positions 4 onward (4 to 14 for these eleven), which the click handler
        // relies on by treating position greater than 3 as a category.
        datas.addAll(categoryDatas);

        adapter = new CategoryAdapter(page, page.getActivity(), datas);
        grid.setAdapter(adapter);
    }

    private void initGrid(Page page) {
        CullGroup cullGroup = new CullGroup(page);
        // The culling area is widened by one shadow width on each side (1712 + 44) and one below,
        // and the group is shifted left by 22, so the grid at (22, 22) lands at x = 116 with room
        // for the selector shadow.
        cullGroup.setCullingArea(new Rectangle(0, 0, widGrid + widShadow * 2, heiGrid + widShadow));
        cullGroup.setPosition(xGrid - widShadow, 0);
        this.addActor(cullGroup);

        grid = new Grid(page);
        // Height is reduced by the shadow offset so the grid, placed 22 up, still fits within the
        // culling area.
        grid.setSize(widGrid, heiGrid - widShadow);
        grid.setOrientation(0);
        // With orientation 0 this sets four cells per row, matching widGrid = 4 × widItem.
        grid.setRowNum(4);//设置每行的格子数量，根据OrientationGrid属性确定，列数还是行数
        grid.setPosition(widShadow, widShadow);
        grid.addInterceptKey(Keys.DPAD_DOWN);
        grid.setCull(false);
        grid.setSelecter(KyxCommonUtils.getNinePatch8(page), 482, 274);
        cullGroup.addActor(grid);

        grid.setItemClickListener(new AbsListView.OnItemClickListener() {

            @Override
            public void onItemClick(Actor itemView, int position, AbsListView grid) {
                if (null != adapter) {
                    // Positions 0 to 3 are the ad slots; anything later is a category.
                    if (position > 3) {
                        goSecondCategoryPage(page, position);
                    } else {
                        goDetail(position);
                    }
                }
            }

            private void goDetail(int position) {
                // The event name follows the slot position, position 2 gives "category_ad_3"; the
                // initial value is used if the switch matches nothing.
                String eventClickName = "category_ad_1";
                switch (position) {
                    case 0:
                        eventClickName = "category_ad_1";
                        break;
                    case 1:
                        eventClickName = "category_ad_2";
                        break;
                    case 2:
                        eventClickName = "category_ad_3";
                        break;
                    case 3:
                        eventClickName = "category_ad_4";
                        break;
                }
                // The ad's href may be a plain app id or a "type=...,appid=..." pair, so it is
                // reduced to the id before use.
                Category category = adapter.getItem(position);
                if (category != null) {
                    String appid = category.getHref();
                    appid = getHref(appid);
                    if (!TextUtils.isEmpty(appid)) {
                        // Logging and navigation share one try block, so a failure while building
                        // or sending the log also skips opening the detail page.
                        try {
                            CategoryLogBean logBean = new CategoryLogBean(AnalyticsType.ROOT_CATEGORY_MODULE);
                            logBean.setEventid(EventId.EVENT_CATEGORY_AD_CLICK);
                            logBean.setAppid(appid);
                            logBean.setLocation(eventClickName);

                            StatisticsUtils.sendLog(getPage().getActivity(), logBean, AnalyticsPolicy.REALTIME);

                            DataEyeStatistics.onClick(eventClickName, appid);

                            Bundle bundle = new Bundle();
                            bundle.putString("appid", appid);
                            bundle.putString("source_location", eventClickName);
                            bundle.putString("source", "source_category_other");
                            // The detail page receives the app id plus the slot name and a fixed
                            // source tag for its own tracking.
                            mPage.startPage(GameDetailPage.class, bundle);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

            // For an href containing "type", it takes the part after "=" in the second
            // comma-separated field: "type=1,appid=16348" yields "16348"; other hrefs are returned
            // unchanged.
            private String getHref(String href) {
                if (TextUtils.isEmpty(href)) return href;
                if (href.contains("type")) {
                    String[] split = href.split(",");
                    String[] type = split[1].split("=");
                    href = type[1];
                }
                return href;
            }

            private void goSecondCategoryPage(Page page, int position) {

                Category category = adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("category", category);
                // Navigation happens before logging, so a logging failure caught below does not
                // block opening the second-level page.
                page.startPage(CategorySecondPage.class, bundle);

                try {
                    CategoryLogBean logBean = new CategoryLogBean(AnalyticsType.ROOT_CATEGORY_MODULE);
                    logBean.setEventid(EventId.EVENT_CATEGORY_TITLE);
                    logBean.setCateogryid(category.getTid());

                    StatisticsUtils.sendLog(getPage().getActivity(), logBean, AnalyticsPolicy.REALTIME);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        });

        grid.setOnItemSelectedChangeListener(new AbsListView.OnItemSelectedChangeListener() {

            @Override
            public void onSelectedChanged(int selectedItemIndex, Actor itemView) {
                // Only records the index; the focus listener below applies it.
                defaultSelect = selectedItemIndex;

            }
        });

        grid.setOnHasFocusChangedListener(new AbsListView.OnHasFocusChangedListener() {

            @Override
            public boolean onHasFocusedChanged(boolean hasFocus) {
                if (hasFocus) {
                    //如果获取到焦点，都会调用setSelection,如果这样做不合适可以删除
                    grid.setSelection(defaultSelect, true);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void requestCategoryList(final Page page) {
        // Skips the call entirely while another request is running; callers reach here only after
        // clearing the flag.
        if (isRequest) {
            return;
        }
        isRequest = true;
        String url = HttpUtils.createGetUrl(ApiUrl.API_CATEGORY());
        DaoAPI api = new URLConnectionDaoAPI();
        DaoRequest request = new DaoRequest();
        api.setCachePath(DirManager.getInstance().getPath("/cache/servers"));
        // This request is cached under /cache/servers; the ad request sets the same cache path but
        // does not enable caching.
        request.setCache(true);
        request.setUrl(url);
        LogUtil.http("一级分类： " + url);

        // Prefix for the empty and error toasts below.
        final String categoryText = mPage.getActivity().getResources().getString(R.string.kyx_category);
        api.get(request, new DaoListenerAdapter<ResponseResult<Category>>() {

            @Override
            public void onLoaded(ResponseResult<Category> result) {
                // The current category rows are removed first so the server rows replace them
                // rather than appear after them.
                if (categoryDatas != null && categoryDatas.size() > 0) {
                    for (Category category : categoryDatas) {
                        datas.remove(category);
                    }
                }

                categoryDatas = result.getRows();
                // An empty result returns after that removal and without notifying the grid, so
                // the removed rows are not replaced here.
                if (categoryDatas == null || categoryDatas.size() == 0) {
                    isRequest = false;
                    return;
                }


                // Inserted at index 4 so the categories follow the four ad slots, then the grid is
                // told to redraw.
                datas.addAll(4, categoryDatas);
                grid.notifyDataChanged();
                isRequest = false;
            }

            @Override
            public void onEmpty() {
                super.onEmpty();
                isRequest = false;
                // On empty or error the built-in categories stay in datas, so the grid still shows
                // them.
                Utils.showToast(categoryText + mPage.getActivity().getResources().getString(R.string.kyx_category_empty));
            }

            @Override
            public void onError(int httpCode) {
                super.onError(httpCode);
                isRequest = false;
                Utils.showToast(categoryText + mPage.getActivity().getResources().getString(R.string.kyx_category_erro));
            }

        });
    }

    private void requestCategoryAdv(final Page page) {
        if (isRequest) {
            return;
        }
        // Builds a GET with isnew=1 and no cache flag; every outcome below clears isRequest and
        // then loads the category list.
        isRequest = true;
        HashMap<String, String> paras = new HashMap<String, String>();
        paras.put("isnew", "1");
        String url = HttpUtils.createGetUrl(ApiUrl.API_CATEGORY_AD(), paras);
        DaoAPI api = new URLConnectionDaoAPI();
        DaoRequest request = new DaoRequest();
        api.setCachePath(DirManager.getInstance().getPath("/cache/servers"));
        request.setUrl(url);
        LogUtil.http("一级分类广告： " + url);

        api.get(request, new DaoListenerAdapter<ResponseResult<Category>>() {

            @Override
            public void onLoaded(ResponseResult<Category> result) {
                List<Category> advDatas = result.getRows();
                if (advDatas != null && advDatas.size() > 0) {
                    int advIndex = 0;
                    String[] ids = new String[4];
                    for (Category adv : advDatas) {
                        // Each ad is inserted at its slot index, pushing the placeholder one place
                        // right; removing index advIndex + 1 then drops that placeholder. For the
                        // first ad, insert at 0, remove index 1.
                        datas.add(advIndex, adv);//在分类的布局中显示，广告排第一位

                        String href = adv.getHref();
                        // The first ad's href is reported as it is. The others are reduced to the
                        // part after "=" in their second comma-separated field; a plain id has none.
                        if (advIndex == 0) {
                            // ids is sized for the four ad slots and collects the id reported for
                            // each one.
                            ids[advIndex] = href;
                        } else {
                            if (!TextUtils.isEmpty(href) && !href.contains(",")) {
                                ids[advIndex] = href;
                            } else if (!TextUtils.isEmpty(href)) {
                                String[] split = href.split(",");
                                String[] type = split[1].split("=");
                                href = type[1];    //type=1,appid=16348
                                ids[advIndex] = href;
                            }
                        }
                        datas.remove(++advIndex);//在分类的布局中显示，广告排第一位,此处实现替换，所以要先添加，再删除，后添加的数据没有边框

                    }
                    // Reports which ad ids were shown, all at once after every ad has been placed.
                    DataEyeStatistics.onCategoryAdShow(ids);
                }
                isRequest = false;
                // getPage() is passed instead of the captured page; the category request runs
                // regardless of how the ad request ended.
                requestCategoryList(getPage());
            }

            @Override
            public void onEmpty() {
                super.onEmpty();
                isRequest = false;
                requestCategoryList(getPage());
            }

            @Override
            public void onError(int httpCode) {
                super.onError(httpCode);
                isRequest = false;
                requestCategoryList(getPage());
            }

        });
    }
}
