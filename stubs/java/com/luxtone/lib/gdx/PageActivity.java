// Stand-in for the TV UI framework: an Activity holding a stack of pages and passing keys to the top one.
package com.luxtone.lib.gdx;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashSet;

public class PageActivity extends Activity {
	private static PageActivity current;
	private final ArrayList<Page> pages = new ArrayList<Page>();
	private final HashSet<Integer> consumed = new HashSet<Integer>();
	private boolean resumed;

	public Class<? extends Page> configStartPage() {
		return null;
	}

	/** The top page of the newest live PageActivity, or null. */
	public static Page getTopPage() {
		PageActivity a = current;
		return a == null ? null : a.top();
	}

	private Page top() {
		return pages.isEmpty() ? null : pages.get(pages.size() - 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (App.context == null) App.context = getApplicationContext();
		App.init();
		current = this;
		Class<? extends Page> start = configStartPage();
		if (start != null) push(start, getIntent().getExtras());
	}

	void push(final Class<? extends Page> pageClass, final Bundle bundle) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(() -> push(pageClass, bundle));
			return;
		}
		Page p;
		try {
			p = pageClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		p.activity = this;
		Page old = top();
		if (old != null && resumed) old.onPause();
		pages.add(p);
		p.onCreate(bundle);
		if (p.getFocusedActor() == null) p.getStage().home();
		if (resumed && top() == p) p.onResume();
	}

	void pop(final Page p) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(() -> pop(p));
			return;
		}
		boolean wasTop = top() == p;
		if (!pages.remove(p)) return;
		if (wasTop && resumed) p.onPause();
		p.dispose();
		if (pages.isEmpty()) finish();
		else if (wasTop && resumed) top().onResume();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		if (top() != null) top().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		if (top() != null) top().onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (int i = pages.size() - 1; i >= 0; i--)
			pages.get(i).dispose();
		pages.clear();
		if (current == this) current = null;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (top() != null && event.getAction() == KeyEvent.ACTION_DOWN) return onKeyDown(event.getKeyCode(), event);
		if (top() != null && event.getAction() == KeyEvent.ACTION_UP) return onKeyUp(event.getKeyCode(), event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Page p = top();
		if (p != null && p.keyDown(keyCode)) {
			consumed.add(keyCode);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return consumed.remove(keyCode) || super.onKeyUp(keyCode, event);
	}
}
