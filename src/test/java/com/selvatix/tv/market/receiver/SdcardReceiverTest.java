/*
 * Tests how the app handles storage card broadcasts for a download kept on the card. A download
 * from a stalling Host server is started into a card folder and stopped at half its bytes. The
 * folder is then renamed away to act as a removed card. broadcast sends a media intent and checks
 * that exactly one toast with the given text follows. The test checks that starting while the card
 * is gone ends in ERROR with CARD_REMOVED, that a mount for another path keeps the error, and that
 * a mount for the card's own path resets the download to stopped so it can finish.
 */
package com.selvatix.tv.market.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.manager.ManagerConstants;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.Host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdcardReceiverTest {
	/**
	 * The test waits for half of it, SIZE / 2 = 50000 bytes, before stopping, so the file on the
	 * card is partial.
	 */
	private static final int SIZE = 100000;

	private static void broadcast(String action, File card, String toast) {
		int shown = ShadowToast.shownToastCount();
		// The intent's data is the path as a file URI.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.fromFile(card)));
		// The 200 ms pump lets the broadcast be handled and its toast be shown before the count is
		// compared.
		Host.pump(200);
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mountToastsAndMakesTheDownloadOnTheCardThatCameBackResumable() throws Exception {
		String url = Host.stallingServer(new byte[SIZE], 2000) + "f";
		Activity a = Host.launch();
		File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card");
		File away = new File(card.getParentFile(), "away");
		DownloadManagerImpl dm = DownloadManagerImpl.getInstance(RuntimeEnvironment.getApplication());
		// Downloads go into the card folder, so the partial file is lost when the folder is
		// renamed.
		dm.changeDownloadPath(card + "/selvatix/downloads/");
		GameItem g = new GameItem();
		g.setPackagename("com.t11.card");
		g.setVersioncode(1);
		g.setFileType("apk");
		g.setApkpath(url);
		dm.start(g);
		assertTrue(Host.pumpUntil(() -> new File(g.getSavePath()).length() == SIZE / 2, 10000));
		dm.stop(g);
		// The bean is kept so that its status and error code can be read after later starts.
		ManagerBean b = dm.getDownloadBean(g);
		// Waiting for no running downloads ensures the stop has finished before the folder is
		// moved.
		assertTrue(Host.pumpUntil(() -> dm.getRunningCount() == 0, 10000));

		assertTrue(card.renameTo(away));
		broadcast(Intent.ACTION_MEDIA_EJECT, card, "Storage card removed");
		broadcast(Intent.ACTION_MEDIA_REMOVED, card, "Storage card removed");
		// Starting with the card gone must not run: the bean goes to ERROR with CARD_REMOVED.
		dm.start(g);
		assertEquals(DownloadStatus.ERROR, b.getStatus());
		assertEquals(ManagerConstants.CARD_REMOVED, b.getErrorCode());
		// A mount for the "away" path stands for a different card, so the download stays in error.
		broadcast(Intent.ACTION_MEDIA_MOUNTED, away, "Storage card inserted");
		assertEquals("its card is still away", DownloadStatus.ERROR, b.getStatus());

		assertTrue(away.renameTo(card));
		broadcast(Intent.ACTION_MEDIA_MOUNTED, card, "Storage card inserted");
		// STOPED with error code 0 makes the download resumable again; its final length of SIZE
		// shows it completes.
		assertEquals(DownloadStatus.STOPED, b.getStatus());
		assertEquals(0, b.getErrorCode());
		dm.start(g);
		assertTrue(Host.pumpUntil(() -> dm.getStatus(g) == DownloadStatus.DOWNLOADED, 10000));
		assertEquals(SIZE, new File(g.getSavePath()).length());
	}
}
