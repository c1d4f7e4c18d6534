/*
 * Checks InstallManagerImpl under Robolectric. A finished APK goes to the system installer as an
 * ACTION_VIEW intent with the package-archive type, and a missing file reports FILE_MISSING. A
 * downloaded gpk pack is unzipped: its APK goes to the installer and its OBB lands under the
 * external storage base. Both manager singletons are reset by reflection before each test and
 * rebuilt by the application's onCreate. A listener turns install callbacks into strings, and
 * installerIntent waits for success before reading the activity the app started.
 */
package com.selvatix.core.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.manager.listener.DownloadListenerAdapter;
import com.selvatix.core.manager.listener.InstallListenerAdapter;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.tv.market.Host;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallManagerTest {
	private final List<String> events = new CopyOnWriteArrayList<>();
	private InstallManagerImpl installer;

	/** Managers bound to this test's application, as the app sets them up at its start. */
	@Before
	public void setUp() throws Exception {
		// The download manager is reset as well, because the second test downloads through it.
		for (Class<?> c : new Class<?>[] {DownloadManagerImpl.class, InstallManagerImpl.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		RuntimeEnvironment.getApplication().onCreate();
		installer = InstallManagerImpl.getInstance(RuntimeEnvironment.getApplication());
		installer.registerListener(new InstallListenerAdapter() {
			public void onSuccess(ManagerBean data, Boolean silent) {
				events.add("success");
			}

			public void onError(Integer code, Throwable t, ManagerBean data) {
				events.add("error " + code);
			}
		});
	}

	private Intent installerIntent() {
		// The intent is read only after success is reported, so it is the one this install
		// started.
		assertTrue(events.toString(), Host.pumpUntil(() -> events.contains("success"), 20000));
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		return i;
	}

	@Test
	public void apkGoesToTheSystemInstallerAndAMissingFileIsAnError() throws Exception {
		File apk = new File(MobileUtils.getExternalMemoryPath(RuntimeEnvironment.getApplication()), "selvatix/downloads/com.t4.apk_1.apk");
		apk.getParentFile().mkdirs();
		// Four bytes are written so that the file exists; only its path is checked afterwards.
		Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4});
		GameItem g = new GameItem();
		g.setPackagename("com.t4.apk");
		// The suffix points at a file that does not exist, so the first install must fail with
		// FILE_MISSING.
		g.setSavePath(apk.getPath() + ".gone");
		installer.install(new ManagerBean(-2, DownloadStatus.DOWNLOADED, g));
		// This is checked without pumping, so the missing file is reported within the install call
		// itself.
		assertEquals(List.of("error " + ManagerConstants.FILE_MISSING), events);

		g.setSavePath(apk.getPath());
		installer.install(new ManagerBean(-2, DownloadStatus.DOWNLOADED, g));
		assertEquals(Uri.fromFile(apk), installerIntent().getData());
	}

	@Test
	public void downloadedDataPackUnpacksUnderTheInstallBaseAndHandsOverItsApk() throws Exception {
		List<Integer> codes = new CopyOnWriteArrayList<>();
		DownloadManagerImpl downloads = DownloadManagerImpl.getInstance(RuntimeEnvironment.getApplication());
		// Only status changes are collected here, and the test waits for STATUS_DOWNLOADED among
		// them.
		downloads.registerWrapListener(new DownloadListenerAdapter() {
			public void onChangeStatus(int status, ManagerBean bean) {
				codes.add(status);
			}
		});
		GameItem g = new GameItem();
		g.setPackagename("com.demo.dragon");
		g.setVersioncode(18);
		g.setFileType("gpk");
		g.setApkpath(Host.server().url() + "/files/com.demo.dragon-18.gpk");
		downloads.start(g);
		assertTrue(codes.toString(), Host.pumpUntil(() -> codes.contains(ManagerConstants.STATUS_DOWNLOADED), 20000));
		// The save name is package_versioncode.filetype under selvatix/downloads.
		assertTrue(g.getSavePath().endsWith("/selvatix/downloads/com.demo.dragon_18.gpk"));

		installer.install(downloads.getHistoryBean(g));
		String apk = installerIntent().getData().getPath();
		// The installer receives the unpacked copy named application.temp in a per-package gpk
		// folder, not the pack itself.
		assertTrue(apk, apk.endsWith("/gpk/com.demo.dragon/application.temp"));
		String base = MobileUtils.getExternalMemoryPath(RuntimeEnvironment.getApplication());
		File obb = new File(base, "Android/obb/com.demo.dragon/main.18.com.demo.dragon.obb");
		// Both unpacked files are compared with their entries read straight from the downloaded
		// zip.
		try (ZipFile zip = new ZipFile(g.getSavePath())) {
			assertArrayEquals(zip.getInputStream(zip.getEntry("application.apk")).readAllBytes(), Files.readAllBytes(new File(apk).toPath()));
			assertArrayEquals(zip.getInputStream(zip.getEntry("Android/obb/com.demo.dragon/main.18.com.demo.dragon.obb")).readAllBytes(),
					Files.readAllBytes(obb.toPath()));
		}
	}
}
