package com.selvatix.tv.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.selvatix.tv.market.http.ApiUrl;
import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.MobclickAgent;
import com.selvatix.tv.market.splash.KyxSplashActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import marketserver.MarketServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowInputEvent;

/** The host's part under Robolectric: the local market server, the launch from the launcher, keys, time. */
public class Host {
	private static MarketServer server;

	/** Starts the local market server once and points the app and the Umeng stand-ins at it. */
	public static MarketServer server() {
		if (server == null) {
			try {
				server = MarketServer.start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		ApiUrl.API_DOMAIN = server.url();
		ApiUrl.API_STATISTICS_DOMAIN = server.url();
		MobclickAgent.SERVER = server.url();
		return server;
	}

	/** An HTTP server of the test's own on 127.0.0.1 (a free port), its threads daemons; not started yet. */
	public static HttpServer localServer() {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			}));
			return http;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Serves the bytes over a slow line: a plain request gets half, then a byte every gapMs for 30 s, then the
	 * response ends short; a Range request gets the rest at once. Returns the server's URL.
	 */
	public static String stallingServer(byte[] b, int gapMs) {
		HttpServer h = localServer();
		h.createContext("/", x -> {
			String range = x.getRequestHeaders().getFirst("Range");
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			x.sendResponseHeaders(range == null ? 200 : 206, b.length - from);
			try (OutputStream o = x.getResponseBody()) {
				o.write(b, from, range == null ? b.length / 2 : b.length - from);
				for (int i = b.length / 2; range == null && i < b.length / 2 + 30000 / gapMs; i++) {
					o.flush();
					Thread.sleep(gapMs);
					o.write(b[i]);
				}
			} catch (Exception e) {
			}
		});
		h.start();
		return "http://127.0.0.1:" + h.getAddress().getPort() + "/";
	}

	/** Lets the main looper and the app's own threads run for about ms of real time, the looper's clock kept with it. */
	public static void pump(long ms) {
		long last = System.currentTimeMillis(), end = last + ms;
		do {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		} while (last < end);
	}

	/** Pumps until the condition holds, at most ms; returns whether it held. */
	public static boolean pumpUntil(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			pump(50);
		}
		return true;
	}

	/** Starts the launcher activity as the home screen would, then the activity it starts after its splash. */
	public static Activity launch() {
		server();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Robolectric.buildActivity(KyxSplashActivity.class, launch).setup();
		pumpUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000);
		return startNext();
	}

	/** Runs the activity the app last asked to start, as the system would. */
	public static Activity startNext() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) return null;
		try {
			Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity a = Robolectric.buildActivity(c, next).setup().get();
			pump(600);
			return a;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Installs a package as the system would, its APK file and a launcher activity included. */
	public static PackageInfo install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1." + versionCode;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk");
		try {
			Files.write(apk.toPath(), new byte[64]);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.removePackage(packageName);
		pm.installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addActivityIfNotPresent(main);
		pm.addIntentFilterForActivity(main, f);
		return info;
	}

	/** Removes a package as the system uninstaller would, then tells the apps. */
	public static void uninstall(String packageName) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.removeActivity(new ComponentName(packageName, packageName + ".Main")); // its launcher activity goes with it
		pm.removePackage(packageName);
		systemBroadcast(Intent.ACTION_PACKAGE_REMOVED, packageName);
	}

	/** A package broadcast as the system sends it: to the receivers registered at run time and in the manifest. */
	public static void systemBroadcast(String action, String pkg) {
		systemBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
	}

	public static void systemBroadcast(Intent i) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(i);
		// Robolectric registers manifest receivers without their <data> filter, so these never reach them
		try {
			for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(i, 0))
				((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, i);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Finds the first actor of the type in the tree, or null. */
	public static <T extends Actor> T find(Actor a, Class<T> type) {
		if (type.isInstance(a)) return type.cast(a);
		if (a instanceof Group)
			for (Actor c : ((Group) a).getChildren()) {
				T t = find(c, type);
				if (t != null) return t;
			}
		return null;
	}

	/** Adds the texts of the visible labels in the tree, in order, to the list. */
	public static List<String> texts(Actor a, List<String> texts) {
		if (!a.isVisible()) return texts;
		if (a instanceof Label) texts.add(((Label) a).getText().toString());
		if (a instanceof Group)
			for (Actor c : ((Group) a).getChildren())
				texts(c, texts);
		return texts;
	}

	/** Reads a field the page keeps to itself, declared in its class or a superclass. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		throw new IllegalArgumentException(name);
	}

	/** Connects an input device; a gamepad has the right stick (AXIS_RZ) the app looks for when rz is set. */
	public static InputDevice device(int id, String descriptor, int sources, boolean rz) {
		InputDeviceBuilder b = InputDeviceBuilder.newBuilder().setId(id).setName("Pad " + descriptor)
				.setDescriptor(descriptor).setSources(sources);
		if (rz) b.addMotionRange(MotionEvent.AXIS_RZ, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0);
		InputDevice d = b.build();
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(d);
		return d;
	}

	/** A button press and release on the device. */
	public static void press(Activity a, InputDevice d, int code) {
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			KeyEvent e = new KeyEvent(t, t, action, code, 0, 0, d.getId(), 0, 0, d.getSources());
			((ShadowInputEvent) Shadow.extract(e)).setDevice(d); // the device the system names
			a.dispatchKeyEvent(e);
		}
		pump(50);
	}

	/** A remote-control key press: down, then up, then the app's reaction. */
	public static void key(Activity activity, int keyCode) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, keyCode, 0));
		activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, keyCode, 0));
		pump(600);
	}
}
