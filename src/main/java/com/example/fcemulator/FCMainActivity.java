/*
 * Starts the FC emulator when the activity opens. onCreate gets the FCNesProxy, initializes it
 * with this activity, then loads a ROM file from a fixed path. Each key press shows its key code
 * in a toast before normal key handling runs.
 */
package com.example.fcemulator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.selvatix.tv.fuction.fcemulator.FCNesProxy;

public class FCMainActivity extends Activity {	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FCNesProxy proxy = FCNesProxy.getInstance();
		proxy.initFcEmulator(this);
		
		proxy.loadNes(this, "/sdcard/123.nes");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Toast.makeText(this, ""+keyCode, Toast.LENGTH_LONG).show();
		
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
