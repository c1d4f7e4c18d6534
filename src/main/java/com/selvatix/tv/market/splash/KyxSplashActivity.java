/*
 * Splash screen that prepares shared state, shows a splash image and after 2000 ms starts
 * KyxIndexActivity and finishes itself. Before scheduling that, it loads local games, makes sure a
 * GPU string exists (from preferences, or by probing through GpuManager), refreshes the online
 * config and initialises the emulator proxy. The splash image URL comes from an online config
 * parameter. The image is cached in a file named by the MD5 of the URL, downloaded in the
 * background the first time it is seen and shown from the cache on later launches. The bundled
 * drawable is the fallback.
 */
package com.selvatix.tv.market.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.selvatix.core.security.SecurityUtils;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.tv.fuction.fcemulator.FCNesProxy;
import com.selvatix.tv.market.R;
import com.selvatix.tv.market.pager.mygame.MyGameManage;
import com.selvatix.tv.market.utils.BitmapUtils;
import com.selvatix.tv.market.utils.SettingSharedPreferences;
import com.selvatix.tv.market.utils.UmengStatistics;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 酷游戏 闪屏页
 * com.selvatix.tv.market.splash.KyxSplashActivity
 */
@SuppressLint("NewApi")
public class KyxSplashActivity extends Activity {

	private View splashImg;
	//当前活动窗口的根视图
	private ViewGroup rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(getApplicationContext());

		rootView = (ViewGroup) View.inflate(getApplicationContext(), R.layout.activity_kyx_splash, null);
		setContentView(rootView);

		splashImg = rootView.findViewById(R.id.kyx_splash_img);

		// The GL probe runs only while no value is stored; later launches reuse the saved string.
		String gpu = SettingSharedPreferences.getInstance().getString("gpu_info");
		if (TextUtils.isEmpty(gpu)) {
			GpuManager.getInstance().gpuView(rootView,this);
		} else {
			MobileUtils.gpuModel = gpu;
		}

		MobclickAgent.updateOnlineConfig(getApplicationContext());

		updateSplashPicture();
		FCNesProxy.getInstance().initFcEmulator(this);
		//延迟两秒，启动KyxIndexActivity
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				Intent in = new Intent(KyxSplashActivity.this, KyxIndexActivity.class);
				KyxSplashActivity.this.startActivity(in);
				KyxSplashActivity.this.finish();
			}
		}, 2000);

	}

	/**
	 * 通过友盟在线参数控制闪屏图片的下载和更新操作
	 */
	private void updateSplashPicture() {

		String splashUrl = "";
		try {
			// Any failure leaves the URL empty, which makes showSplashPicture use the bundled
			// image.
			splashUrl = MobclickAgent.getConfigParams(getApplicationContext(),"splashUrl2_new");
		} catch (Throwable e) {
			//ignore error
		}

		showSplashPicture(splashUrl);
	}

	/**
	 * 显示友盟给的闪屏图
	 * @param splashUrl
	 */
	private void showSplashPicture(final String splashUrl) {

		if (!TextUtils.isEmpty(splashUrl)) {
			// Naming the file by the URL's hash means a changed URL gets a new file and a new
			// download, while an unchanged URL hits the cache.
			final String md5String = SecurityUtils.getMd5(splashUrl, "UTF-8");
			final File file = new File(MobileUtils.getExternalMemoryFile(getApplicationContext()).getAbsolutePath() + "/selvatix/datas/covers/", md5String);
			// The download is not awaited: this launch shows the default image and the next launch
			// finds the file.
			if (!file.exists()) {
				//文件不存在，则立刻下载，本次启动先加载默认闪屏
				new Thread(new Runnable() {
					@Override
					public void run() {
						BitmapUtils.downloadSplashPicture(splashUrl, file);
					}
				}).start();
				//加载默认闪屏
				splashImg.setBackgroundResource(R.drawable.kyx_splash);
			} else {
				//图标已经下载，则显示
				Bitmap bm = BitmapUtils.getRGB565(file);
				// setBackground exists from API 16; earlier releases need setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					splashImg.setBackground(new BitmapDrawable(getResources(), bm));
				}else {
					splashImg.setBackgroundDrawable(new BitmapDrawable(getResources(), bm));
				}

			}
		} else {
			splashImg.setBackgroundResource(R.drawable.kyx_splash);
		}
	}

	private void init(Context cxt) {
		//闪屏的时候加载本地酷游戏游戏
		MyGameManage.getGamesFromAssert(cxt);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the "KyxSplash" page is timed while visible.
		UmengStatistics.activityOnResume(getApplicationContext());
		UmengStatistics.pageOnStart("KyxSplash");
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengStatistics.activityOnPause(getApplicationContext());
		UmengStatistics.pageOnEnd("KyxSplash");
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}
}
