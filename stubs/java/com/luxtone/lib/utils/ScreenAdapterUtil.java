// Stand-in for the TV UI framework: the design resolution (only recorded).
package com.luxtone.lib.utils;

public class ScreenAdapterUtil {
	public static int devWidth, devHeight;

	public static void configDevScreenSize(int width, int height) {
		devWidth = width;
		devHeight = height;
	}
}
