/*
 * Logs messages under the tag kyx and maps three gamepad buttons to numeric codes stored in
 * keyStates.
 */
package com.garteza.nes;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

public class FCLoger {
	private int keyStates;


	public static void logggg(String message) {
		Log.e("kyx", "" + message);
	}

	public static void loggggg(int firstKey, int secondKey) {
		Log.e("kyx", "key: " + firstKey + "-----key: " + secondKey);
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// The action in event is not checked, so key down and key up both set keyStates; any other
		// key code leaves it unchanged and returns false.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BUTTON_START) {
			keyStates = 8;
			handled = true;
			System.out.println("keyCode: " + keyCode + "keyStates: "+ keyStates);
		}
		if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
			keyStates = 1;
			handled = true;
			System.out.println("keyCode: " + keyCode + "keyStates: "+ keyStates);
		}
		if (keyCode == KeyEvent.KEYCODE_BUTTON_X) {
			keyStates = 2;
			handled = true;
			System.out.println("keyCode: " + keyCode + "keyStates: "+ keyStates);
		}
		return handled;
	}
}
