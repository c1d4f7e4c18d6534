/*
 * Checks how Open on a downloaded NES ROM picks what to start from the connected input devices. A
 * device without the right-stick axis gets a toast asking for a pad, and nothing starts. A pad
 * with no saved mapping opens the controller adaptation screen; a pad with a mapping file starts
 * the emulator core and saves a key list under its descriptor. The mapping file sits under the
 * controller data folder, named by a hash of the device. Unreadable mappings and the harness
 * activity that copies native libraries out of assets are covered too.
 */
package com.selvatix.tv.fuction.fcemulator;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.example.fcemulator.FCMainActivity;
import com.garteza.nes.EmulatorActivity;
import com.luxtone.lib.gdx.ScreenDump;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.tv.market.Host;
import com.selvatix.tv.market.dir.DirManager;
import com.selvatix.tv.market.gamecontroller.support.ControllerUtils;
import com.selvatix.tv.market.gamecontroller.support.KyxControllerAdaptationActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NesLaunchTest {
	private static final String ASK = "请使用手柄玩此游戏";
	private final Application app = RuntimeEnvironment.getApplication();

	static File mapping(InputDevice pad) {
		// The same name is expected as the controllerId extra, so the file and the adaptation
		// screen refer to the same pad.
		return new File(DirManager.getInstance().getPath("/datas/controller"), ControllerUtils.MD5ForString(pad));
	}

	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void openOnADownloadedRomAsksForAPadThenAdaptsAnUnknownPadThenStartsTheCore() throws Exception {
		Activity a = Host.launch();
		for (int k : new int[] {KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER})
			Host.key(a, k); // NES tile, first ROM, Download, first server
		assertTrue(ScreenDump.dump(), Host.pumpUntil(() -> ScreenDump.dump().contains("KyxLabel \"Open\""), 15000));
		// The ROM path comes from the records that are not installed and must end in .nes and
		// exist on disk.
		String rom = DownloadManagerImpl.getInstance(app).getNoInstallRecords().getFirst().getItem().getSavePath();
		assertTrue(rom, rom.endsWith(".nes") && new File(rom).exists());

		// This device has gamepad and d-pad sources but no AXIS_RZ, so Open answers with the toast
		// alone.
		Host.device(3, "remote", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_DPAD, false);
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertEquals(ASK, ShadowToast.getTextOfLatestToast());
		assertNull(started());

		// This pad has the right stick but no mapping file yet, so the adaptation screen opens.
		InputDevice pad = Host.device(7, "pad-1", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK, true);
		Host.key(a, KEYCODE_DPAD_CENTER);
		Intent adapt = started();
		assertEquals(KyxControllerAdaptationActivity.class.getName(), adapt.getComponent().getClassName());
		assertEquals(rom, adapt.getStringExtra("nesFilePath"));
		assertEquals(mapping(pad).getName(), adapt.getStringExtra("controllerId"));
		assertEquals("Pad pad-1", adapt.getStringExtra("controllerName"));
		assertEquals("nesEmu", adapt.getStringExtra("isFrom"));

		// The mapping is by button name; the expected list takes B, A, X, Y, START, SELECT and R1
		// from it and leaves L1, L2 and R2 out.
		Files.writeString(mapping(pad).toPath(), "[{\"name\":\"B\",\"key\":97},{\"name\":\"A\",\"key\":96},{\"name\":\"X\",\"key\":100},"
				+ "{\"name\":\"Y\",\"key\":99},{\"name\":\"START\",\"key\":108},{\"name\":\"SELECT\",\"key\":109},{\"name\":\"L1\",\"key\":102},"
				+ "{\"name\":\"R1\",\"key\":103},{\"name\":\"L2\",\"key\":104},{\"name\":\"R2\",\"key\":105}]");
		Host.key(a, KEYCODE_DPAD_CENTER);
		Intent core = started();
		assertEquals(EmulatorActivity.class.getName(), core.getComponent().getClassName());
		assertEquals(rom, core.getStringExtra(EmulatorActivity.ROM));
		// The list is saved under the pad's descriptor, in the order keyList builds.
		assertEquals(keyList(97, 96, 100, 99, 108, 109, 103), savedKeys("pad-1"));
	}

	/** The list loadNes saves for the emulator: the d-pad, then B, A, X as TURBO_A, Y as TURBO_B, START, SELECT, R1. */
	static String keyList(int... codes) {
		// codes pairs with these names by index, so it needs at least seven values.
		String[] names = {"B", "A", "TURBO_A", "TURBO_B", "START", "SELECT", "R1"};
		// The d-pad entries are fixed, with the platform key codes 19 to 22 for up, down, left and
		// right.
		StringBuilder s = new StringBuilder("[{\"keyCode\":19,\"keyName\":\"UP\"},{\"keyCode\":20,\"keyName\":\"DOWN\"},"
				+ "{\"keyCode\":21,\"keyName\":\"LEFT\"},{\"keyCode\":22,\"keyName\":\"RIGHT\"}");
		for (int i = 0; i < names.length; i++)
			s.append(",{\"keyCode\":").append(codes[i]).append(",\"keyName\":\"").append(names[i]).append("\"}");
		return s.append("]").toString();
	}

	static String savedKeys(String descriptor) {
		String v = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(descriptor, null);
		// The value is stored Base64-encoded; null means nothing was saved for that descriptor.
		return v == null ? null : new String(Base64.decode(v, Base64.DEFAULT));
	}

	@Test
	public void anUnreadableMappingStartsNothing() throws Exception {
		InputDevice pad = Host.device(8, "pad-bad", InputDevice.SOURCE_GAMEPAD, true);
		// An empty file, and then an entry without a name, must both lead to no start and no saved
		// keys.
		Files.writeString(mapping(pad).toPath(), "");
		FCNesProxy.getInstance().loadNes(app, "/roms/a.nes");
		Files.writeString(mapping(pad).toPath(), "[{\"key\":96}]");
		FCNesProxy.getInstance().loadNes(app, "/roms/a.nes");
		assertNull(started());
		assertNull(savedKeys("pad-bad"));
	}

	@Test
	public void harnessScreenCopiesTheCoreOutOfAssetsAndAsksForAPad() throws Exception {
		Activity a = Robolectric.buildActivity(FCMainActivity.class).setup().get();
		Host.pump(100);
		assertEquals(ASK, ShadowToast.getTextOfLatestToast());
		for (String so : new String[] {"libkyxfcemu.so", "libemumedia.so", "libemu.so", "libnes.so"})
			assertArrayEquals(so, app.getAssets().open(so).readAllBytes(), Files.readAllBytes(new File(app.getFilesDir(), so).toPath()));
		// The default A mapping is 96, the platform's KEYCODE_BUTTON_A, and pressing that button
		// toasts the number.
		assertEquals(96, PreferenceManager.getDefaultSharedPreferences(app).getInt("gamepad_A", 0));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KEYCODE_BUTTON_A));
		assertEquals("96", ShadowToast.getTextOfLatestToast());
	}
}
