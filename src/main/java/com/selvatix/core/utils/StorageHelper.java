/*
 * Collects storage roots: the primary external directory plus any further volumes that
 * StorageManager lists through reflection. It keeps the readable directories and marks those
 * without write access. If the reflective lookup fails, only the primary root is checked.
 */
package com.selvatix.core.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageHelper {

	/**
	 * One storage root, flagged when the process could not write to it at scan time.
	 */
	public static class StorageVolume {
		public File file;
		private boolean readOnly;

		StorageVolume(File file, boolean readOnly) {
			this.file = file;
			this.readOnly = readOnly;
		}

		public boolean isReadOnly() {
			return readOnly;
		}
	}

	/** The mounted storage volumes, primary first; read-only ones only when asked, flagged as such. */
	public static List<StorageVolume> getAllStorages(boolean includeReadOnly, Context context) {
		List<File> roots = new ArrayList<File>();
		roots.add(Environment.getExternalStorageDirectory());
		try {
			// StorageManager.getVolumeList()/StorageVolume.getPath() are hidden but present on every API level
			StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			for (Object v : (Object[]) StorageManager.class.getMethod("getVolumeList").invoke(sm)) {
				File f = new File((String) v.getClass().getMethod("getPath").invoke(v));
				// File equality compares paths, so a volume whose path matches a root already
				// held, such as the primary one listed again, is skipped.
				if (!roots.contains(f)) {
					roots.add(f);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		List<StorageVolume> list = new ArrayList<StorageVolume>();
		for (File f : roots) {
			// Read-only means File.canWrite failed during this scan. For example, a mounted card
			// without write access is kept only when includeReadOnly is true; otherwise it is
			// dropped.
			boolean ro = !f.canWrite();
			if (f.isDirectory() && f.canRead() && (includeReadOnly || !ro)) {
				list.add(new StorageVolume(f, ro));
			}
		}
		return list;
	}

	public static boolean isRW(String path) {
		return new File(path).canWrite();
	}

	/** The primary external storage is there and writable. */
	public static boolean isEnvironmentAvailable() {
		File f = Environment.getExternalStorageDirectory();
		return f != null && f.isDirectory() && f.canWrite();
	}
}
