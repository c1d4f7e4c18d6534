/*
 * Checks the uninstall tile of the manage tab from end to end. Two packages are installed with
 * different install times, so the order of the list can be asserted. The test opens one app and
 * asks to uninstall it, then removes the package through Host and waits for the list to drop it.
 * It drains the started service intents to find the uninstall event for that package. Finally it
 * checks that the emptied list picks up later installs, including one made while the API domain
 * points at a port that refuses connections.
 */
package com.selvatix.tv.market.pager.manage;

import static android.view.KeyEvent.*;
import static com.selvatix.tv.market.pager.manage.DownloadManagePageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.luxtone.lib.gdx.PageActivity;
import com.selvatix.tv.market.Host;
import com.selvatix.tv.market.http.ApiUrl;
import com.selvatix.tv.market.pager.mygame.ApplicationStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Manage tab, uninstall tile: the installed apps newest first; OK opens or uninstalls; the list follows the removal. */
@RunWith(RobolectricTestRunner.class)
public class UninstallPageTest {

	@Test
	public void okOpensOrUninstallsAndTheListDropsTheRemovedPackage() throws Exception {
		// Install time 2000 against 1000 makes racing the newer install, so it must come first in
		// the newest-first list.
		Host.install("com.demo.racing", 3).firstInstallTime = 2000;
		Host.install("org.other.tool", 1).firstInstallTime = 1000;
		Activity a = Host.launch();
		// The page builds its rows from ApplicationStore, so the test waits for the store's first
		// load before navigating.
		assertTrue(Host.pumpUntil(() -> ApplicationStore.getInstance().isInit(), 15000));
		for (int k : new int[] {KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER})
			Host.key(a, k);
		assertTrue(PageActivity.getTopPage() instanceof UninstallPage);
		// Each row holds package name, version name and size, separated by a bar with two spaces
		// on each side.
		assertEquals(List.of("com.demo.racing Version 1.3  |  64 B", "org.other.tool Version 1.1  |  64 B"), rows());

		// Two OKs on the first row start the racing app's main activity. OK, right, OK on the same
		// row instead starts the system uninstall for it.
		Host.key(a, KEYCODE_DPAD_CENTER);
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertEquals("com.demo.racing/.Main", started().getComponent().flattenToShortString());
		Host.key(a, KEYCODE_DPAD_CENTER);
		Host.key(a, KEYCODE_DPAD_RIGHT);
		Host.key(a, KEYCODE_DPAD_CENTER);
		Intent uninstall = started();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.demo.racing", uninstall.getDataString());

		// Robolectric does not act on the started ACTION_DELETE, so the removal is done through
		// Host. The page must then follow it within five seconds.
		Host.uninstall("com.demo.racing");
		assertTrue(Host.pumpUntil(() -> rows().equals(List.of("org.other.tool Version 1.1  |  64 B")), 5000));
		List<String> logs = new ArrayList<>();
		// Drains every started service intent. Each log bean is turned into JSON with Gson so that
		// its fields can be matched as text.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			logs.add(new Gson().toJson(i.getSerializableExtra("logbean")));
		// Other events may come before or after, so the check only asks for one with event id 1018
		// that names the removed package.
		assertTrue(logs.toString(), logs.stream().anyMatch(l -> l.contains("\"eventid\":1018") && l.contains("\"packagename\":\"com.demo.racing\"")));
		// org.other.tool is not among the store's local games, so removing racing leaves that list
		// empty.
		assertEquals(List.of(), ApplicationStore.getInstance().getLocalGames());

		// the emptied list shows a package installed next, and one installed while the games list can't be had
		Host.uninstall("org.other.tool");
		assertTrue(Host.pumpUntil(() -> rows().isEmpty(), 5000));
		systemInstalls("com.demo.farm", 1);
		assertTrue(Host.pumpUntil(() -> rows().equals(List.of("com.demo.farm Version 1.1  |  64 B")), 5000));
		// Port 1 on loopback refuses connections, so the games list request fails. Two rows
		// afterwards show the install still reaches the list.
		ApiUrl.API_DOMAIN = "http://127.0.0.1:1";
		systemInstalls("org.other.tool", 1);
		assertTrue(Host.pumpUntil(() -> rows().size() == 2, 5000));
	}
}
