/*
 * Plays a reminder sound when the broadcast arrives: the URI saved under soundUri in the setup
 * preferences, or else the bundled raw resource mm. The player releases itself when playback
 * completes. If MediaPlayer.create returns null, nothing plays.
 */
package com.teltazo.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * 定时提醒：响起设置里选的铃声，没选时用 raw/mm
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String soundUri = context.getSharedPreferences("setup", Context.MODE_PRIVATE).getString("soundUri", null);
		Uri uri = Uri.parse(soundUri != null ? soundUri
				: "android.resource://" + context.getPackageName() + "/raw/mm");
		MediaPlayer player = MediaPlayer.create(context, uri);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
	}
}
