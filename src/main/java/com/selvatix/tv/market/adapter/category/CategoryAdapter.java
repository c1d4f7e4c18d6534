/*
 * Supplies category entries to a grid as CategoryItem actors, building a new item only when the
 * grid passes none to reuse, then binding the Category at the requested position. The constructor
 * keeps the caller's list by reference, so setDatas, clearDatas and getDatas all act on that same
 * list.
 */
package com.selvatix.tv.market.adapter.category;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selvatix.tv.market.items.category.CategoryItem;
import com.selvatix.tv.market.models.Category;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.Grid;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends Grid.GridAdapter {
    /**
     * Starts empty, so an adapter built with no arguments reports a count of zero; the
     * three-argument constructor replaces it with the caller's list.
     */
    private List<Category> datas = new ArrayList<Category>();

    private Page mPage;
    private Context mContext;

    public CategoryAdapter() {

    }

    public CategoryAdapter(Page page, Context context, List<Category> data) {
        mPage = page;
        this.datas = data;
        this.mContext = context;
    }

    public List<Category> getDatas() {
        return datas;
    }

    public void clearDatas() {
        if (datas != null) {
            datas.clear();
        }
    }

    /**
     * Appends rather than replaces: calling it twice with three categories each leaves six.
     */
    public void setDatas(List<Category> data) {

        this.datas.addAll(data);
    }

    public Category getItem(int index) {
        return datas != null ? datas.get(index) : null;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Actor getActor(int index, Actor convertActor) {
        CategoryItem categoryItem = null;
        if (convertActor == null) {
            categoryItem = new CategoryItem(mPage, mContext);
        } else {
            categoryItem = (CategoryItem) convertActor;
        }
        // With an empty list the item is returned without content or tag.
        if (datas != null && datas.size() > 0) {
            Category category = datas.get(index);
            categoryItem.setGameContent(category, mPage, index);
            categoryItem.setTag(category);
        }
        return categoryItem;
    }
}
