/*
 * Checks how the app reacts to a package-added broadcast. The downloaded APK is kept unless
 * installed_delete is on; when it is on, the APK is deleted and the button shows Open. The update
 * list is also filtered again, so the update for the installed farm package drops from one pending
 * to none.
 */
package com.selvatix.tv;

import static android.view.KeyEvent.*;
import static com.selvatix.tv.market.pager.detail.DetailSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selvatix.tv.market.Host;
import com.selvatix.tv.market.pager.detail.DetailSteps;
import com.selvatix.tv.market.pager.update.GameUpdateManageImpl;
import com.selvatix.tv.market.utils.SettingSharedPreferences;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alone in its class: the app listens for package events from the first app's start only. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAfterInstallTest {

	/**
	 * The package is put into the package manager before the broadcast, so it is present when the
	 * app reacts; 600 ms of pumping follows.
	 */
	static void added(Activity a, String pkg, int versionCode) {
		Host.install(pkg, versionCode);
		a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		Host.pump(600);
	}

	@Test
	public void packageAddedDeletesTheDownloadedPackageWhenSetSoAndRefiltersUpdates() {
		// Version 1 is installed before launch, which gives the single pending update the check
		// later finds.
		Host.install("com.demo.farm", 1);
		SettingSharedPreferences.getInstance().setString("defaultdownloadpoint", "-3");
		Activity a = Host.launch();
		assertTrue(Host.pumpUntil(DetailSteps::hurryUpdateCheck, 15000));
		GameUpdateManageImpl updates = GameUpdateManageImpl.getInstance(a);
		assertTrue(Host.pumpUntil(() -> updates.getUpdateFilterGamesCount() == 1, 15000));
		open(a, "Download", CARDS);
		Host.key(a, KEYCODE_DPAD_CENTER);
		button("Install");
		File cards = downloaded("com.demo.cards_30.apk");
		added(a, "com.demo.cards", 30);
		assertTrue(cards.isFile());

		open(a, "Download", KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
		Host.key(a, KEYCODE_DPAD_CENTER);
		button("Install");
		File racing = downloaded("com.demo.racing_21.apk");
		assertTrue(racing.isFile());
		// Turned on only before the second install, so the cards APK above keeps its file.
		SettingSharedPreferences.getInstance().setBoolean("installed_delete", true);
		added(a, "com.demo.racing", 21);
		assertFalse(racing.exists());
		button("Open");

		added(a, "com.demo.farm", 2);
		assertEquals(0, updates.getUpdateFilterGamesCount());
	}
}
