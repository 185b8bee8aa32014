/*
 * Runs one download per start command: onStartCommand hands the URL to a DownloadTask, whose
 * background step streams the body into a file while its main-thread callbacks redraw one
 * notification through showProgress. onCreate has to build the channel, RemoteViews and builder
 * first, because every showProgress call changes those shared objects and reposts the same
 * notification id. The task ends by making the notification dismissable, showing success or
 * failure, and stopping the service.
 */
package com.elvifen.engineer.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.elvifen.engineer.R;
import com.elvifen.engineer.util.FileUtil;
import com.elvifen.engineer.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK that checkNewVersion offers (extra "apk_url") into FileUtil.getApkFileDir(),
 * shows its progress in a notification drawn from notification_download, and when the file is
 * complete opens the package installer on it.
 */
public class UpdateApkService extends Service {
	private static final String TAG = "UpdateApkService";
	/**
	 * One fixed id, so every showProgress call replaces the same notification instead of adding a
	 * new one.
	 */
	private static final int NOTIFICATION_ID = 12100;
	private static final String CHANNEL_ID = "download";

	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	private RemoteViews mViews;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android 8.0 on; older versions ignore the channel id given to
		// the builder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					"下载", NotificationManager.IMPORTANCE_LOW));
		}
		mViews = new RemoteViews(getPackageName(), R.layout.notification_download);
		mViews.setImageViewResource(R.id.notificationImage, R.drawable.ic_launcher);
		// setOngoing(true) keeps the notification from being swiped away while the download runs.
		mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher).setContent(mViews).setOngoing(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start runs its own task; START_NOT_STICKY keeps the system from restarting the
		// service to redo a download it killed.
		new DownloadTask().execute(intent.getStringExtra("apk_url"));
		return START_NOT_STICKY;
	}

	/**
	 * Called only from the task's main-thread callbacks; it rewrites the shared views and reposts
	 * them, so percent 37 shows a bar at 37 of 100 and the text "37%".
	 */
	private void showProgress(String title, int percent) {
		mViews.setTextViewText(R.id.notificationTitle, title);
		mViews.setProgressBar(R.id.notificationProgress, 100, percent, false);
		mViews.setTextViewText(R.id.progressPercent, percent + "%");
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	private class DownloadTask extends AsyncTask<String, Integer, File> {

		@Override
		protected void onPreExecute() {
			showProgress("正在下载新版本", 0);
		}

		@Override
		protected File doInBackground(String... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
				// getContentLength gives -1 when the server sends no length; then no progress is
				// published, and the bar stays at 0 until the end.
				long total = conn.getContentLength();
				// A fixed name, so each download overwrites the file left by the one before.
				File file = new File(FileUtil.getApkFileDir(), "engineer.apk");
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				long count = 0;
				int len, percent = 0;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					count += len;
					// Only a new whole percent is published, so the notification is not redrawn
					// for every buffer.
					if (total > 0 && count * 100 / total != percent) {
						// count is a long, so count * 100 can not overflow; for example, 30,000 of
						// 2,000,000 bytes gives 1, which is published once, and nothing more is
						// published until 40,000 bytes give 2.
						percent = (int) (count * 100 / total);
						publishProgress(percent);
					}
				}
				out.close();
				in.close();
				conn.disconnect();
				return file;
			} catch (IOException e) {
				LogUtil.e(TAG, "download failed", e);
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			showProgress("正在下载新版本", values[0]);
		}

		@Override
		protected void onPostExecute(File file) {
			// Cleared before the last showProgress, so the final notification can be dismissed.
			mBuilder.setOngoing(false);
			if (file == null) {
				showProgress("下载失败", 0);
			} else {
				showProgress("下载完成", 100);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// Needed because the activity is started from a Service, which has no task of its
				// own.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			// Stops the service once this task ends, whether it succeeded or failed.
			stopSelf();
		}
	}
}
