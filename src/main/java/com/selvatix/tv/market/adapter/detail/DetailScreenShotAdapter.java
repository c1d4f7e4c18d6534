/*
 * Presents screenshot URLs held in a string array as DetailScreenShotItem actors, one grid cell
 * per array element. Only the constructor supplies the array, and a null array yields a count of
 * zero.
 */
package com.selvatix.tv.market.adapter.detail;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selvatix.tv.market.items.detail.DetailScreenShotItem;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.Grid;

public class DetailScreenShotAdapter extends Grid.GridAdapter {
    private String[] datas;

    private Page mPage;
    private Context mContext;

    public DetailScreenShotAdapter() {

    }

    public DetailScreenShotAdapter(Page page, Context context, String[] data) {
        mPage = page;
        this.datas = data;
        this.mContext = context;
    }


    public String getItem(int index) {
        return datas != null ? datas[index] : null;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.length;
    }

    @Override
    public Actor getActor(int index, Actor convertActor) {
        DetailScreenShotItem detailScreenShotItem = null;
        // A new item is built only when the grid supplies none to reuse; a supplied actor must be
        // a DetailScreenShotItem or the cast throws.
        if (convertActor == null) {
            detailScreenShotItem = new DetailScreenShotItem(mPage, mContext);
        } else {
            detailScreenShotItem = (DetailScreenShotItem) convertActor;
        }
        if (datas != null && datas.length > 0) {
            String url = datas[index];
            // Only the URL is passed, not the position.
            detailScreenShotItem.setGameContent(url);
        }
        return detailScreenShotItem;
    }
}
