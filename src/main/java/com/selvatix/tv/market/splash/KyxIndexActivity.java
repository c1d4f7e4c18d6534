/*
 * Main page activity that starts at IndexPage. It turns on continuous rendering, starts statistics
 * logging and registers a SdcardReceiver for media mount, eject and removal. When the
 * "auto_download" setting is on, a background thread waits five seconds and then starts all queued
 * downloads if the queue is not empty. onDestroy unregisters the receiver and ends the statistics
 * session, pairing with the setup in onCreate. UmengUpdateCallback installs an update listener
 * that shows toasts for the "no update" and "timeout" results.
 */
package com.selvatix.tv.market.splash;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.selvatix.core.analytics.v1.statistics.StatisticsUtils;
import com.selvatix.core.manager.DownloadManagerImpl;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.pager.IndexPage;
import com.selvatix.tv.market.receiver.SdcardReceiver;
import com.selvatix.tv.market.utils.DataEyeStatistics;
import com.selvatix.tv.market.utils.KyxUtils;
import com.selvatix.tv.market.utils.SettingSharedPreferences;
import com.luxtone.lib.gdx.Page;
import com.luxtone.lib.gdx.PageActivity;
import com.luxtone.lib.utils.Utils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class KyxIndexActivity extends PageActivity {

    private SdcardReceiver sdcardReceiver;
    int seek=0;
    int vioce=0;

 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gdx.graphics.setContinuousRendering(true);
        DataEyeStatistics.debugMode(true);
        boolean autoDownload = SettingSharedPreferences.getInstance().getBoolean("auto_download");
   	 	StatisticsUtils.startSendLog(getApplicationContext());
      	if (autoDownload) {
        new Thread (new Runnable(){
			@Override
			public void run() {
					try {
						// If interrupted, the stack trace is printed and the queue check still
						// runs at once.
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					//获取下载队列中的下载量
					int downloadCount = DownloadManagerImpl.getInstance(getApplicationContext()).getDownloadCount();
					// A count of zero leaves the queue untouched.
					if (downloadCount > 0) {
					KyxUtils.startDownloadAllTask(DownloadManagerImpl.getInstance(getApplicationContext()));
					}
			}
    	}).start();;
      	}
        
      	//注册sd卡状态监听广播
        sdcardReceiver = new SdcardReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);//sdcard存在  
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);//sdcard弹出  
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);//sdcard移除  
        // Priority 1000 puts this receiver early among ordered receivers for these actions.
        intentFilter.setPriority(1000); //设置广播的优先级  
        // Media broadcasts carry a file: URI, so without this scheme the filter would match none
        // of them.
        intentFilter.addDataScheme("file");    
        registerReceiver(sdcardReceiver, intentFilter);
    }


	@Override
    public Class<? extends Page> configStartPage() {
        return IndexPage.class;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    public void UmengUpdateCallback() {
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				final Resources resources = getResources();
				// Statuses 0 and 2, and any unlisted value, show nothing.
				switch (updateStatus) {
				case 0:// has update

					break;
				case 1:// has no update
					final String info=resources.getString(R.string.kyx_newest_version);
					// Toasts are posted to the Gdx application thread rather than shown from the
					// listener callback.
					Gdx.app.postRunnable(new Runnable() {
			  			@Override
			  			public void run() {
			  			    Utils.showToast(info);
			  			}
			  		});
					break;
				case 2:// none wifi
					break;
				case 3:// time out
					final String timeoutinfo=resources.getString(R.string.kyx_update_timeout);
					Gdx.app.postRunnable(new Runnable() {
			  			@Override
			  			public void run() {
			  				Utils.showToast(timeoutinfo);
			  			}
			  		});
					break;
				}
			}
        });
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Must pair with the registration in onCreate; Android throws IllegalArgumentException
    	// when unregistering a receiver that is not registered.
    	unregisterReceiver(sdcardReceiver);
      	StatisticsUtils.endSendLog(getApplicationContext());
    	DataEyeStatistics.applicationKillOrExit();
    };
}
