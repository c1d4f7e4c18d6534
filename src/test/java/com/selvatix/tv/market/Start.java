package com.selvatix.tv.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.luxtone.lib.gdx.PageActivity;
import com.luxtone.lib.gdx.ScreenDump;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.tv.market.utils.SettingSharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import marketserver.MarketServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the local market server and the app under Robolectric, from its launcher. Prints the screen,
 * then takes remote-control keys on standard input, one a line, and prints the screen after each. The host's
 * part besides: the app's own services and activities it starts are run, other intents are printed, a few
 * apps are installed, game files come at 8 kB/s, `pad` connects a gamepad whose buttons `pad a`, `pad b`, ... press,
 * `eject` and `mount` take the storage card out and put it back, `delete` deletes the downloaded files, `launch`
 * starts the app again from the launcher, and `wait` lets 2 s pass. The system installer installs a package it is
 * handed, and the system uninstaller removes one; each installed package has a launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private static final Map<String, Integer> KEYS = Map.of("up", KeyEvent.KEYCODE_DPAD_UP,
			"down", KeyEvent.KEYCODE_DPAD_DOWN, "left", KeyEvent.KEYCODE_DPAD_LEFT,
			"right", KeyEvent.KEYCODE_DPAD_RIGHT, "ok", KeyEvent.KEYCODE_DPAD_CENTER,
			"back", KeyEvent.KEYCODE_BACK, "menu", KeyEvent.KEYCODE_MENU);
	private static final Map<String, Integer> PAD = Map.of("a", KeyEvent.KEYCODE_BUTTON_A,
			"b", KeyEvent.KEYCODE_BUTTON_B, "x", KeyEvent.KEYCODE_BUTTON_X, "y", KeyEvent.KEYCODE_BUTTON_Y,
			"start", KeyEvent.KEYCODE_BUTTON_START, "select", KeyEvent.KEYCODE_BUTTON_SELECT,
			"l1", KeyEvent.KEYCODE_BUTTON_L1, "r1", KeyEvent.KEYCODE_BUTTON_R1,
			"l2", KeyEvent.KEYCODE_BUTTON_L2, "r2", KeyEvent.KEYCODE_BUTTON_R2);
	private final Application app = RuntimeEnvironment.getApplication();
	private final Deque<Activity> activities = new ArrayDeque<>();
	private InputDevice pad;
	private Toast toast;

	@Test
	public void run() throws Exception {
		System.out.println("market server: " + Host.server().url());
		MarketServer.fileRate = 8000; // slow enough that a download can be paused
		Host.install("com.demo.racing", 3);
		Host.install("org.other.tool", 1);
		try (InputStream old = new URL(Host.server().url() + "/files/com.demo.farm-1.apk").openStream()) { // a game whose update is a patch
			Files.write(Paths.get(Host.install("com.demo.farm", 1).applicationInfo.sourceDir), old.readAllBytes());
		}
		activities.push(Host.launch());
		step();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			String[] words = line.trim().split(" ");
			Integer key = KEYS.get(words[0]);
			Dialog d = ShadowDialog.getLatestDialog();
			if (key != null && d != null && d.isShowing()) { // a window over the app takes the keys
				d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
				d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
			} else if (key != null) {
				Host.key(activities.peek(), key);
			} else if (words[0].equals("wait")) {
				Host.pump(2000);
			} else if (words[0].equals("launch")) {
				activities.push(Host.launch());
			} else if (words[0].equals("delete")) {
				String root = SettingSharedPreferences.getInstance().getString("download_install_path", MobileUtils.getExternalMemoryFile(app).getPath());
				File[] files = new File(root, "selvatix/downloads").listFiles();
				for (int i = 0; files != null && i < files.length; i++) files[i].delete();
			} else if (words[0].equals("eject") || words[0].equals("mount")) {
				app.sendBroadcast(new Intent(words[0].equals("eject") ? Intent.ACTION_MEDIA_EJECT : Intent.ACTION_MEDIA_MOUNTED,
						Uri.fromFile(MobileUtils.getExternalMemoryFile(app))));
			} else if (words[0].equals("pad") && words.length == 1) {
				pad = Host.device(7, "pad-1", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK, true);
			} else if (words[0].equals("pad") && pad != null && PAD.containsKey(words[1])) {
				Host.press(activities.peek(), pad, PAD.get(words[1]));
			} else {
				System.out.println("keys: " + KEYS.keySet() + ", pad, pad " + PAD.keySet() + ", wait, eject, mount, delete, launch, quit");
				continue;
			}
			step();
		}
	}

	/** Lets the app run, does what the system would with what it started, and prints the screen. */
	private void step() {
		Host.pump(900);
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent() == null) i = new Intent(i).setComponent(app.getPackageManager().resolveService(i, 0).getComponentInfo().getComponentName());
			try {
				Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(android.app.Service.class), i).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		for (Intent i; (i = shadowOf(app).peekNextStartedActivity()) != null;) {
			if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
				activities.push(Host.startNext());
			} else {
				System.out.println("started: " + shadowOf(app).getNextStartedActivity());
				if ("application/vnd.android.package-archive".equals(i.getType())) install(new File(i.getData().getPath()));
				if (Intent.ACTION_DELETE.equals(i.getAction()) && "package".equals(i.getScheme())) { // the system uninstaller
					Host.uninstall(i.getData().getSchemeSpecificPart());
					System.out.println("uninstalled: " + i.getData().getSchemeSpecificPart());
				}
			}
		}
		while (activities.size() > 1 && activities.peek().isFinishing()) activities.pop();
		Host.pump(300);
		Activity top = activities.peek();
		if (top instanceof PageActivity) System.out.print(ScreenDump.dump());
		else print(top.getClass().getSimpleName(), top.getWindow().getDecorView());
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) print("android dialog", d.getWindow().getDecorView());
		if (ShadowToast.getLatestToast() != toast) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		toast = ShadowToast.getLatestToast();
	}

	/** The system installer: installs the package the APK's manifest names, then tells the apps (a replaced one is removed first). */
	private static void install(File apk) {
		try (ZipFile z = new ZipFile(apk)) {
			String manifest = new String(z.getInputStream(z.getEntry("AndroidManifest.xml")).readAllBytes(), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("package=\"([^\"]+)\".*versionCode=\"(\\d+)\"").matcher(manifest);
			m.find();
			Uri pkg = Uri.parse("package:" + m.group(1));
			boolean replacing = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(m.group(1)) != null;
			Host.install(m.group(1), Integer.parseInt(m.group(2)));
			if (replacing) Host.systemBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, pkg).putExtra(Intent.EXTRA_REPLACING, true));
			Host.systemBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, pkg).putExtra(Intent.EXTRA_REPLACING, replacing));
			System.out.println("installed: " + m.group(1));
		} catch (Exception e) {
			System.out.println("installer: " + apk + " is not a package (" + e + ")");
		}
	}

	private static void print(String title, View root) {
		System.out.println("screen " + title);
		texts(root);
	}

	private static void texts(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  \"" + ((TextView) v).getText() + "\"");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
	}

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		// Robolectric's main thread is not a daemon: end the JVM here.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
