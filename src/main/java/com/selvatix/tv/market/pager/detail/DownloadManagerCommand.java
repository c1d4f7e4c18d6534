/*
 * Gives detail pages one object for download, install, screen-wake and sound actions by forwarding
 * to the DownloadManagerImpl and InstallManagerImpl instances obtained from getInstance with the
 * Context. Every constructor fetches both managers, but the overload chosen decides which
 * listeners get registered, so callers that want download or install callbacks must pick the
 * matching one. Counts and bean lookups read the download manager. Start, stop, cancel and history
 * deletion also go to the download manager, while install, install-stop and install counts go to
 * the install manager. The wake-lock, audio and memory helpers work directly on Android services
 * and touch neither manager.
 */
package com.selvatix.tv.market.pager.detail;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.selvatix.core.install.InstallListener;
import com.selvatix.core.manager.DownloadManager;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.core.manager.InstallManager;
import com.selvatix.core.manager.InstallManagerImpl;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.manager.listener.DownloadWraperListener;

public class DownloadManagerCommand {
    private DownloadManager mDownloadManager;
    private InstallManager mInstallManager;

    /**
     * Registers both callbacks: install events on the install manager and wrapped download events
     * on the download manager.
     */
    public DownloadManagerCommand(Context context, DownloadWraperListener listener, InstallListener<ManagerBean> installerListener) {
        mInstallManager = InstallManagerImpl.getInstance(context);
        mInstallManager.registerListener(installerListener);
        mDownloadManager = DownloadManagerImpl.getInstance(context);
        mDownloadManager.registerWrapListener(listener);
    }

    /**
     * The install manager is fetched without a listener, so this instance only receives download
     * callbacks.
     */
    public DownloadManagerCommand(Context context, DownloadWraperListener listener) {
        mInstallManager = InstallManagerImpl.getInstance(context);
        mDownloadManager = DownloadManagerImpl.getInstance(context);
        mDownloadManager.registerWrapListener(listener);
    }

    /**
     * Only install callbacks are registered; the download manager is still fetched so that
     * download queries and commands work.
     */
    public DownloadManagerCommand(Context context, InstallListener<ManagerBean> installerListener) {
        mDownloadManager = DownloadManagerImpl.getInstance(context);
        mInstallManager = InstallManagerImpl.getInstance(context);
        mInstallManager.registerListener(installerListener);
    }

    /**
     * 停止安装
     *
     * @param bean
     */
    public void installStop(ManagerBean bean) {
        mInstallManager.stop(bean);
    }

    /**
     * Registers no listeners, for callers that only query or issue commands.
     */
    public DownloadManagerCommand(Context context) {
        mInstallManager = InstallManagerImpl.getInstance(context);
        mDownloadManager = DownloadManagerImpl.getInstance(context);
    }

    public int getCount() {
        return mDownloadManager.getCount();
    }

    public int getRunningCount() {
        return mDownloadManager.getRunningCount();
    }

    public int getDownloadCount() {
        return mDownloadManager.getDownloadCount();
    }

    public ManagerBean getHistorybean(int pos) {
        return mDownloadManager.getHistoryBeanByIndex(pos);
    }

    public ManagerBean getDownloadbean(int pos) {
        return mDownloadManager.getDownloadBeanByIndex(pos);
    }

    public ManagerBean getDownloadbean(GameItem item) {
        return mDownloadManager.getDownloadBean(item);
    }

    public ManagerBean getHistoryBean(GameItem item) {
        return mDownloadManager.getHistoryBean(item);
    }

    /**
     * Reads the download list in reverse. With 5 downloads, position 0 maps to index 4 and
     * position 4 maps to index 0. A position outside 0 to count-1 yields an out-of-range index
     * that is passed on to the manager unchanged.
     */
    public ManagerBean getBean(int position) {
        return mDownloadManager.getDownloadBeanByIndex(mDownloadManager.getDownloadCount() - 1 - position);
    }

    /**
     * 重新下载
     *
     * @param item
     * @return
     */
    public boolean downloadRestart(GameItem item) {
        boolean flag = false;
        // A null item skips the manager and yields false; otherwise the download is started and
        // true is returned without checking the outcome.
        if (item != null) {
            mDownloadManager.start(item, false);
            flag = true;
        }
        return flag;
    }

    /**
     * 取消下载
     *
     * @param item
     */
    public void downloadCancel(GameItem item) {
        mDownloadManager.cancel(item);
    }

    /**
     * 暂停下载
     *
     * @param item
     * @return
     */
    public boolean downloadPause(GameItem item) {
        mDownloadManager.stop(item);
        // The outcome of the stop is not reported; this method returns false on every call.
        return false;
    }

    /**
     * 开始安装
     *
     * @param item
     * @return
     */
    public boolean downloadInstall(ManagerBean item) {
        mInstallManager.install(item);
        // Returns false on every call, whatever the install manager does with the bean.
        return false;
    }

    /**
     * 获取正在安装的Item个数
     *
     * @return
     */
    public int installRunningCount() {
        return mInstallManager.getRunningCount();
    }

    /**
     * Returns the same value as installRunningCount.
     */
    public int getInstallRunningCount() {
        return mInstallManager.getRunningCount();
    }

    /**
     * 点亮屏幕并保持5秒
     *
     * @param context
     */
    public void downloadWarningTone(Context context) {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A screen-dim wake lock with ACQUIRE_CAUSES_WAKEUP, so acquiring it turns the screen on;
        // it is tagged "SimpleTimer".
        final PowerManager.WakeLock mWakelock = manager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "SimpleTimer");
        new Thread(new Runnable() {
            public void run() {
                mWakelock.acquire();
            }
        }).start();
        // A second thread waits 5 s (5 * 1000 ms) and then releases the lock. If the sleep throws,
        // the error is printed and release still runs.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(5 * 1000);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                mWakelock.release();
            }
        }).start();
    }

    /**
     * 播放铃声
     *
     * @param context
     * @param resid
     */
    public void playAudio(Activity context, int resid) {
        try {
            // MediaPlayer.create returns null when the resource cannot be prepared; the resulting
            // exception is caught by the Throwable handler below, so no sound plays and nothing
            // reaches the caller.
            final MediaPlayer mp = MediaPlayer.create(context, resid);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    // Frees the player once playback ends, so each call creates and releases its
                    // own player.
                    relaxResources(player, true);
                }
            });
            mp.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放资源
     *
     * @param mp
     * @param releaseMediaPlayer
     */
    private void relaxResources(MediaPlayer mp, boolean releaseMediaPlayer) {

        if (releaseMediaPlayer && mp != null) {
            try {
                // Resets and then releases the player; an error from either call is printed and
                // swallowed.
                mp.reset();
                mp.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除的时候
     *
     * @param downloaditem
     * @return
     */
    public boolean installDelete(ManagerBean downloaditem) {
        // Removes the bean from the download manager's history only; the install manager is not
        // involved.
        mDownloadManager.deleteHistory(downloaditem);
        return false;
    }

    public interface AvailaleSizeListener {
        void sizeListener();
    }

    public static long getFreeMem(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes, and two integer divisions by 1024 give whole MiB; for example,
        // 1,610,612,736 bytes becomes 1536.
        return memoryInfo.availMem / 1024 / 1024;// 系统可用内存
    }
}
