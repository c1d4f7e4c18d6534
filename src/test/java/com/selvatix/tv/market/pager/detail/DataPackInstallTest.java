/*
 * Downloads a game with a data pack from its home tile and checks the install step: the installer
 * must be given application.temp under gpk/com.demo.dragon, and by then the 32 KiB obb must be
 * under Android/obb.
 */
package com.selvatix.tv.market.pager.detail;

import static android.view.KeyEvent.*;
import static com.selvatix.tv.market.pager.detail.DetailSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Environment;

import com.selvatix.tv.market.Host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataPackInstallTest {

	@Test
	public void dataPackIsUnpackedUnderTheInstallBaseBeforeItsApkIsInstalled() {
		Activity a = Host.launch();
		// DOWN, RIGHT, then OK opens the detail page, whose button reads Download.
		open(a, "Download", KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
		assertTrue(screen().contains("\"龙之传说\""));
		// Two OKs, then the button must read Install.
		Host.key(a, KEYCODE_DPAD_CENTER);
		Host.key(a, KEYCODE_DPAD_CENTER);
		button("Install");
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(installer().getData().getPath().endsWith("/gpk/com.demo.dragon/application.temp"));
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.demo.dragon/main.18.com.demo.dragon.obb");
		// The unpacked data pack must be exactly 32 KiB.
		assertEquals(32 * 1024, obb.length());
	}
}
