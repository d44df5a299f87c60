/*
 * Base type for entities that fill themselves from a JSON object.
 */
package com.norvania.gamealarm.entities;

import org.json.JSONObject;

public abstract class BaseEntity {
	protected abstract BaseEntity parse(JSONObject json);
}
