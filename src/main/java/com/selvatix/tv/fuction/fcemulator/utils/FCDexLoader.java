/*
 * Loads classes from a dex or APK file into a given class loader through DexFile, either every
 * entry or only the entry matching one class name. A failure to open the file is thrown to the
 * caller, while each failed class load is printed and skipped so the loop goes on.
 */
package com.selvatix.tv.fuction.fcemulator.utils;

import dalvik.system.DexFile;

import java.util.Enumeration;

public class FCDexLoader {


	public static void loadDex(ClassLoader classloader, String srcApkPath,
			String odexPath) throws Throwable {

		// The optimized dex output goes to odexPath, and flag 0 asks for default loading.
		DexFile dexfile = DexFile.loadDex(srcApkPath, odexPath, 0);

		Enumeration<String> classNames = dexfile.entries();
		while (classNames.hasMoreElements()) {
			String className = classNames.nextElement();
			if (className == null) {
				break;
			}
			try {

				dexfile.loadClass(className, classloader);

			} catch (Throwable e) {
				e.printStackTrace();
			}

		}
	}
	
	public static void loadDex(ClassLoader classloader, String srcApkPath,
			String odexPath, String primaryClass) throws Throwable {

		DexFile dexfile = DexFile.loadDex(srcApkPath, odexPath, 0);

		Enumeration<String> classNames = dexfile.entries();
		while (classNames.hasMoreElements()) {
			String className = classNames.nextElement();
			if (className == null) {
				break;
			}
			try {

				// Every entry is still walked, but only the one equal to primaryClass is loaded,
				// so a null primaryClass loads nothing.
				if(!className.equals(primaryClass)){
					continue;
				}
				
				
				dexfile.loadClass(className, classloader);

			} catch (Throwable e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns true only when Class.forName resolves the name, and any Exception from the lookup
	 * yields false.
	 */
	private static boolean haveClass(String className) {
		boolean result = false;
		try {
			Class.forName(className);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

}
