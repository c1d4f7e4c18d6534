package com.selvatix.tv.market;

import android.app.Activity;
import android.view.KeyEvent;

import com.luxtone.lib.gdx.ScreenDump;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the local market server and the app under Robolectric, from its launcher. Prints the screen,
 * then takes remote-control keys on standard input, one a line, and prints the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private static final Map<String, Integer> KEYS = Map.of("up", KeyEvent.KEYCODE_DPAD_UP,
			"down", KeyEvent.KEYCODE_DPAD_DOWN, "left", KeyEvent.KEYCODE_DPAD_LEFT,
			"right", KeyEvent.KEYCODE_DPAD_RIGHT, "ok", KeyEvent.KEYCODE_DPAD_CENTER,
			"back", KeyEvent.KEYCODE_BACK, "menu", KeyEvent.KEYCODE_MENU);

	@Test
	public void run() throws Exception {
		System.out.println("market server: " + Host.server().url());
		Activity activity = Host.launch();
		Host.pump(1500);
		System.out.print(ScreenDump.dump());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			Integer key = KEYS.get(line.trim());
			if (key == null) {
				System.out.println("keys: " + KEYS.keySet() + ", quit");
				continue;
			}
			Host.key(activity, key);
			Host.pump(900);
			System.out.print(ScreenDump.dump());
		}
	}

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		// Robolectric's main thread is not a daemon: end the JVM here.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
