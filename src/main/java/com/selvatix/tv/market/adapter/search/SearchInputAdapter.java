/*
 * Renders a list of GroupAttrs entries as SearchInputItem actors in a grid; the constructor
 * supplies the list once, and getActor reads each position through getItem.
 */
package com.selvatix.tv.market.adapter.search;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selvatix.tv.market.items.search.SearchInputItem;
import com.selvatix.tv.market.models.GroupAttrs;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.Grid;

import java.util.List;

public class SearchInputAdapter extends Grid.GridAdapter {
    /**
     * Null after the no-argument constructor, so the grid sees a count of zero.
     */
    private List<GroupAttrs> datas;

    private Page mPage;
    private Context mContext;

    public SearchInputAdapter() {

    }

    public SearchInputAdapter(Page page, Context context, List<GroupAttrs> data) {
        mPage = page;
        this.datas = data;
        this.mContext = context;
    }


    public GroupAttrs getItem(int index) {
        return datas != null ? datas.get(index) : null;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Actor getActor(int index, Actor convertActor) {
        // A supplied actor is reused as is and must be a SearchInputItem, or the cast throws.
        SearchInputItem searchInputItem = null;
        if (convertActor == null) {
            searchInputItem = new SearchInputItem(mPage, mContext);
        } else {
            searchInputItem = (SearchInputItem) convertActor;
        }

        // Skipped when the list is empty or null, leaving the item without content.
        if (datas != null && datas.size() > 0) {
            GroupAttrs groupAttrs = getItem(index);
            searchInputItem.setGameContent(groupAttrs);
        }
        return searchInputItem;
    }
}
