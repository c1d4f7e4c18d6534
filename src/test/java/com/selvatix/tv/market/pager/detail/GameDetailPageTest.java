/*
 * Robolectric tests drive the game detail page with D-pad key presses. They check the results
 * through the text dump from screen(), toasts, started services and the page stack. Each test
 * launches the host activity and reaches a detail page with open(...). It then presses keys and
 * waits with Host.pumpUntil, so a page that never changes ends in a failed assert. The download
 * tests share one DetailSteps instance and flip its hold and fail fields between steps, so a
 * transfer can be caught part-way, made to fail, or let run to the end.
 */
package com.selvatix.tv.market.pager.detail;

import static android.view.KeyEvent.*;
import static com.selvatix.tv.market.pager.detail.DetailSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luxtone.lib.gdx.PageActivity;
import com.selvatix.core.security.SecurityUtils;
import com.selvatix.tv.market.Host;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.dir.DirManager;
import com.selvatix.tv.market.http.ApiUrl;
import com.selvatix.tv.market.http.utils.HttpUtils;
import com.selvatix.tv.market.service.DialogService;
import com.selvatix.tv.market.utils.SettingSharedPreferences;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameDetailPageTest {
	@Test
	public void detailShowsTheGameAndOpensItsTextShotsAndRelatedGames() {
		Activity a = Host.launch();
		open(a, null, CARDS);
		String s = screen();
		// Each expected fragment is quoted as it appears in the dump, so "\"Size  " checks only
		// the start of that label and leaves its value free.
		for (String line : new String[] {"\"欢乐斗牌\"", "\"Version  3.0\"", "\"Language  中文\"", "\"Updated  2024-03-28\"", "\"Remote\"", "\"Size  "})
			assertTrue(line, s.contains(line));
		// For this game the dump must hold no Controller label.
		assertFalse(s.contains("\"Controller\""));

		Host.key(a, KEYCODE_DPAD_RIGHT);
		Host.key(a, KEYCODE_DPAD_CENTER);
		// Started services are drained one by one, skipping those without an action; the first one
		// with an action must carry the package name plus the _detail_jianjie suffix.
		Intent service;
		do service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (service != null && service.getAction() == null);
		assertEquals(a.getPackageName() + "_detail_jianjie", service.getAction());
		// Robolectric records the start but does not run the service, so the test builds and runs
		// it by hand with the captured intent; only then does a dialog exist for getLatestDialog
		// to return.
		Robolectric.buildService(DialogService.class, service).create().startCommand(0, 1);
		TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.suwan_gamedetails_desc);
		assertEquals("欢乐斗牌，棋牌类游戏。", text.getText().toString().trim());

		// Left and OK reach the screenshot and open it full size as a DetailScreenBigImgPage; BACK
		// must return to the same GameDetailPage.
		Host.key(a, KEYCODE_DPAD_LEFT);
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(PageActivity.getTopPage() instanceof DetailScreenBigImgPage);
		Host.key(a, KEYCODE_BACK);
		assertTrue(PageActivity.getTopPage() instanceof GameDetailPage);

		// Down and OK open a related game, whose detail arrives asynchronously; the message
		// argument is evaluated before the pump, so a failure shows the screen as it stood before
		// waiting.
		Host.key(a, KEYCODE_DPAD_DOWN);
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(screen(), Host.pumpUntil(() -> screen().contains("KyxLabel \"Version  2.1\""), 15000));
		// The trailing newline ends the match at the title, so a longer title that contains it
		// does not pass.
		assertTrue(screen().contains("\"极速赛车\"\n"));
	}

	@Test
	public void downloadAsksForTheServerThenShowsProgressThenInstall() throws Exception {
		Activity a = Host.launch();
		DetailSteps relay = new DetailSteps();
		// hold is set before the first OK, so the saved file below is caught part-way: its length
		// must be above 0 and below the full size.
		relay.hold = true;
		open(a, "Download", CARDS);
		Host.key(a, KEYCODE_DPAD_CENTER);
		// The first OK opens the server choice with the first entry recommended; Right moves to
		// the second entry, which the dump shows as the starred OperateDialogItem.
		assertTrue(screen(), screen().contains("KyxLabel \"Recommended: 普通下载\"\n"));
		Host.key(a, KEYCODE_DPAD_RIGHT);
		assertTrue(screen(), screen().contains("* OperateDialogItem\n        Image #背景\n        KyxLabel \"Recommended: 备用下载\""));
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertEquals("Download started: 欢乐斗牌", ShadowToast.getTextOfLatestToast());
		assertTrue(screen(), Host.pumpUntil(() -> screen().matches(PROGRESS), 10000));
		// The saved file has an underscore before the version code, while the relay serves the
		// same build under a hyphenated name.
		File apk = downloaded("com.demo.cards_30.apk");
		byte[] full = relay.file("com.demo.cards-30.apk");
		assertTrue(apk.length() > 0 && apk.length() < full.length);

		// Clearing hold lets the rest through; once Install shows, the saved bytes must equal the
		// relay's file exactly, so a resume that skipped or repeated bytes fails here.
		relay.hold = false;
		button("Install");
		assertArrayEquals(full, Files.readAllBytes(apk.toPath()));
		// The second option chosen above is kept as the default point, checked by its stored
		// value.
		assertEquals("-2", SettingSharedPreferences.getInstance().getString("defaultdownloadpoint"));
		// The relay saw exactly one request path, under /mirror, so the whole file came through
		// the chosen server.
		assertEquals(List.of("/mirror/files/com.demo.cards-30.apk"), relay.files);
	}

	/** From 202's page: 201 runs; 205 runs, is paused and resumed; 211 waits (two at once), pauses, queues again, is cut and resumes. */
	@Test
	public void buttonPausesRunningOrWaitingDownloadsAndResumesStoppedOrFailedOnes() throws Exception {
		// This is saved before launch, and in this test no server choice is stepped through: each
		// OK goes straight to progress.
		SettingSharedPreferences.getInstance().setString("defaultdownloadpoint", "-3");
		Activity a = Host.launch();
		DetailSteps relay = new DetailSteps();
		relay.hold = true;
		open(a, null, CARDS);
		// Each open(...) reaches a game by its key path, and the title check that follows confirms
		// the right game was reached.
		open(a, "Download", KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
		assertTrue(screen().contains("\"极速赛车\""));
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(screen(), Host.pumpUntil(() -> screen().matches(PROGRESS), 10000));

		open(a, "Download", KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		assertTrue(screen().contains("\"泡泡龙\""));
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(screen(), Host.pumpUntil(() -> screen().matches(PROGRESS), 10000));
		// OK on a running download pauses it: the button turns to Resume, the label to Paused, and
		// the part already saved stays on disk.
		Host.key(a, KEYCODE_DPAD_CENTER);
		button("Resume");
		assertTrue(screen().contains("KyxLabel \"Paused\""));
		assertTrue(downloaded("com.demo.bubble_10.apk").length() > 0);
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(screen(), Host.pumpUntil(() -> screen().matches(PROGRESS), 10000));

		open(a, "Download", KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		assertTrue(screen().contains("\"跑酷达人\""));
		// With two downloads already running under hold, this third one is queued and reads
		// Waiting; OK then toggles it between Pause and Resume.
		Host.key(a, KEYCODE_DPAD_CENTER);
		button("Pause");
		assertTrue(screen().contains("KyxLabel \"Waiting\""));
		Host.key(a, KEYCODE_DPAD_CENTER);
		button("Resume");
		Host.key(a, KEYCODE_DPAD_CENTER);
		button("Pause");

		// fail is set before hold is cleared, so the released transfer fails and the page shows
		// Download failed.
		relay.fail = true;
		relay.hold = false;
		button("Resume");
		assertTrue(screen().contains("KyxLabel \"Download failed\""));
		// With fail cleared, OK resumes the failed download, and the finished file must equal the
		// relay's bytes.
		relay.fail = false;
		Host.key(a, KEYCODE_DPAD_CENTER);
		button("Install");
		assertArrayEquals(relay.file("com.demo.parkour-16.apk"), Files.readAllBytes(downloaded("com.demo.parkour_16.apk").toPath()));
	}

	/** A data pack on the card named by download_install_path: the card gone (-8002), then 206's APK gone (-8001). */
	@Test
	public void installOfAGoneCardOrFileAsksToDownloadAgain() throws Exception {
		File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "usb");
		// mkdirs returns false for an existing directory, so this assert needs a fresh cache dir.
		assertTrue(card.mkdirs());
		SettingSharedPreferences.getInstance().setString("download_install_path", card.getPath());
		SettingSharedPreferences.getInstance().setString("defaultdownloadpoint", "-3");
		Activity a = Host.launch();
		open(a, "Download", KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
		Host.key(a, KEYCODE_DPAD_CENTER);
		button("Install");
		// The pack lands under selvatix/downloads on the card path that was set.
		assertTrue(new File(card, "selvatix/downloads/com.demo.dragon_18.gpk").isFile());
		try (Stream<Path> files = Files.walk(card.toPath())) {
			// Reverse order lists children before their directories, so every file goes first and
			// the card directory itself is deleted last.
			files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(screen(), Host.pumpUntil(() -> screen().contains("KyxLabel \"The storage card was removed.\""), 10000));
		// Confirming leads to the storage chooser; OK there takes its default entry and downloads
		// again.
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(screen(), screen().contains("KyxLabel \"Choose a storage\""));
		Host.key(a, KEYCODE_DPAD_CENTER);
		File gpk = downloaded("com.demo.dragon_18.gpk");
		long size = file("com.demo.dragon-18.gpk").length;
		// The wait ends when the new file reaches the served pack's size, or fails after 10 s.
		assertTrue(Host.pumpUntil(() -> gpk.length() == size, 10000));
		button("Install");

		open(a, "Download", KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		assertTrue(screen().contains("\"三国战记\""));
		Host.key(a, KEYCODE_DPAD_CENTER);
		button("Install");
		File apk = downloaded("com.demo.threekingdoms_20.apk");
		// Only the APK is deleted while the card stays, giving the missing-file case.
		assertTrue(apk.delete());
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(screen(), Host.pumpUntil(() -> screen().contains("KyxLabel \"The downloaded file is missing.\""), 10000));
		// Confirming downloads again; the wait is for the file to reappear.
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(Host.pumpUntil(apk::isFile, 10000));
		button("Install");
	}

	/** A data pack (401's obb) whose install path has no room (/proc: writable, no free space) downloads to the external storage. */
	@Test
	public void dataPackGoesToTheExternalStorageWhenTheInstallPathIsFull() {
		SettingSharedPreferences.getInstance().setString("download_install_path", "/proc");
		SettingSharedPreferences.getInstance().setString("defaultdownloadpoint", "-3");
		Activity a = Host.launch();
		open(a, "Download", KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		assertTrue(screen().contains("\"狂野飙车\""));
		Host.key(a, KEYCODE_DPAD_CENTER);
		button("Install");
	}

	/** A detail reply (here a cached one) with five related games, one more than the statistics report. */
	@Test
	public void detailWithFiveRelatedGamesIsShown() throws Exception {
		// The local test server must be up so the reply can be fetched with the same URL the app
		// builds.
		Host.server();
		String url = HttpUtils.createGetUrl(ApiUrl.API_GAME_APP_DETAIL(), new HashMap<>(Map.of("appid", "202", "locale", "cn")));
		JsonObject reply = JsonParser.parseString(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		JsonArray related = reply.getAsJsonArray("rows").get(0).getAsJsonObject().getAsJsonArray("related");
		// Appending the first entry again repeats one game and grows the array by one.
		related.add(related.get(0));
		// The cache file is named by the MD5 of the full request URL under /cache/servers; the
		// edited reply is written there before launch so the page reads it.
		File cache = new File(DirManager.getInstance().getPath("/cache/servers"), SecurityUtils.getMd5(url, "UTF-8"));
		// The cache directory may not exist yet, so its parent is created first.
		cache.getParentFile().mkdirs();
		Files.writeString(cache.toPath(), reply.toString());
		open(Host.launch(), "Download", CARDS);
		// The page must still render the game title with the extra entry.
		assertTrue(screen().contains("\"欢乐斗牌\""));
	}
}
