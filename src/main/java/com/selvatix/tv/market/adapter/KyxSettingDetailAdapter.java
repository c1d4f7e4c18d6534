/*
 * Grid adapter that turns a list of SettingAttrs into SettingItem actors, reusing a returned actor
 * when the grid passes one back.
 */
package com.selvatix.tv.market.adapter;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selvatix.tv.market.items.SettingItem;
import com.selvatix.tv.market.models.SettingAttrs;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.Grid;

import java.util.List;

public class KyxSettingDetailAdapter extends Grid.GridAdapter {
    private Context mContext;
    private Page mPage;
    private List<SettingAttrs> datas;

    public KyxSettingDetailAdapter(Page page, Context context) {
        this.mPage = page;
        this.mContext = context;
    }

    public void setDatas(List<SettingAttrs> datas) {
        // Keeps the caller's list itself, so later changes to it show when the next actors are
        // built.
        this.datas = datas;
    }

    public SettingAttrs getItem(int position) {
        SettingAttrs gameData = null;
        if (datas != null) {
            gameData = datas.get(position);
        }
        return gameData;
    }

    @Override
    public int getCount() {
        // Reports zero items until setDatas has been given a non-null list.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Actor getActor(int position, Actor convertView) {
        SettingItem item = null;
        if (convertView == null) {
            item = new SettingItem(mPage,mContext);
        } else {
            item = (SettingItem) convertView;
        }
        // With a null or empty list a recycled item keeps its previous content.
        if (datas != null && datas.size() > 0) {
            SettingAttrs mSettingAttrs = datas.get(position);
            item.setGameContent(mSettingAttrs, position);
        }
        return item;
    }

}
