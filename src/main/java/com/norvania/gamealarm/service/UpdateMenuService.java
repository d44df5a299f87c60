/*
 * Fetches the menu once when the service is created by sending a Volley GET request. The URL
 * carries the app's version code, its channel string and the stored update time. The JSON reply
 * goes to MenuResponseListener, and destroying the service cancels the request if it is still
 * pending. Binding is not supported.
 */
package com.norvania.gamealarm.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.norvania.gamealarm.R;
import com.norvania.gamealarm.base.AppVersion;
import com.norvania.gamealarm.util.PreferenceStore;

import org.json.JSONObject;

public class UpdateMenuService extends Service {
  private JsonObjectRequest menuRequest;

  private void requestMenu() {
    // Two numbers and the channel text fill the three placeholders.
    String url = String.format(
        "http://api.menuservice.example/Home/Index/menu/key/release/platform/android/version_num/%d/version_way/%s/update_time/%d",
        AppVersion.getVersionCode(this), getString(R.string.channel), PreferenceStore.getInstance().getUpdateTime());

    menuRequest = new JsonObjectRequest(Request.Method.GET, url, null, createMenuListener(), null);

    // Each call builds a new request queue tied to this service's context.
    Volley.newRequestQueue(this).add(menuRequest);
  }

  private Response.Listener<JSONObject> createMenuListener() {
    return new MenuResponseListener(this);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    requestMenu();
  }

  @Override
  public void onDestroy() {
    // Null only if onCreate never ran.
    if (menuRequest != null) {
      menuRequest.cancel();
    }

    super.onDestroy();
  }
}
