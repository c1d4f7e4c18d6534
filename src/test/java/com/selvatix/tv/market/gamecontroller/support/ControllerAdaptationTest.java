/*
 * Covers the controller-adaptation screens that stand between an unknown pad and the emulator.
 * device connects either a gamepad or a keyboard through Host. mapping names the file where a
 * pad's key mapping is saved. adaptation loads a ROM through FCNesProxy and takes the activity
 * that call starts, which must be the adaptation screen. The tests press keys with Host.press,
 * then check the prompt counter, the saved mapping file, the FC check status, the emulator intent
 * and the preference stored under the pad's descriptor. The last test builds a joystick motion
 * event and checks the trigger axes MotionUtils reports.
 */
package com.selvatix.tv.market.gamecontroller.support;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.garteza.nes.EmulatorActivity;
import com.garteza.nes1.R;
import com.selvatix.tv.fuction.fcemulator.FCNesProxy;
import com.selvatix.tv.fuction.fcemulator.perference.FCNesConfig;
import com.selvatix.tv.market.Host;
import com.selvatix.tv.market.dir.DirManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputEvent;

@RunWith(RobolectricTestRunner.class)
public class ControllerAdaptationTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Connects a gamepad or, with gamepad false, a keyboard. */
	private static InputDevice device(int id, String descriptor, boolean gamepad) {
		// A gamepad reports SOURCE_GAMEPAD together with SOURCE_JOYSTICK; a keyboard reports only
		// SOURCE_KEYBOARD.
		return Host.device(id, descriptor, gamepad ? InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK : InputDevice.SOURCE_KEYBOARD, gamepad);
	}

	private static File mapping(InputDevice pad) {
		// The file lives in DirManager's /datas/controller folder, named by
		// ControllerUtils.MD5ForString of the device.
		return new File(DirManager.getInstance().getPath("/datas/controller"), ControllerUtils.MD5ForString(pad));
	}

	/** The adaptation screen as loadNes opens it for a pad it doesn't know. */
	private Activity adaptation(InputDevice pad, String rom) {
		// loadNes is given a freshly built activity, so the adaptation screen it starts is the
		// next started activity that Host.startNext takes.
		FCNesProxy.getInstance().loadNes(Robolectric.buildActivity(Activity.class).setup().get(), rom);
		Activity a = Host.startNext();
		assertTrue(a instanceof KyxControllerAdaptationActivity);
		return a;
	}

	private static String count(Activity a) {
		return ((TextView) a.findViewById(R.id.kyx_adaptation_tips_count)).getText().toString();
	}

	@Test
	public void eachPromptedKeyIsRecordedThenTheMappingSavedAndTheRomLaunched() throws Exception {
		InputDevice pad = device(7, "pad-2", true);
		Activity a = adaptation(pad, "/roms/star.nes");
		// The counter shows the current prompt out of ten.
		assertEquals("1/10", count(a));
		// the pad's buttons for the prompts B, A, X, Y, START, SELECT, L1, R1, L2, R2
		int[] codes = {KEYCODE_BUTTON_A, KEYCODE_BUTTON_B, KEYCODE_BUTTON_Y, KEYCODE_BUTTON_X, KEYCODE_BUTTON_START,
				KEYCODE_BUTTON_SELECT, KEYCODE_BUTTON_L1, KEYCODE_BUTTON_R1, KEYCODE_BUTTON_L2, KEYCODE_BUTTON_R2};
		// Each press advances the counter, e.g. i = 0 gives "2/10". After the tenth press (i = 9)
		// the text is empty.
		for (int i = 0; i < codes.length; i++) {
			Host.press(a, pad, codes[i]);
			assertEquals(i == 9 ? "" : (i + 2) + "/10", count(a));
		}
		// The screen may finish after a delay, so the looper is pumped until it does, for up to 10
		// s.
		assertTrue(Host.pumpUntil(a::isFinishing, 10000));
		String[] names = {"B", "A", "X", "Y", "START", "SELECT", "L1", "R1", "L2", "R2"};
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < names.length; i++)
			json.append(i == 0 ? "" : ",").append("{\"name\":\"").append(names[i]).append("\",\"key\":").append(codes[i]).append(",\"motion\":0}");
		assertEquals(json + "]", Files.readString(mapping(pad).toPath()));
		assertTrue(FCNesConfig.getFcCheckStatus(app));
		Intent core = shadowOf(app).getNextStartedActivity();
		assertEquals(EmulatorActivity.class.getName(), core.getComponent().getClassName());
		assertEquals("/roms/star.nes", core.getStringExtra(EmulatorActivity.ROM));
		// The preference under the descriptor "pad-2" holds Base64 of JSON. TURBO_A takes 100, the
		// Y button pressed at the X prompt, and TURBO_B takes 99, the X button pressed at the Y
		// prompt.
		String saved = new String(Base64.decode(PreferenceManager.getDefaultSharedPreferences(app).getString("pad-2", ""), 0));
		assertTrue(saved, saved.endsWith("{\"keyCode\":96,\"keyName\":\"B\"},{\"keyCode\":97,\"keyName\":\"A\"},{\"keyCode\":100,\"keyName\":\"TURBO_A\"},"
				+ "{\"keyCode\":99,\"keyName\":\"TURBO_B\"},{\"keyCode\":108,\"keyName\":\"START\"},{\"keyCode\":109,\"keyName\":\"SELECT\"},"
				+ "{\"keyCode\":103,\"keyName\":\"R1\"}]"));
	}

	@Test
	public void otherDevicesAreIgnoredAndADpadReleaseAbortsWithoutSaving() {
		// The pad and the keyboard have different ids, 7 and 9, so the screen can tell them apart.
		InputDevice pad = device(7, "pad-3", true), keyboard = device(9, "keys", false);
		Activity a = adaptation(pad, "/roms/star.nes");
		// A press from any device other than the pad being adapted leaves the counter unchanged.
		Host.press(a, keyboard, KEYCODE_BUTTON_A);
		assertEquals("1/10", count(a));
		Host.press(a, pad, KEYCODE_BUTTON_A);
		assertEquals("2/10", count(a));
		// A d-pad key from the pad ends the screen before all ten prompts are answered.
		Host.press(a, pad, KEYCODE_DPAD_LEFT);
		assertTrue(a.isFinishing());
		// Pumping 2.5 s lets any delayed save or launch happen before the checks that none did.
		Host.pump(2500);
		assertFalse(mapping(pad).exists());
		assertFalse(FCNesConfig.getFcCheckStatus(app));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void olderAdaptationScreenPromptsSevenKeysThenSavesThemAndLaunches() {
		InputDevice pad = device(7, "pad-4", true);
		// The older screen is started directly, with the ROM path in the nesFilePath extra.
		Activity a = Robolectric.buildActivity(ControllerAdaptationActivity.class,
				new Intent(app, ControllerAdaptationActivity.class).putExtra("nesFilePath", "/roms/old.nes")).setup().get();
		TextView tips = a.findViewById(R.id.kyx_sdk_adaptation_tips);
		assertEquals("请设定 A 键", tips.getText().toString());
		// A d-pad key does not answer a prompt; the tips text stays the same.
		Host.press(a, pad, KEYCODE_DPAD_UP);
		assertEquals("请设定 A 键", tips.getText().toString());
		// Seven prompts in all, A first. Pressing BUTTON_A at every prompt is accepted, so this
		// screen does not refuse a key that is already used.
		String[] next = {"X", "B", "Y", "R1", "START", "SELECT"};
		for (String k : next) {
			Host.press(a, pad, KEYCODE_BUTTON_A);
			assertEquals("请设定 " + k + " 键", tips.getText().toString());
		}
		Host.press(a, pad, KEYCODE_BUTTON_A);
		assertEquals("按键适配完成", tips.getText().toString());
		assertTrue(FCNesConfig.getFcCheckStatus(app));
		assertTrue(a.isFinishing());
		// the pad's mapping is saved, so the launch starts the core
		assertTrue(mapping(pad).exists());
		Intent core = shadowOf(app).getNextStartedActivity();
		assertEquals(EmulatorActivity.class.getName(), core.getComponent().getClassName());
		assertEquals("/roms/old.nes", core.getStringExtra(EmulatorActivity.ROM));
	}

	@Test
	public void olderAdaptationScreenLeavesOnARemotesBack() {
		Activity a = Robolectric.buildActivity(ControllerAdaptationActivity.class).setup().get();
		// A BACK from a keyboard device, such as a remote, closes the screen.
		Host.press(a, device(9, "keys", false), KEYCODE_BACK);
		assertTrue(a.isFinishing());
	}

	@Test
	public void aRightStickOnRxRyPushedDownIsListed() {
		// A joystick whose only motion range is AXIS_RY, from -1 to 1 with flat 0.1.
		InputDevice pad = InputDeviceBuilder.newBuilder().setId(8).setName("Pad").setSources(InputDevice.SOURCE_JOYSTICK)
				.addMotionRange(MotionEvent.AXIS_RY, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0).build();
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		c.setAxisValue(MotionEvent.AXIS_RY, 1);
		// The event carries device id 8 and SOURCE_JOYSTICK; the shadow then attaches pad so that
		// getDevice returns it.
		MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {new MotionEvent.PointerProperties()},
				new MotionEvent.PointerCoords[] {c}, 0, 0, 1, 1, 8, 0, InputDevice.SOURCE_JOYSTICK, 0);
		((ShadowInputEvent) Shadow.extract(e)).setDevice(pad);
		// RY pushed to 1, its maximum, is reported as the one trigger axis.
		assertEquals(List.of(MotionEvent.AXIS_RY), MotionUtils.getTriggerAxis(e));
	}
}
