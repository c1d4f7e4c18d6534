// Stand-in for the TV UI framework: the Application base; sets up Gdx on the main looper.
package com.luxtone.lib.gdx;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;

public class App extends Application {
	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		init();
	}

	public Typeface getFontTypeface() {
		return Typeface.DEFAULT;
	}

	static void init() {
		if (Gdx.app == null) Gdx.app = r -> new Handler(Looper.getMainLooper()).post(r);
		if (Gdx.graphics == null) Gdx.graphics = new Graphics() {
			public void setContinuousRendering(boolean isContinuous) {
			}
		};
	}
}
