/*
 * Runs the whole app through Host, launching from the splash and moving with remote keys, to check
 * two background jobs driven by settings. With direct_install on, a finished APK download goes to
 * the installer at once, but a ROM does not. With auto_download on, an unfinished download
 * restarts a few seconds after the index opens and completes with the server's bytes.
 */
package com.selvatix.tv;

import static android.view.KeyEvent.*;
import static com.selvatix.tv.market.pager.detail.DetailSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.tv.market.Host;
import com.selvatix.tv.market.pager.detail.DetailSteps;
import com.selvatix.tv.market.utils.SettingSharedPreferences;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Direct install runs first: the install manager keeps the first app's context, and with it where started activities are seen. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppJobsTest {
	@Test
	public void directInstallInstallsAFinishedDownloadWithoutAClickButNotARom() {
		SettingSharedPreferences.getInstance().setBoolean("direct_install", true);
		SettingSharedPreferences.getInstance().setString("defaultdownloadpoint", "-3");
		Activity a = Host.launch();
		Host.key(a, KEYCODE_DPAD_DOWN);
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(Host.pumpUntil(() -> screen().contains("* CategoryGamesItem\n      KyxLabel \"星际突击\""), 15000));
		open(a, "Download");
		Host.key(a, KEYCODE_DPAD_CENTER);
		button("Open");
		Host.pump(1000);
		// Drains every started activity and checks that none is an installer view, so the finished
		// ROM was not handed over.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			assertNotEquals(Intent.ACTION_VIEW, i.getAction());

		Host.key(a, KEYCODE_BACK);
		Host.key(a, KEYCODE_BACK);
		open(a, "Download", KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		Host.key(a, KEYCODE_DPAD_CENTER);
		// This time the finished APK download reaches the installer without any further click.
		assertEquals(Uri.fromFile(downloaded("com.demo.cards_30.apk")), installer().getData());
	}

	@Test
	public void unfinishedDownloadsRestartFiveSecondsAfterTheIndexOpens() throws Exception {
		SettingSharedPreferences.getInstance().setString("defaultdownloadpoint", "-3");
		Activity a = Host.launch();
		DetailSteps relay = new DetailSteps();
		relay.hold = true;
		open(a, "Download", KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		assertTrue(screen().contains("\"狂野飙车\""));
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(screen(), Host.pumpUntil(() -> screen().matches(PROGRESS), 10000));
		Host.key(a, KEYCODE_DPAD_CENTER);
		button("Resume");
		relay.hold = false;

		SettingSharedPreferences.getInstance().setBoolean("auto_download", true);
		// A second launch with auto_download on reopens the index while the earlier download is
		// still unfinished.
		Host.launch();
		DownloadManagerImpl dm = DownloadManagerImpl.getInstance(a);
		// After 2.5 s there must still be no history item, which shows the restart is delayed; the
		// following 15 s must produce one.
		Host.pump(2500);
		assertNull(dm.getHistoryItem("com.demo.wildrace"));
		assertTrue(Host.pumpUntil(() -> dm.getHistoryItem("com.demo.wildrace") != null, 15000));
		// The completed file must match the server's bytes exactly.
		assertArrayEquals(file("com.demo.wildrace-31.apk"), Files.readAllBytes(Paths.get(dm.getHistoryItem("com.demo.wildrace").getItem().getSavePath())));
	}
}
