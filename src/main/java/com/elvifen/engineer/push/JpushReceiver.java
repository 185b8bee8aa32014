/*
 * Receives JPush broadcasts and handles four actions. Registration ids and plain notification
 * arrivals are only logged. Custom messages go to processCustomMessage, and a tapped notification
 * opens MainTabActivity through openNotification. processCustomMessage reads the content type
 * extra and checks the static isForeground flags of PersonalMsgActivity, ChatActivity and
 * MainTabActivity. It then either rebroadcasts the full extras under an app action or falls back
 * to sendNotification, which turns the same extras into a JPush local notification whose id is
 * chosen from the content type.
 */
package com.elvifen.engineer.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.elvifen.engineer.activity.MainTabActivity;
import com.elvifen.engineer.activity.PersonalMsgActivity;
import com.elvifen.engineer.util.LogUtil;
import com.easemob.chatuidemo.activity.ChatActivity;

public class JpushReceiver extends BroadcastReceiver {
	private static final String TAG = "JpushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Every extra is dumped before the action is checked, so printBundle runs for each
		// incoming intent whatever its action.
		Log.d(TAG, "[JpushReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) { //接受设备的唯一注册ID
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[JpushReceiver] 接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) { //接收到自定义消息
			LogUtil.e(TAG, "[JpushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// The whole bundle is passed on, so the routing below and any rebroadcast see the same
			// extras JPush delivered.
			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) { //接收到通知
			LogUtil.e(TAG, "[JpushReceiver] 接收到推送下来的通知的ID: " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) { //打开通知
			LogUtil.e(TAG, "[JpushReceiver] 用户点击打开了通知");
			openNotification(context, bundle);

		} else {
			Log.d(TAG, "[JpushReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// The notification id is stored as an int and the connection flag as a boolean, so they
		// need their typed getters; every other key is read with getString, which yields null for
		// values that are not strings.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	//route the custom message by content type to a broadcast or a local notification
	private void processCustomMessage(Context context, Bundle bundle) {
		String contentType = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
		// Routing depends on which screen is showing: a matching foreground activity gets an
		// in-app broadcast with the extras copied in, otherwise the user gets a local
		// notification. For example, "queuing" with ChatActivity not in front but MainTabActivity
		// in front sends PUSH_MSG.
		if (contentType.equals("notice")) {
			if (PersonalMsgActivity.isForeground) { //公告
				Intent msgIntent = new Intent("com.elvifen.engineer.action.PUSH_NOTICE");
				msgIntent.putExtras(bundle);
				context.sendBroadcast(msgIntent);
			} else {
				sendNotification(context, bundle);
			}
		} else if (contentType.equals("kick")) { //踢人
			// A kick is always broadcast, whatever screen is in front, and never becomes a local
			// notification.
			Intent kickIntent = new Intent("com.elvifen.engineer.action.PUSH_KICK");
			kickIntent.putExtras(bundle);
			context.sendBroadcast(kickIntent);
		} else if (contentType.equals("queuing")) { //排队
			if (ChatActivity.isForeground) {
				Intent queueIntent = new Intent("com.elvifen.engineer.action.PUSH_QUEUE");
				queueIntent.putExtras(bundle);
				context.sendBroadcast(queueIntent);
			} else {
				if (MainTabActivity.isForeground) {
					Intent msgIntent = new Intent("com.elvifen.engineer.action.PUSH_MSG");
					msgIntent.putExtras(bundle);
					context.sendBroadcast(msgIntent);
				} else {
					sendNotification(context, bundle);
				}
			}
		} else if (contentType.equals("winbid")) { //中标
			if (ChatActivity.isForeground) {
				Intent winbidIntent = new Intent("com.elvifen.engineer.action.PUSH_WINBID");
				winbidIntent.putExtras(bundle);
				context.sendBroadcast(winbidIntent);
			} else {
				sendNotification(context, bundle);
			}
		} else { //其他
			// Any type not matched above, such as "order" or "refund", goes to MainTabActivity as
			// PUSH_MSG if it is in front.
			if (MainTabActivity.isForeground) {
				Intent msgIntent = new Intent("com.elvifen.engineer.action.PUSH_MSG");
				msgIntent.putExtras(bundle);
				context.sendBroadcast(msgIntent);
			} else {
				sendNotification(context, bundle);
			}
		}
	}

	private void sendNotification(Context context, Bundle bundle) {
		String contentType = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
		// Ids are fixed per content type, so for example "refund" gets 12007; "winbid" and any
		// type not listed keep 0.
		long notificationId = 0;
		if (contentType.equals("notice")) {
			notificationId = 12001;
		} else if (contentType.equals("queuing")) {
			notificationId = 12002;
		} else if (contentType.equals("bid")) {
			notificationId = 12003;
		} else if (contentType.equals("kick")) {
			notificationId = 12004;
		} else if (contentType.equals("order")) {
			notificationId = 12006;
		} else if (contentType.equals("refund")) {
			notificationId = 12007;
		}
		JPushLocalNotification jNotification = new JPushLocalNotification();
		jNotification.setBuilderId(0);
		jNotification.setContent(bundle.getString(JPushInterface.EXTRA_MESSAGE));
		jNotification.setTitle(bundle.getString(JPushInterface.EXTRA_TITLE));
		jNotification.setNotificationId(notificationId);
		// The broadcast time is the current clock, so the local notification is due at once.
		jNotification.setBroadcastTime(System.currentTimeMillis());
		// The pushed extra-fields string is carried over unchanged, so whoever reads the local
		// notification sees the same extras.
		jNotification.setExtras(bundle.getString(JPushInterface.EXTRA_EXTRA));
		JPushInterface.addLocalNotification(context, jNotification);
	}

	private void openNotification(Context context, Bundle bundle) {
		Intent mainIntent = new Intent(context, MainTabActivity.class);
		mainIntent.putExtras(bundle);
		// NEW_TASK is needed because a receiver's Context is not an Activity; CLEAR_TOP with
		// SINGLE_TOP reuses a running MainTabActivity, clearing activities above it and handing it
		// this intent instead of stacking a new copy.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(mainIntent);
	}

}
