/*
 * Supplies search results as SearchResultItem actors to a grid, where setDatas either starts a new
 * result list or extends the current one. A first batch of results replaces whatever was shown and
 * later batches append to it, with getCount reflecting the combined size.
 */
package com.selvatix.tv.market.adapter.search;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.items.search.SearchResultItem;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.Grid;

import java.util.List;

public class SearchResultAdapter extends Grid.GridAdapter {
    /**
     * Null until setDatas stores a list; getCount returns zero meanwhile.
     */
    private List<GameItem> datas;

    private Page mPage;
    private Context mContext;

    public SearchResultAdapter() {

    }

    public SearchResultAdapter(Page page, Context context) {
        mPage = page;
        this.mContext = context;
    }

    /**
     * isScroll false stores the given list itself; true appends its items to the held list, so 12
     * results followed by a batch of 12 gives 24. A list must already be held before appending.
     */
    public void setDatas(List<GameItem> data, boolean isScroll) {
        if (!isScroll) {
            this.datas = data;
        } else {
            this.datas.addAll(data);
        }
    }

    public GameItem getItem(int index) {
        return datas != null ? datas.get(index) : null;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Actor getActor(int index, Actor convertActor) {
        SearchResultItem searchResultItem = null;
        if (convertActor == null) {
            searchResultItem = new SearchResultItem(mPage, mContext);
        } else {
            searchResultItem = (SearchResultItem) convertActor;
        }
        if (datas != null && datas.size() > 0) {
            GameItem gameItem = datas.get(index);
            // Only the game is passed; no tag or position is set on the item.
            searchResultItem.setGameContent(gameItem);
        }
        return searchResultItem;
    }
}
