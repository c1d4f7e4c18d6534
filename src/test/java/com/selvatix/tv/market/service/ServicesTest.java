/*
 * Robolectric records startService calls without running them, so these tests deliver them by hand
 * to check the app's services. deliverStartedServices resolves each recorded intent to a service
 * class, creates one instance per class and keeps it in services. It calls onStartCommand and
 * describes each call as a string. The first test follows a download started from the UI and
 * checks KyxService's starts, its Wi-Fi lock and foreground notification, and an analytics post
 * reaching the server. The other tests bind KYXRemoteService through its stub, and drive
 * DialogService's description dialog directly.
 */
package com.selvatix.tv.market.service;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.luxtone.lib.gdx.ScreenDump;
import com.selvatix.core.analytics.v1.LogService;
import com.selvatix.tv.market.Host;
import com.selvatix.tv.market.R;
import com.selvatix.tv.remote.IKYXClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Keyed by class name, so a later intent for the same service reaches the same instance, as it
	 * would on a device.
	 */
	private final Map<String, Service> services = new HashMap<>();

	/** Runs the services the app asked to start, as the system would: found by the manifest, created once. */
	private List<String> deliverStartedServices() throws Exception {
		List<String> got = new ArrayList<>();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			// An explicit intent names its class, and an implicit one is resolved through the
			// manifest; an unresolvable intent would throw here.
			String name = i.getComponent() != null ? i.getComponent().getClassName()
					: app.getPackageManager().resolveService(i, 0).serviceInfo.name;
			Service s = services.get(name);
			if (s == null) services.put(name, s = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get());
			// startId is this intent's 1-based position in the current batch.
			s.onStartCommand(i, 0, got.size() + 1);
			// Every service other than KyxService is described as LogService with its "operation"
			// extra, which reads 0 when missing. " locked" tells whether KyxService holds its
			// Wi-Fi lock just after the call.
			got.add(s instanceof KyxService ? "KyxService " + i.getAction() + (wifiLockHeld() ? " locked" : "")
					: "LogService " + i.getIntExtra("operation", 0));
		}
		return got;
	}

	private boolean wifiLockHeld() throws Exception {
		// Reads the private lock from the instance created by deliverStartedServices; this fails
		// if KyxService was never delivered.
		Field f = KyxService.class.getDeclaredField("mWifiLock");
		f.setAccessible(true);
		return ((WifiManager.WifiLock) f.get(services.get(KyxService.class.getName()))).isHeld();
	}

	@Test
	public void managersStartKyxServiceAndAnalyticsIntentsReachTheEngineThroughLogService() throws Exception {
		Activity a = Host.launch();
		// Launch alone starts one LogService call, with operation -3.
		assertEquals(List.of("LogService -3"), deliverStartedServices());
		for (int k : new int[] {KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER})
			Host.key(a, k); // NES tile, first ROM, Download, first server
		// The Open label marks the end of the download flow, when both KyxService calls have been
		// made.
		assertTrue(Host.pumpUntil(() -> ScreenDump.dump().contains("KyxLabel \"Open\""), 15000));
		List<String> got = deliverStartedServices();
		assertTrue(got.toString(), got.contains("LogService -1"));
		// The analytics post with event 2001 must reach the test server within ten seconds.
		assertTrue(Host.pumpUntil(() -> Host.server().posts().stream().anyMatch(p -> p.contains("\"eventid\":2001")), 10000));
		// the download manager asks on queueing (the service takes the Wi-Fi lock) and when the download ends (it lets go)
		String pkg = app.getPackageName();
		// Only the KyxService calls are compared, in order: the first holds the lock, the second
		// has let it go.
		got.removeIf(s -> s.startsWith("LogService"));
		assertEquals(List.of("KyxService " + pkg + "_start locked", "KyxService " + pkg + "_start"), got);
		assertNotNull(shadowOf(services.get(KyxService.class.getName())).getLastForegroundNotification());
		// The "_install" action also resolves to KyxService through the manifest.
		assertEquals(KyxService.class.getName(),
				app.getPackageManager().resolveService(new Intent(pkg + "_install").setPackage(pkg), 0).serviceInfo.name);
	}

	@Test
	public void boundGameClientReadsTheConfigFlagAndPaths() throws Exception {
		KYXRemoteService service = Robolectric.buildService(KYXRemoteService.class).create().get();
		// asInterface wraps the binder returned by onBind, so the client calls run in process.
		IKYXClient client = IKYXClient.Stub.asInterface(service.onBind(new Intent(app, KYXRemoteService.class)));
		assertFalse(client.isClientConfig());
		// Without client config, both paths are empty strings for any package asked.
		assertEquals("", client.getDatapackagePath("com.demo.racing"));
		assertEquals("", client.getAssetsPath("com.demo.racing"));
		// The flag is static and read on each call. It is set back to false so that later tests
		// start from the default.
		KYXRemoteService.CLIENTCONFIG = true;
		assertTrue(client.isClientConfig());
		KYXRemoteService.CLIENTCONFIG = false;
	}

	@Test
	public void descriptionDialogIsMadeOnceKeepsTextForAnEmptyDescriptionAndClosesOnClick() throws Exception {
		String pkg = app.getPackageName();
		// The action is the package name plus "_detail_jianjie", and the description is HTML.
		Intent intent = new Intent(pkg + "_detail_jianjie").setPackage(pkg).putExtra("description", "<p>Full <b>text</b></p>");
		assertEquals(DialogService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		DialogService service = Robolectric.buildService(DialogService.class, intent).create().get();
		service.onStartCommand(intent, 0, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView text = dialog.findViewById(R.id.suwan_gamedetails_desc);
		// The tags are stripped from the shown text, and the result is trimmed before comparing.
		assertEquals("Full text", text.getText().toString().trim());

		dialog.findViewById(R.id.dialog_scrollview).performClick();
		assertFalse(dialog.isShowing());
		// An empty description shows the same dialog again and keeps the previous text.
		service.onStartCommand(new Intent(intent).putExtra("description", ""), 0, 2);
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(dialog.isShowing());
		assertEquals("Full text", text.getText().toString().trim());
		// An intent with another action leaves the text unchanged.
		service.onStartCommand(new Intent("other").putExtra("description", "x"), 0, 3);
		assertEquals("Full text", text.getText().toString().trim());
	}
}
