// Stand-in for the TV UI framework: a page of actors inside a PageActivity, with its lifecycle and key handling.
package com.luxtone.lib.gdx;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.util.ArrayList;
import java.util.HashMap;

public class Page {
	PageActivity activity;
	boolean disposed;
	final ArrayList<Dialog> dialogs = new ArrayList<Dialog>();
	private final Stage stage = new Stage(this);
	private final HashMap<Integer, Texture> textures = new HashMap<Integer, Texture>();

	public Activity getActivity() {
		return activity;
	}

	public Stage getStage() {
		return stage;
	}

	public Actor getFocusedActor() {
		return stage.getFocus();
	}

	public void addActor(Actor actor) {
		stage.root.addActor(actor);
	}

	/** A placeholder texture sized from the drawable's bounds (1x1 if they can't be read). */
	public synchronized Texture findTexture(int resId) {
		Texture t = textures.get(resId);
		if (t == null) {
			Context c = activity != null ? activity : App.context;
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			try {
				BitmapFactory.decodeResource(c.getResources(), resId, o);
			} catch (RuntimeException e) {
				// not a bitmap resource: keep the 1x1 placeholder
			}
			t = new Texture(null, Math.max(1, o.outWidth), Math.max(1, o.outHeight));
			textures.put(resId, t);
		}
		return t;
	}

	public TextureRegion findTextureRegion(int resId) {
		return new TextureRegion(findTexture(resId));
	}

	public void startPage(Class<? extends Page> pageClass) {
		startPage(pageClass, null);
	}

	public void startPage(Class<? extends Page> pageClass, Bundle bundle) {
		activity.push(pageClass, bundle);
	}

	public void finish() {
		activity.pop(this);
	}

	public void onCreate(Bundle bundle) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDispose() {
	}

	void dispose() {
		if (disposed) return;
		disposed = true;
		onDispose();
	}

	/** Entry of every key: a shown dialog takes it first (modal), otherwise onKeyDown. */
	public boolean keyDown(int keycode) {
		if (!dialogs.isEmpty()) {
			Dialog d = dialogs.get(dialogs.size() - 1);
			if (!Stage.inside(stage.getFocus(), d)) d.focusIn();
			if (!stage.bubble(keycode, d)) {
				if (keycode == 4) d.onBackKeyDown();
				else stage.move(keycode, d);
			}
			return true;
		}
		Actor f = stage.getFocus();
		if (f == null || !Stage.inside(f, stage.root) || Stage.inDialog(f)) stage.home();
		return onKeyDown(keycode);
	}

	/** The focused actor and its parents see the key first; then BACK finishes, OK clicks, arrows move. */
	public boolean onKeyDown(int keycode) {
		if (stage.bubble(keycode, stage.root)) return true;
		if (keycode == 4) return onBackKeyDown();
		return stage.move(keycode, stage.root);
	}

	public boolean onBackKeyDown() {
		finish();
		return true;
	}
}
