/*
 * Shows a toast for storage media broadcasts: the removal message for both eject and removed, and
 * an insert message for mounted. On mount it also asks the download manager singleton to restore
 * downloadable items, so queued downloads become available again once storage returns.
 */
package com.selvatix.tv.market.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.tv.market.R;
import com.luxtone.lib.utils.Utils;

/**
 * sd卡状态监听广播
 */
public class SdcardReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Resources resources = context.getResources();
		// Any other action falls through all three branches and does nothing.
		if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
		    Utils.showToast(resources.getString(R.string.kyx_sdcard_remove));
		} else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
		    Utils.showToast(resources.getString(R.string.kyx_sdcard_insert));
			DownloadManagerImpl.getInstance(context).restoreDownloadable();
		} else if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
			Utils.showToast(resources.getString(R.string.kyx_sdcard_remove));  
		}
	}
}
