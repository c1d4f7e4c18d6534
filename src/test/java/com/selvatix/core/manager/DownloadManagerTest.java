/*
 * Drives DownloadManagerImpl against a JDK HTTP server started once per class. That server sends
 * plain requests half a file slowly and then stalls, so a stop lands mid-download, while Range
 * requests get the rest at once. Before each test the manager singleton is cleared by reflection
 * and the application's onCreate runs again, which acts as a restart from the stored records. A
 * listener records "package code" strings that tests await or compare as exact sequences, and
 * RANGES logs every request so that resumes can be checked against the bytes on disk.
 */
package com.selvatix.core.manager;

import static com.selvatix.core.manager.ManagerConstants.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.manager.listener.DownloadListenerAdapter;
import com.selvatix.tv.market.Host;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Downloads through the manager the app has set up, from a server whose first answer for a file stalls midway. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	/**
	 * The server threads share these with the test thread, hence the concurrent map and lists.
	 */
	private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
	private static final List<String> RANGES = new CopyOnWriteArrayList<>();
	/**
	 * This latch is never counted down, so awaiting it acts as a timed sleep that keeps a plain
	 * response open for 60 s after its first half.
	 */
	private static final CountDownLatch NEVER = new CountDownLatch(1);
	private static String url;
	private final List<String> events = new CopyOnWriteArrayList<>();

	/** Serves /f/<name>: without Range, half the bytes slowly (1 KB / 20 ms), then nothing; with "bytes=N-", the rest (206). */
	@BeforeClass
	public static void serve() throws Exception {
		HttpServer http = Host.localServer();
		http.createContext("/f/", x -> {
			// substring(3) drops the leading "/f/", so "/f/resume" gives "resume".
			String name = x.getRequestURI().getPath().substring(3), range = x.getRequestHeaders().getFirst("Range");
			RANGES.add(name + " " + range);
			byte[] b = FILES.get(name);
			if (b == null) {
				x.sendResponseHeaders(404, -1);
				x.close();
				return;
			}
			// Non-digits are stripped from the header, so "bytes=123-" parses as 123; without a
			// header the start is 0.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			// The declared length is the full remainder, so a plain response cut short by the
			// stall reaches the client incomplete.
			x.sendResponseHeaders(range == null ? 200 : 206, b.length - from);
			try (OutputStream o = x.getResponseBody()) {
				// Only plain requests loop: 1000-byte chunks every 20 ms up to half the file, for
				// example 200 chunks over about 4 s for 400000 bytes.
				for (; range == null && from < b.length / 2; from += 1000) {
					o.write(b, from, 1000);
					o.flush();
					Thread.sleep(20);
				}
				// Range requests wait zero seconds and write the rest at once; exceptions from a
				// client closing the stream are swallowed by the empty catch.
				NEVER.await(range == null ? 60 : 0, TimeUnit.SECONDS);
				o.write(b, from, b.length - from);
			} catch (Exception e) {
			}
		});
		http.start();
		url = "http://127.0.0.1:" + http.getAddress().getPort() + "/f/";
	}

	/** A host restart: a new manager, set up by the app from the stored records (also binds it to this test's app). */
	@Before
	public void restart() throws Exception {
		// The field is private, so reflection is needed to null it before onCreate runs again.
		Field f = DownloadManagerImpl.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		RuntimeEnvironment.getApplication().onCreate();
	}

	private DownloadManagerImpl manager() {
		DownloadManagerImpl m = DownloadManagerImpl.getInstance(RuntimeEnvironment.getApplication());
		// Status changes and errors go into one list in the same format, so tests can assert whole
		// ordered sequences.
		m.registerWrapListener(new DownloadListenerAdapter() {
			public void onChangeStatus(int status, ManagerBean bean) {
				events.add(bean.getItem().getPackagename() + " " + status);
			}

			public void onError(long version, int code, int status, ManagerBean bean) {
				events.add(bean.getItem().getPackagename() + " " + code);
			}
		});
		return m;
	}

	private static GameItem game(String name, int size) {
		byte[] b = new byte[size];
		// Seeding with the size makes a file's bytes the same on every run for that size.
		new Random(size).nextBytes(b);
		FILES.put(name, b);
		GameItem g = new GameItem();
		g.setPackagename("com.t4." + name);
		g.setTitle(name);
		g.setVersioncode(1);
		g.setFileType("apk");
		g.setApkpath(url + name);
		return g;
	}

	private void await(GameItem g, int code) {
		String e = g.getPackagename() + " " + code;
		// The failure message includes every event seen so far.
		assertTrue(events + " lacks " + e, Host.pumpUntil(() -> events.contains(e), 20000));
	}

	private static long len(GameItem g) {
		// Returns -1 until the manager has set a save path, and the current file length after
		// that.
		return g.getSavePath() == null ? -1 : new File(g.getSavePath()).length();
	}

	@Test
	public void downloadStopsMidwayAndResumesWithRangeToDownloadedBytesOnDisk() throws Exception {
		DownloadManagerImpl m = manager();
		GameItem g = game("resume", 400000);
		m.start(g);
		await(g, STATUS_STARTED);
		// Waiting for the first bytes on disk makes the stop fall within the slow first half.
		assertTrue(Host.pumpUntil(() -> len(g) > 0, 20000));
		m.stop(g);
		await(g, STATUS_STOPED);
		long done = len(g);
		assertTrue(done > 0 && done < 200000);
		assertEquals(DownloadStatus.STOPED, m.getStatus(g));
		// The stored progress must equal the on-disk length, because the resume Range starts from
		// it.
		assertEquals(done, m.getDownloadBean(g).getPreviousProgress());
		assertEquals(List.of("com.t4.resume -272", "com.t4.resume -257", "com.t4.resume -258", "com.t4.resume -259",
				"com.t4.resume -260"), events);

		m.start(g);
		await(g, STATUS_DOWNLOADED);
		// There are exactly two requests for this file: the first plain, the second resuming at
		// the stopped length.
		assertEquals(List.of("resume null", "resume bytes=" + done + "-"), RANGES.stream().filter(r -> r.startsWith("resume ")).toList());
		assertArrayEquals(FILES.get("resume"), Files.readAllBytes(new File(g.getSavePath()).toPath()));
		assertEquals(DownloadStatus.DOWNLOADED, m.getStatus(g));
		assertEquals(g.getSavePath(), m.getHistoryItem("com.t4.resume").getItem().getSavePath());
	}

	@Test
	public void stopOnASlowLineReturnsAtOnceAndTheTaskEndsStoppedWithItsBytes() {
		DownloadManagerImpl m = manager();
		GameItem g = game("slow", 200000);
		// This server sends one byte every 2 s after the first half, so the task blocks inside a
		// read.
		g.setApkpath(Host.stallingServer(FILES.get("slow"), 2000) + "slow.apk");
		m.start(g);
		assertTrue(Host.pumpUntil(() -> len(g) > 100000, 20000));
		Host.pump(500); // the task waits in a read for the next byte
		long t = System.currentTimeMillis();
		m.stop(g);
		// stop must return without waiting for the blocked read; one second is well under the 2 s
		// gap.
		assertTrue(System.currentTimeMillis() - t < 1000);
		await(g, STATUS_STOPED);
		assertEquals(len(g), m.getDownloadBean(g).getPreviousProgress());
	}

	@Test
	public void unfinishedRecordComesBackStoppedInANewManagerAndResumes() throws Exception {
		GameItem g = game("restart", 60000);
		manager().start(g);
		// 30000 is exactly half of 60000, where the class server stalls, so the length stays put
		// during the restart.
		assertTrue(Host.pumpUntil(() -> len(g) == 30000, 20000));
		restart();
		DownloadManagerImpl m = manager();
		GameItem stored = m.getDownloadBean(g).getItem();
		assertEquals(DownloadStatus.STOPED, m.getDownloadBean(g).getStatus());
		assertEquals(30000, m.getDownloadBean(g).getPreviousProgress());
		assertEquals(g.getSavePath(), stored.getSavePath());

		// Starts the item the new manager read back; its save path was checked to match the
		// original.
		m.start(stored);
		await(g, STATUS_DOWNLOADED);
		assertTrue(RANGES.contains("restart bytes=30000-"));
		assertArrayEquals(FILES.get("restart"), Files.readAllBytes(new File(g.getSavePath()).toPath()));
	}

	@Test
	public void limiterKeepsTheThirdWaitingUntilOneEnds() {
		DownloadManagerImpl m = manager();
		GameItem a = game("a", 400000), b = game("b", 400000), c = game("c", 400000);
		m.start(a);
		m.start(b);
		m.start(c);
		await(a, STATUS_STARTED);
		await(b, STATUS_STARTED);
		// Gives the third task time to start if the limit let it.
		Host.pump(300);
		assertEquals(DownloadStatus.WAIT, m.getStatus(c));
		// c has reported only -272, the same first event the resume test sees before the others.
		assertEquals(List.of("com.t4.c -272"), events.stream().filter(e -> e.startsWith("com.t4.c ")).toList());
		assertEquals(2, m.getRunningCount());

		// Stopping one running task frees a slot, which c then takes, keeping the count at two.
		m.stop(a);
		await(a, STATUS_STOPED);
		await(c, STATUS_STARTED);
		assertEquals(2, m.getRunningCount());
	}

	@Test
	public void notFoundAndMissingFileGiveErrorCodes() {
		DownloadManagerImpl m = manager();
		GameItem gone = game("gone", 1000);
		// The bytes are removed after game() built the item, so the server answers 404.
		FILES.remove("gone");
		m.start(gone);
		await(gone, ERROR_404);
		assertEquals(ERROR_404, m.getDownloadBean(gone).getErrorCode());

		GameItem lost = game("lost", 400000);
		m.start(lost);
		assertTrue(Host.pumpUntil(() -> len(lost) > 0, 20000));
		m.stop(lost);
		await(lost, STATUS_STOPED);
		// The partial file is deleted while stopped, so the next start reports FILE_MISSING and
		// the status ends as ERROR.
		assertTrue(new File(lost.getSavePath()).delete());
		m.start(lost);
		await(lost, FILE_MISSING);
		assertEquals(DownloadStatus.ERROR, m.getStatus(lost));
	}
}
