/*
 * Installs a packaged game archive. installGpk checks the signature against any installed copy of
 * the package. It then unpacks the manifest and the embedded APK into a per-package temp folder,
 * decrypts and parses the manifest, and extracts the data entries to a path built from it. Finally
 * it passes the APK to the system installer. run() turns installGpk's integer status into listener
 * callbacks, and another thread can call stop() to set a shared atomic flag that installGpk checks
 * between steps and that ZipUtils reaches through this instance.
 */
package com.selvatix.core.install;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.selvatix.core.install.domain.Mainifest;
import com.selvatix.core.install.utils.ParseUtils;
import com.selvatix.core.manager.ManagerBean;
import com.selvatix.core.manager.domain.GameItem;
import com.selvatix.core.security.Base;
import com.selvatix.core.security.SecurityUtils;
import com.selvatix.core.utils.IOUtils;
import com.selvatix.core.utils.MobileUtils;
import com.selvatix.core.utils.ShellHelper;

import java.io.File;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jcifs.smb.SmbFile;

/**
 *  
 * <p>类功能说明 : 此模块用于安装GPK，执行安装的核心控制逻辑</p>
 *
 */
@SuppressLint("DefaultLocale")
public class InstallTask implements Runnable {

	/**
	 * Atomic so that a stop() call from another thread is seen by the installing thread and by
	 * ZipUtils, which receives this task.
	 */
	private AtomicBoolean stoped;
	/**
	 * Reset at the start of installGpk and set to true in defaultInstall just before the installer
	 * activity is started.
	 */
	private boolean launchSystemInstall;  // 是否启动系统安装
	private InstallListener<ManagerBean> installListener;
	private Context context;
	private ManagerBean bean;
	private File tempFile;
	private String gpkPath;
	private boolean verify;
	private String packageName;
	private boolean silent;
	private boolean install;
	private String mBasePath;
	
	/**
	 * Holds the Throwable caught by installGpk, which run() passes to onError; it stays null for
	 * status-code failures such as 1001.
	 */
	private Throwable ex;

	public InstallTask( Context context,ManagerBean bean, String gpkPath, boolean verify, String packageName, boolean silent) {
		this(context, bean, gpkPath, verify, packageName, silent, true);
	}
	
	/**
	 * With install false, the signature check and APK launch are skipped; the data is still
	 * extracted and 1000 is returned.
	 */
	public InstallTask(Context context,ManagerBean bean, String gpkPath, boolean verify, String packageName, boolean silent, boolean install) {
		this.context = context;
		this.bean = bean;
		this.gpkPath = gpkPath;
		this.verify = verify;
		this.packageName = packageName;
		this.silent = silent;
		this.install = install;
		stoped = new AtomicBoolean(false);
	}

	public void setInstallListener(InstallListener<ManagerBean> installListener) {
		this.installListener = installListener;
	}

	
	// 用户自选的安装路径
	public void setBasePath(String basePath) {
		// installGpk may replace this with the bean's install base path, or with the external
		// memory root when it is empty or the APK's metadata forbids it.
		this.mBasePath = basePath;
	}
	
	/**
	 * 监测当前操作是否停止
	 * @return 停止返回true，否则返回false
	 */
	public boolean isStoped() {
		return stoped.get();
	}
	
	/**
	 * <p>功能描述 : 签名是否一致</p>
	 * @param signature    外部传入的签名
	 * @param packageName
	 * @return
	 */
	private boolean isEquallySignature(String signature, String packageName) {
		// Returns true whenever no comparison is possible: an empty signature, signature text
		// containing "exception", or no local signature because the package is not installed; only
		// a real mismatch gives false.
		if (!TextUtils.isEmpty(signature) && !signature.toLowerCase().contains("exception")) {
			String localSign = getSignatureMD5(packageName);
			if (!TextUtils.isEmpty(localSign)) {
				return signature.equals(localSign);
			}
		}
		return true;
	}
	
