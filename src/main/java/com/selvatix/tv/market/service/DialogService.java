/*
 * Started service that shows a game description in a dialog drawn as a system alert window, so it
 * can appear without any activity. A start whose action is the package name plus "_detail_jianjie"
 * reads the "description" extra. The dialog is built on first use and reused on later starts,
 * which only refill the text and show it again.
 */
package com.selvatix.tv.market.service;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvatix.tv.market.R;
import com.selvatix.tv.market.gamecontroller.support.ViewUtils;

public class DialogService extends Service {
	private Dialog dialog; 
    private TextView textView;
    private ScrollView scrollView;
	public DialogService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service works only when started.
		return null;
	}

	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Shows the game description in a system-level dialog
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		String action = intent.getAction();
		if (action.equals(getPackageName()+"_detail_jianjie")) {
			Bundle bundle = intent.getExtras();
			String description = bundle.getString("description");
			if (dialog == null) {
				View convertView = LayoutInflater.from(this).inflate(
						R.layout.kyx_gamedetail_dialog_desc, null);
				ViewUtils.relayoutViewHierarchy(convertView,
						ViewUtils.SCALE);
				// The dialog and its two views are kept in fields, so later starts reuse them
				// instead of inflating the layout again.
				dialog = new Dialog(this, R.style.mineDetailDialog);
				dialog.setContentView(convertView);
				// A Service has no activity window to attach to, so the dialog needs a system
				// alert window type, which requires the overlay permission.
				dialog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				textView = (TextView) convertView
						.findViewById(R.id.suwan_gamedetails_desc);
				scrollView = (ScrollView) convertView.findViewById(R.id.dialog_scrollview);
			}
			// An empty or missing description leaves whatever text the reused dialog showed
			// before.
			if (!TextUtils.isEmpty(description)) {
				if (textView != null) {
					textView.setText(Html.fromHtml(description));
				}
			}
			if (scrollView !=null) {
				// A click anywhere on the scroll view closes the dialog; the listener is set again
				// on every start.
				scrollView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog !=null) {
							dialog.dismiss();
						}
					}
				});
			}
			dialog.show();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
