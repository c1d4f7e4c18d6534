/*
 * Streams a zip from a local path or, for paths starting with "smb", through jcifs, reading
 * entries in order without random access. zipToFile copies one named entry and stops.
 * zipToDirectory copies files under an android/<dir>/ prefix, reporting to the task and checking
 * its stop flag before every buffer. Entry names use forward slashes before any match.
 */
package com.selvatix.core.install;

import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jcifs.smb.SmbFileInputStream;

/** Unpacks a data pack (GPK zip) from a file or an smb:// URL. */
public class ZipUtils {

	private static ZipInputStream open(String gpkPath) throws IOException {
		InputStream in = gpkPath.startsWith("smb") ? new SmbFileInputStream(gpkPath) : new FileInputStream(gpkPath);
		return new ZipInputStream(new BufferedInputStream(in, 65536));
	}

	private static String name(ZipEntry e) {
		return e.getName().replace("\\", "/");
	}

	public static void zipToFile(String gpkPath, String destDir, String entryName, InstallTask task) throws IOException {
		zipToFile(gpkPath, destDir, entryName, entryName, task);
	}

	/** Extracts one entry into destDir under newName. */
	public static void zipToFile(String gpkPath, String destDir, String entryName, String newName, InstallTask task)
			throws IOException {
		ZipInputStream zin = open(gpkPath);
		try {
			ZipEntry e;
			while ((e = zin.getNextEntry()) != null) {
				// Exact, case-sensitive match; when no entry matches, nothing is written and no
				// error is raised.
				if (name(e).equals(entryName)) {
					OutputStream out = new FileOutputStream(new File(destDir, newName));
					try {
						IOUtils.copy(zin, out);
					} finally {
						out.close();
					}
					return;
				}
			}
		} finally {
			zin.close();
		}
	}

	/**
	 * Extracts the data entries (Android/obb|data/&lt;pkg&gt;/...) under destPath (.../Android/obb or /data;
	 * the other of the two goes beside it), publishing progress through the task and stopping when it is stopped.
	 */
	public static void zipToDirectory(String gpkPath, String destPath, InstallListener<ManagerBean> listener,
			long dataSize, InstallTask task) throws IOException {
		ZipInputStream zin = open(gpkPath);
		byte[] buf = new byte[65536];
		long done = 0, last = 0;
		try {
			ZipEntry e;
			while ((e = zin.getNextEntry()) != null && !task.isStoped()) {
				// Limit 3 keeps the rest of the path whole: "Android/obb/com.x/main.obb" gives
				// ["Android", "obb", "com.x/main.obb"].
				String[] p = name(e).split("/", 3);
				// Skips directories, shallow entries and anything outside an android folder in any
				// case; parent folders are made from file paths instead.
				if (e.isDirectory() || p.length < 3 || !p[0].equalsIgnoreCase("android")) {
					continue;
				}
				File root = new File(destPath);
				// A mismatched second segment goes beside destPath: destPath .../Android/obb with
				// segment "data" writes under .../Android/data.
				if (!p[1].equalsIgnoreCase(root.getName())) {
					root = new File(root.getParentFile(), p[1].toLowerCase());
				}
				File out = new File(root, p[2]);
				out.getParentFile().mkdirs();
				long size = e.getSize(), entryDone = 0;
				OutputStream os = new FileOutputStream(out);
				try {
					int n;
					while (!task.isStoped() && (n = zin.read(buf)) != -1) {
						os.write(buf, 0, n);
						done += n;
						entryDone += n;
						long now = System.currentTimeMillis();
						// Publishes at most every 200 ms; the call after the loop still reports
						// each entry's final count.
						if (now - last >= 200) {
							last = now;
							task.publish(done, dataSize, size, entryDone);
						}
					}
				} finally {
					os.close();
				}
				task.publish(done, dataSize, size, entryDone);
			}
		} finally {
			zin.close();
		}
	}
}
