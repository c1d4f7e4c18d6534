/*
 * Binds ThreeData entries to CategoryThreeItem actors for a grid. The adapter owns a list that
 * starts empty and only grows through setDatas until one of the clear methods empties it. getDatas
 * returns that live list, so changes made through it show up in getCount and getActor.
 */
package com.selvatix.tv.market.adapter.category;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selvatix.tv.market.items.category.CategoryThreeItem;
import com.selvatix.tv.market.models.ThreeData;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.Grid;

import java.util.ArrayList;
import java.util.List;

public class CategoryThreeAdapter extends Grid.GridAdapter {
    private List<ThreeData> datas = new ArrayList<ThreeData>();

    private Page mPage;
    private Context mContext;

    public CategoryThreeAdapter() {

    }

    public CategoryThreeAdapter(Page page, Context context) {
        mPage = page;
        this.mContext = context;
    }

    public List<ThreeData> getDatas() {
        return datas;
    }

    /**
     * Appends and keeps what is already held; call clearDatas first to replace the contents.
     */
    public void setDatas(List<ThreeData> data) {
        datas.addAll(data);
    }

    public void clearDatas() {
        if (datas != null) {
            datas.clear();
        }
    }

    /**
     * Does the same as clearDatas.
     */
    public void clearData() {
        if (datas != null) {
            datas.clear();
        }
    }

    /**
     * Returns null only when the list is null; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public ThreeData getItem(int index) {
        return datas != null ? datas.get(index) : null;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Actor getActor(int index, Actor convertActor) {
        CategoryThreeItem categoryThreeItem = null;
        if (convertActor == null) {
            categoryThreeItem = new CategoryThreeItem(mPage, mContext);
        } else {
            categoryThreeItem = (CategoryThreeItem) convertActor;
        }
        // Skipped for an empty list, which leaves the item as it was.
        if (datas != null && datas.size() > 0) {
            ThreeData threeData = datas.get(index);
            categoryThreeItem.setGameContent(threeData, mPage, index);
            categoryThreeItem.setTag(threeData);

        }
        return categoryThreeItem;
    }
}
