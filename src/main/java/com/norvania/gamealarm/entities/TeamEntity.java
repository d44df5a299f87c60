/*
 * Holds one team's id, key and support count from a team JSON object; a null object leaves id 0,
 * key null and count 0.
 */
package com.norvania.gamealarm.entities;

import java.io.Serializable;

import org.json.JSONObject;

public class TeamEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String logogram;
	public long support;

	@Override
	protected TeamEntity parse(JSONObject json) {
		if (json != null) {
			id = json.optInt("team_id");
			logogram = json.optString("team_key");
			support = json.optLong("praise");
		}
		return this;
	}
}
