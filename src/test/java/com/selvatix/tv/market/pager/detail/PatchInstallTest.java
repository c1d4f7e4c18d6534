/*
 * Robolectric test of a patch update. With an old build installed, the update screen downloads a
 * patch and must hand the installer a full APK rebuilt from the installed file and the patch.
 */
package com.selvatix.tv.market.pager.detail;

import static android.view.KeyEvent.*;
import static com.selvatix.tv.market.pager.detail.DetailSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.selvatix.tv.market.Host;
import com.selvatix.tv.market.pager.update.GameUpdateManageImpl;
import com.selvatix.tv.market.utils.SettingSharedPreferences;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatchInstallTest {

	/** com.demo.farm 1 installed; the server offers 2 as a patch from 1. */
	@Test
	public void patchIsCombinedWithTheInstalledApkBeforeInstall() throws Exception {
		PackageInfo old = Host.install("com.demo.farm", 1);
		// The installed version's sourceDir gets the real version 1 APK bytes, because the patch
		// is combined with that file.
		Files.write(Paths.get(old.applicationInfo.sourceDir), file("com.demo.farm-1.apk"));
		SettingSharedPreferences.getInstance().setString("defaultdownloadpoint", "-3");
		Activity a = Host.launch();
		// hurryUpdateCheck is pumped until it returns true; then the update list must count
		// exactly one game.
		assertTrue(Host.pumpUntil(DetailSteps::hurryUpdateCheck, 15000));
		assertTrue(Host.pumpUntil(() -> GameUpdateManageImpl.getInstance(a).getUpdateFilterGamesCount() == 1, 15000));
		open(a, "Download", CARDS);
		open(a, "Update", KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(screen(), screen().contains("KyxLabel \"Update this game?\""));
		Host.key(a, KEYCODE_DPAD_CENTER);
		button("Install");
		assertTrue(downloaded("com.demo.farm-1-2.patch").isFile());
		Host.key(a, KEYCODE_DPAD_CENTER);
		Intent i = installer();
		assertTrue(i.getData().getPath().endsWith("/update/com.demo.farm1.1.apk"));
		// The installer's file must match the version 2 APK byte for byte, so any error in
		// combining the patch fails here.
		assertArrayEquals(file("com.demo.farm-2.apk"), Files.readAllBytes(Paths.get(i.getData().getPath())));
	}
}
