/*
 * Holds one match read from JSON: its id, group, start time in seconds, score and two teams.
 * newArray turns a JSON array into a list, parsing each element.
 */
package com.norvania.gamealarm.entities;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public long timeMillis; // 秒数，getTimeMillis() 转为毫秒
	public String group;
	public TeamEntity teamOne;
	public TeamEntity teamTwo;
	public String score;

	public long getTimeMillis() {
		// Seconds to milliseconds: 1,400,000,000 becomes 1,400,000,000,000.
		return timeMillis * 1000;
	}

	@Override
	public ScheduleEntity parse(JSONObject json) {
		if (json != null) {
			group = json.optString("match_group");
			id = json.optInt("match_id");
			timeMillis = json.optLong("match_time");
			score = json.optString("match_score");
			// A missing team object still yields a TeamEntity, with id 0, so the team fields are
			// non-null after a non-null parse.
			teamOne = new TeamEntity().parse(json.optJSONObject("team_one"));
			teamTwo = new TeamEntity().parse(json.optJSONObject("team_two"));
		}
		return this;
	}

	public static ArrayList<ScheduleEntity> newArray(JSONArray array) {
		ArrayList<ScheduleEntity> list = new ArrayList<ScheduleEntity>();
		// A null array gives an empty list; an element that is not an object yields an entity with
		// default fields.
		if (array != null) {
			int size = array.length();
			for (int i = 0; i < size; i++) {
				list.add(new ScheduleEntity().parse(array.optJSONObject(i)));
			}
		}
		return list;
	}
}
