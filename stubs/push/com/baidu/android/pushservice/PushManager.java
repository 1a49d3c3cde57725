/*
 * Stand-in for Baidu's push SDK (a push/sign-in service that cannot be had here). It only
 * remembers what the app asked for, so a run or a test can see that push was started, given a
 * notification builder, or stopped. Nothing is sent or received.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	/** true between startWork and stopWork */
	public static boolean started;
	public static String apiKey;
	public static CustomPushNotificationBuilder builder;

	public static void startWork(Context context, int loginType, String key) {
		started = true;
		apiKey = key;
	}

	public static void stopWork(Context context) {
		started = false;
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder notificationBuilder) {
		builder = notificationBuilder;
	}
}
