/*
 * Copies a bundled asset into the gamefilter directory only when no copy exists there yet; both
 * paths are fixed when the class loads, so DirManager must be usable by then.
 */
package com.selvatix.tv.market.pager.mygame;

import android.content.Context;

import com.selvatix.core.utils.FileUtil;
import com.selvatix.tv.market.dir.DirManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MyGameManage {
	private static String gamesFileName = null;
	private static String assertFileName = null;
	private static String targetFileName = null;

	static {
		gamesFileName = "cd1000159ecdbef065f57827f9dff88e";
		assertFileName = "mygame/" + gamesFileName;
		targetFileName = DirManager.getInstance().getPath("/gamefilter") + "/"
				+ gamesFileName;
	}

	public static void getGamesFromAssert(Context context) {
		try {
			InputStream inputStream = context.getResources().getAssets()
					.open(assertFileName);
			// An existing target is never overwritten; the stream is closed here only when no copy
			// is made.
			if (null != inputStream && !new File(targetFileName).exists())
				FileUtil.inToWriteNative(inputStream, targetFileName);
			else if (null != inputStream)
				inputStream.close();

		} catch (IOException e) {
			// Failures are only logged.
			e.printStackTrace();
		}

	}

}
