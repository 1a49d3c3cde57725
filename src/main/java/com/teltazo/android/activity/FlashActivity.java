/*
 * Splash screen that waits 1.5 seconds. It then opens MainActivity if the "member" preferences
 * hold a partnerID above 0, which LoginActivity stores as 1, and LoginActivity otherwise, and in
 * both cases finishes.
 */
package com.teltazo.android.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.teltazo.android.R;

public class FlashActivity extends Activity {
	private AlarmManager alarmManager = null;
	private PendingIntent pIntent;
	private SharedPreferences preferences;
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (preferences != null&&preferences.getInt("partnerID", -1)>0) {		
				startActivity(new Intent(getBaseContext(), MainActivity.class));
				// tabhost is static and null until MainActivity has set it; when it is set, the
				// first tab is shown.
				if (MainActivity.tabhost!=null) {
					MainActivity.tabhost.setCurrentTab(0);
				}
			} else {
				startActivity(new Intent(getBaseContext(), LoginActivity.class));
			}
			finish();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_page);
		preferences = getSharedPreferences("member", MODE_PRIVATE);
		handler.sendEmptyMessageDelayed(1, 1500);
	}

	@Override
	protected void onDestroy() {
		// 闪屏期间退出：不再打开下一页
		handler.removeMessages(1);
		super.onDestroy();
	}

}
