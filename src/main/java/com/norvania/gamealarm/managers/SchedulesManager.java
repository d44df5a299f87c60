/*
 * Holds the schedule list and per-schedule user choices, backed by one preferences file. init must
 * run before any read: it parses the stored schedule JSON, or SchedulesConstant.SCHEDULE when none
 * is stored, and copies every other stored entry into a static in-memory map. The support and
 * timing getters read only that map. The commit and remove methods change the map and the file
 * together, using keys built from a prefix plus the schedule id.
 */
package com.norvania.gamealarm.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norvania.gamealarm.constants.SchedulesConstant;
import com.norvania.gamealarm.constants.Timing;
import com.norvania.gamealarm.entities.ScheduleEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class SchedulesManager {

	private static final String KEY_NAME_SCHEDULES_JSON = "KEY_NAME_SCHEDULES_JSON";

	private static final String KEY_NAME_SCHEDULES_SUPPORT = "KEY_NAME_SCHEDULES_SUPPORT";

	private static final String KEY_NAME_SCHEDULES_TIMING = "KEY_NAME_SCHEDULES_TIMING";

	private static final String PREFERENCES_NAME_SCHEDULES = "PREFERENCES_NAME_SCHEDULES";

	/**
	 * Created on first use under getInstance's lock.
	 */
	private static SchedulesManager mSchedulesManager;

	/**
	 * Support values are Integer and timing values are Long, matching putInt and putLong, which
	 * the getters' casts rely on.
	 */
	private static HashMap<String, Object> mSupportMap;

	/**
	 * init only appends to this list and never clears it.
	 */
	private ArrayList<ScheduleEntity> mScheduleEntities = new ArrayList<>();

	public synchronized static SchedulesManager getInstance() {
		if (mSchedulesManager == null) {
			mSchedulesManager = new SchedulesManager();
		}
		return mSchedulesManager;
	}

	private SchedulesManager() {
		mSupportMap = new HashMap<>();
	}

	public void init(Context context) {
		SharedPreferences schedulesPreferences = getPreferences(context);
		HashMap<String, Object> preferences = new HashMap<String, Object>(
				schedulesPreferences.getAll());
		// Removing the JSON entry leaves only support and timing entries for the map below.
		String json = (String) preferences.remove(KEY_NAME_SCHEDULES_JSON);
		if (TextUtils.isEmpty(json)) {
			json = SchedulesConstant.SCHEDULE;
		}
		try {
			// A parse error only prints the stack trace, so the list keeps whatever it held
			// before.
			mScheduleEntities.addAll(ScheduleEntity.newArray(new JSONArray(json)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mSupportMap.putAll(preferences);
	}

	public ArrayList<ScheduleEntity> getScheduleEntities() {
		return mScheduleEntities;
	}

	/**
	 * Only storage changes here; mScheduleEntities is not rebuilt, so the new JSON is read by a
	 * later init.
	 */
	public boolean commitScheduleEntities(Context context, String json) {
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit()
				.putString(KEY_NAME_SCHEDULES_JSON, json);
		return commit(editor);
	}

	/**
	 * 根据赛程id，获取到自己支持的战队id
	 */
	public int getSupportTeamId(int id) {
		String key = getSupportKey(id);
		Integer teamId = (Integer) mSupportMap.get(key);
		// -1 means no team has been chosen for this schedule.
		return teamId == null ? -1 : teamId;
	}

	public boolean commitSupportTeamId(Context context, int scheduleId, int teamId) {
		String key = getSupportKey(scheduleId);
		mSupportMap.put(key, teamId);
		return commit(getPreferences(context).edit().putInt(key, teamId));
	}

	public Timing getTiming(int id) {
		Long timeMillis = (Long) mSupportMap.get(getTimingKey(id));
		// A missing entry is passed on as -1.
		return Timing.getTiming(timeMillis == null ? -1 : timeMillis);
	}

	public void removeTiming(Context context, int id) {
		String key = getTimingKey(id);
		// Storage is touched only when the map has the key, which keeps the map and the file in
		// step.
		if (mSupportMap.containsKey(key)) {
			mSupportMap.remove(key);
			commit(getPreferences(context).edit().remove(key));
		}
	}

	public boolean commitTiming(Context context, int id, long timing) {
		String key = getTimingKey(id);
		mSupportMap.put(key, timing);
		return commit(getPreferences(context).edit().putLong(key, timing));
	}

	private boolean commit(SharedPreferences.Editor editor) {
		return editor.commit();
	}

	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME_SCHEDULES, Context.MODE_PRIVATE);
	}

	private String getSupportKey(int id) {
		// For example, id 7 gives "KEY_NAME_SCHEDULES_SUPPORT7".
		return KEY_NAME_SCHEDULES_SUPPORT + id;
	}

	private String getTimingKey(int id) {
		return KEY_NAME_SCHEDULES_TIMING + id;
	}

}
