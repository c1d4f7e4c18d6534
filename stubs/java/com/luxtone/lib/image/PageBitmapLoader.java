// Stand-in for the TV UI framework: loads an image from an http URL or a file off the main thread and
// hands it to the listener on the main looper.
package com.luxtone.lib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.luxtone.lib.gdx.Page;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PageBitmapLoader {
	static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "image-loader");
		t.setDaemon(true);
		return t;
	});
	private volatile int generation;

	public PageBitmapLoader(Page page) {
	}

	public void startLoadBitmap(final String url, String cacheName, final LoaderListener listener, final Object tag) {
		if (url == null || url.isEmpty()) return;
		final int g = generation;
		POOL.execute(() -> {
			Bitmap b;
			try (InputStream in = url.startsWith("http") ? new URL(url).openStream() : new FileInputStream(url)) {
				b = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				return;
			}
			if (b == null) return;
			final TextureRegion region = new TextureRegion(new Texture(b, b.getWidth(), b.getHeight()));
			new Handler(Looper.getMainLooper()).post(() -> {
				if (g == generation) listener.onLoadComplete(url, region, tag);
			});
		});
	}

	public void startLoadBitmap(String url, String cacheName, boolean round, int radius, LoaderListener listener, Object tag) {
		startLoadBitmap(url, cacheName, listener, tag);
	}

	/** Drops the requests started before this call. */
	public void cancelLoad() {
		generation++;
	}
}
