/*
 * Volley success callback for the menu request: when the reply has code 200 and a body, it saves
 * the body's update time and menu through PreferenceStore, and it stops the UpdateMenuService
 * passed in after any reply.
 */
package com.norvania.gamealarm.service;

import com.android.volley.Response;
import com.norvania.gamealarm.util.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores what a menu reply gives, so the next request carries its update time, then stops the
 * service that asked.
 */
public class MenuResponseListener implements Response.Listener<JSONObject> {
  private final UpdateMenuService service;

  public MenuResponseListener(UpdateMenuService service) {
    this.service = service;
  }

  @Override
  public void onResponse(JSONObject response) {
    JSONObject body = response.optJSONObject("body");
    if (response.optInt("code") == 200 && body != null) {
      // The menu comes only when it is newer than the update time the request carried.
      JSONArray menu = body.optJSONArray("menu");
      // A missing update_time is stored as 0 through optLong; a null menu leaves the stored menu
      // as it was.
      PreferenceStore.getInstance().commitMenu(body.optLong("update_time"), menu == null ? null : menu.toString());
    }
    // Also reached on a non-200 code or a missing body, so every reply ends the service.
    service.stopSelf();
  }
}
