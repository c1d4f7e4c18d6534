/*
 * Presents screenshot URLs as DetailScreenShotBigItem actors, one per array element, using the
 * same array-backed lookup as the smaller screenshot adapter. The array is fixed at construction,
 * and each bound item also receives its position.
 */
package com.selvatix.tv.market.adapter.detail;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selvatix.tv.market.items.detail.DetailScreenShotBigItem;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.Grid;

public class DetailScreenShotBigAdapter extends Grid.GridAdapter {
    private String[] datas;

    private Page mPage;
    private Context mContext;

    public DetailScreenShotBigAdapter() {

    }

    public DetailScreenShotBigAdapter(Page page, Context context, String[] data) {
        mPage = page;
        this.datas = data;
        this.mContext = context;
    }


    /**
     * An index outside the array throws ArrayIndexOutOfBoundsException; null is returned only for
     * a null array.
     */
    public String getItem(int index) {
        return datas != null ? datas[index] : null;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.length;
    }

    @Override
    public Actor getActor(int index, Actor convertActor) {
        DetailScreenShotBigItem detailScreenShotItem = null;
        if (convertActor == null) {
            detailScreenShotItem = new DetailScreenShotBigItem(mPage, mContext);
        } else {
            detailScreenShotItem = (DetailScreenShotBigItem) convertActor;
        }
        if (datas != null && datas.length > 0) {
            String url = datas[index];
            // The index is the one the grid asked for, so position 2 gets datas[2] and index 2.
            detailScreenShotItem.setGameContent(url, index);
        }
        return detailScreenShotItem;
    }
}
