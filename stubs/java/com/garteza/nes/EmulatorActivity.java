// Stand-in for the NES emulator core's game screen: shows the ROM it was given instead of playing it.
package com.garteza.nes;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class EmulatorActivity extends Activity {
	public static final String ROM = "rom";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("NES: " + getIntent().getStringExtra(ROM));
		setContentView(text);
	}
}
