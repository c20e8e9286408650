/*
 * Stand-in for the analytics service's client (com.umeng.analytics.MobclickAgent), which no
 * package registry serves. It sends nothing: it logs each call it is given under the tag
 * "MobclickAgent", so that the app's resume, pause and event reports can be seen.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "onEvent " + eventId);
	}
}
