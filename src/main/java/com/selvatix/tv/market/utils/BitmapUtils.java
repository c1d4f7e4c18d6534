/*
 * Downloads a splash image over HTTP into a file, and decodes image files into RGB_565 bitmaps.
 */
package com.selvatix.tv.market.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

	/**
	 * 下载闪屏图到file; 先写临时文件, 完整后改名, 失败时不留文件
	 */
	public static void downloadSplashPicture(String url, File file) {
		File temp = new File(file.getPath() + ".temp");
		HttpURLConnection connection = null;
		try {
			file.getParentFile().mkdirs();
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting times out after 10 s and each read after 15 s. A timeout throws into the
			// catch below, which removes the temp file.
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(15 * 1000);
			InputStream ins = connection.getInputStream();
			OutputStream os = new FileOutputStream(temp);
			try {
				byte[] buff = new byte[8192];
				int len;
				while ((len = ins.read(buff)) != -1) {
					os.write(buff, 0, len);
				}
			} finally {
				os.close();
				ins.close();
			}
			// If renameTo fails, the temp file is removed and whatever was already at file is left
			// unchanged.
			if (!temp.renameTo(file)) {
				temp.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The error is only printed and the caller gets no exception. The outcome can only be
			// seen from the state of file.
			temp.delete();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static Bitmap getRGB565(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and has no alpha.
		// decodeFile returns null for a missing file or one that is not an image.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
}
