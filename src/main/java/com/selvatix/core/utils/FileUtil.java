package com.selvatix.core.utils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FileUtil {

	public static String read(String path) throws IOException {
		return IOUtils.readFile(path);
	}

	/** Replaces dir + name with the list as Gson JSON text (read back with Gson); the flags are not used. */
	public static void writeObjectListToFile(List<?> list, String dir, String name, boolean b1, boolean b2) {
		try {
			writeText(new File(dir + name), new Gson().toJson(list), false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Replaces dir/name with the object as Gson JSON text (FCNesProxy reads controller mappings back with Gson). */
	public static void writeObjectToFile(Object object, String dir, String name) throws IOException {
		writeText(new File(dir, name), new Gson().toJson(object), false);
	}

	/** Writes the strings one a line. */
	public static void write(List<String> lines, boolean overwrite, String path) {
		StringBuilder sb = new StringBuilder();
		for (String s : lines) {
			sb.append(s).append('\n');
		}
		try {
			writeText(new File(path), sb.toString(), !overwrite);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void inToWriteNative(InputStream in, String targetPath) throws IOException {
		File f = new File(targetPath);
		f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f);
		try {
			IOUtils.copy(in, out);
		} finally {
			out.close();
			in.close();
		}
	}

	private static void writeText(File f, String text, boolean append) throws IOException {
		f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f, append);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
