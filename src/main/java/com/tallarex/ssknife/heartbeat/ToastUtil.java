/*
 * Shows toasts from any thread by posting to the main looper. One static Toast is reused, so a new
 * message replaces the text and duration of the current one instead of queueing another.
 */
package com.tallarex.ssknife.heartbeat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
	static Handler handler = new Handler(Looper.getMainLooper());
	static Toast toast = null;
	static Object synObj = new Object();

	public static void showMessage(final Context act, final String msg) {
		showMessage(act, msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(final Context act, final String msg,
			final int len) {
		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						// Guards the check-and-create of the shared toast.
						synchronized (synObj) {
							if (toast != null) {
								toast.setText(msg);
								toast.setDuration(len);
							} else {
								toast = Toast.makeText(act, msg, len);
							}
							toast.show();
						}
					}
				});
			}
		}).start();
	}
}
