/*
 * Android helpers for storage paths and free space, installed-package lookups, app start, install
 * and uninstall through system intents, manifest meta-data, the app's version name and network
 * state. Package lookups that fail answer with a fallback (-1, "" or null) instead of throwing,
 * while startApp throws when the package has no launch intent. Each intent started here adds
 * FLAG_ACTIVITY_NEW_TASK, so a non-Activity context can start it.
 */
package com.selvatix.core.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.selvatix.core.manager.domain.GameItem;

import java.io.File;

public class MobileUtils {

	/** "renderer@vendor", set at the splash. */
	public static String gpuModel;

	/**
	 * The app's private data directory from ApplicationInfo. It is also the fallback used by
	 * getExternalMemoryPath.
	 */
	public static String getApplicationDataPath(Context context) {
		return context.getApplicationInfo().dataDir;
	}

	/** The external storage root when it is writable, else the app's data directory. */
	public static String getExternalMemoryPath(Context context) {
		return StorageHelper.isEnvironmentAvailable() ? Environment.getExternalStorageDirectory().getAbsolutePath()
				: getApplicationDataPath(context);
	}

	public static File getExternalMemoryFile(Context context) {
		return new File(getExternalMemoryPath(context));
	}

	/**
	 * Bytes this app can use on the volume holding path. A null path gives 0, and
	 * File.getUsableSpace also gives 0 for a path that does not exist.
	 */
	public static long getAvailableMemorySize(String path) {
		return path == null ? 0 : new File(path).getUsableSpace();
	}

	/**
	 * Total bytes of the volume holding path, with 0 for null or a missing path.
	 */
	public static long getTotalMemorySize(String path) {
		return path == null ? 0 : new File(path).getTotalSpace();
	}

	/**
	 * Any version code of 0 or more counts as installed, because getPackageVersionCode answers -1
	 * when the lookup fails.
	 */
	public static boolean isInstalled(Context context, String packageName) {
		return getPackageVersionCode(context, packageName) >= 0;
	}

	/** The installed version code, -1 when not installed. */
	public static int getPackageVersionCode(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (Exception e) {
			// Any exception, not just a missing package, maps to -1, so isInstalled reports such a
			// package as not installed.
			return -1;
		}
	}

	public static void startApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// A package without a launcher activity gives a null intent. That case is raised as
		// ActivityNotFoundException, so callers handle it like a failed start.
		if (intent == null) {
			throw new ActivityNotFoundException(packageName);
		}
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void uninstall(Context context, String packageName) {
		// Only opens the system uninstall prompt. The user still has to confirm, so the package
		// may still be installed when this returns.
		context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Opens the system installer on the item's downloaded file. */
	public static void install(GameItem item, Context context) {
		// Builds a file Uri from the item's save path and gives it the APK MIME type, so the
		// system package installer handles it.
		context.startActivity(new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.fromFile(new File(item.getSavePath())), "application/vnd.android.package-archive")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** The first signing certificate as chars, "" when the package is not installed. */
	public static String getApplicationSignature(String packageName, Context context) {
		try {
			// toCharsString gives the certificate as hex characters. Only index 0 is read, so any
			// further signers are ignored.
			return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0]
					.toCharsString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppMetaData(Context context, String key) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// Meta-data values can be numbers or booleans in the Bundle, so toString turns them
			// into text. A missing bundle, a missing key or a lookup failure gives null.
			Object v = meta == null ? null : meta.get(key);
			return v == null ? null : v.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			// Version name of this app's own package, or "" when the lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isNetworkEnable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// False when there is no active network, and otherwise whatever its connected state
		// reports.
		return info != null && info.isConnected();
	}
}
