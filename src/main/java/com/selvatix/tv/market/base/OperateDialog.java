/*
 * Shows a full-width dialog with a single-row horizontal grid of DialogData items over the shared
 * dialog background. The grid is filled through OperateDialogAdapter, and each click goes to the
 * DialogOnClickListener with the position and the adapter's item at that position. The constructor
 * that takes a tip also makes the dialog taller and adds a title that setTip can change later.
 */
package com.selvatix.tv.market.base;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.adapter.OperateDialogAdapter;
import com.selvatix.tv.market.models.DialogData;
import com.luxtone.lib.gdx.Dialog;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.widget.AbsListView;
import com.luxtone.lib.widget.Grid;

import java.util.List;

/**
 * 
 * 操作对话框
 * 
 */
public class OperateDialog extends Dialog {

	private KyxLabel title;
	private int count = 6;// 6个一排
	private int wid = 1920;
	private int hei = 153;
	private int x = 0;
	private int y = 0;

	private int xGrid = 89;
	private int yGrid = 10;
	private int widItem = 304;
	private int heiItem = 132;
	/**
	 * Field initializers run in order, so this uses the values above: 304 * 6 = 1824 px, which
	 * ends at 89 + 1824 = 1913, inside the 1920 px dialog.
	 */
	private int widGrid = widItem * count;
	private int heiGrid = heiItem;

	private boolean isNotKeyBack = false;

	private Image bgImg;
	private Grid grid;
	private OperateDialogAdapter adapter;
	private DialogOnClickListener dialogOnClickListener;
	/**
	 * Opaque payload that this class never reads; callers store it here and read it back.
	 */
	private Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public OperateDialog(Page page, String tip, List<DialogData> datas) {
		super(page);
		setFocusAble(true);
		setPosition(x, y);
		// Must be set before setSize and setBg so the background is sized to the taller dialog
		// that leaves room for the title at y 169.
		hei = 244;
		setSize(wid, hei);
		setBg(page);
		initGrid(page, datas);

		title = new KyxLabel(page);
		title.setSize(200, 30);
		title.setTextSize(30);
		title.setPosition(126, 169);
		title.setAlignment(8);
		title.setTextColor(page.getActivity().getResources()
				.getColor(R.color.kyx_ffffff));
		title.setText(tip);
		this.addActor(title);
	}

	public OperateDialog(Page page, List<DialogData> datas) {
		super(page);
		setFocusAble(true);
		setPosition(x, y);
		setSize(wid, hei);
		setBg(page);
		initGrid(page, datas);
	}
	
	/**
	 * Has no effect on dialogs built without a tip, since only that constructor creates title.
	 */
	public void setTip(String tip) {
		if (title != null) {
			title.setText(tip);
		}
	}

	private void setBg(Page page) {
		bgImg = new Image(page);
		bgImg.setSize(wid, hei);
		bgImg.setPosition(0, 0);
		bgImg.setDrawable(page.findTextureRegion(R.drawable.kyx_dialog_bg));
		this.addActor(bgImg);
	}

	public DialogOnClickListener getDialogOnClickListener() {
		return dialogOnClickListener;
	}

	public void setDialogOnClickListener(
			DialogOnClickListener dialogOnClickListener) {
		this.dialogOnClickListener = dialogOnClickListener;
	}

	/**
	 * 初始化GridView
	 * 
	 * @param datas
	 */
	private void initGrid(Page page, List<DialogData> datas) {
		grid = new Grid(page);
		grid.setSize(widGrid, heiGrid);
		grid.setPosition(xGrid, yGrid);
		grid.setOrientation(1);
		grid.setRowNum(1);
		grid.addInterceptKey(Keys.DPAD_DOWN);
		this.addActor(grid);

		grid.setItemClickListener(new AbsListView.OnItemClickListener() {

			public void onItemClick(Actor itemView, int position,
					AbsListView listView) {
				// The listener is read at click time, so it may be set after construction; with
				// none set, clicks are ignored.
				if (dialogOnClickListener != null) {
					dialogOnClickListener.onClick(itemView, position,
							adapter.getItem(position));
				}
			}
		});
		adapter = new OperateDialogAdapter(page, page.getActivity());
		adapter.setDatas(datas);
		grid.setAdapter(adapter);
	}

	public void setNotKeyBack(boolean isNotKeyBack) {
		this.isNotKeyBack = isNotKeyBack;
	}
	
	@Override
	public boolean onBackKeyDown() {
		// Returns true without calling the base handler, so the default back behaviour is skipped.
		if (isNotKeyBack) {
			return true;
		}
		return super.onBackKeyDown();
	}
}
