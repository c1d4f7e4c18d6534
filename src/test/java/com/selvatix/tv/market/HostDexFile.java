package com.selvatix.tv.market;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part: Robolectric's JVM can't read a dex, so an opened dex lists no classes (the emulator core's stand-in is on the class path). */
@Implements(DexFile.class)
public class HostDexFile {
	@Implementation
	protected static String[] getClassNameList(Object cookie) {
		return new String[0];
	}
}
