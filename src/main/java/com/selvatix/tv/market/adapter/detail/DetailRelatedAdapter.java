/*
 * Shows a fixed list of related GameItem entries as DetailRelatedItem actors in a grid. Only the
 * constructor sets the list, so new data means building a new adapter; getActor reads each
 * position through getItem.
 */
package com.selvatix.tv.market.adapter.detail;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.items.detail.DetailRelatedItem;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.Grid;

import java.util.List;

public class DetailRelatedAdapter extends Grid.GridAdapter {
    /**
     * Null after the no-argument constructor, which makes getCount return zero.
     */
    private List<GameItem> datas;

    private Page mPage;
    private Context mContext;

    public DetailRelatedAdapter() {

    }

    public DetailRelatedAdapter(Page page, Context context, List<GameItem> data) {
        mPage = page;
        this.datas = data;
        this.mContext = context;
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
        DetailRelatedItem detailRelatedItem = null;
        if (convertActor == null) {
            detailRelatedItem = new DetailRelatedItem(mPage, mContext);
        } else {
            detailRelatedItem = (DetailRelatedItem) convertActor;
        }
        if (datas != null && datas.size() > 0) {
            GameItem gameItem = getItem(index);
            // Unlike the category adapters, no tag is set on the item; callers map a position back
            // to its game with getItem.
            detailRelatedItem.setGameContent(gameItem);
        }
        return detailRelatedItem;
    }
}
