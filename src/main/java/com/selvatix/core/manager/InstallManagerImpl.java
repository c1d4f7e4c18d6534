/*
 * Keeps a single-slot install queue. install() checks the saved file, then appends the bean to
 * waits unless the same game is already queued or running, and calls runWaitItems(), which moves
 * the head into running and hands its InstallTask to a one-thread executor. InstallTask reports
 * through the Dispatcher, which updates the bean and its history record via mark() and end()
 * before forwarding each event to the registered listeners. After each task the executor thread
 * calls runWaitItems() again, so the queue drains one game at a time. The running, task and waits
 * fields are read and written under this object's monitor.
 */
package com.selvatix.core.manager;

import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;

import com.selvatix.core.install.InstallListener;
import com.selvatix.core.install.InstallTask;
import com.selvatix.core.install.domain.Mainifest;
import com.selvatix.core.manager.domain.InstallStatus;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queue around InstallTask, one install at a time (the system installer is modal). Listeners are told in
 * registration order, each in its own try/catch, never under this object's lock.
 */
public class InstallManagerImpl implements InstallManager {
	/**
	 * Created by the first getInstance call; later calls ignore the Context they pass.
	 */
	private static InstallManagerImpl instance;

	private final Context context;
	private final List<InstallListener<ManagerBean>> listeners = new CopyOnWriteArrayList<InstallListener<ManagerBean>>();
	/**
	 * Beans waiting to start, head first; the running bean is removed from here before it takes
	 * the slot.
	 */
	private final LinkedList<ManagerBean> waits = new LinkedList<ManagerBean>();
	/**
	 * One thread, so at most one InstallTask.run executes at a time, matching the single running
	 * slot.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final InstallListener<ManagerBean> dispatcher = new Dispatcher();
	/**
	 * Set in runWaitItems and cleared in end, both under the lock and together with task.
	 */
	private ManagerBean running;
	private InstallTask task;
	private String basePath;

	private interface Call {
		void on(InstallListener<ManagerBean> l);
	}

	private InstallManagerImpl(Context context) {
		// Keeps the application context when there is one, so the singleton holds no Activity;
		// falls back to the given context when it is null.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized InstallManagerImpl getInstance(Context context) {
		if (instance == null) {
			instance = new InstallManagerImpl(context);
		}
		return instance;
	}

	/** storage root chosen by the user for data packs */
	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public void registerListener(InstallListener<ManagerBean> listener) {
		// Null and duplicates are skipped, so a listener registered twice is still called once per
		// event.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregisterListener(InstallListener<ManagerBean> listener) {
		listeners.remove(listener);
	}

