package com.selvatix.tv.market.pager.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.luxtone.lib.gdx.ScreenDump;
import com.selvatix.tv.market.Host;
import com.selvatix.tv.market.http.ApiUrl;
import com.selvatix.tv.market.pager.update.GameUpdateRunable;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.robolectric.RuntimeEnvironment;

/** Steps the detail tests share, and the test's own relay of the market server on 127.0.0.1: JSON with its own address, game files sent slowly, held (hold) or cut (fail) half-way. */
public class DetailSteps {
	/** Home: down to the first tile, right to the tile of game 202 (an APK). */
	public static final int[] CARDS = {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT};
	/** The detail button showing download progress. */
	public static final String PROGRESS = "(?s).*#downloadgroup\n    KyxLabel \"\\d+\\.0%\".*";
	public volatile boolean hold, fail;
	public final List<String> files = new CopyOnWriteArrayList<>();
	private static final String target = Host.server().url();
	private final String url;

	/** Starts the relay and points the app's API at it. */
	public DetailSteps() throws IOException {
		HttpServer http = Host.localServer();
		http.createContext("/", this::handle);
		http.start();
		url = "http://127.0.0.1:" + http.getAddress().getPort();
		ApiUrl.API_DOMAIN = url;
	}

	public static File downloaded(String name) {
		return new File(Environment.getExternalStorageDirectory(), "selvatix/downloads/" + name);
	}

	/** The next activity the app started with ACTION_VIEW (the system installer), waited for. */
	public static Intent installer() {
		Intent[] found = new Intent[1];
		assertTrue(Host.pumpUntil(() -> {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
				if (Intent.ACTION_VIEW.equals(i.getAction())) found[0] = i;
			return found[0] != null;
		}, 15000));
		assertEquals("application/vnd.android.package-archive", found[0].getType());
		return found[0];
	}

	/** Cuts short the 60 s wait of the update check the index page started; false while there is none. */
	public static boolean hurryUpdateCheck() {
		List<Thread> t = Thread.getAllStackTraces().entrySet().stream()
				.filter(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().equals(GameUpdateRunable.class.getName())))
				.map(Map.Entry::getKey).collect(Collectors.toList());
		t.forEach(Thread::interrupt);
		return !t.isEmpty();
	}

	public static String screen() {
		return ScreenDump.dump();
	}

	/** Keys, then OK on the tile reached, then waits for a detail page whose button reads label. */
	public static void open(Activity a, String label, int... keys) {
		for (int k : keys) Host.key(a, k);
		Host.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
		button(label);
	}

	/** Waits until the detail page's button reads label (any text: null). */
	public static void button(String label) {
		String s = "#downloadgroup\n    KyxLabel \"" + (label == null ? "" : label + "\"");
		assertTrue(screen(), Host.pumpUntil(() -> screen().contains(s), 15000));
	}

	/** The bytes the market server holds for a game file name. */
	public static byte[] file(String name) throws IOException {
		try (InputStream in = new URL(target + "/files/" + name).openStream()) {
			return in.readAllBytes();
		}
	}

	private void handle(HttpExchange x) throws IOException {
		try (x) {
			HttpURLConnection c = (HttpURLConnection) new URL(target + x.getRequestURI()).openConnection();
			c.setRequestMethod(x.getRequestMethod());
			for (String h : new String[] {"Range", "Content-Type", "Content-Encoding"})
				if (x.getRequestHeaders().containsKey(h)) c.setRequestProperty(h, x.getRequestHeaders().getFirst(h));
			if (x.getRequestMethod().equals("POST")) {
				c.setDoOutput(true);
				c.getOutputStream().write(x.getRequestBody().readAllBytes());
			}
			int code = c.getResponseCode();
			InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
			byte[] b = in == null ? new byte[0] : in.readAllBytes();
			for (String h : new String[] {"Content-Type", "Content-Range", "Accept-Ranges", "Content-Encoding"})
				if (c.getHeaderField(h) != null) x.getResponseHeaders().set(h, c.getHeaderField(h));
			boolean slow = x.getRequestURI().getPath().contains("/files/");
			if (slow) files.add(x.getRequestURI().getPath());
			if (!slow && c.getHeaderField("Content-Encoding") == null && String.valueOf(c.getContentType()).contains("json"))
				b = new String(b, StandardCharsets.UTF_8).replace(target, url).getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
			OutputStream out = x.getResponseBody();
			for (int i = 0; i < b.length; i += 512) {
				while (slow && hold && i >= b.length / 2) Thread.sleep(20);
				if (slow && fail && i >= b.length / 2) return;
				out.write(b, i, Math.min(512, b.length - i));
				out.flush();
				if (slow) Thread.sleep(40);
			}
		} catch (InterruptedException | IOException e) {
			// the app dropped the connection (a pause)
		}
	}
}
