/*
 * Turns a list of SearchHot entries into SearchHotItem actors for a grid. Nothing is shown until
 * setDatas is called, since the list starts null and getCount reports zero for it.
 */
package com.selvatix.tv.market.adapter.search;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selvatix.tv.market.items.search.SearchHotItem;
import com.selvatix.tv.market.models.SearchHot;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.Grid;

import java.util.List;

public class SearchHotAdapter extends Grid.GridAdapter {
    private List<SearchHot> datas;
    private Page mPage;
    private Context mContext;

    public SearchHotAdapter() {

    }

    public SearchHotAdapter(Page page, Context context) {
        mPage = page;
        this.mContext = context;
    }

    /**
     * Replaces the reference outright and keeps the caller's list rather than a copy, so later
     * changes to that list show in the grid.
     */
    public void setDatas(List<SearchHot> data) {
        this.datas = data;
    }

    public SearchHot getItem(int index) {
        return datas != null ? datas.get(index) : null;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Actor getActor(int index, Actor convertActor) {
        SearchHotItem searchHotItem = null;
        if (convertActor == null) {
            searchHotItem = new SearchHotItem(mPage, mContext);
        } else {
            searchHotItem = (SearchHotItem) convertActor;
        }
        // For an empty list the new or reused item is returned untouched.
        if (datas != null && datas.size() > 0) {
            SearchHot searchHot = datas.get(index);
            searchHotItem.setGameContent(searchHot);
        }
        return searchHotItem;
    }
}