	/**
	 * <p>功能描述 : 获取已安装应用签名</p>
	 * @param packageName  GPK对应包名
	 * @return
	 */
	private String getSignatureMD5(String packageName) {	
		String sign ="";
		PackageManager pm = context.getPackageManager();
		try {
			// Only the first signature is hashed; NameNotFoundException leaves sign empty, which
			// the caller treats as "not installed".
			PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			sign = SecurityUtils.getMd5(packageInfo.signatures[0].toCharsString(),"UTF-8");
		} catch (PackageManager.NameNotFoundException e) {
		}
		return sign;
	}
	
	@SuppressLint("NewApi") 
	public int installGpk(InstallListener<ManagerBean> installListener) {
		try {
			launchSystemInstall = false;
			installListener.onPrepare(silent, bean);

			GameItem item = bean.getItem();
			
			// 判断签名是否一致
			if(install){
				boolean isEqually = isEquallySignature(item.getSignature(), packageName);
				if(!isEqually){
					//签名不一致
					return  1014;
				}
			}
			
			String gpkFoldPath;
			// If the external memory path lies under app-private data, archives go to a
			// "downloads" subfolder; otherwise they go to a per-app gpk folder.
			if(MobileUtils.getExternalMemoryPath(context).startsWith("/data/data/")){
				gpkFoldPath = MobileUtils.getExternalMemoryPath(context) + "/downloads";
			}else{
				gpkFoldPath = MobileUtils.getExternalMemoryPath(context) + "/selvatix/" + context.getPackageName() + "/gpk/";
			}
			File tempRootFile = new File(gpkFoldPath);
			if (!tempRootFile.exists()) {

				tempRootFile.mkdirs();
			}

			String dirName = bean.getItem().getPackagename();
			// If the item has no package name, the temp folder is named after the current time in
			// milliseconds.
			if(TextUtils.isEmpty(dirName))dirName = String.valueOf(System.currentTimeMillis());
			
			// Paths starting with "smb" are checked as network files through jcifs; a missing file
			// gives 1001 on either branch.
			if(gpkPath.startsWith("smb")){
				SmbFile file = new SmbFile(gpkPath);
				if (!file.exists()) {

					return 1001;
				}
			}else{
				File file = new File(gpkPath);
				if (!file.exists()) {

					return 1001;
				}
				//		如果传入的安装文件是apk待安装文件 那直接安装
				if (gpkPath.endsWith(".apk") || gpkPath.endsWith(".temp")) {
					return installApk(file,installListener);
				}
			}
			
			tempFile = new File(tempRootFile, dirName);
			if(tempFile.exists()){
				tempFile.mkdirs();
			}else{
				tempFile.mkdirs();
			}
	//		解压mainifest.dat到临时目录
			ZipUtils.zipToFile(gpkPath, tempFile.getAbsolutePath(), "mainifest.dat", this);

	//		用户手动停止安装
			if(isStoped()){
				// Each cancellation point deletes the temp folder and returns 2000, which run()
				// turns into onCancel.
				if (tempFile.exists()) {

					IOUtils.deleteFile(tempFile);
				}

				return 2000;
			}
	//		application.apk解压为application.temp
			ZipUtils.zipToFile(gpkPath, tempFile.getAbsolutePath(), "application.apk", "application.temp", this);

	//		用户手动停止安装
			if(isStoped()){
				if (tempFile.exists()) {

					IOUtils.deleteFile(tempFile);
				}

				return 2000;
			}

	//		读取并解析mainifest.dat文件
			byte[] data = SecurityUtils.decrypt(Base.decode(IOUtils.readFile(tempFile.getAbsolutePath()+"/"+"mainifest.dat")));
			Mainifest mainifest = ParseUtils.jsonTransMainifest(new String(data,"gbk"));

	//		APK临时文件    application.temp
			String apkPath = tempFile.getAbsolutePath()+"/"+"application.temp";
			installListener.onLoadAttributes(bean,mainifest, apkPath);
			// The listener may veto the install here; 0 makes run() fire no callback, and the temp
			// folder is left in place.
			if(!installListener.continueProcess()){

				return 0;
			}
			long apkSize = new File(apkPath).length();
			// The data size is the item's unpacked size minus the APK size, e.g. 500 MB − 40 MB =
			// 460 MB; this is stored on the bean and passed to zipToDirectory as the progress
			// total.
			long dataSize = item.getUnzipsize()-apkSize;
			bean.setSize(dataSize);
			// 用户手动停止安装
			if(isStoped()){
				if (tempFile.exists()) {

					IOUtils.deleteFile(tempFile);
				}

				return 2000;
			}


			installListener.verifyComplete(bean);
			//	数据包解压的目标路径
			String copyFolder = mainifest.getCopyPath().replace("\\", "/");


			// 用户手动停止安装
			if(isStoped()){
				if (tempFile.exists()) {

					IOUtils.deleteFile(tempFile);
				}

				return 2000;
			}


			// The last path segment is dropped, e.g. "/sdcard/Android/obb/com.a" becomes
			// "/sdcard/Android/obb"; a path without "/" makes substring throw, which ends in 1006.
			String destPath = copyFolder.substring(0,copyFolder.lastIndexOf("/"));
			boolean allowOutMemory = true;
			// The APK meta-data value "kyx_external" equal to "no" blocks a user-chosen base path;
			// any failure while reading it keeps the default true.
			try{
				PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
				Bundle metaBundle = info.applicationInfo.metaData;
				if(metaBundle != null){
					String external = metaBundle.getString("kyx_external");
					if(external != null && external.equals("no")){
						allowOutMemory = false;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			try{
				// The bean's install base path takes precedence over setBasePath; errors while
				// reading it are ignored.
				if(!TextUtils.isEmpty(bean.getInstallBasePath())){
					mBasePath = bean.getInstallBasePath();
				}
			}catch(Throwable e){
			}



			if(TextUtils.isEmpty(mBasePath)){
				//			如果用户没有指定安装路径、那样直接默认就放在外存
				mBasePath = MobileUtils.getExternalMemoryPath(context)+"/";
			}else if(!allowOutMemory){
			//			如果用户指定了路径，但游戏不允许放在指定路径，使用默认外存路径
				mBasePath = MobileUtils.getExternalMemoryPath(context)+"/";
			}


			// replace rewrites every occurrence, so with mBasePath "/storage/emulated/0/" the path
			// "/sdcard/Android/obb" becomes "/storage/emulated/0//Android/obb".
			if(destPath.startsWith("/sdcard/")){
				destPath = destPath.replace("/sdcard/",mBasePath+"/");
			}

			if(destPath.startsWith("/mnt/sdcard/")){
				destPath = destPath.replace("/mnt/sdcard/",mBasePath+"/");
			}




			installListener.onConfirmDataPath(destPath, bean, mainifest.getPackageName());


	//		解压数据到相应路径
			Log.i("smbZipToFile", "zipToDirectory开始");
			// Extracts the data entries, reporting progress against dataSize and checking
			// cancellation through this task.
			ZipUtils.zipToDirectory(gpkPath, destPath, installListener,dataSize, this);
	//		当前用户手动停止安装 删除临时文件
			if(isStoped()){
				// On cancellation, destPath/dirName is removed only under android/data or
				// android/obb paths; the temp folder is always removed.
				if(destPath.toLowerCase().contains("/android/data") || destPath.toLowerCase().contains("/android/obb")){
					File tempDataFile = new File(destPath+"/"+dirName);
					if(tempDataFile != null){
						if(tempDataFile.exists()){
							IOUtils.deleteFile(tempDataFile);
						}
					}
				}
				if (tempFile.exists()) {
					IOUtils.deleteFile(tempFile);
				}

				return 2000;
			}
			// In data-only mode the task ends here as a success.
			if (!install) {
				if (tempFile.exists()) {
					IOUtils.deleteFile(tempFile);
				}
				return 1000;
			}

			// A listener failure here is logged and does not block the APK launch.
			try{
				installListener.onInstallApk(bean);
			}catch(Exception e){
				e.printStackTrace();
			}
	//		启动安装
			install(tempFile,dirName,installListener,context);
			// Cleanup here and in the catch block uses deleteFileNotApk, unlike the cancel paths;
			// startActivity returns before the installer has read the APK.
			if (tempFile.exists()) {
				IOUtils.deleteFileNotApk(tempFile);
			}
			return 1000;

		} catch (Throwable e) {
		    e.printStackTrace();
			this.ex = e;
			 if (tempFile!=null && tempFile.exists()) {
				 IOUtils.deleteFileNotApk(tempFile);
			 }

			return 1006;
		}
	}
	
	/**
	 * <p>功能描述 : 获取解压目录(filePath为GPK下载的在本地的路径)</p>
	 * @param filePath
	 * @param packageName
	 * @return
	 */
	public final static String getRealDataPath(String filePath, String packageName) throws Throwable{
		// The first entry other than the three fixed files that lies under android/obb or
		// android/data decides the result, e.g. "Android/obb/x" with "com.a" gives "/obb/com.a/";
		// with no match, or on a swallowed error, "" is returned.
		ZipFile zf = null;
		try{
			zf = new ZipFile(filePath);
			Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zf.entries();
			while(entries.hasMoreElements()){
				ZipEntry ze = entries.nextElement();
				String catalogue = ze.getName().replace("\\", "/");
				if(!catalogue.equals("application.apk") && !catalogue.equals("icon.png") && !catalogue.equals("mainifest.dat")){
					String keyStr = catalogue.toLowerCase();
					if(keyStr.startsWith("android/obb")){
						// 存放数据的路径
						return "/obb/" + packageName + "/";
					}else if(keyStr.startsWith("android/data")){
						// Entries naming this package map to its own data folder regardless of
						// packageName.
						if(keyStr.contains("com.glu.android.gwallet")){
							return "/data/com.glu.android.gwallet/";
						}else{
							return "/data/" + packageName + "/";
						}
					}else{
						continue;
					}
				}
			}
		}catch(Throwable e){
			e.printStackTrace();
		}finally{
			if(zf != null){
				zf.close();
			}
		}
		return "";
	}
	
	/**
	 * <p>功能描述 : 此方法主要用来终止安装过程</p>
	 */
	public void stop(){
		// Only sets the flag; the task notices at its next check or inside ZipUtils.
		stoped.set(true);
	}
	
    private void install(File tempFile,String id,InstallListener<ManagerBean> installListener,Context context) {
    	// Installs the APK that was extracted under the .temp name.
    	File apkFile = new File(tempFile.getAbsolutePath()+"/"+"application.temp");
	    defaultInstall(installListener,apkFile,context);
    }

	
	/**
	 * <p>功能描述 : 安装APK文件</p>
	 * @param apkFile
	 * @param installListener
	 */
	private int installApk(File apkFile,InstallListener<ManagerBean> installListener) {
		
		defaultInstall(installListener,apkFile,context);
		return 1000;
	}
	
	/**
	 * 系统默认安装方法
	 * 
	 * @param apkFile
	 */
	private void defaultInstall(InstallListener<ManagerBean> listener,File apkFile,Context context) {
		// 执行chmod -R 755 指令: the installer may read, no other app may write
		String apkPath = apkFile.getAbsolutePath();
		// When the APK is in the app's private data folder, the selvatix subtree is chmodded
		// through the shell; on failure the error is logged and the install still launches.
		if(apkPath.contains(MobileUtils.getApplicationDataPath(context))){
			try {
				ShellHelper.exec("chmod -R 755 "+MobileUtils.getApplicationDataPath(context)+"/selvatix/");
			} catch (Throwable e) {
				e.printStackTrace();	
			}
		}
		launchSystemInstall = true;
		listener.onLaunchSystemInstall( bean);
		Intent intent = new Intent();
		// NEW_TASK is required because the context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");
		Log.i("kyx_tv", ""+apkFile);
		context.startActivity(intent);
	}
	
	public void publish(long progress,long totalSize,long zeSize,long current) {
		// Called from ZipUtils during extraction; progress is forwarded together with this task's
		// bean.
		installListener.onProgress( progress, totalSize, zeSize, current, bean);

	}
	
    @Override
	public void run() {
		// 1000 maps to onSuccess, 2000 to onCancel, and other non-zero codes to onError; 0 means
		// the listener stopped the process, so no callback fires. Exceptions thrown by callbacks
		// are caught and logged.
		int state = installGpk(installListener);
		if (state != 0) {
			try{
				if( state == 1000){
					installListener.onSuccess( bean, silent);
				} else if (state == 2000) {

					installListener.onCancel( bean);
				}else {

					installListener.onError(state, ex, bean);
				}
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
	}
}
