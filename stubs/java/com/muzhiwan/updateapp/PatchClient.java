// Stand-in for the bsdiff patch client: applies the patch with the jbsdiff library.
package com.muzhiwan.updateapp;

import io.sigpipe.jbsdiff.InvalidHeaderException;
import io.sigpipe.jbsdiff.Patch;

import org.apache.commons.compress.compressors.CompressorException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class PatchClient {

	/** old file + bsdiff patch -> new file */
	public static void applyPatch(String oldApkPath, String newApkPath, String patchPath) throws IOException {
		byte[] old = Files.readAllBytes(new File(oldApkPath).toPath());
		byte[] patch = Files.readAllBytes(new File(patchPath).toPath());
		File out = new File(newApkPath);
		out.getParentFile().mkdirs();
		OutputStream os = new FileOutputStream(out);
		try {
			Patch.patch(old, patch, os);
		} catch (CompressorException | InvalidHeaderException e) {
			throw new IOException(e);
		} finally {
			os.close();
		}
	}
}
