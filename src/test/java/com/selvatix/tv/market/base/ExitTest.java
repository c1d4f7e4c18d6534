/*
 * A custom runner adds an interceptor so that System.exit calls in the instrumented IndexPage
 * class go to Exit.exit instead, which records the status as a system property. Each test clears
 * that property when it launches and reads it back to see whether, and with what status, the page
 * exited. idle advances the main looper's clock to place a key press inside or outside the page's
 * two-second window. The first test covers the toast-then-exit sequence with no downloads. The
 * second starts a stalled download and walks both buttons of the exit dialog.
 */
package com.selvatix.tv.market.base;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.luxtone.lib.gdx.PageActivity;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.Host;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.Function;

/** BACK on the index page. IndexPage's System.exit is turned into a record (property "exit") so the JVM lives on. */
@RunWith(ExitTest.Runner.class)
@Config(instrumentedPackages = "com.selvatix.tv.market.pager.IndexPage")
public class ExitTest {

	/**
	 * Adds Exit to Robolectric's interceptors; the Config above makes IndexPage instrumented, so
	 * its System.exit calls pass through them.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> c) throws InitializationError {
			super(c);
		}

		@Override
		protected Collection<Interceptor> findInterceptors() {
			List<Interceptor> list = new ArrayList<>(super.findInterceptors());
			list.add(new Exit());
			return list;
		}
	}

	/**
	 * Robolectric can reach an interceptor either through handle or through the method handle, so
	 * both lead to the static exit below.
	 */
	public static class Exit extends Interceptor {
		public Exit() {
			super(new MethodRef(System.class, "exit"));
		}

		public Function<Object, Object> handle(MethodSignature s) {
			return (c, self, args) -> {
				// args[0] is the boxed int status of System.exit; returning null stands for its
				// void result.
				exit((Integer) args[0]);
				return null;
			};
		}

		public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
			// findStatic uses the type of the intercepted call, (int)void for System.exit, which
			// matches exit's signature.
			return MethodHandles.lookup().findStatic(Exit.class, "exit", type);
		}

		public static void exit(int status) {
			// "" + status turns 0 into "0", the string the tests compare against; the JVM keeps
			// running.
			System.setProperty("exit", "" + status);
		}
	}

	private static Activity launch() {
		// System properties live for the whole JVM, so a status recorded by an earlier test would
		// otherwise still be visible here.
		System.clearProperty("exit");
		Activity a = Host.launch();
		// Moving the clock one second runs whatever the launch posted before any key is sent.
		idle(1);
		return a;
	}

	/** Moves the clock the index page reads by s seconds. */
	private static void idle(int s) {
		// idleFor runs every task that falls due while the clock moves forward by the given
		// duration.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	@Test
	public void secondBackWithinTwoSecondsWithoutDownloadsFinishesAndExits() {
		Activity a = launch();
		Host.key(a, KEYCODE_BACK);
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		// Three seconds puts the next BACK outside the two-second window, so it counts as a first
		// press again.
		idle(3);
		Host.key(a, KEYCODE_BACK);
		// One toast came from the first BACK and one from this one; no exit was recorded.
		assertEquals("a BACK after 2 s only warns again", 2, ShadowToast.shownToastCount());
		assertNull(System.getProperty("exit"));
		// No clock movement since the last BACK, so this press falls within the window.
		Host.key(a, KEYCODE_BACK);
		assertTrue(a.isFinishing());
		assertEquals("0", System.getProperty("exit"));
	}

	@Test
	public void withADownloadRunningTheDialogOffersBackgroundOrExit() throws Exception {
		// Host's stalling server keeps the download from completing, so the running count stays at
		// 1 while the dialog is used.
		String url = Host.stallingServer(new byte[100000], 2000) + "f";
		Activity a = launch();
		GameItem g = new GameItem();
		g.setPackagename("com.t11.stall");
		g.setVersioncode(1);
		g.setFileType("apk");
		g.setApkpath(url);
		DownloadManagerImpl dm = DownloadManagerImpl.getInstance(a);
		dm.start(g);
		// The download starts asynchronously; the test waits until the manager counts it as
		// running.
		assertTrue(Host.pumpUntil(() -> dm.getRunningCount() == 1, 10000));

		Host.key(a, KEYCODE_BACK);
		// With a download running, the second BACK within the window opens ExitDialog instead of
		// exiting.
		Host.key(a, KEYCODE_BACK);
		ExitDialog dialog = Host.find(PageActivity.getTopPage().getStage().root, ExitDialog.class);
		assertTrue(dialog.isShown());
		List<String> texts = Host.texts(dialog, new ArrayList<>());
		assertEquals(List.of("Downloads running: 1 ", "Exit the market?", "Background", "Exit"), texts);
		// CENTER selects "Background", which is expected to send a home intent while leaving the
		// activity and the download alive.
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(Host.pumpUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(Intent.ACTION_MAIN.equals(home.getAction()) && home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(dialog.isShown() || a.isFinishing());
		assertEquals(1, dm.getRunningCount());

		// Past the window again, so the next two BACKs reopen the dialog.
		idle(3);
		Host.key(a, KEYCODE_BACK);
		Host.key(a, KEYCODE_BACK);
		// RIGHT moves the selection from "Background" to "Exit".
		Host.key(a, KEYCODE_DPAD_RIGHT);
		Host.key(a, KEYCODE_DPAD_CENTER);
		assertTrue(Host.pumpUntil(() -> System.getProperty("exit") != null, 5000));
		assertEquals("0", System.getProperty("exit"));
		assertTrue(Host.pumpUntil(a::isFinishing, 5000));
		// Stops the download and waits for the count to reach 0, so it does not outlive the test.
		dm.stopAll();
		assertTrue(Host.pumpUntil(() -> dm.getRunningCount() == 0, 10000));
	}

}
