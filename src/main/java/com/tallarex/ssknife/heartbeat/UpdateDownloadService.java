/*
 * Downloads a file over HTTPS to the external storage root while showing a progress notification,
 * then opens it with the package installer. onStart reads the URL and display name, sets mContext
 * and PATH, and starts DownloadThread, which does the network and file work. The thread reports
 * through mHandler, whose messages run on the main thread and update the notification. The handler
 * reads sFileName and the thread's byte counts, which the thread writes.
 */
package com.tallarex.ssknife.heartbeat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class UpdateDownloadService extends Service {
	/**
	 * 状态信息
	 */

	public static final int MSG_DOWNLOAD_START = 0x010002;
	public static final int MSG_DOWNLOAD_LOADING = 0x010003;
	public static final int MSG_DOWNLOAD_FINISH = 0x010004;
	public static final int MSG_DOWNLOAD_ERROR = 0x010005;

	/**
	 * 通知ID，为了覆盖防止显示多个Notification.
	 */
	public static final int DOWNLOAD_NOTIFICATION_ID = 1000000;
	private static final String INSTALL_TYPE = "application/vnd.android.package-archive";
	private String sWebPage;
	private String sFileName;
	private String sProductDisplayName;
	private String PATH = "";

	private DownloadThread mDownloadThread;
	private Context mContext;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_DOWNLOAD_START:
				showDownloadNotification();//唤起通知
				break;

			// Redraws the notification, then re-posts itself 2000 ms later, so progress refreshes
			// every two seconds until FINISH or ERROR removes the pending message.
			case MSG_DOWNLOAD_LOADING:
				updateDownloadNotification(mContext
						.getString(R.string.tallarex_update)
						+ ":" + sProductDisplayName);//此处刷新通知
				Message msgUpdate = new Message();
				msgUpdate.what = MSG_DOWNLOAD_LOADING;
				mHandler.sendMessageDelayed(msgUpdate, 2000);//于通知唤起后进行主动刷新通知
				break;

			case MSG_DOWNLOAD_FINISH:
				if (mHandler.hasMessages(MSG_DOWNLOAD_LOADING)) {
					mHandler.removeMessages(MSG_DOWNLOAD_LOADING);
				}
				
				cancelDownloadNotification();
				// NEW_TASK is needed because the installer is started from a Service context
				// rather than an activity.
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.setDataAndType(Uri.fromFile(new File(PATH + sFileName)),
						INSTALL_TYPE);
				mContext.startActivity(it);
				stopSelf();
				break;

			case MSG_DOWNLOAD_ERROR:
				updateDownloadNotification(mContext
						.getString(R.string.tallarex_update)
						+ ":"
						+ sProductDisplayName
						+ mContext
								.getString(R.string.tallarex_update_Error));
				// Stops the two-second refresh loop so it cannot overwrite the error text.
				mHandler.removeMessages(MSG_DOWNLOAD_LOADING);
				stopSelf();
				break;
			}
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		mContext = this;
		PATH = getSdcardPath();
		Bundle bundle = intent.getExtras();
		// An absent or empty extra stops the service. A missing key gives null, whose
		// equalsIgnoreCase call throws and is caught below, also stopping it.
		if (bundle == null) {
			stopSelf();
			return;
		}
		try {
			sWebPage = bundle.getString("sWebPage");
			sProductDisplayName = bundle.getString("sProductDisplayName");
			if (sWebPage.equalsIgnoreCase("")
					|| sProductDisplayName.equalsIgnoreCase("")) {
				stopSelf();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
			return;
		}
		mDownloadThread = new DownloadThread();
		mDownloadThread.start();
		super.onStart(intent, startId);
	}

	/**
	 * Returns the storage root with a trailing slash, or "" when storage is not mounted, in which
	 * case PATH + sFileName is just the bare file name.
	 */
	public static String getSdcardPath() {
		String mLocalExternalPath = "";
		if (hasSdcard()) {
			File sdcardDir = Environment.getExternalStorageDirectory()
					.getAbsoluteFile();
			mLocalExternalPath = sdcardDir.getAbsolutePath() + "/";
		}
		return mLocalExternalPath;
	}

	public static boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
	}

	private void cancelDownloadNotification() {
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(DOWNLOAD_NOTIFICATION_ID);
	}

	private void showDownloadNotification() {
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence tickerText = sProductDisplayName
				+ mContext.getString(R.string.tallarex_update);
		int icon = android.R.drawable.stat_sys_download;
		Intent notificationIntent = new Intent(mContext, HomePage.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, 0);
		Notification notification = new Notification(icon, tickerText,
				System.currentTimeMillis());
		// Only this first notification plays a sound; updateDownloadNotification omits
		// DEFAULT_SOUND, so refreshes are silent.
		notification.defaults |= Notification.DEFAULT_SOUND;
		// Ongoing notifications cannot be swiped away; cancelDownloadNotification removes it on
		// success.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		RemoteViews rvContentView = new RemoteViews(mContext.getPackageName(),
				R.layout.tallarex_update_nofitification);
		rvContentView.setTextViewText(R.id.notificationTitle,
				mContext.getString(R.string.tallarex_update) + ":"
						+ sProductDisplayName);
		rvContentView.setTextViewText(R.id.notificationPercent, "0%");
		rvContentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		notification.contentView = rvContentView;
		notification.contentIntent = contentIntent;
		mNotificationManager.notify(DOWNLOAD_NOTIFICATION_ID, notification);
	}

	/**
	 * Rebuilds the whole notification with the thread's current percentage; it is only called
	 * after mDownloadThread exists, since only that thread sends the messages that reach it.
	 */
	private void updateDownloadNotification(String showMsg) {
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence tickerText = sProductDisplayName
				+ mContext.getString(R.string.tallarex_update);
		int icon = android.R.drawable.stat_sys_download;
		Intent notificationIntent = new Intent(mContext, HomePage.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, 0);
		Notification notification = new Notification(icon, tickerText,
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		RemoteViews rvContentView = new RemoteViews(mContext.getPackageName(),
				R.layout.tallarex_update_nofitification);
		rvContentView.setTextViewText(R.id.notificationTitle, showMsg);
		rvContentView.setTextViewText(R.id.notificationPercent,
				mDownloadThread.getDownloadProgress() + "%");
		rvContentView.setProgressBar(R.id.notificationProgress, 100,
				mDownloadThread.getDownloadProgress(), false);
		notification.contentView = rvContentView;
		notification.contentIntent = contentIntent;
		mNotificationManager.notify(DOWNLOAD_NOTIFICATION_ID, notification);
	}

	public class DownloadThread extends Thread {

		private static final String ConnectTimeout = "sun.net.client.defaultConnectTimeout";// 连接超时
		private static final String ReadTimeout = "sun.net.client.defaultReadTimeout";// 读取超时
		private static final String OUT_Time = "3000";

		/**
		 * Written by the download thread and read on the main thread through getDownloadProgress.
		 */
		private int nFileSize;
		private int nDownloadFilesize;

		public boolean flagStop = false;

		@Override
		public void run() {
			if (!flagStop) {
				mHandler.sendEmptyMessage(MSG_DOWNLOAD_START);// 发出通知去唤起通知栏
				try {
					sleep(10);
					downloadFile();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
				}
			}
		}

		public void stopMyThread() {
			flagStop = true;
		}

		/**
		 * The 100L multiplication keeps the math in long: 30,000,000 of 60,000,000 bytes gives
		 * 3,000,000,000 / 60,000,000 = 50, where an int product would overflow.
		 */
		public int getDownloadProgress() {
			// 文件大小未知（如连接失败）时进度为0
			if (nFileSize <= 0) {
				return 0;
			}
			return (int) (nDownloadFilesize * 100L / nFileSize);
		}

		public void downloadFile() throws IOException {

			// Takes the last path segment: a URL ending "/files/app.apk" saves as "app.apk".
			sFileName = sWebPage.substring(sWebPage.lastIndexOf("/") + 1);

			URL myURL = new URL(sWebPage);
			// sWebPage must be an https URL for this cast to succeed.
			HttpsURLConnection conn = (HttpsURLConnection) myURL
					.openConnection();

			System.setProperty(ConnectTimeout, OUT_Time);// 连接超时
			System.setProperty(ReadTimeout, OUT_Time);// 读取超时
			try {
				// A failed connect reports ERROR and returns normally, so run sends no second
				// error.
				conn.connect();
			} catch (Exception e) {
				mHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);// 连接异常 更新报错
				return;
			}
			InputStream is = conn.getInputStream();
			// An unknown length (-1) or zero throws, and run turns that into MSG_DOWNLOAD_ERROR.
			nFileSize = conn.getContentLength();
			if (nFileSize <= 0)
				throw new IOException(mContext
						.getString(R.string.tallarex_update_Err_FileSize));
			if (is == null)
				throw new IOException(mContext
						.getString(R.string.tallarex_update_Err_ReadFile));
			FileOutputStream fos = new FileOutputStream(PATH + sFileName);
			byte buf[] = new byte[1024];
			nDownloadFilesize = 0;

			// The refresh loop starts only once the file size is known, so percentages have a
			// nonzero divisor.
			mHandler.sendEmptyMessage(MSG_DOWNLOAD_LOADING);//  此处开始更新数据

			try {
				// Reads 1024-byte chunks until end of stream or until stopMyThread sets flagStop.
				do {
					int numread = is.read(buf);
					if (numread == -1) {
						break;
					}
					fos.write(buf, 0, numread);
					nDownloadFilesize += numread;
				} while (!flagStop);
			} finally {
				try {
					is.close();
					fos.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// Success requires the byte count to match Content-Length; a stopped or truncated
			// transfer reports ERROR.
			if (nDownloadFilesize == nFileSize) {
				mHandler.sendEmptyMessage(MSG_DOWNLOAD_FINISH);

			} else {
				mHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
			}
		}
	}
}
