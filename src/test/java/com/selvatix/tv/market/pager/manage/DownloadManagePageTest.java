/*
 * Robolectric tests fill the app's DownloadManagerImpl directly with GameItem downloads, served
 * whole by the test server or slowly by a stalling one. They then open the manage page's download
 * list and press keys on it. Rows are read back as the space-joined texts of their visible labels
 * through rowsOf and texts, so a row's state shows as its button word. Each step waits on the
 * manager's status with pumpUntil before asserting on rows.
 */
package com.selvatix.tv.market.pager.manage;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.google.gson.Gson;
import com.luxtone.lib.gdx.PageActivity;
import com.luxtone.lib.widget.Grid;
import com.luxtone.lib.widget.SeekBar;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.Host;
import com.selvatix.tv.market.base.OperateDialog;
import com.selvatix.tv.market.domain.DownloadPaths;
import com.selvatix.tv.market.models.Category;
import com.selvatix.tv.market.pager.category.CategorySecondPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Manage tab, download tile: the download manager's rows, OK on them by state, the delete zone, the empty list. */
@RunWith(RobolectricTestRunner.class)
// the app keeps its download and install managers for the first application of the JVM: the installs go first
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownloadManagePageTest {

	/**
	 * Every helper game is version 1.0, code 1 and 200000 bytes, so rows read "v1.0 / 200 kB";
	 * only the package, title and URL vary.
	 */
	static GameItem game(String pkg, String title, String url) {
		GameItem g = new GameItem();
		g.setPackagename(pkg);
		g.setTitle(title);
		g.setVersion("1.0");
		g.setVersioncode(1);
		g.setFileType("apk");
		g.setSize(200000L);
		g.setApkpath(url);
		return g;
	}

	/** The system installs the package and tells the apps. */
	static void systemInstalls(String pkg, int versionCode) {
		Host.install(pkg, versionCode);
		Host.systemBroadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
	}

	/** The visible label texts of each row of the page's list. */
	static List<String> rows() {
		return rowsOf(PageActivity.getTopPage().getStage().root);
	}

	/**
	 * Rows are the Grid's direct children: a hidden grid yields an empty list, and hidden rows are
	 * skipped.
	 */
	static List<String> rowsOf(Actor in) {
		List<String> rows = new ArrayList<>();
		Grid grid = Host.find(in, Grid.class);
		for (Actor row : grid.getChildren())
			if (row.isVisible() && grid.isVisible()) rows.add(texts(row, new StringBuilder()).toString().trim());
		return rows;
	}

	/**
	 * Walks depth first, appending each visible non-empty Label with a trailing space, while an
	 * invisible Group hides its whole subtree; labels Bubble, v1.0 / 200 kB and Install give
	 * "Bubble v1.0 / 200 kB Install " before trim.
	 */
	static StringBuilder texts(Actor a, StringBuilder b) {
		if (a.isVisible() && a instanceof Label && ((Label) a).getText().length() > 0) b.append(((Label) a).getText()).append(' ');
		if (a.isVisible() && a instanceof Group) ((Group) a).getChildren().forEach(c -> texts(c, b));
		return b;
	}

	static Intent started() {
		// A one-slot array lets the lambda store the intent; the pump waits up to 10 s for the
		// next recorded activity start, and the assert fails otherwise.
		Intent[] i = new Intent[1];
		assertTrue(Host.pumpUntil(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
		return i[0];
	}

	@Test
	public void rowsPauseResumeInstallOpenAndDeleteUntilTheListOffersNewestGames() throws Exception {
		Host.install("com.t10.stall", 1); // an app, not a game: ApplicationStore has no game entry for it
		DownloadManagerImpl m = DownloadManagerImpl.getInstance(RuntimeEnvironment.getApplication());
		GameItem done = game("com.demo.bubble", "Bubble", Host.server().url() + "/files/com.demo.bubble-10.apk");
		m.start(done);
		assertTrue(Host.pumpUntil(() -> m.getStatus(done) == DownloadStatus.DOWNLOADED, 20000));
		// 200000 zero bytes are served by the stalling server; the returned base is joined with
		// the file name.
		GameItem part = game("com.t10.stall", "Stall", Host.stallingServer(new byte[200000], 50) + "stall.apk");
		m.start(part);
		// Waiting for half of the 200000 bytes leaves the download running when the page opens.
		assertTrue(Host.pumpUntil(() -> part.getSavePath() != null && new File(part.getSavePath()).length() >= 100000, 20000));

		Activity a = Host.launch();
		for (int k : new int[] {KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER})
			Host.key(a, k);
		assertTrue(PageActivity.getTopPage() instanceof DownloadManagePage);
		List<String> rows = rows();
		// The running row shows the 100 kB saved so far, a speed and Pause; the regex leaves the
		// speed free.
		assertTrue(rows.get(0), rows.get(0).matches("Stall 100 kB .*B/s Pause"));
		assertEquals("Bubble v1.0 / 200 kB Install", rows.get(1));
		// The bar's progress is read through its field; a value above zero means it follows the
		// running download.
		SeekBar bar = Host.find(Host.find(PageActivity.getTopPage().getStage().root, Grid.class).getChildren().get(0), SeekBar.class);
		assertTrue((Float) Host.field(bar, "progress") > 0);

		// a resume from elsewhere finds the part gone: "Download again" restarts it, though no row was clicked
		m.stop(part);
		assertTrue(Host.pumpUntil(() -> m.getStatus(part) == DownloadStatus.STOPED, 5000));
		new File(part.getSavePath()).delete();
		m.start(part);
		// The pump lets the restart meet the missing part before OK answers the dialog it raises.
		Host.pump(300);
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(Host.pumpUntil(() -> new File(part.getSavePath()).length() >= 100000, 20000));

		// OK on the running row pauses it; the row then shows the total 200 kB with Paused and
		// Resume.
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(Host.pumpUntil(() -> m.getStatus(part) == DownloadStatus.STOPED, 5000));
		assertEquals("Stall 200 kB Paused Resume", rows().get(0));
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(Host.pumpUntil(() -> m.getStatus(part) == DownloadStatus.DOWNLOADED, 20000));
		Host.pump(300);
		// All 200000 bytes are saved and both rows offer Install, with Bubble first.
		assertEquals(200000, new File(part.getSavePath()).length());
		assertEquals(List.of("Bubble v1.0 / 200 kB Install", "Stall v1.0 / 200 kB Install"), rows());

		Host.key(a, KEYCODE_DPAD_CENTER);
		Intent install = started();
		// The install is an ACTION_VIEW on the saved file's URI.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File(done.getSavePath())), install.getData());
		systemInstalls("com.demo.bubble", 10);
		// After the added-package broadcast, the first row's button becomes Open, and OK launches
		// that package.
		assertTrue(Host.pumpUntil(() -> rows().get(0).endsWith("Open"), 10000));
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertEquals("com.demo.bubble", started().getComponent().getPackageName());

		// Right moves to the delete zone; OK opens the confirm dialog, and a second OK removes
		// both the history entry and the file.
		Host.key(a, KEYCODE_DPAD_RIGHT);
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(Host.find(PageActivity.getTopPage().getStage().root, OperateDialog.class).isShown());
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertNull(m.getHistoryItem("com.demo.bubble"));
		assertFalse(new File(done.getSavePath()).exists());
		assertEquals(List.of("Stall v1.0 / 200 kB Install"), rows());
		// Two more OKs delete the Stall row the same way, leaving the manager empty.
		Host.key(a, KEYCODE_DPAD_CENTER);
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertEquals(0, m.getCount());
		assertEquals(List.of(), rows());

		// With the list empty, OK opens a CategorySecondPage whose category tid is -1.
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(PageActivity.getTopPage() instanceof CategorySecondPage);
		assertEquals(-1, ((Category) Host.field(PageActivity.getTopPage(), "category")).getTid());
	}

	/** A game whose file is not on the server, with one download point of the given id and URL. */
	static GameItem pointed(String pkg, int id, String url) {
		GameItem g = game(pkg, pkg, Host.server().url() + "/files/none.apk");
		// Gson reads the lenient JSON, with unquoted keys and single quotes, into one
		// DownloadPaths entry.
		g.setDownloadPaths(new Gson().fromJson("[{id:" + id + ",name:'Point " + id + "',url:'" + url + "'}]", DownloadPaths[].class));
		return g;
	}

	@Test
	public void stoppedGamesOfferTheirOwnDownloadPoints() throws Exception {
		DownloadManagerImpl m = DownloadManagerImpl.getInstance(RuntimeEnvironment.getApplication());
		GameItem one = pointed("com.demo.one", 1, Host.server().url() + "/files/none.apk");
		GameItem bubble = pointed("com.demo.bubble", 2, Host.server().url() + "/files/com.demo.bubble-10.apk");
		m.start(one);
		m.start(bubble);
		// Both items' apkpath is none.apk, which the server lacks; the wait is for each againTag
		// to reach 1 before the page opens.
		assertTrue(Host.pumpUntil(() -> one.getAgainTag() == 1 && bubble.getAgainTag() == 1, 20000));

		Activity a = Host.launch();
		for (int k : new int[] {KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_BACK, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER})
			Host.key(a, k);
		// The dialog lists only Point 2, the bubble game's own point; OK on it fetches from that
		// URL and the download completes.
		assertEquals(List.of("Point 2"), rowsOf(Host.find(PageActivity.getTopPage().getStage().root, OperateDialog.class)));
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(Host.pumpUntil(() -> m.getStatus(bubble) == DownloadStatus.DOWNLOADED, 20000));
	}
}
