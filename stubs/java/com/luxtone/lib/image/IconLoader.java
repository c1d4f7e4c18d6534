// Stand-in for the TV UI framework: loads an installed app's icon and hands it over on the main looper.
package com.luxtone.lib.image;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.luxtone.lib.gdx.Page;

public class IconLoader {
	public interface IconLoaderListener {
		void onLoadComplete(String packageName, String activityName, TextureRegion region);
	}

	private final Page page;
	private int generation;

	public IconLoader(Page page) {
		this.page = page;
	}

	public void startLoad(final String packageName, final String activityName, final IconLoaderListener listener) {
		final int g = generation;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (g != generation) return;
			Drawable d;
			try {
				d = page.getActivity().getPackageManager().getApplicationIcon(packageName);
			} catch (PackageManager.NameNotFoundException e) {
				return;
			}
			Bitmap b;
			if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
				b = ((BitmapDrawable) d).getBitmap();
			} else {
				b = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
				d.setBounds(0, 0, b.getWidth(), b.getHeight());
				d.draw(new Canvas(b));
			}
			listener.onLoadComplete(packageName, activityName, new TextureRegion(new Texture(b, b.getWidth(), b.getHeight())));
		});
	}

	public void cancelLoad() {
		generation++;
	}
}
