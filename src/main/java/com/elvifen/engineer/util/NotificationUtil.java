/*
 * Keeps one process-wide instance that holds the application context and NotificationManager. On
 * Android O and later, its constructor also registers the channel that every notification is
 * posted to. sendNotification builds each notification and posts it, and a notification with the
 * same id replaces the one already shown.
 */
package com.elvifen.engineer.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.elvifen.engineer.activity.MainTabActivity;

/**
 * Puts the app's own notifications in the status bar; a tap opens the main screen.
 */
public class NotificationUtil {

	private static final String CHANNEL_ID = "engineer";
	private static NotificationUtil sInstance;
	private Context mContext;
	private NotificationManager mManager;

	private NotificationUtil(Context context) {
		// Only the application context is kept, so the singleton does not hold on to whichever
		// activity first called getInstance.
		mContext = context.getApplicationContext();
		mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "通知",
					NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	public static synchronized NotificationUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new NotificationUtil(context);
		}
		return sInstance;
	}

	/**
	 * @param sound true to ring and vibrate as the system does by default
	 */
	public void sendNotification(int notificationId, String title, String content, boolean sound) {
		Intent intent = new Intent(mContext, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The notification id is also the request code, so each id gets its own PendingIntent;
		// FLAG_UPDATE_CURRENT refreshes an existing one.
		PendingIntent pi = PendingIntent.getActivity(mContext, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The value is 0 when the application declares no icon, and the builder then falls back to
		// a system icon.
		int icon = mContext.getApplicationInfo().icon;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
				.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(title).setContentText(content).setContentIntent(pi)
				.setAutoCancel(true);
		if (sound) {
			builder.setDefaults(Notification.DEFAULT_ALL);
		}
		mManager.notify(notificationId, builder.build());
	}
}
