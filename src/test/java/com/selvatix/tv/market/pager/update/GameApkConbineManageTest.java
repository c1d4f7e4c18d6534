/*
 * Tests GameApkConbineManage.apkCombine, which must rebuild a newer APK from the installed one and
 * a downloaded patch made with jbsdiff's Diff. downloaded writes known bytes as version 1's
 * installed APK, writes the patch into the downloads folder and builds a version 2 GameItem that
 * points at it. combine runs apkCombine with a callback that counts calls, and waits for exactly
 * one. The tests check the merged file's path and bytes, and that an existing merged file is
 * reused when a later patch is garbage. They also check that a broken patch or a missing installed
 * package leaves no merged file and still calls back.
 */
package com.selvatix.tv.market.pager.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.Gson;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.Host;
import com.selvatix.tv.market.dir.DirManager;
import com.selvatix.tv.market.domain.FilePath;
import com.selvatix.tv.market.utils.KyxUtils;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A downloaded update patch combined with the installed APK, as the direct install after a download does. */
@RunWith(RobolectricTestRunner.class)
public class GameApkConbineManageTest {
	/**
	 * Counts callbacks across every combine call in one test; combine compares against the count
	 * taken before its own call.
	 */
	private final AtomicInteger calls = new AtomicInteger();

	/**
	 * A seeded Random gives the same bytes on every run, so the patches are reproducible.
	 */
	private static byte[] bytes(int seed, int n) {
		byte[] b = new byte[n];
		new Random(seed).nextBytes(b);
		return b;
	}

	/** Installs pkg v1 with the given APK bytes and returns a v2 item whose files hold the downloaded patch. */
	private static GameItem downloaded(String pkg, byte[] oldApk, byte[] patch) throws Exception {
		// The installed package's sourceDir file is overwritten with oldApk, so the patch applies
		// to known bytes.
		Files.write(new File(Host.install(pkg, 1).applicationInfo.sourceDir).toPath(), oldApk);
		File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "downloads");
		dir.mkdirs();
		Files.write(new File(dir, pkg + "-1-2.patch").toPath(), patch);
		// The FilePath is built from JSON with url and fileType, and its path and file name then
		// point at the written patch.
		FilePath file = new Gson().fromJson("{\"url\":\"http://127.0.0.1/" + pkg + "-1-2.patch\",\"fileType\":4}", FilePath.class);
		file.setPath(dir.getPath() + "/");
		file.setFileName(pkg + "-1-2.patch");
		GameItem item = new GameItem();
		item.setPackagename(pkg);
		item.setVersion("1.1");
		item.setVersioncode(2);
		item.setFileType("apk");
		item.setFiles(List.of(file));
		return KyxUtils.returnGameItem(item);
	}

	private GameItem combine(GameItem item) {
		int before = calls.get();
		GameApkConbineManage.getInstance(RuntimeEnvironment.getApplication())
				.apkCombine(null, RuntimeEnvironment.getApplication(), item, calls::incrementAndGet, true);
		// The wait's result is not checked; the assertion after it fails if no callback came, or
		// more than one came by that time.
		Host.pumpUntil(() -> calls.get() > before, 15000);
		assertEquals(before + 1, calls.get());
		return item;
	}

	@Test
	public void patchGivesNewApkAndMergedApkIsReused() throws Exception {
		byte[] oldApk = bytes(1, 40000);
		// newApk is oldApk padded with zeros from 40000 to 45000 bytes, with bytes 20000 to 28999
		// replaced by 9000 other random bytes.
		byte[] newApk = Arrays.copyOf(oldApk, 45000);
		System.arraycopy(bytes(2, 9000), 0, newApk, 20000, 9000);
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		Diff.diff(oldApk, newApk, patch);

		GameItem item = combine(downloaded("com.demo.farm", oldApk, patch.toByteArray()));
		// The merged file is named package plus version name plus ".apk" in the update folder, for
		// example com.demo.farm1.1.apk.
		String merged = DirManager.getInstance().getPath("/update") + "/com.demo.farm1.1.apk";
		assertEquals(merged, item.getSavePath());
		assertArrayEquals(newApk, Files.readAllBytes(new File(merged).toPath()));

		// A 10-byte patch cannot rebuild the APK. The merged file still holding newApk and being
		// returned shows the earlier result is reused.
		GameItem again = downloaded("com.demo.farm", oldApk, new byte[10]);
		combine(again);
		assertEquals(merged, again.getSavePath());
		assertArrayEquals(newApk, Files.readAllBytes(new File(merged).toPath()));
	}

	@Test
	public void brokenPatchOrMissingOldApkLeavesNoMergedFileAndStillCallsBack() throws Exception {
		byte[] oldApk = bytes(3, 30000);
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		Diff.diff(oldApk, bytes(4, 30000), patch);
		// Keeping half of the patch bytes makes a truncated patch, so the save path must stay null
		// and no file may appear.
		byte[] cut = Arrays.copyOf(patch.toByteArray(), patch.size() / 2);
		assertNull(combine(downloaded("com.demo.cut", oldApk, cut)).getSavePath());
		assertFalse(new File(DirManager.getInstance().getPath("/update") + "/com.demo.cut1.1.apk").exists());

		GameItem gone = downloaded("com.demo.gone", oldApk, patch.toByteArray());
		// With the package removed there is no old APK to patch against; combine still asserts the
		// single callback.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.demo.gone");
		combine(gone);
		assertFalse(new File(DirManager.getInstance().getPath("/update") + "/com.demo.gone1.1.apk").exists());
	}
}
