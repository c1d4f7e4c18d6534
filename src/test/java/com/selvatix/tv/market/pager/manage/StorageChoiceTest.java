/*
 * Covers two ways of choosing storage: the volume list raised when a download's saved storage is
 * gone, and the picker another app starts for a result. sdCard registers a removable second volume
 * with the shadow StorageManager, so the app can list two storages. The first test stores a path
 * that does not exist as the download path, starts a download from a game detail page, picks the
 * second row and checks the stored preference and the folder of the history item. The second test
 * starts SDcardActivity through pick with a small size and then an impossible one, and checks the
 * result code, the returned path and whether the activity finishes.
 */
package com.selvatix.tv.market.pager.manage;

import static android.view.KeyEvent.*;
import static com.selvatix.tv.market.pager.manage.DownloadManagePageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.luxtone.lib.gdx.PageActivity;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.tv.market.base.SDcardActivity;
import com.selvatix.tv.market.base.StorageSelectDialog;
import com.selvatix.tv.market.pager.detail.GameDetailPage;
import com.selvatix.tv.market.Host;
import com.selvatix.tv.market.utils.SettingSharedPreferences;

import java.io.File;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

/** Storage choice: the volume list when a download finds its saved storage gone, and the picker other apps start. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StorageChoiceTest {

	/** Mounts a second storage volume (an SD card) and returns its root. */
	static File sdCard() {
		// The card root sits beside the cache directory in the app's data folder, so it is a real
		// writable directory the shadow volume can point at.
		File sd = new File(RuntimeEnvironment.getApplication().getCacheDir().getParentFile(), "sdcard1");
		sd.mkdirs();
		// The volume is registered as mounted and removable so the app enumerates it as the second
		// storage. Without it only device storage would be listed and the two-row assertion would
		// fail.
		shadowOf((StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
				new StorageVolumeBuilder("sdcard1", sd, "SD card", Process.myUserHandle(), "mounted").setIsRemovable(true).build());
		return sd;
	}

	@Test
	public void downloadWithItsStorageGoneAsksForAVolumeAndSavesTheChoice() throws Exception {
		File sd = sdCard();
		// The path does not exist, so it stands for storage that was removed. This makes the
		// download ask for a volume instead of using the saved one.
		SettingSharedPreferences.getInstance().setString("download_install_path", "/mnt/removed");
		Activity a = Host.launch();
		// Down, right and OK from the index page open a game's detail page. The wait then lasts
		// until its text includes "Version", which shows the detail data has loaded.
		for (int k : new int[] {KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER})
			Host.key(a, k);
		assertTrue(Host.pumpUntil(() -> PageActivity.getTopPage() instanceof GameDetailPage
				&& texts(PageActivity.getTopPage().getStage().root, new StringBuilder()).indexOf("Version") >= 0, 10000));
		// OK on the loaded detail page starts the download, which brings up the volume dialog
		// because the saved path is missing.
		Host.key(a, KEYCODE_DPAD_CENTER);
		StorageSelectDialog volumes = Host.find(PageActivity.getTopPage().getStage().root, StorageSelectDialog.class);
		List<String> rows = rowsOf(volumes);
		assertEquals(2, rows.size());
		// Each row reads a percentage, the storage number and the free space with a unit, for
		// example "37.5% Storage 1 [ Free 2.1 GB ]". The figures are left open because they depend
		// on the host disk.
		assertTrue(rows.get(0), rows.get(0).matches("[0-9.]+% Storage 1 \\[ Free [0-9.]+ [kMGT]B \\]"));
		assertTrue(rows.get(1), rows.get(1).matches("[0-9.]+% Storage 2 \\[ Free [0-9.]+ [kMGT]B \\]"));
		// Right moves to the second row, the card, and OK picks it. The dialog closing and the
		// preference holding the card root show that the choice was stored.
		Host.key(a, KEYCODE_DPAD_RIGHT);
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertFalse(volumes.isShown());
		assertEquals(sd.getPath(), SettingSharedPreferences.getInstance().getString("download_install_path"));
		// A further OK goes on with the download on the chosen storage. The history item then
		// places the file under the card's selvatix/downloads folder.
		Host.key(a, KEYCODE_DPAD_CENTER);
		DownloadManagerImpl m = DownloadManagerImpl.getInstance(a);
		assertTrue(Host.pumpUntil(() -> m.getHistoryItem("com.demo.dragon") != null, 20000));
		// Only the parent directory is compared, so the file name the download manager picks does
		// not matter.
		assertEquals(sd.getPath() + "/selvatix/downloads/", new File(m.getHistoryItem("com.demo.dragon").getItem().getSavePath()).getParent() + "/");
	}

	@Test
	public void sdcardActivityReturnsThePickedVolumeWithCode200OrRefusesOneTooSmall() {
		// 1000 bytes fits on the first volume, so the picker returns 200 with the external storage
		// path and finishes.
		SDcardActivity picker = pick(1000L);
		assertEquals(200, shadowOf(picker).getResultCode());
		assertEquals(Environment.getExternalStorageDirectory().getPath(), shadowOf(picker).getResultIntent().getStringExtra("path"));
		assertTrue(picker.isFinishing());

		// Long.MAX_VALUE fits on no volume, so the picker shows a toast, leaves the result at
		// RESULT_CANCELED and stays open.
		picker = pick(Long.MAX_VALUE);
		assertEquals("Not enough space on this storage", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		assertFalse(picker.isFinishing());
	}

	/** Another app starts the picker for a result, for a game of the size; OK on the first volume. */
	private static SDcardActivity pick(long size) {
		// "source" set to "sdk" marks the start as coming from another app. "size" is the byte
		// count compared against the free space of the chosen volume.
		Intent start = new Intent().putExtra("source", "sdk").putExtra("size", size);
		SDcardActivity picker = Robolectric.buildActivity(SDcardActivity.class, start).setup().get();
		// The pump lets the picker build its list before the OK key is sent.
		Host.pump(600);
		Host.key(picker, KEYCODE_DPAD_CENTER);
		return picker;
	}
}
