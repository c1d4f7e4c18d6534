/*
 * Runs three checks in order and returns the first failing code: URL syntax, the save folder, then
 * free space; 0 means all passed.
 */
package com.selvatix.core.manager.checker;

import com.selvatix.core.manager.ManagerConstants;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.tv.market.domain.FilePath;

import java.io.File;
import java.net.URL;

/** URLs well formed, folder of item.savePath there or made, room for needBytes. */
public class DownloadCheckerImpl implements DownloadChecker {
	public int check(GameItem item, long needBytes) {
		try {
			if (item.getFiles() == null || item.getFiles().isEmpty()) {
				new URL(item.getApkpath());
			} else {
				for (FilePath f : item.getFiles()) {
					new URL(f.getUrl());
				}
			}
		} catch (Exception e) {
			return ManagerConstants.ERROR_URL;
		}
		File dir = new File(item.getSavePath()).getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			// For /mnt/usb/selvatix/games the prefix /mnt/usb is tested: missing means the card is
			// gone, otherwise the folder just could not be made.
			int i = dir.getPath().indexOf("/selvatix");
			return i > 0 && !new File(dir.getPath().substring(0, i)).isDirectory()
					? ManagerConstants.ERROR_SDCARD_NOT_FOUND : ManagerConstants.ERROR_MKDIR;
		}
		// needBytes of zero or less skips the space check.
		return needBytes > 0 && dir.getUsableSpace() < needBytes ? ManagerConstants.ERROR_SDCARD_NOT_ENOUGH : 0;
	}
}
