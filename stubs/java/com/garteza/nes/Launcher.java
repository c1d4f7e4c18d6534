// Stand-in for the NES emulator core (loaded from the dex in libkyxfcemu.so on a device): opens a screen showing the ROM.
package com.garteza.nes;

import android.content.Context;
import android.content.Intent;

public class Launcher {
	public static void start(Context context, String romPath) {
		Intent intent = new Intent(context, EmulatorActivity.class).putExtra(EmulatorActivity.ROM, romPath);
		if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