	private void fire(Call call) {
		// CopyOnWriteArrayList iterates a snapshot, so listeners added or removed during a
		// callback take effect from the next event; a throwing listener is logged and the rest
		// still run.
		for (InstallListener<ManagerBean> l : listeners) {
			try {
				call.on(l);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/** the state on the bean and on the download history's record of the game */
	private void mark(ManagerBean bean, InstallStatus status) {
		bean.installStatus = status;
		// The history record can be a different object for the same game, so both get the state;
		// when no record is found only the bean changes.
		ManagerBean h = DownloadManagerImpl.getInstance(context).getHistoryBean(bean.getItem());
		if (h != null) {
			h.installStatus = status;
		}
	}

	/** queues the file at item.savePath; -8001/-8002 go to onError when it or its card is gone */
	public void install(final ManagerBean bean) {
		// A nonzero code sets errorCode and reports onError with no exception; the bean is then
		// neither queued nor marked WAIT.
		final int code = DownloadManagerImpl.lostCode(bean.getItem().getSavePath());
		if (code != 0) {
			bean.errorCode = code;
			fire(new Call() {
				public void on(InstallListener<ManagerBean> l) {
					l.onError(code, null, bean);
				}
			});
			return;
		}
		synchronized (this) {
			// Same game already waiting or running, matched by package name: the call does nothing
			// and fires no event.
			if (find(bean) != null) {
				return;
			}
			waits.add(bean);
		}
		mark(bean, InstallStatus.WAIT);
		fire(new Call() {
			public void on(InstallListener<ManagerBean> l) {
				l.notifyData();
			}
		});
		try {
			String pkg = context.getPackageName();
			// Starts this app's own service for the "<package>_install" action; a failure is
			// logged and the install still goes on.
			context.startService(new Intent(pkg + "_install").setPackage(pkg));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		runWaitItems();
	}

	public void runWaitItems() {
		final ManagerBean bean;
		final InstallTask t;
		synchronized (this) {
			// Returns early when a task holds the slot or nothing waits, so extra calls are
			// harmless.
			if (running != null || waits.isEmpty()) {
				return;
			}
			bean = running = waits.removeFirst();
			// basePath is read here, so a later setBasePath applies only to tasks created after
			// it.
			t = task = new InstallTask(context, bean, bean.getItem().getSavePath(), false, bean.getItem().getPackagename(), false);
			t.setBasePath(basePath);
			t.setInstallListener(dispatcher);
		}
		mark(bean, InstallStatus.RUNNING);
		executor.execute(new Runnable() {
			public void run() {
				t.run();
				// If a Dispatcher callback already ended this bean, running is now another bean or
				// null, so nothing changes; if the task returned without success, error or cancel,
				// the bean goes back to NULL.
				end(bean, null);
				runWaitItems();
			}
		});
	}

	/** frees the slot if bean holds it; status null = leave the state unless still running */
	private void end(ManagerBean bean, InstallStatus status) {
		synchronized (this) {
			// Only the current holder frees the slot; for any other bean a given status is still
			// applied.
			if (running == bean) {
				running = null;
				task = null;
				if (status == null) {
					status = InstallStatus.NULL;
				}
			}
		}
		if (status != null) {
			mark(bean, status);
		}
	}

	public void stop(ManagerBean bean) {
		InstallTask t = null;
		ManagerBean wait;
		synchronized (this) {
			wait = find(bean);
			// For a running bean the task is told to stop and the executor's end call frees the
			// slot after run returns. An unknown game while idle gives null == null here, but task
			// is then null too, so nothing happens.
			if (wait == running) {
				t = task;
				wait = null;
			} else if (wait != null) {
				waits.remove(wait);
			}
		}
		if (t != null) {
			t.stop();
		} else if (wait != null) {
			// Outside the lock; its end call marks the bean NULL before listeners hear onCancel.
			dispatcher.onCancel(wait);
		}
	}

	private ManagerBean find(ManagerBean bean) {
		if (bean == null || bean.getItem() == null) {
			return null;
		}
		// Callers hold this object's lock. Another ManagerBean for the same game matches, and the
		// stored one is returned.
		if (running != null && bean.getItem().equals(running.getItem())) {
			return running;
		}
		for (ManagerBean b : waits) {
			if (bean.getItem().equals(b.getItem())) {
				return b;
			}
		}
		return null;
	}

	public synchronized boolean isRunning(ManagerBean bean) {
		// The null check is needed because find returns null for an unknown bean, which would
		// equal an empty slot.
		return running != null && find(bean) == running;
	}

	public synchronized boolean isWait(ManagerBean bean) {
		ManagerBean b = find(bean);
		return b != null && b != running;
	}

	public synchronized int getRunningCount() {
		return running == null ? 0 : 1;
	}

	/** what InstallTask calls: keeps the state, then tells the listeners; it always goes on (continueProcess) */
	private class Dispatcher implements InstallListener<ManagerBean> {
		public void onPrepare(final Boolean silent, final ManagerBean bean) {
			fire(new Call() {
				public void on(InstallListener<ManagerBean> l) {
					l.onPrepare(silent, bean);
				}
			});
		}

		public void onLoadAttributes(final ManagerBean bean, final Mainifest mainifest, final String apkPath) {
			fire(new Call() {
				public void on(InstallListener<ManagerBean> l) {
					l.onLoadAttributes(bean, mainifest, apkPath);
				}
			});
		}

		public boolean continueProcess() {
			return true;
		}

		public void verifyComplete(final ManagerBean bean) {
			fire(new Call() {
				public void on(InstallListener<ManagerBean> l) {
					l.verifyComplete(bean);
				}
			});
		}

		public void onConfirmDataPath(final String path, final ManagerBean bean, final String packageName) {
			fire(new Call() {
				public void on(InstallListener<ManagerBean> l) {
					l.onConfirmDataPath(path, bean, packageName);
				}
			});
		}

		public void onProgress(final Long done, final Long total, final Long entrySize, final Long entryDone, final ManagerBean bean) {
			// Stored on the bean before listeners run, so a listener reading the bean sees the
			// numbers it is passed.
			bean.previousProgress = done;
			bean.previousLen = total;
			bean.previousSizeText = Formatter.formatFileSize(context, total);
			fire(new Call() {
				public void on(InstallListener<ManagerBean> l) {
					l.onProgress(done, total, entrySize, entryDone, bean);
				}
			});
		}

		public void onInstallApk(final ManagerBean bean) {
			fire(new Call() {
				public void on(InstallListener<ManagerBean> l) {
					l.onInstallApk(bean);
				}
			});
		}

		public void onLaunchSystemInstall(final ManagerBean bean) {
			fire(new Call() {
				public void on(InstallListener<ManagerBean> l) {
					l.onLaunchSystemInstall(bean);
				}
			});
		}

		public void onSuccess(final ManagerBean bean, final Boolean silent) {
			// The slot is freed and the state set before listeners are told, so an install call
			// from onSuccess can start at once.
			end(bean, InstallStatus.NULL);
			fire(new Call() {
				public void on(InstallListener<ManagerBean> l) {
					l.onSuccess(bean, silent);
				}
			});
		}

		public void onError(final Integer code, final Throwable ex, final ManagerBean bean) {
			bean.errorCode = code;
			// The bean is marked ERROR even when it no longer holds the slot.
			end(bean, InstallStatus.ERROR);
			fire(new Call() {
				public void on(InstallListener<ManagerBean> l) {
					l.onError(code, ex, bean);
				}
			});
		}

		public void onCancel(final ManagerBean bean) {
			end(bean, InstallStatus.NULL);
			fire(new Call() {
				public void on(InstallListener<ManagerBean> l) {
					l.onCancel(bean);
				}
			});
		}

		public void notifyData() {
			fire(new Call() {
				public void on(InstallListener<ManagerBean> l) {
					l.notifyData();
				}
			});
		}
	}
}
