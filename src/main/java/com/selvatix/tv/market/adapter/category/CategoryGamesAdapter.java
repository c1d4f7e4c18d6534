/*
 * Feeds GameItem entries to a grid as CategoryGamesItem actors, reusing an actor when one is
 * supplied. setDatas either swaps in a new list or appends to the current one, so a first page
 * replaces the contents and later pages extend them, with getCount growing on each appended page.
 */
package com.selvatix.tv.market.adapter.category;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.items.category.CategoryGamesItem;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.Grid;

import java.util.ArrayList;
import java.util.List;

public class CategoryGamesAdapter extends Grid.GridAdapter {
    private List<GameItem> datas = new ArrayList<GameItem>();
    private Page mPage;
    private Context mContext;

    public CategoryGamesAdapter() {

    }

    public CategoryGamesAdapter(Page page, Context context) {
        mPage = page;
        this.mContext = context;
    }

    /**
     * With isScroll false the given list itself is kept; with true its items are added, e.g. 20
     * held plus a page of 10 gives a count of 30.
     */
    public void setDatas(List<GameItem> data, boolean isScroll) {
        if (!isScroll) {
            this.datas = data;
        } else {
            this.datas.addAll(data);
        }
    }

    public void clearData() {
        if (datas != null) {
            datas.clear();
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
        CategoryGamesItem categoryGamesItem = null;
        if (convertActor == null) {
            categoryGamesItem = new CategoryGamesItem(mPage, mContext);
        } else {
            // The cast throws ClassCastException if the grid hands back an actor of another type.
            categoryGamesItem = (CategoryGamesItem) convertActor;
        }
        if (datas != null && datas.size() > 0) {
            GameItem gameItem = datas.get(index);
            // Runs on every bind, whether the item is new or reused, before the new game and tag
            // are set.
            categoryGamesItem.onRecycle();
            categoryGamesItem.setGameContent(gameItem, mPage, index);
            categoryGamesItem.setTag(gameItem);

        }
        return categoryGamesItem;
    }
}
