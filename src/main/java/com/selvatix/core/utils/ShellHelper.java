package com.selvatix.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ShellHelper {

	/** Runs the command with sh -c, waits for it and returns its output. */
	public static String exec(String cmd) throws Exception {
		Process p = new ProcessBuilder("sh", "-c", cmd).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		p.waitFor();
		return out.toString();
	}
}
