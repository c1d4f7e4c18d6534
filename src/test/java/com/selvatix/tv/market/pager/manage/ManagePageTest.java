/*
 * Robolectric tests watch the manage page's fourth tile, which follows the download of
 * com.xiaobaifile.tv. It reads USB install when idle and goes blank with a moving bar while
 * downloading. OK on it resumes, installs, opens, or offers a fresh download, depending on the
 * download and install state. Each step waits on the manager's status before pressing OK.
 */
package com.selvatix.tv.market.pager.manage;

import static android.view.KeyEvent.*;
import static com.selvatix.tv.market.pager.manage.DownloadManagePageTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.luxtone.lib.gdx.PageActivity;
import com.luxtone.lib.widget.Grid;
import com.luxtone.lib.widget.SeekBar;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.Host;
import com.selvatix.tv.market.base.XiaobaiDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Manage tab, file-manager tile: resume its download, install it, open it, or offer to download it. */
@RunWith(RobolectricTestRunner.class)
public class ManagePageTest {

	private static String tile() {
		// Position 3 of the ManagePage grid is the tile under test; its visible label texts are
		// joined and trimmed.
		Grid tiles = Host.find(Host.find(PageActivity.getTopPage().getStage().root, ManagePage.class), Grid.class);
		return texts(tiles.getActorAtPosition(3), new StringBuilder()).toString().trim();
	}

	@Test
	public void fileManagerTileResumesInstallsOpensOrOffersTheDownload() throws Exception {
		Activity a = Host.launch();
		for (int k : new int[] {KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN})
			Host.key(a, k);
		assertEquals("USB install", tile());
		DownloadManagerImpl m = DownloadManagerImpl.getInstance(a);
		GameItem part = game("com.xiaobaifile.tv", "小白文件管理器", Host.stallingServer(new byte[200000], 50) + "x.apk");
		m.start(part);
		assertTrue(Host.pumpUntil(() -> part.getSavePath() != null && new File(part.getSavePath()).length() >= 100000, 20000));
		// While the download runs, the tile shows no label text and its bar shows progress.
		assertTrue(Host.pumpUntil(() -> tile().isEmpty(), 5000));
		Grid tiles = Host.find(Host.find(PageActivity.getTopPage().getStage().root, ManagePage.class), Grid.class);
		assertTrue((Float) Host.field(Host.find(tiles.getActorAtPosition(3), SeekBar.class), "progress") > 0);
		m.stop(part);
		assertTrue(Host.pumpUntil(() -> m.getStatus(part) == DownloadStatus.STOPED, 10000));

		// OK on the stopped tile resumes the download; once it is done the tile reads USB install
		// again.
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(Host.pumpUntil(() -> m.getStatus(part) == DownloadStatus.DOWNLOADED, 20000));
		assertTrue(Host.pumpUntil(() -> tile().equals("USB install"), 5000));
		Host.key(a, KEYCODE_DPAD_CENTER);
		Intent install = started();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(part.getSavePath(), install.getData().getPath());

		// After the system install, OK launches the app with ACTION_MAIN and an open extra of Apk
		// instead of installing it.
		systemInstalls("com.xiaobaifile.tv", 25);
		Host.key(a, KEYCODE_DPAD_CENTER);
		Intent open = started();
		assertEquals(Intent.ACTION_MAIN, open.getAction());
		assertEquals("com.xiaobaifile.tv", open.getPackage());
		assertEquals("Apk", open.getStringExtra("open"));

		// With the app gone and the task cancelled, OK shows a XiaobaiDialog; confirming starts a
		// new download whose history entry points at the test server's /files/ path.
		Host.uninstall("com.xiaobaifile.tv");
		m.cancel(part);
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(Host.find(PageActivity.getTopPage().getStage().root, XiaobaiDialog.class).isShown());
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(Host.pumpUntil(() -> m.getHistoryItem("com.xiaobaifile.tv") != null, 20000));
		assertTrue(m.getHistoryItem("com.xiaobaifile.tv").getItem().getApkpath().startsWith(Host.server().url() + "/files/"));
	}

	/** A download of the file manager started over (its file deleted) takes the tile's bar back to nothing. */
	@Test
	public void fileManagerTileBarStartsOverWithItsDownload() throws Exception {
		Activity a = Host.launch();
		for (int k : new int[] {KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN})
			Host.key(a, k);
		DownloadManagerImpl m = DownloadManagerImpl.getInstance(a);
		GameItem part = game("com.xiaobaifile.tv", "小白文件管理器", Host.stallingServer(new byte[200000], 50) + "x.apk");
		m.start(part);
		Grid tiles = Host.find(Host.find(PageActivity.getTopPage().getStage().root, ManagePage.class), Grid.class);
		SeekBar bar = Host.find(tiles.getActorAtPosition(3), SeekBar.class);
		// Waits until the bar has moved, so the reset below can be seen.
		assertTrue(Host.pumpUntil(() -> (Float) Host.field(bar, "progress") > 0, 20000));
		m.stop(part);
		// the stopped task has ended too: its last read can't write its progress over the new start's
		assertTrue(Host.pumpUntil(() -> m.getStatus(part) == DownloadStatus.STOPED && m.getRunningCount() == 0, 10000));
		// The restart uses another URL, so the bar's return to 0 comes from the restart resetting
		// it.
		part.setApkpath("http://127.0.0.1:1/x.apk");
		m.start(part, true);
		assertTrue(Host.pumpUntil(() -> (Float) Host.field(bar, "progress") == 0, 5000));
		m.cancel(part);
	}
}
