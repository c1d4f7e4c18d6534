/*
 * Singleton reporter that moves all I/O onto one daemon thread, so posts and appends to the store
 * file run one at a time, in call order. onEvent filters and completes a bean on the caller's
 * thread. It then queues the bean's serialization and either a direct POST or an append. start and
 * end queue a flush that reads the store back, posts it as one batch and deletes it on success.
 * The policy given to start becomes the default for the two-argument onEvent.
 */
package com.selvatix.core.analytics.v1.analyticer.impl;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvatix.core.analytics.v1.analyticer.Analyticer;
import com.selvatix.core.analytics.v1.domain.AnalyticsPolicy;
import com.selvatix.core.analytics.v1.domain.BaseLogBean;
import com.selvatix.core.analytics.v1.domain.LogBean;
import com.selvatix.core.utils.IOUtils;
import com.selvatix.core.utils.MobileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends events as one JSON POST (application/json, UTF-8) to the URL:
 * {"appkey", "channel", "version", "device", "sdk", "gpu", "logs": [each bean's fields]}.
 * REALTIME events go at once (stored if that fails); others are stored, one JSON line each,
 * in the app's files dir, and the store is sent at start and end.
 */
public class KyxAnalytics implements Analyticer {

	private static KyxAnalytics instance;

	private final String url;
	private final String appKey;
	/**
	 * Fixed-size list view over the array given to the constructor; it drives the number filter in
	 * onEvent.
	 */
	private final List<String> numbers;
	/**
	 * A single thread keeps this class from reading and appending the store file at the same time;
	 * as a daemon it does not hold the process open.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "analytics");
			t.setDaemon(true);
			return t;
		}
	});
	private final Gson gson = new Gson();
	private AnalyticsPolicy policy = AnalyticsPolicy.BATCH_LAUNCH_STOP;

	private KyxAnalytics(String url, String appKey, String[] numbers) {
		this.url = url;
		this.appKey = appKey;
		this.numbers = Arrays.asList(numbers);
	}

	/**
	 * Synchronized so two first callers can't build two instances; later arguments are ignored,
	 * and packageName becomes the appkey in every body.
	 */
	public static synchronized Analyticer getInstance(String url, String packageName, String[] numbers) {
		if (instance == null) {
			instance = new KyxAnalytics(url, packageName, numbers);
		}
		return instance;
	}

	@Override
	public void start(Context context, AnalyticsPolicy policy) {
		this.policy = policy;
		flush(context);
	}

	@Override
	public void end(Context context) {
		flush(context);
	}

	@Override
	public void onEvent(Context context, LogBean bean) {
		onEvent(context, bean, policy);
	}

	@Override
	public void onEvent(final Context context, LogBean bean, final AnalyticsPolicy policy) {
		// Only BaseLogBean carries a number and version, so any other LogBean is dropped without
		// notice.
		if (!(bean instanceof BaseLogBean)) {
			return;
		}
		final BaseLogBean b = (BaseLogBean) bean;
		// With numbers {"a","b"}, a bean numbered "c" is dropped, while an empty list lets every
		// bean through.
		if (!numbers.isEmpty() && !numbers.contains(b.getNumber())) {
			return;
		}
		// Zero is treated as unset and filled with the app's version code; this changes the
		// caller's bean.
		if (b.getSoftwareversion() == 0) {
			b.setSoftwareversion(versionCode(context));
		}
		worker.execute(new Runnable() {
			public void run() {
				JsonArray logs = new JsonArray();
				logs.add(gson.toJsonTree(b));
				// Under REALTIME a failed post falls back to the store for the next flush; any
				// other policy stores without trying.
				if (policy != AnalyticsPolicy.REALTIME || !post(context, logs)) {
					store(context, logs.get(0).toString() + "\n");
				}
			}
		});
	}

	private void flush(final Context context) {
		worker.execute(new Runnable() {
			public void run() {
				File f = storeFile(context);
				if (!f.exists()) {
					return;
				}
				JsonArray logs = new JsonArray();
				try {
					// Blank lines are skipped. A line that fails to parse ends the loop, and the
					// lines parsed before it are still posted; on success the file is deleted.
					for (String line : IOUtils.readFile(f.getPath()).split("\n")) {
						if (line.length() > 0) {
							logs.add(JsonParser.parseString(line));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty store is deleted without a request; otherwise the file stays for the
				// next flush unless the post succeeds.
				if (logs.size() == 0 || post(context, logs)) {
					f.delete();
				}
			}
		});
	}

	private boolean post(Context context, JsonArray logs) {
		JsonObject body = new JsonObject();
		body.addProperty("appkey", appKey);
		body.addProperty("channel", MobileUtils.getAppMetaData(context, "UMENG_CHANNEL"));
		body.addProperty("version", versionCode(context));
		body.addProperty("device", Build.MODEL);
		body.addProperty("sdk", Build.VERSION.SDK_INT);
		body.addProperty("gpu", MobileUtils.gpuModel);
		body.add("logs", logs);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			conn.disconnect();
			// Integer division keeps 200–299 only, e.g. 204/100 = 2 but 304/100 = 3; any exception
			// also yields false.
			return code / 100 == 2;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void store(Context context, String line) {
		try {
			OutputStream out = new FileOutputStream(storeFile(context), true);
			out.write(line.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static File storeFile(Context context) {
		return new File(context.getFilesDir(), "analytics.log");
	}

	private static int versionCode(Context context) {
		return MobileUtils.getPackageVersionCode(context, context.getPackageName());
	}
}
