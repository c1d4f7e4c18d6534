/*
 * Checks whether a game's size fits in free storage. Both methods compare item.getSize() with the
 * free space at the path saved under "download_install_path" and with the free space at the
 * external memory path. If no path is saved, the external memory file's absolute path is used
 * instead. Free space must be strictly greater than the size, so an exact match counts as not
 * enough.
 */
package com.selvatix.tv.market.pager.detail;

import android.content.Context;

import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.tv.market.utils.SettingSharedPreferences;

public class RemainingSpace {
    public static final int SETTING = 1;// 获取外部默认
    public static final int DEFAULT = 2;// 内置存储空间
    public static final int NONE = 3;// 内置与外置空间不足
    public static final int ALL = 4;// 内置与外置空间充足

    /**
     * 是否开启数据安装到外部判断空间
     *
     * @param context
     * @param item
     * @return
     */
    public static int storeSpaceHandler(Context context, GameItem item) {

        // Only items flagged to install data on the sdcard check both locations; any other item
        // checks the external memory path alone and can only get DEFAULT or NONE.
        if (item.isDatainstallsdcard()) {
            int space = 0;
            long size1 = MobileUtils.getAvailableMemorySize(SettingSharedPreferences.getInstance().getString("download_install_path", MobileUtils.getExternalMemoryFile(context).getAbsolutePath()));
            if (size1 > item.getSize()) {
                // The stored path adds 1 and the external path adds 2, so the sum records which
                // locations have room.
                space++;
            }
            long size2 = MobileUtils.getAvailableMemorySize(MobileUtils.getExternalMemoryPath(context));
            if (size2 > item.getSize()) {
                space += 2;
            }
            // 0 gives NONE, 1 gives SETTING, 2 (only the external path fits) gives DEFAULT, and 3
            // gives ALL.
            if (space == 0) {
                return NONE;
            } else if (space == 1) {
                return SETTING;
            } else if (space == 2) {
                return DEFAULT;
            } else {
                return ALL;
            }
        } else {
            long size = MobileUtils.getAvailableMemorySize(MobileUtils.getExternalMemoryPath(context));
            if (size > item.getSize()) {
                return DEFAULT;
            } else {
                return NONE;
            }
        }


    }


    /**
     * 选择数据安装到外部时判断内置与外置空间满足条件没
     *
     * @param context
     * @param item
     * @return
     */
    public static boolean storeSpaceDataInstallSdcardHandler(Context context, GameItem item) {
        boolean isenoughspace;
        long size1 = MobileUtils.getAvailableMemorySize(SettingSharedPreferences.getInstance().getString("download_install_path", MobileUtils.getExternalMemoryFile(context).getAbsolutePath()));
        // The external path is measured only when the stored path lacks room; the result is true
        // if either location fits the item.
        if (size1 > item.getSize()) {
            isenoughspace = true;
        } else {
            long size2 = MobileUtils.getAvailableMemorySize(MobileUtils.getExternalMemoryPath(context));
            if (size2 > item.getSize()) {
                isenoughspace = true;
            } else {
                isenoughspace = false;
            }
        }
        return isenoughspace;
    }
}
