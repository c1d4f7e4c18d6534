/*
 * Tests the game update flow, with Host providing installs and the server. fresh resets the update
 * manager's static fields by reflection, so a new manager is built for the current Robolectric
 * application. The first test installs four packages and cuts short the update check's wait with
 * checkUpdatesNow. It then checks the update count, the manage tab's red dot, the update page's
 * rows, one update downloaded and handed to the installer, and the other update ignored. It also
 * checks the fetch that follows when the APK is gone. The second test calls filterUpdateGames
 * directly with hand-made items to check which versions are listed and that an ignore outlasts the
 * manager instance.
 */
package com.selvatix.tv.market.pager.manage;

import static android.view.KeyEvent.*;
import static com.selvatix.tv.market.pager.manage.DownloadManagePageTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.luxtone.lib.gdx.PageActivity;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.InstallManagerImpl;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.Host;
import com.selvatix.tv.market.base.OperateDialog;
import com.selvatix.tv.market.pager.update.GameUpdateManageImpl;
import com.selvatix.tv.market.pager.update.GameUpdateRunable;
import com.selvatix.tv.market.pager.update.UpdateManagePage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Updates: the check posting the installed packages, the update page's rows, OK to update, the right half to ignore. */
@RunWith(RobolectricTestRunner.class)
// the app keeps its download and install managers for the first application of the JVM: the launch goes first
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpdateManagePageTest {

	/** A fresh update manager for this test's application (it is a process-wide singleton). */
	private static GameUpdateManageImpl fresh() throws Exception {
		// With instance cleared and isInit false, the next getInstance builds and loads a new
		// manager. Otherwise it would return a manager tied to an earlier test's application.
		for (String f : new String[] {"instance", "isInit"}) {
			java.lang.reflect.Field s = GameUpdateManageImpl.class.getDeclaredField(f);
			s.setAccessible(true);
			s.set(null, f.equals("isInit") ? false : null);
		}
		return GameUpdateManageImpl.getInstance(RuntimeEnvironment.getApplication());
	}

	private static List<String> titles(List<GameItem> games) {
		List<String> t = new ArrayList<>();
		// Each game becomes "package versioncode", for example "com.demo.parkour 16", which keeps
		// list comparisons readable.
		games.forEach(g -> t.add(g.getPackagename() + " " + g.getVersioncode()));
		return t;
	}

	/** Cuts short the minute the update check waits after the games list has loaded. */
	private static void checkUpdatesNow() {
		// Scans every live thread's stack for a GameUpdateRunable frame and interrupts that
		// thread. The poll keeps trying for up to 15 seconds because the thread only exists once
		// the games list has loaded.
		assertTrue(Host.pumpUntil(() -> {
			for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
				for (StackTraceElement s : e.getValue())
					if (s.getClassName().equals(GameUpdateRunable.class.getName())) {
						e.getKey().interrupt();
						return true;
					}
			return false;
		}, 15000));
	}

	@Test
	public void newerInstalledGamesAreListedOkUpdatesAndRightHalfIgnores() throws Exception {
		fresh();
		Host.install("com.demo.racing", 3).firstInstallTime = 2000;
		Host.install("com.demo.farm", 1).firstInstallTime = 1000;
		// Only racing and farm are expected as updates, so cards at code 30 and org.other.tool
		// exercise the filter.
		Host.install("com.demo.cards", 30);
		Host.install("org.other.tool", 1);
		Activity a = Host.launch();
		checkUpdatesNow();
		GameUpdateManageImpl updates = GameUpdateManageImpl.getInstance(a);
		assertTrue(Host.pumpUntil(() -> updates.isInit() && updates.getUpdateFilterGamesCount() == 2, 20000));

		// The red dot is read from the index page. One right key later it must be visible, which
		// shows that pending updates mark the manage tab.
		Image dot = (Image) Host.field(PageActivity.getTopPage(), "redImg");
		Host.key(a, KEYCODE_DPAD_RIGHT);
		assertTrue(dot.isVisible());
		for (int k : new int[] {KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER})
			Host.key(a, k);
		assertTrue(PageActivity.getTopPage() instanceof UpdateManagePage);
		// Each row holds title, version, size and action. Racing, installed later, comes first.
		assertEquals(List.of("极速赛车 v2.1 / 17 kB Download", "开心农场 v1.1 / 17 kB Download"), rows());

		// OK opens an OperateDialog, and the second OK confirms it and starts the download of
		// racing's update.
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(Host.find(PageActivity.getTopPage().getStage().root, OperateDialog.class).isShown());
		Host.key(a, KEYCODE_DPAD_CENTER);
		DownloadManagerImpl m = DownloadManagerImpl.getInstance(a);
		// The first filtered game matches the first row, so its status tracks the download just
		// started.
		GameItem racing = updates.getUpdateFilterGames().get(0);
		assertTrue(Host.pumpUntil(() -> m.getStatus(racing) == DownloadStatus.DOWNLOADED, 20000));
		// The history item carries version code 21, the update's code rather than the installed 3.
		assertEquals(21, m.getHistoryItem("com.demo.racing").getItem().getVersioncode());
		// Once the download ends the row's action reads Install. OK then fires an ACTION_VIEW
		// whose data path is the saved APK.
		assertTrue(Host.pumpUntil(() -> rows().get(0).endsWith("Install"), 5000));
		Host.key(a, KEYCODE_DPAD_CENTER);
		Intent install = started();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(m.getHistoryItem("com.demo.racing").getItem().getSavePath(), install.getData().getPath());

		// Down to the farm row, right to its right half, then two OKs ignore farm, so only racing
		// is left.
		for (int k : new int[] {KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER})
			Host.key(a, k);
		assertEquals(List.of("极速赛车 v2.1 / 17 kB Install"), rows());
		// Back and OK reopen the page, and farm is still absent, so the ignore outlasts leaving
		// the page.
		Host.key(a, KEYCODE_BACK);
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertEquals(List.of("极速赛车 v2.1 / 17 kB Install"), rows());

		// a background install finds the file gone: "Download again" (then "Update") fetches that game, though none was clicked
		String apk = m.getHistoryItem("com.demo.racing").getItem().getSavePath();
		// Deleting the APK before the install makes the install find no file. The two OKs answer
		// the prompts it raises, and the file coming back with status DOWNLOADED shows it was
		// fetched again.
		new File(apk).delete();
		InstallManagerImpl.getInstance(a).install(m.getHistoryItem("com.demo.racing"));
		// The pump lets the install's first prompt appear before any key is sent.
		Host.pump(300);
		Host.key(a, KEYCODE_DPAD_CENTER);
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(Host.pumpUntil(() -> new File(apk).exists() && m.getStatus(racing) == DownloadStatus.DOWNLOADED, 20000));
	}

	@Test
	public void theIgnoredVersionStaysOffAfterARestartAndANewerOneComesBack() throws Exception {
		Host.install("com.demo.parkour", 3);
		Host.install("com.demo.chess", 11);
		GameUpdateManageImpl u = fresh();
		// Parkour is installed at 3 and offered at 16, chess is offered at its installed 11, and
		// com.demo.gone is not installed at all.
		GameItem parkour16 = item("com.demo.parkour", 16), chess11 = item("com.demo.chess", 11), gone = item("com.demo.gone", 5);
		u.updateAllGames = new ArrayList<>(List.of(parkour16, chess11, gone));
		u.filterUpdateGames();
		// Only parkour 16 is left: an equal version and a package that is not installed are both
		// dropped.
		assertEquals(List.of("com.demo.parkour 16"), titles(u.getUpdateFilterGames()));

		u.refreshIgnoreGamesList(parkour16);
		// A new manager must still hide parkour 16, so the ignore is stored outside the instance.
		u = fresh();
		u.updateAllGames = new ArrayList<>(List.of(item("com.demo.parkour", 16)));
		u.filterUpdateGames();
		assertEquals(List.of(), titles(u.getUpdateFilterGames()));

		GameItem parkour17 = item("com.demo.parkour", 17);
		// Code 17 is listed despite the ignore on 16, so an ignore holds for one version only.
		u.updateAllGames.add(parkour17);
		u.filterUpdateGames();
		assertEquals(List.of("com.demo.parkour 17"), titles(u.getUpdateFilterGames()));
		u.refreshIgnoreGamesList(parkour17);
		// Ignoring 17 replaces the entry for 16 rather than adding a second one for the same
		// package.
		assertTrue(titles(u.getUpdateIgnoreGames()).contains("com.demo.parkour 17"));
		assertFalse(titles(u.getUpdateIgnoreGames()).contains("com.demo.parkour 16"));
	}

	/**
	 * Sets only package name and version code; every other field keeps its default.
	 */
	private static GameItem item(String pkg, int versionCode) {
		GameItem g = new GameItem();
		g.setPackagename(pkg);
		g.setVersioncode(versionCode);
		return g;
	}
}
