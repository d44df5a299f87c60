/*
 * Schedules wake-up alarms with the system AlarmManager and records each one in a private
 * preferences file, so alarms can be armed again after the app restarts. addAlarm stores the time,
 * arms the alarm and posts a confirmation notification. cancel reads the stored time back to
 * rebuild the matching PendingIntent. restore re-arms every stored alarm that is still in the
 * future. The schedule id is used as the PendingIntent request code, so arming the same id again
 * replaces that id's earlier alarm.
 */
package com.norvania.gamealarm.managers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.norvania.gamealarm.R;
import com.norvania.gamealarm.main.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 闹钟管理器
 * <p>Static helpers that keep one preferences entry per alarm: the schedule id as a decimal
 * string maps to its trigger time in milliseconds.
 */
public class AlarmsManager {

	/**
	 * Extra key put as 0 both in the alarm broadcast and in the activity intent that AlarmReceiver
	 * launches.
	 */
	public static final String INTENT_TYPE = "INTENT_TYPE";

	/**
	 * Action of the alarm broadcast; AlarmReceiver reacts only to intents carrying this action.
	 */
	public static final String ACTION_ALARM = "com.norvania.gamealarm.broadcasts.alarm";

	public static final String EXTRA_TIME_MILLIS = "EXTRA_TIME_MILLIS";
	/**
	 * Extra holding the int schedule id; its key string is the literal given here, not the
	 * constant's name.
	 */
	public static final String EXTRA_TIME_SCHEDULE_ID = "EXTRA_TIME_SCHEDULE";

	/**
	 * This file holds only id-to-time entries, so getAll in restore sees nothing else.
	 */
	private static final String PREFERENCES_NAME_ALARMS = "PREFERENCES_NAME_ALARMS";

	/**
	 * 从存储中初始化所有闹钟任务
	 */
	@SuppressWarnings("unchecked")
	public static void restore(Context context) {
		SharedPreferences preferences = getPreferences(context);
		// Values are read as Long because commitAddAlarm only ever writes longs into this file.
		HashMap<String, Long> map = (HashMap<String, Long>) preferences.getAll();
		Iterator<Map.Entry<String, Long>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Long> entry = iterator.next();
			String id = entry.getKey();
			Long timeMillis = entry.getValue();
			// Missing or past times are left in storage but not re-armed, e.g. a match that
			// started while the device was off.
			if (timeMillis != null && timeMillis > System.currentTimeMillis()) {
				try {
					// The key is parsed back into the id; a key that is not a decimal int throws
					// and that entry is passed over by the empty catch.
					setAlarm(context, timeMillis, Integer.valueOf(id));
				} catch (Exception e) {
				}
			}
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return context
				.getSharedPreferences(PREFERENCES_NAME_ALARMS,
						Context.MODE_PRIVATE);
	}

	/**
	 * 添加某个赛程
	 */
	public static void addAlarm(Context context, long timeMillis,
			int id) {
		// Only a future time is saved and armed; otherwise a short toast says the match has
		// already started and nothing changes.
		if (timeMillis > System.currentTimeMillis()) {
			// Storing first lets a later cancel find the time that the PendingIntent was built
			// with.
			commitAddAlarm(context, timeMillis, id);
			setAlarm(context, timeMillis, id);
			showNotification(context, timeMillis);
		} else {
			Toast.makeText(context, "比赛已经开始了。", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * RTC_WAKEUP takes wall-clock milliseconds and wakes the device; an equal PendingIntent for
	 * the same id replaces the earlier alarm.
	 */
	public static void setAlarm(Context context, long timeMillis,
			int id) {
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.set(AlarmManager.RTC_WAKEUP, timeMillis, getAlarmPendingIntent(context,
						timeMillis, id));
	}

	/**
	 * 取消某个赛程
	 */
	public static void cancel(Context context, int id) {
		SharedPreferences preferences = getPreferences(context);
		// -1 marks "no stored alarm", so cancelling an unknown id does nothing.
		long lastTime = preferences.getLong(String.valueOf(id),
				-1L);
		if (lastTime > -1) {
			// The stored time only fills the extras; AlarmManager matches the PendingIntent by
			// action and request code, which is the id.
			commitRemoveAlarm(context, id);
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
					.cancel(getAlarmPendingIntent(context, lastTime,
							id));
		}
	}

	private static boolean commitAddAlarm(Context context,
			long timeMillis, int id) {
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit()
				.putLong(String.valueOf(id), timeMillis);
		return commit(editor);
	}

	private static boolean commitRemoveAlarm(Context context, int id) {
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit()
				.remove(String.valueOf(id));
		return commit(editor);
	}

	/**
	 * commit writes synchronously and returns success, which this class's callers ignore.
	 */
	private static boolean commit(SharedPreferences.Editor editor) {
		return editor.commit();
	}

	/**
	 * 显示已经开启的闹铃 事件
	 */
	private static void showNotification(Context context, long timeMillis) {
		Log.e("timeMillis", "启动 : " + timeMillis);
		String appName = context.getResources().getString(R.string.app_name);
		// The text uses the device's default time zone and locale.
		String contentText = "闹铃将于"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(
						timeMillis)) + "启动";
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setAutoCancel(true)
				.setTicker("成功设置闹铃," + contentText)
				.setContentTitle(appName)
				.setContentText(contentText)
				.setContentIntent(getPendingIntent(context))
				.build();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The text's hash is the notification id, so two alarms set for the same second share, and
		// replace, one notification.
		notificationManager.notify(contentText.hashCode(), notification);
	}

	@SuppressWarnings("deprecation")
	private static PendingIntent getPendingIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		// Request code 0 and no flags mean every call yields the same PendingIntent to
		// MainActivity.
		return PendingIntent.getActivity(context, 0, intent, 0);
	}

	private static PendingIntent getAlarmPendingIntent(Context context,
			long timeMillis, int id) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ALARM);
		intent.putExtra(INTENT_TYPE, 0);
		intent.putExtra(EXTRA_TIME_MILLIS, timeMillis);
		intent.putExtra(EXTRA_TIME_SCHEDULE_ID, id);
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent for this id, e.g.
		// a new time for id 7 replaces the old one.
		return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
