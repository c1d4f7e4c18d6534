/*
 * Reads a whole file as UTF-8 text, copies one stream into another, and deletes a file or a whole
 * directory tree. The delete can keep .apk and .temp files. Deletion recurses into children first,
 * so a directory is already emptied when its own delete runs.
 */
package com.selvatix.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

	public static String readFile(String path) throws IOException {
		byte[] data = new byte[(int) new File(path).length()];
		InputStream in = new FileInputStream(path);
		try {
			int off = 0;
			int n;
			// The loop is needed because read may return fewer bytes than asked for. off counts
			// the bytes actually read, so a file that shrank after its length was taken is decoded
			// only up to off.
			while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
				off += n;
			}
			return new String(data, 0, off, "UTF-8");
		} finally {
			in.close();
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	public static void deleteFile(File file) {
		delete(file, false);
	}

	/** Deletes recursively but keeps .apk and .temp files (the system installer still reads them). */
	public static void deleteFileNotApk(File file) {
		delete(file, true);
	}

	private static void delete(File file, boolean keepApk) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File f : children) {
				delete(f, keepApk);
			}
		}
		String name = file.getName();
		// A directory that still holds a kept .apk or .temp file is not empty, so its File.delete
		// fails and the directory stays.
		if (!keepApk || !(name.endsWith(".apk") || name.endsWith(".temp"))) {
			file.delete();
		}
	}
}
