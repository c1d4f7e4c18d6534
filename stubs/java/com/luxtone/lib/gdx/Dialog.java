// Stand-in for the TV UI framework: a modal group shown on its page.
package com.luxtone.lib.gdx;

import android.os.Handler;
import android.os.Looper;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class Dialog extends Group {
	private boolean shown;
	private OnkeyListener keyListener;

	public Dialog(Page page) {
		super(page);
		setVisible(false);
	}

	public void show() {
		Page p = getPage();
		if (getParent() == null) p.addActor(this);
		setVisible(true);
		shown = true;
		p.dialogs.remove(this);
		p.dialogs.add(this);
		if (!Stage.inside(p.getStage().getFocus(), this)) focusIn();
	}

	void focusIn() {
		Actor t = null;
		for (Actor c : getChildren())
			if ((t = Stage.first(c)) != null) break;
		getPage().getStage().setFocus(t != null ? t : this);
	}

	public void dismiss() {
		if (Looper.myLooper() == Looper.getMainLooper()) close();
		else new Handler(Looper.getMainLooper()).post(this::close);
	}

	private void close() {
		if (!shown) return;
		Page p = getPage();
		shown = false;
		setVisible(false);
		p.dialogs.remove(this);
		if (getParent() != null) getParent().removeActor(this);
		if (Stage.inside(p.getStage().getFocus(), this)) {
			if (p.dialogs.isEmpty()) p.getStage().home();
			else p.dialogs.get(p.dialogs.size() - 1).focusIn();
		}
	}

	public boolean isShown() {
		return shown;
	}

	public void setOnkeyListener(OnkeyListener listener) {
		keyListener = listener;
	}

	@Override
	public boolean onKey(int keycode) {
		return keyListener != null && keyListener.onKey(this, keycode) || super.onKey(keycode);
	}

	public boolean onBackKeyDown() {
		dismiss();
		return true;
	}

	@Override
	protected boolean isModal() {
		return true;
	}
}
