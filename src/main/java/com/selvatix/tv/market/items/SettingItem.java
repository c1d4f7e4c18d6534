/*
 * A wide focusable settings row that shows a title, a coloured detail line and a status value
 * between two arrow images, over a background from KyxCommonUtils. setGameContent fills the three
 * labels from a SettingAttrs. For the row at position 0 it also hides the left arrow and moves the
 * status label 70 units right. The recycle, focus and selection callbacks add nothing beyond the
 * parent's focus handling.
 */
package com.selvatix.tv.market.items;

import android.content.Context;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.base.KyxLabel;
import com.selvatix.tv.market.models.SettingAttrs;
import com.selvatix.tv.market.utils.KyxCommonUtils;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.AbsListView;

public class SettingItem extends Group implements AbsListView.IListItem {
    private Image leftIcon;
    private KyxLabel title;
    private KyxLabel detail;
    private KyxLabel switchLabel;

    private int itemW = 1459;
    private int itemH = 150;

    public SettingItem(Page page, Context mContext) {
        super(page);

        // 设置清单尺寸
        this.setSize(itemW, itemH);
        // 是否可获焦
        this.setFocusAble(true);
        // 设置获焦放大比例
        this.setFocusScale(0.04f);

        this.setPosition(0, 0);

        Image bigImg = new Image(page);
        bigImg.setSize(itemW, itemH);
        bigImg.setPosition(0, 0);
        bigImg.setDrawable(KyxCommonUtils.getkyxbg3(page));
        this.addActor(bigImg);

        title = new KyxLabel(page);
        title.setSize(332, 36);
        title.setPosition(46, 72);
        title.setTextSize(36);
        this.addActor(title);

        detail = new KyxLabel(page);
        detail.setSize(450, 28);
        detail.setPosition(46, 28);
        detail.setTextSize(28);
        detail.setTextColor(page.getActivity().getResources().getColor(R.color.kyx_92c4fa));
        this.addActor(detail);

        switchLabel = new KyxLabel(page);
        // The width is 1459 - 130 - 410 = 919, starting at x 410.
        switchLabel.setSize(itemW - 130 - 410, 36);
        switchLabel.setPosition(410, 56);
        switchLabel.setTextSize(36);
        switchLabel.setAlignment(16);
        this.addActor(switchLabel);

        Image rightLabel = new Image(page);
        rightLabel.setSize(18, 32);
        // 1459 - 42 = 1417, which is 42 units in from the right edge.
        rightLabel.setPosition(itemW - 42, 58);
        rightLabel.setDrawableResource(R.drawable.setting_detail_right_sanjiao);
        this.addActor(rightLabel);

        leftIcon = new Image(page);
        leftIcon.setSize(18, 32);
        // 319 units left of the right arrow: 1417 - 319 = 1098.
        leftIcon.setPosition(itemW - 42 - 319, 58);
        leftIcon.setDrawableResource(R.drawable.setting_detail_left_sanjiao);
        this.addActor(leftIcon);
    }

    public void setGameContent(SettingAttrs attr, int position) {

        // Row 0 has no left arrow, and its status text starts at 480 instead of 410. Other rows
        // restore both the arrow and the position, which matters because one cell is reused for
        // different positions.
        if (position == 0) {
            leftIcon.setVisible(false);
            switchLabel.setPosition(410 + 70, 56);

        } else {
            leftIcon.setVisible(true);
            switchLabel.setPosition(410, 56);
        }

        // attr is dereferenced without a check, so it must not be null. An empty value still
        // replaces the previous text.
        title.setText(attr.getTitle());
        detail.setText(attr.getDetail());
        switchLabel.setText(attr.getStatus());

    }

    @Override
    public void onRecycle() {

    }

    /**
     * 焦点改回调
     */
    @Override
    public void notifyFocusChanged(boolean focused) {
        super.notifyFocusChanged(focused);

    }

    @Override
    public void onSelected(boolean selected) {

    }
}
