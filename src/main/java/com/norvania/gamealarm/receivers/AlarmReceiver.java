/*
 * Handles the alarm broadcast that AlarmsManager schedules. On ACTION_ALARM it starts MainActivity
 * in a new task and posts a notification stamped with the current time; other actions are ignored.
 */
package com.norvania.gamealarm.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvania.gamealarm.R;
import com.norvania.gamealarm.main.MainActivity;
import com.norvania.gamealarm.managers.AlarmsManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (AlarmsManager.ACTION_ALARM.equals(action)) {
			Intent mainIntent = new Intent(context, MainActivity.class);
			// A receiver context has no task of its own, so starting an activity from it needs
			// NEW_TASK.
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Same type value 0 that AlarmsManager puts into the alarm broadcast.
			mainIntent.putExtra(AlarmsManager.INTENT_TYPE, 0);
			context.startActivity(mainIntent);
			// The current time is used, not EXTRA_TIME_MILLIS, so the text shows when the
			// broadcast arrived.
			showNotification(context, System.currentTimeMillis());
		}
	}

	/**
	 * 显示闹铃已经响起的事件
	 */
	private static void showNotification(Context context, long timeMillis) {
		Log.e("timeMillis", "响了 : " + timeMillis);
		String appName = context.getResources().getString(R.string.app_name);
		String contentText = "闹铃响了: "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(
						timeMillis));
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setAutoCancel(true)
				.setTicker(contentText)
				.setContentTitle(appName)
				.setContentText(contentText)
				.setContentIntent(getPendingIntent(context))
				.build();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the text's hash, so alarms firing within the same second share one
		// notification.
		notificationManager.notify(contentText.hashCode(), notification);
	}

	@SuppressWarnings("deprecation")
	private static PendingIntent getPendingIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		// Request code 0 with no flags returns the same PendingIntent on every call.
		return PendingIntent.getActivity(context, 0, intent, 0);
	}
}
