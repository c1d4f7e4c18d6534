/*
 * Tests the settings page, which is reached by keys from the index page's settings tab. open
 * navigates there, rows reads the value each row shows, and logs drains the started service
 * intents and keeps the SettingsLogBeans as "eventid/status" strings. The tests check that default
 * and stored values show when the page opens, and that each change is written to
 * SettingSharedPreferences and logged. They also check that the check-update tile answers with a
 * toast both when the server replies and when it hangs, and that the index page checks for updates
 * by itself when update_apk is on. Finally they check that the about dialog shows its texts and
 * closes on back.
 */
package com.selvatix.tv.market.pager.setting;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.luxtone.lib.gdx.PageActivity;
import com.luxtone.lib.widget.Grid;
import com.selvatix.core.analytics.v1.statistics.SettingsLogBean;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.tv.market.Host;
import com.selvatix.tv.market.base.AboutUsDialog;
import com.selvatix.tv.market.base.StorageSelectDialog;
import com.selvatix.tv.market.pager.IndexPage;
import com.selvatix.tv.market.utils.SettingSharedPreferences;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	/**
	 * The tests write this singleton directly to set stored values before opening, and read it to
	 * see what the page saved.
	 */
	private final SettingSharedPreferences prefs = SettingSharedPreferences.getInstance();

	/** Settings tab, its first tile, OK: the settings page. */
	private static Activity open() {
		Activity a = Host.launch();
		// Three rights reach the settings tab, down reaches its first tile, and OK opens it.
		for (int k : new int[] {KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER})
			Host.key(a, k);
		assertTrue(PageActivity.getTopPage() instanceof SettingDetailPage);
		return a;
	}

	private static void keys(Activity a, int... keys) {
		for (int k : keys)
			Host.key(a, k);
	}

	/** Each row's value: the last label of each row. */
	private static List<String> rows() {
		List<String> rows = new ArrayList<>();
		// The grid's children are taken as rows, and the last Label in each is kept, so a row
		// without a label adds null.
		for (Actor r : Host.find(PageActivity.getTopPage().getStage().root, Grid.class).getChildren()) {
			String s = null;
			for (Actor l : ((Group) r).getChildren())
				if (l instanceof Label) s = ((Label) l).getText().toString();
			rows.add(s);
		}
		return rows;
	}

	/** The SettingsLogBeans handed to LogService since the last call, as "eventid/status". */
	private static List<String> logs() {
		List<String> logs = new ArrayList<>();
		// Each call empties the queue. A call before acting therefore discards older entries, and
		// the next call sees only new ones.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			if (i.getSerializableExtra("logbean") instanceof SettingsLogBean) {
				SettingsLogBean b = (SettingsLogBean) i.getSerializableExtra("logbean");
				logs.add(ReflectionHelpers.getField(b, "eventid") + "/" + b.getStatus());
			}
		return logs;
	}

	@Test
	public void rowsShowValuesAndEachChangeIsStoredAndLogged() {
		File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card");
		assertTrue(card.mkdirs());
		// A second mounted volume gives the storage dialog a choice besides the external storage.
		shadowOf((StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE))
				.addStorageVolume(new StorageVolumeBuilder("card", card, "card", UserHandle.getUserHandleForUid(0), "mounted").build());
		Activity a = open();
		// By default the storage row shows the external memory path, the server row shows "Not
		// set", and the four switches are Off.
		assertEquals(List.of(MobileUtils.getExternalMemoryPath(a), "Not set", "Off", "Off", "Off", "Off"), rows());
		// Discards the log intents from launch and navigation, so the final comparison holds only
		// the changes.
		logs();

		// Two rights on the storage row open the dialog. Right and OK then pick its second volume,
		// the card, and a toast confirms it.
		keys(a, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		assertTrue(Host.find(PageActivity.getTopPage().getStage().root, StorageSelectDialog.class).isShown());
		keys(a, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		assertEquals("Storage set", ShadowToast.getTextOfLatestToast());
		assertEquals(card.getPath(), prefs.getString("download_install_path"));

		// Down to the server row, OK opens its choices, and right then OK picks the second one,
		// which is stored as "-2".
		keys(a, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		assertEquals("-2", prefs.getString("defaultdownloadpoint"));
		// The four switches are flipped by right, OK, right and left in turn, so any of these keys
		// turns a switch.
		keys(a, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT,
				KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT);
		assertEquals(List.of(card.getPath(), "Cloud server", "On", "On", "On", "On"), rows());
		for (String k : new String[] {"direct_install", "installed_delete", "auto_download", "update_apk"})
			assertTrue(k, prefs.getBoolean(k));
		// One log per change, in order. The switches log the value before the flip, so turning one
		// on logs status 0.
		assertEquals(List.of("1036/1", "1039/1", "1023/0", "1024/0", "1025/0", "1026/0"), logs());
	}

	@Test
	public void storedValuesShowWhenThePageOpensAndAToggleLogsTheOldValue() {
		// The app data path shows as "Device storage", "-3" as "Normal server", and direct_install
		// true as On.
		prefs.setString("download_install_path", MobileUtils.getApplicationDataPath(RuntimeEnvironment.getApplication()));
		prefs.setString("defaultdownloadpoint", "-3");
		prefs.setBoolean("direct_install", true);
		Activity a = open();
		assertEquals(List.of("Device storage", "Normal server", "On", "Off", "Off", "Off"), rows());
		logs();
		// The keys end with right on the direct install row, turning it off. Its log then reads
		// 1023/1, the value before the flip.
		keys(a, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
		assertFalse(prefs.getBoolean("direct_install"));
		assertEquals("Off", rows().get(2));
		assertEquals(List.of("1023/1"), logs());
	}

	@Test
	public void checkUpdateTileShowsTheAnswerNewestOrTimedOut() throws Exception {
		Activity a = Host.launch();
		// Down and right only focus the check-update tile. No toast yet shows that no check ran at
		// launch while update_apk is off.
		keys(a, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
		assertEquals("update_apk is off: no check at start", 0, ShadowToast.shownToastCount());
		keys(a, KEYCODE_DPAD_CENTER);
		assertTrue(Host.pumpUntil(() -> "You have the newest version".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The socket accepts the connection into its backlog but nothing ever reads or replies, so
		// the check waits until the app's own timeout brings up its toast.
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) { // takes the request, never answers
			// Pointing this field at the silent socket sends the check there, as the timeout toast
			// then shows.
			MobclickAgent.SERVER = "http://127.0.0.1:" + silent.getLocalPort();
			keys(a, KEYCODE_DPAD_CENTER);
			assertTrue(Host.pumpUntil(() -> "Timed out, try again".equals(ShadowToast.getTextOfLatestToast()), 10000));
		}
	}

	@Test
	public void withUpdateApkOnTheIndexPageChecksAfterTwoSeconds() {
		// With update_apk on, launching alone must bring up the newest-version toast; the poll
		// allows up to 10 seconds.
		prefs.setBoolean("update_apk", true);
		Host.launch();
		assertTrue(Host.pumpUntil(() -> ShadowToast.shownToastCount() > 0, 10000));
		assertEquals("You have the newest version", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsVersionPublishDateAndContactsAndBackClosesIt() {
		Activity a = Host.launch();
		// The same tab, then two rights along the tiles and OK, open the about dialog.
		keys(a, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT,
				KEYCODE_DPAD_CENTER);
		AboutUsDialog about = Host.find(PageActivity.getTopPage().getStage().root, AboutUsDialog.class);
		assertTrue(about.isShown());
		// containsAll lets the dialog hold other texts besides these four.
		List<String> texts = Host.texts(about, new ArrayList<>());
		assertTrue(texts.toString(), texts.containsAll(List.of("Version 1.0 (2026-12-16)", "Web: market.example", "QQ group: none",
				"Email: support@market.example")));
		keys(a, KEYCODE_BACK);
		assertFalse(about.isShown());
		assertTrue(PageActivity.getTopPage() instanceof IndexPage);
	}

}
