/*
 * Records the GPU renderer and vendor by attaching a temporary GL surface to a given layout. When
 * the GL thread creates the surface, the renderer reads both strings and stores them in
 * MobileUtils.gpuModel and the "gpu_info" preference. It then posts removal of the view to the UI
 * thread. One eagerly created instance is shared.
 */
package com.selvatix.tv.market.splash;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selvatix.core.utils.MobileUtils;
import com.selvatix.tv.market.utils.LogUtil;
import com.selvatix.tv.market.utils.SettingSharedPreferences;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GpuManager {
	private static GpuManager instance = new GpuManager();

	private GpuManager(){}

	public static GpuManager getInstance(){
		return instance;
	}

	//创建一个gl
	public void gpuView(ViewGroup rootView,Activity activity) {
		GLSurfaceView mGLView = new GLSurfaceView(activity);
		mGLView.setRenderer(new ClearRenderer(activity,rootView,mGLView));
		// A 1x1 view aligned to the parent bottom is enough to get a GL context while barely
		// taking screen space.
		RelativeLayout.LayoutParams sfParams=new RelativeLayout.LayoutParams(1, 1);
		sfParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		rootView.addView(mGLView,sfParams);
	}
	private class ClearRenderer implements GLSurfaceView.Renderer {
		Random aleatorio = new Random();
		Activity activity;
		ViewGroup rootView;
		GLSurfaceView mGLView;
		public ClearRenderer(Activity activity, ViewGroup rootView,GLSurfaceView mGLView) {
			super();
			this.activity = activity;
			this.rootView = rootView;
			this.mGLView = mGLView;
		}

		/**
		 * Runs on the GL thread once the surface exists, which is the first point where the GL
		 * strings can be read.
		 */
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			float r = aleatorio.nextFloat();
			float g = aleatorio.nextFloat();
			float b = aleatorio.nextFloat();
			gl.glClearColor(r, g, b, 1.0f);
			// 获取手机显卡信息
			final String gpu = gl.glGetString(GL10.GL_RENDERER) + "@" + gl.glGetString(GL10.GL_VENDOR);
			MobileUtils.gpuModel = gpu;
			//将显卡信息保存至xml
			SettingSharedPreferences.getInstance().setString("gpu_info", gpu);
			LogUtil.d("gpu " + gpu);
			// Views may only be changed on the UI thread, so removal is posted there instead of
			// done from the GL thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					rootView.removeView(mGLView);
				}
			});

		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
		}

		public void onDrawFrame(GL10 gl) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		}
	}
}
