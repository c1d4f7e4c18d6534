/*
 * Singleton download queue. start validates an item, files it as a WAIT record and calls kick,
 * which starts WAIT records as Task runnables on a pool up to the limit. A Task runs download,
 * then finish moves the record to history, back to STOPED, or to ERROR and kicks again, so each
 * ending frees a slot for the next WAIT record. The downloads, history and tasks collections are
 * guarded by the instance monitor. init is expected before start, because assignPaths reads
 * basePath from its options.
 */
package com.selvatix.core.manager;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.google.gson.Gson;
import com.selvatix.core.manager.checker.DownloadChecker;
import com.selvatix.core.manager.databases.DatabaseProvider;
import com.selvatix.core.manager.domain.DownloadOptions;
import com.selvatix.core.manager.domain.DownloadStatus;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.manager.listener.DownloadWraperListener;
import com.selvatix.tv.market.domain.FilePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP downloads with Range resume, at most options.limiter at once (the others WAIT, oldest record first),
 * records kept in memory and written through to the DatabaseProvider. Listeners are called off the lock where
 * the order allows it, each in its own try/catch.
 */
public class DownloadManagerImpl implements DownloadManager {
	private static final Gson GSON = new Gson();
	private static DownloadManagerImpl instance;

	private final Context context;
	private final List<DownloadWraperListener> listeners = new CopyOnWriteArrayList<DownloadWraperListener>();
	/**
	 * Unfinished records in insertion order; runWaitItems scans front to back, so position decides
	 * which WAIT record starts first.
	 */
	private final LinkedList<ManagerBean> downloads = new LinkedList<ManagerBean>();
	private final LinkedList<ManagerBean> history = new LinkedList<ManagerBean>();
	/**
	 * Running tasks keyed by record; its size is the number of busy slots, and insertion order
	 * serves getRunningItem.
	 */
	private final Map<ManagerBean, Task> tasks = new LinkedHashMap<ManagerBean, Task>();
	/**
	 * A cached pool runs both Task bodies and the disconnects from halt, so a halt does not queue
	 * behind running downloads.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private DatabaseProvider db;
	private DownloadChecker checker;
	private DownloadOptions options;
	private String basePath, obbPath;
	private boolean inited;
	private PowerManager.WakeLock wakeLock;

	private interface Call {
		void on(DownloadWraperListener l);
	}

	private DownloadManagerImpl(Context context) {
		// Keeps the application context when there is one, so the singleton does not hold on to a
		// shorter-lived context.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized DownloadManagerImpl getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManagerImpl(context);
		}
		return instance;
	}

	public synchronized boolean isInited() {
		return inited;
	}

	/** loads the records (unfinished ones come back STOPED), then tells options.managerListener */
	public void init(DatabaseProvider db, DownloadChecker checker, DownloadOptions options) {
		boolean ok = true;
		synchronized (this) {
			this.db = db;
			this.checker = checker;
			this.options = options;
			basePath = options.downloadBasePath;
			// Set before loading, so a failed load still leaves the manager inited with whatever
			// records were read before the failure.
			inited = true;
			try {
				for (ManagerBean b : db.load(context)) {
					// Records store the item as JSON; rebuilding it gives find a GameItem to
					// compare.
					b.item = GSON.fromJson(b.json, GameItem.class);
					if (b.type != ManagerConstants.TYPE_DOWNLOAD) {
						history.add(b);
						continue;
					}
					// ERROR keeps its status and code, while anything else, such as STARTED or
					// WAIT, becomes STOPED since no task exists yet.
					if (b.status != DownloadStatus.ERROR) {
						b.status = DownloadStatus.STOPED;
					}
					// A one-file item resumes from its partial file's length, e.g. 5000 bytes on
					// disk gives previousProgress 5000.
					if (single(b.item) && b.item.getSavePath() != null) {
						b.previousProgress = new File(b.item.getSavePath()).length();
					}
					downloads.add(b);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ok = false;
			}
		}
		// Called outside the lock, so other threads are not held up while the listener runs.
		if (options.managerListener != null) {
			if (ok) {
				options.managerListener.onDatabaseInited();
			} else {
				options.managerListener.onDatabaseInitedError();
			}
		}
	}

	public void registerWrapListener(DownloadWraperListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregisterWrapListener(DownloadWraperListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Iterates a copy-on-write snapshot, so a listener may unregister itself during a callback.
	 */
	private void fire(Call call) {
		for (DownloadWraperListener l : listeners) {
			try {
				call.on(l);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private void status(final int code, final ManagerBean b) {
		fire(new Call() {
			public void on(DownloadWraperListener l) {
				l.onChangeStatus(code, b);
			}
		});
	}

	private void error(final int code, final ManagerBean b) {
		fire(new Call() {
			public void on(DownloadWraperListener l) {
				l.onError(b.id, code, 0, b);
			}
		});
	}

	private void changed() {
		fire(new Call() {
			public void on(DownloadWraperListener l) {
				l.onDataChanged();
			}
		});
	}

	public void start(GameItem item) {
		start(item, false);
	}

	/**
	 * Validates and queues an item: an unknown item gets a new record and paths, a known one
	 * resets when restart or againTag asks, and otherwise resumes after checking its partial file.
	 * A nonzero code goes out through onError, and a new item that fails is never recorded.
	 */
	public void start(GameItem item, boolean restart) {
		if (item == null) {
			return;
		}
		ManagerBean b;
		boolean isNew;
		int code;
		synchronized (this) {
			b = find(downloads, item);
			Task old = b == null ? null : tasks.get(b);
			// Running and not stopping, or already queued, makes a second start a no-op; a
			// stopping task lets start through, and finish later sees WAIT.
			if (old != null && !old.stop || b != null && b.status == DownloadStatus.WAIT) {
				return;
			}
			isNew = b == null;
			// againTag 1, set by finish after a bad download point, forces a reset as if restart
			// were true.
			boolean reset = isNew || restart || b.item.getAgainTag() == 1;
			if (isNew) {
				b = new ManagerBean(ManagerConstants.TYPE_DOWNLOAD, DownloadStatus.WAIT, item);
			} else if (reset) {
				// A reset first deletes every file of the old item, obb and data files included,
				// before the new item replaces it.
				deleteFiles(b.item, true);
				b.item = item;
			}
			GameItem it = b.item;
			if (reset) {
				it.setAgainTag(0);
				assignPaths(it);
				code = checker == null ? 0 : checker.check(it, size(it));
				if (code == 0) {
					// Leftover files are removed and progress zeroed only after the check passes.
					deleteFiles(it, true);
					b.previousProgress = b.progress = 0;
				}
			} else {
				// A resume needs its partial file: if it is gone, lostCode gives CARD_REMOVED or
				// FILE_MISSING.
				code = b.previousProgress > 0 && single(it) ? lostCode(it.getSavePath()) : 0;
				if (code == 0 && checker != null) {
					// Only the remaining bytes are checked, e.g. size 1000 with previousProgress
					// 400 passes 600; a fresh start passes the full 1000.
					code = checker.check(it, size(it) - b.previousProgress);
				}
			}
			if (code == 0) {
				if (isNew) {
					// A new download of an item already in history replaces that record: its row
					// is deleted, and its package files too when it holds a different GameItem
					// object.
					ManagerBean done = find(history, item);
					if (done != null) {
						history.remove(done);
						delete(done);
						if (done.item != item) {
							deleteFiles(done.item, false);
						}
					}
					downloads.add(b);
				}
				b.status = DownloadStatus.WAIT;
				b.errorCode = 0;
				save(b);
			} else if (!isNew) {
				b.status = DownloadStatus.ERROR;
				b.errorCode = code;
				save(b);
			}
		}
		if (code != 0) {
			error(code, b);
			return;
		}
		if (isNew) {
			changed();
		}
		// Listeners hear WAIT before kick may move the record on to STARTING.
		status(ManagerConstants.STATUS_WAIT, b);
		kick();
	}

	public void stop(GameItem item) {
		Task t;
		ManagerBean b;
		synchronized (this) {
			b = find(downloads, item);
			t = b == null ? null : tasks.get(b);
			// Nothing to stop: unknown item, a record neither running nor queued, or a task
			// already stopping.
			if (b == null || t == null && b.status != DownloadStatus.WAIT || t != null && t.stop) {
				return;
			}
			// A running task is only flagged; its thread ends and finish saves and reports STOPED.
			// A queued record has no task, so it is saved and reported here.
			b.status = DownloadStatus.STOPED;
			if (t != null) {
				t.stop = true;
			} else {
				save(b);
			}
			// Fired inside the lock, so STOPPING reaches listeners before finish, which needs the
			// lock, can report STOPED.
			status(ManagerConstants.STATUS_STOPPING, b);
		}
		if (t != null) {
			t.halt();
		} else {
			status(ManagerConstants.STATUS_STOPED, b);
		}
	}

	public void stopAll() {
		List<ManagerBean> list;
		synchronized (this) {
			// Copies under the lock and stops outside it, since stop takes the lock itself and
			// fires listeners.
			list = new ArrayList<ManagerBean>(downloads);
		}
		for (ManagerBean b : list) {
			stop(b.item);
		}
	}

	/**
	 * Cancels an active record with all its files, or deletes a history record keeping its obb and
	 * data files; either way the row leaves the database.
	 */
	public void cancel(GameItem item) {
		ManagerBean b;
		int code;
		synchronized (this) {
			b = find(downloads, item);
			if (b != null) {
				Task t = tasks.remove(b);
				if (t != null) {
					// cancel makes finish stay silent and skip saving; the task is already out of
					// tasks, so its slot is free at once.
					t.cancel = t.stop = true;
					t.halt();
				}
				downloads.remove(b);
				code = ManagerConstants.STATUS_CANCELED;
			} else {
				b = find(history, item);
				if (b == null) {
					return;
				}
				history.remove(b);
				code = ManagerConstants.STATUS_DELETED;
			}
			deleteFiles(b.item, code == ManagerConstants.STATUS_CANCELED);
			b.status = DownloadStatus.NULL;
			delete(b);
		}
		status(code, b);
		changed();
		// Only a canceled download can have freed a slot, so only then is the queue kicked.
		if (code == ManagerConstants.STATUS_CANCELED) {
			kick();
		}
	}

	public void deleteHistory(ManagerBean bean) {
		if (bean != null) {
			cancel(bean.item);
		}
	}

	public void deleteInstallPack(ManagerBean bean) {
		// With all false, only the package file and type 1 and 4 files go; obb and data files and
		// the record remain.
		if (bean != null) {
			deleteFiles(bean.item, false);
		}
	}

	/** failed records whose card is back become resumable (STOPED) */
	public void restoreDownloadable() {
		List<ManagerBean> back = new ArrayList<ManagerBean>();
		synchronized (this) {
			for (ManagerBean b : downloads) {
				// A CARD_REMOVED record returns once the volume is back, even if lostCode now
				// reports FILE_MISSING for the file itself.
				if (b.errorCode == ManagerConstants.CARD_REMOVED && lostCode(b.item.getSavePath()) != ManagerConstants.CARD_REMOVED) {
					b.status = DownloadStatus.STOPED;
					b.errorCode = 0;
					save(b);
					back.add(b);
				}
			}
		}
		for (ManagerBean b : back) {
			status(ManagerConstants.STATUS_STOPED, b);
		}
		if (!back.isEmpty()) {
			changed();
		}
	}

	public void runWaitItems() {
		List<Task> started = new ArrayList<Task>();
		synchronized (this) {
			// At least one slot: a limiter of 0 or missing options still lets one download run.
			int limit = options == null ? 1 : Math.max(1, options.limiter);
			for (ManagerBean b : downloads) {
				if (tasks.size() >= limit) {
					break;
				}
				if (b.status == DownloadStatus.WAIT && !tasks.containsKey(b)) {
					Task t = new Task(b);
					tasks.put(b, t);
					// STARTING is set under the lock, so another runWaitItems can't pick the same
					// record.
					b.status = DownloadStatus.STARTING;
					started.add(t);
				}
			}
			// The wake lock follows the task count: held while any task runs with keepWakelock on,
			// released when none remain.
			wake();
		}
		for (Task t : started) {
			status(ManagerConstants.STATUS_STARTING, t.bean);
			// Tasks are handed to the pool after the lock is released, so their first calls into
			// the manager do not wait on this thread.
			executor.execute(t);
		}
	}

	/** tells KyxService (it holds a WifiLock while downloads run) and starts what may start */
	private void kick() {
		try {
			String pkg = context.getPackageName();
			// Explicit package-limited intent; a failure is swallowed so the queue still runs.
			context.startService(new Intent(pkg + "_start").setPackage(pkg));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		runWaitItems();
	}

	private void wake() {
		try {
			boolean on = options != null && options.keepWakelock && !tasks.isEmpty();
			if (wakeLock == null && on) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "selvatix:download");
			}
			if (on && !wakeLock.isHeld()) {
				wakeLock.acquire();
			} else if (!on && wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private class Task implements Runnable {
		final ManagerBean bean;
		/**
		 * Written by stop and cancel on other threads and polled by the download loop, hence
		 * volatile.
		 */
		volatile boolean stop, cancel;
		/**
		 * Latest connection, kept for halt; replaced when the backup URL is tried.
		 */
		volatile HttpURLConnection conn;

		Task(ManagerBean bean) {
			this.bean = bean;
		}

		public void run() {
			int code;
			try {
				// Every outcome becomes a code, so finish runs in all cases and the slot is freed.
				code = download(this);
			} catch (SocketTimeoutException e) {
				// SocketTimeoutException is an IOException, so it must be caught first to keep its
				// own code.
				code = ManagerConstants.ERROR_TIMEOUT;
			} catch (IOException e) {
				code = ManagerConstants.ERROR_NETWORK;
			} catch (Throwable e) {
				e.printStackTrace();
				code = ManagerConstants.ERROR_OTHER;
			}
			finish(this, code);
		}

		/** disconnects off the caller's thread: a disconnect waits for a read in progress on a slow line */
		void halt() {
			final HttpURLConnection c = conn;
			if (c != null) {
				executor.execute(new Runnable() {
					public void run() {
						try {
							c.disconnect();
						} catch (Throwable e) {
						}
					}
				});
			}
		}
	}

	/** 0 when every file is complete (or the task was stopped), else an error code */
	private int download(Task t) throws IOException {
		final ManagerBean b = t.bean;
		GameItem it = b.item;
		List<String[]> jobs = new ArrayList<String[]>();
		// Each job is {primary URL, backup URL, target path}: one job for a one-file item, else
		// one per FilePath.
		if (single(it)) {
			jobs.add(new String[]{it.getApkpath(), it.getDefaultDownloadPath(), it.getSavePath()});
		} else {
			for (FilePath f : it.getFiles()) {
				jobs.add(new String[]{f.getUrl(), f.getBackup(), target(f)});
			}
		}
		// With several files the item's declared size is the total; one file takes its total from
		// the response length.
		long total = jobs.size() > 1 ? size(it) : 0;
		long before = 0;
		long last = System.currentTimeMillis();
		long lastDone = 0;
		boolean started = false;
		byte[] buf = new byte[16384];
		for (String[] job : jobs) {
			File file = new File(job[2]);
			File dir = file.getParentFile();
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return ManagerConstants.ERROR_MKDIRS;
			}
			// The length on disk is the resume offset, e.g. 5000 bytes sends Range: bytes=5000-.
			long have = file.length();
			int rc = 0;
			for (int k = 0; k < 2 && !t.stop; k++) {
				String u = job[k];
				// Tries primary then backup, skipping an empty backup or one equal to the primary.
				if (TextUtils.isEmpty(u) || k == 1 && u.equals(job[0])) {
					continue;
				}
				if (k == 1) {
					fire(new Call() {
						public void on(DownloadWraperListener l) {
							l.onDriveChanged(b);
						}
					});
				}
				try {
					HttpURLConnection c = t.conn = (HttpURLConnection) new URL(u).openConnection();
					c.setConnectTimeout(15000);
					c.setReadTimeout(30000);
					if (have > 0) {
						c.setRequestProperty("Range", "bytes=" + have + "-");
					}
					rc = c.getResponseCode();
				} catch (SocketTimeoutException e) {
					rc = ManagerConstants.ERROR_TIMEOUT;
				} catch (MalformedURLException e) {
					rc = ManagerConstants.ERROR_URL;
				} catch (IOException e) {
					rc = ManagerConstants.ERROR_NETWORK;
				}
				// 200 is the full body, 206 the requested range, 416 a range past the end, taken
				// as an already complete file.
				if (rc == 200 || rc == 206 || rc == 416) {
					break;
				}
			}
			if (t.stop) {
				return 0;
			}
			// A 416 file counts as done: its length joins the running total and the next job
			// starts.
			if (rc == 416) {
				before += have;
				continue;
			}
			if (rc != 200 && rc != 206) {
				// A negative rc is returned as is; 404 maps to ERROR_404 and any other status,
				// e.g. 500, to ERROR_SERVER.
				return rc < 0 ? rc : rc == 404 ? ManagerConstants.ERROR_404 : ManagerConstants.ERROR_SERVER;
			}
			HttpURLConnection c = t.conn;
			if (rc == 200) {
				// 200 means the server ignored Range, so the file is rewritten from byte 0 (append
				// is off when have is 0).
				have = 0;
			}
			String h = c.getHeaderField("Content-Length");
			// Completeness is judged against this length below, so a response without it is
			// refused.
			long len = h == null ? -1 : Long.parseLong(h.trim());
			if (len < 0) {
				return ManagerConstants.ERROR_NO_LENGTH;
			}
			// Zero length passes only on a resume, where nothing is left to fetch.
			if (len == 0 && have == 0) {
				return ManagerConstants.ERROR_LENGTH_ZERO;
			}
			// Size of the finished file, e.g. 5000 on disk plus Content-Length 3000 gives 8000.
			long fileLen = have + len;
			if (job[2].equals(it.getSavePath())) {
				it.setContentlength(fileLen);
			}
			// Raises the total to what is known so far, so progress stays within 100% when the
			// declared size is short.
			total = Math.max(total, before + fileLen);
			// STARTED is set once per run, after a last stop check under the lock so a concurrent
			// stop's STOPED isn't overwritten.
			if (!started) {
				started = true;
				synchronized (this) {
					if (t.stop) {
						return 0;
					}
					b.status = DownloadStatus.STARTED;
				}
				status(ManagerConstants.STATUS_STARTED, b);
			}
			OutputStream out;
			try {
				out = new FileOutputStream(file, have > 0);
			} catch (IOException e) {
				return ManagerConstants.ERROR_SAVE;
			}
			InputStream in = null;
			try {
				in = c.getInputStream();
				int n;
				while (!t.stop && (n = in.read(buf)) > 0) {
					try {
						out.write(buf, 0, n);
					} catch (IOException e) {
						return ManagerConstants.ERROR_SAVE;
					}
					have += n;
					// Updated per buffer, so a stop resumes from here even between ticks.
					b.previousProgress = before + have;
					long now = System.currentTimeMillis();
					// Ticks every 500 ms; speed is bytes since the last tick per second, e.g.
					// 1048576 bytes over 500 ms gives 2097152 B/s.
					if (now - last >= 500) {
						tick(b, before + have, total, (before + have - lastDone) * 1000 / (now - last));
						last = now;
						lastDone = before + have;
					}
				}
			} finally {
				out.close();
				if (in != null) {
					in.close();
				}
			}
			if (t.stop) {
				return 0;
			}
			// A short body without a stop, e.g. 6000 of 8000 bytes, is an error; the partial data
			// stays for a resume.
			if (have < fileLen) {
				return ManagerConstants.ERROR_NOT_FULL;
			}
			before += have;
		}
		tick(b, before, before, 0);
		return 0;
	}

	/**
	 * Fills the record's display fields and notifies listeners; progress is an integer percent,
	 * e.g. 750 of 1000 gives 75.
	 */
	private void tick(final ManagerBean b, final long done, final long total, long speed) {
		b.previousProgress = done;
		b.previousLen = total;
		b.previousSpeed = speed;
		b.previousSpeedText = Formatter.formatFileSize(context, speed) + "/s";
		b.currentLoaded = Formatter.formatFileSize(context, done);
		b.previousSizeText = Formatter.formatFileSize(context, total);
		b.progress = total > 0 ? (int) (done * 100 / total) : 0;
		final String percent = b.progress + "%";
		fire(new Call() {
			public void on(DownloadWraperListener l) {
				l.onProgress(b, done, total, b.previousSpeedText, percent);
			}
		});
	}

	/**
	 * Settles the task under the lock, then reports and kicks the queue outside it.
	 */
	private void finish(Task t, int code) {
		ManagerBean b = t.bean;
		int event;
		synchronized (this) {
			tasks.remove(b);
			if (t.cancel) {
				// A canceled task was already removed and reported by cancel, so finish adds
				// nothing.
				event = 0;
			} else if (t.stop) {
				// start() during the stop asked for it again (WAIT): then it just queues anew
				event = b.status == DownloadStatus.WAIT ? 0 : ManagerConstants.STATUS_STOPED;
				if (event != 0) {
					b.status = DownloadStatus.STOPED;
				}
				save(b);
			} else if (code == 0) {
				// Success stamps the operate time and moves the record to history, saved as
				// TYPE_HISTORY.
				b.item.setOperateTime(System.currentTimeMillis());
				b.status = DownloadStatus.DOWNLOADED;
				b.type = ManagerConstants.TYPE_HISTORY;
				downloads.remove(b);
				history.add(b);
				save(b);
				event = ManagerConstants.STATUS_DOWNLOADED;
			} else {
				// a fault of the chosen download point: the pages offer another point (againTag)
				boolean again = code == ManagerConstants.ERROR_404 || code == ManagerConstants.ERROR_SERVER
						|| code == ManagerConstants.ERROR_LENGTH_ZERO || code == ManagerConstants.ERROR_NO_LENGTH
						|| code == ManagerConstants.ERROR_URL;
				// These codes set againTag so the next start resets; the record goes to STOPED
				// rather than ERROR.
				if (again) {
					b.item.setAgainTag(1);
				}
				b.status = again ? DownloadStatus.STOPED : DownloadStatus.ERROR;
				b.errorCode = code;
				save(b);
				event = code;
			}
		}
		if (event == ManagerConstants.STATUS_DOWNLOADED) {
			status(event, b);
			changed();
		} else if (event == ManagerConstants.STATUS_STOPED) {
			status(event, b);
		} else if (event != 0) {
			error(event, b);
		}
		// Kicks in every case, since this task's slot is now free.
		kick();
	}

	private ManagerBean find(List<ManagerBean> list, GameItem item) {
		if (item != null) {
			for (ManagerBean b : list) {
				if (item.equals(b.item)) {
					return b;
				}
			}
		}
		return null;
	}

	private void save(ManagerBean b) {
		if (db != null) {
			try {
				// The item is re-serialized on each save, so changes to paths or againTag reach
				// the database.
				b.json = GSON.toJson(b.item);
				db.save(b);
			} catch (Throwable e) {
				e.printStackTrace();
				// A database failure becomes an error event; the in-memory record is left as is.
				error(ManagerConstants.ERROR_DATABASE, b);
			}
		}
	}

	private void delete(ManagerBean b) {
		// An id of 0 is taken as never stored, so there is no row to delete.
		if (db != null && b.id != 0) {
			try {
				db.delete(b);
			} catch (Throwable e) {
				e.printStackTrace();
				error(ManagerConstants.ERROR_DATABASE, b);
			}
		}
	}

	private static long size(GameItem it) {
		return it.getSize() == null ? 0 : it.getSize();
	}

	/**
	 * Single file: downloads/<package>_<versioncode>.<fileType>. Files: type 1 (the APK) as
	 * downloads/<name>.temp, type 4 (patch) as downloads/<name>, *.obb under <root>/Android/obb/<package>/,
	 * the rest under <root>/Android/data/<package>/; root = item.dataRootPath, else the obb root.
	 */
	private void assignPaths(GameItem it) {
		String pkg = it.getPackagename();
		ArrayList<FilePath> files = it.getFiles();
		if (single(it)) {
			// No type or "obb" gives .apk, else the type lowercased: package com.x, version 12,
			// type ZIP gives <base>/com.x_12.zip.
			String ext = it.getFileType() == null || "obb".equalsIgnoreCase(it.getFileType()) ? "apk" : it.getFileType().toLowerCase();
			it.setSavePath(join(basePath, pkg + "_" + it.getVersioncode() + "." + ext));
			return;
		}
		String root = !TextUtils.isEmpty(it.getDataRootPath()) ? it.getDataRootPath()
				: obbPath != null ? obbPath : basePath.substring(0, Math.max(0, basePath.indexOf("/selvatix")));
		String save = null;
		for (int i = 0; i < files.size(); i++) {
			FilePath f = files.get(i);
			String name = fileName(f.getUrl(), pkg + "_" + i);
			int type = f.getFileType();
			String dir = type == 1 || type == 4 ? basePath : join(root, "Android/" + (name.endsWith(".obb") ? "obb/" : "data/") + pkg);
			f.setPath(dir.endsWith("/") ? dir : dir + "/");
			f.setFileName(name);
			// Save path is the first file, unless a type 1 file exists; then the last type 1 file
			// wins.
			if (save == null || type == 1) {
				save = target(f);
			}
		}
		it.setSavePath(save);
	}

	private static boolean single(GameItem it) {
		return it.getFiles() == null || it.getFiles().isEmpty();
	}

	private static String target(FilePath f) {
		return f.getPath() + f.getFileName() + (f.getFileType() == 1 ? ".temp" : "");
	}

	private static String join(String dir, String name) {
		return dir.endsWith("/") ? dir + name : dir + "/" + name;
	}

	private static String fileName(String url, String def) {
		// Strips query and fragment, keeps the last segment and URL-decodes it:
		// .../Game%20Data.obb?x=1 gives "Game Data.obb"; a decode failure keeps the raw text.
		String s = url == null ? "" : url.replaceAll("[?#].*$", "");
		s = s.substring(s.lastIndexOf('/') + 1);
		try {
			s = URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
		}
		return s.isEmpty() ? def : s;
	}

	/** the package files; all = also the obb/data files */
	private static void deleteFiles(GameItem it, boolean all) {
		if (it.getSavePath() != null) {
			new File(it.getSavePath()).delete();
		}
		if (it.getFiles() != null) {
			for (FilePath f : it.getFiles()) {
				if (f.getPath() != null && (all || f.getFileType() == 1 || f.getFileType() == 4)) {
					new File(target(f)).delete();
				}
			}
		}
	}

	/** 0 if the file is there, CARD_REMOVED if the volume before "/selvatix" is gone, else FILE_MISSING */
	static int lostCode(String path) {
		if (path != null && new File(path).exists()) {
			return 0;
		}
		int i = path == null ? -1 : path.indexOf("/selvatix");
		// E.g. /mnt/usb/selvatix/x.apk missing with /mnt/usb gone is CARD_REMOVED; a path without
		// "/selvatix", or with it at index 0, is FILE_MISSING.
		return i > 0 && !new File(path.substring(0, i)).isDirectory() ? ManagerConstants.CARD_REMOVED : ManagerConstants.FILE_MISSING;
	}

	public synchronized DownloadStatus getStatus(GameItem item) {
		ManagerBean b = find(downloads, item);
		return b != null ? b.status : find(history, item) != null ? DownloadStatus.DOWNLOADED : DownloadStatus.NULL;
	}

	public synchronized ManagerBean getDownloadBean(GameItem item) {
		return find(downloads, item);
	}

	public synchronized ManagerBean getHistoryBean(GameItem item) {
		return find(history, item);
	}

	public ManagerBean getHistoryItem(String packageName) {
		// Looks up history with a probe GameItem carrying only the package name.
		GameItem item = new GameItem();
		item.setPackagename(packageName);
		return getHistoryBean(item);
	}

	/** the finished record, while its package file is still on disk */
	public boolean isHistoryItem(GameItem item) {
		ManagerBean b = getHistoryBean(item);
		// A finished record whose package file is gone, or whose card is out, does not count.
		return b != null && lostCode(b.item.getSavePath()) == 0;
	}

	/** finished games that need no install (nes) */
	public synchronized LinkedList<ManagerBean> getNoInstallRecords() {
		LinkedList<ManagerBean> list = new LinkedList<ManagerBean>();
		for (ManagerBean b : history) {
			// Matches "nes" anywhere in the file type, in any case.
			if (b.item.getFileType() != null && b.item.getFileType().toLowerCase().contains("nes")) {
				list.add(b);
			}
		}
		return list;
	}

	public synchronized ManagerBean getNoInstallBean(GameItem item) {
		return find(getNoInstallRecords(), item);
	}

	public synchronized ManagerBean getDownloadBeanByIndex(int index) {
		return index >= 0 && index < downloads.size() ? downloads.get(index) : null;
	}

	public synchronized ManagerBean getHistoryBeanByIndex(int index) {
		return index >= 0 && index < history.size() ? history.get(index) : null;
	}

	public synchronized ManagerBean getRunningItem(int index) {
		return index >= 0 && index < tasks.size() ? new ArrayList<ManagerBean>(tasks.keySet()).get(index) : null;
	}

	public synchronized int getCount() {
		return downloads.size() + history.size();
	}

	public synchronized int getDownloadCount() {
		return downloads.size();
	}

	public synchronized int getRunningCount() {
		return tasks.size();
	}

	public synchronized boolean isDownloadItem(GameItem item) {
		return find(downloads, item) != null;
	}

	public synchronized void changeDownloadPath(String path) {
		// Only paths assigned from now on use it; existing records keep theirs.
		basePath = path;
	}

	public synchronized void setObbExternalPath(String path) {
		obbPath = path;
	}
}
