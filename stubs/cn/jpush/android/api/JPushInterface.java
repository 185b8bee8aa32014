/*
 * Stand-in for JPush's JPushInterface (cn.jpush.android.api), the push service's client. It keeps the
 * device's alias in memory; sendMessage(...) is the service pushing a custom message to an alias: when the
 * alias is this device's, it sends the MESSAGE_RECEIVED broadcast that the app's receiver takes. A local
 * notification is posted to Android's NotificationManager; opening it sends NOTIFICATION_OPENED.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static Context appContext;
	private static String deviceAlias;

	public static void init(Context context) {
		// Unlike the JPush SDK, init here only keeps the application context: no push connection
		// starts, and no REGISTRATION broadcast is ever sent.
		appContext = context.getApplicationContext();
	}

	/** An empty alias clears the alias; tags are not kept. Answers 0 (success). */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		appContext = context.getApplicationContext();
		deviceAlias = TextUtils.isEmpty(alias) ? null : alias;
		if (callback != null) {
			// The callback runs before setAliasAndTags returns and always gets 0, whereas JPush
			// answers later and can report failure codes.
			callback.gotResult(0, alias, tags);
		}
	}

	// The service counts sessions here; this stand-in records nothing.
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void addLocalNotification(Context context, JPushLocalNotification notification) {
		int id = (int) notification.getNotificationId();
		Intent opened = new Intent(ACTION_NOTIFICATION_OPENED);
		opened.setPackage(context.getPackageName());
		opened.addCategory(context.getPackageName());
		opened.putExtra(EXTRA_NOTIFICATION_ID, id);
		opened.putExtra(EXTRA_TITLE, notification.getTitle());
		opened.putExtra(EXTRA_MESSAGE, notification.getContent());
		opened.putExtra(EXTRA_EXTRA, notification.getExtras());
		PendingIntent pending = PendingIntent.getBroadcast(context, id, opened,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel("jpush", "Push", NotificationManager.IMPORTANCE_DEFAULT));
		Notification.Builder builder = new Notification.Builder(context, "jpush");
		builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(notification.getTitle())
				.setContentText(notification.getContent()).setWhen(notification.getBroadcastTime())
				.setContentIntent(pending).setAutoCancel(true);
		// The notification is posted at once and the broadcast time only sets the time shown,
		// whereas JPush holds a local notification until that time.
		manager.notify(id, builder.build());
	}

	/**
	 * The service's side: pushes a custom message to the device holding this alias. Returns false when no
	 * device here holds it (alias unset or another one).
	 */
	public static boolean sendMessage(String alias, String contentType, String title, String message, String extras) {
		if (appContext == null || deviceAlias == null || !deviceAlias.equals(alias)) {
			return false;
		}
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.setPackage(appContext.getPackageName());
		intent.addCategory(appContext.getPackageName());
		intent.putExtra(EXTRA_CONTENT_TYPE, contentType);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_EXTRA, extras);
		appContext.sendBroadcast(intent);
		return true;
	}
}
