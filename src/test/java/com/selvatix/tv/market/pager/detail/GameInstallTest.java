/*
 * Robolectric tests follow a detail-page download to its hand-off. An APK goes to the system
 * installer, and Open appears once the package is added; an NES ROM is opened without any
 * installer. The @Before step saves the download point before each launch, and NAME_ASCENDING
 * keeps the APK case first.
 */
package com.selvatix.tv.market.pager.detail;

import static android.view.KeyEvent.*;
import static com.selvatix.tv.market.pager.detail.DetailSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selvatix.tv.market.Host;
import com.selvatix.tv.market.utils.SettingSharedPreferences;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The APK case runs first: the install manager keeps the first app's context, and with it where started activities are seen. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameInstallTest {

	@Before
	public void savedDownloadPoint() {
		SettingSharedPreferences.getInstance().setString("defaultdownloadpoint", "-3");
	}

	/** With no storage card the APK is saved in the app's own data: the installer may read it there, no other app may write it. */
	@Test
	public void apkGoesToTheSystemInstallerThenOpensOncePackageAdded() throws Exception {
		File data = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
		Activity a = Host.launch();
		// A plain temp file stands where the external storage directory should be, so no card
		// directory can be made there.
		ShadowEnvironment.setExternalStorageDirectory(Files.createTempFile("no-card", ""));
		open(a, "Download", CARDS);
		Host.key(a, KEYCODE_DPAD_CENTER);
		button("Install");
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertEquals(Uri.fromFile(new File(data, "selvatix/downloads/com.demo.cards_30.apk")), installer().getData());
		// substring(6) keeps the three permission characters for others: "rwxr-xr-x" gives "r-x".
		// So every path must be readable and executable by others and never writable.
		for (Path p : Files.walk(new File(data, "selvatix").toPath()).toList())
			assertEquals(p.toString(), "r-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(p)).substring(6));
		Host.install("com.demo.cards", 30);
		// The added-package broadcast is what moves the page to Open.
		a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.demo.cards")));
		button("Open");
	}

	@Test
	public void nesRomOpensInTheEmulatorInsteadOfInstalling() {
		Activity a = Host.launch();
		Host.key(a, KEYCODE_DPAD_DOWN);
		Host.key(a, KEYCODE_DPAD_CENTER);
		// The category list loads asynchronously, so the test waits for the ROM's cell before
		// opening it.
		assertTrue(Host.pumpUntil(() -> screen().contains("* CategoryGamesItem\n      KyxLabel \"星际突击\""), 15000));
		open(a, "Download");
		Host.key(a, KEYCODE_DPAD_CENTER);
		button("Open");
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertEquals("请使用手柄玩此游戏", ShadowToast.getTextOfLatestToast());
		// OK on Open shows only the toast; the loop drains every started activity and rejects
		// ACTION_VIEW, the action the APK install uses.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			assertNotEquals(Intent.ACTION_VIEW, i.getAction());
	}
}
