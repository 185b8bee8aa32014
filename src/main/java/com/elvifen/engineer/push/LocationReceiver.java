/*
 * Keeps ReportLocationService running. Any broadcast reaching this receiver schedules, once per
 * process, a repeating alarm that sends CHECK_SERVICE, and each CHECK_SERVICE delivered here
 * restarts the service.
 */
package com.elvifen.engineer.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.elvifen.engineer.service.ReportLocationService;
import com.elvifen.engineer.util.LogUtil;

public class LocationReceiver extends BroadcastReceiver{

	private final String TAG = "LocationReceiver";

	/**
	 * Static, so the guard lasts for the process lifetime; once the process dies it is false again
	 * and the next broadcast schedules the alarm anew.
	 */
	private static boolean startAlarm = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.e(TAG, "---action = " + intent.getAction());
		if ("com.elvifen.engineer.action.CHECK_SERVICE".equals(intent.getAction())) {
			//重新启动上报位置服务
			startLocationService(context);
		}
		// Runs for every action, so the first broadcast of any kind arms the alarm.
		startAlarmTimer(context);

	}

	private void startAlarmTimer(Context context) {
		LogUtil.e(TAG, "---startAlarmTimer()-->startAlarm = " + startAlarm);
		if (!startAlarm) {
			LogUtil.e(TAG, "start alarm timer!");
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent broadIntent = new Intent("com.elvifen.engineer.action.CHECK_SERVICE");
			// Request code 10006 with the same intent yields a matching PendingIntent, so
			// AlarmManager treats a repeat call as the same alarm.
			PendingIntent pIntent = PendingIntent.getBroadcast(context, 10006, broadIntent, 0);

			// Starting at the current elapsed time makes the first check fire right away; the
			// interval 10*60*1000 is 600000 ms, and WAKEUP wakes the device for it.
			long firstime = SystemClock.elapsedRealtime();
			// 每隔10分钟开始时间觉察一次，检查服务是否启动，没有启动就重新启动服务
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 10* 60 * 1000, pIntent);
			startAlarm = true;
		}

	}

	private void startLocationService(Context context) {
		Intent intent = new Intent(context, ReportLocationService.class);
		context.startService(intent);
	}
}
