/*
 * Label built from a page with a shadow layer of zero radius and offset, colored from
 * kyx_00000000.
 */
package com.selvatix.tv.market.base;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.selvatix.tv.market.R;
import com.luxtone.lib.gdx.Page;

public class KyxLabel extends Label {
    public KyxLabel(Page page) {
        super(page, false);
        setShadowLayer(0.0f, 0.0f, 0.0f, page.getActivity().getResources().getColor(R.color.kyx_00000000));
    }

}
