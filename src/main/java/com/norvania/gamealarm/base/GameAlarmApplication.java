package com.norvania.gamealarm.base;

import android.content.Context;
import android.content.Intent;

import com.a.a.b.a.i;
import com.a.a.b.d_2;
import com.a.a.b.g;
import com.a.a.b.h;
import com.baidu.frontia.FrontiaApplication;
import com.norvania.gamealarm.service.UpdateMenuService;
import com.norvania.gamealarm.util.PreferenceStore;
import com.norvania.gamealarm.util.StatsReporter;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

public class GameAlarmApplication extends FrontiaApplication {
  private void initImageLoader(Context context) {
    File cacheDir = com.a.a.c.d.a(context);
    g config = new h(context).a(3).b(4).a(i.FIFO).a().a(new com.a.a.a.b.a.c(2 * 1024 * 1024)).c(2 * 1024 * 1024)
        .a(new com.a.a.a.a.a.c(cacheDir)).d(50 * 1024 * 1024).e(100).a(new com.a.a.a.a.b.b())
        .a(new com.a.a.b.d.a(context)).a(new com.a.a.b.b.a())
        .a(d_2.u()).b().c();
    // Initialize ImageLoader with configuration.
    com.a.a.b.f.a().a(config);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    Context context = getApplicationContext();
    // Must run before the service starts, because UpdateMenuService reads the stored update time
    // when it builds its request URL.
    PreferenceStore.getInstance().init(context);

    // The service sends its request from onCreate, so starting it again while it is still running
    // sends nothing new.
    Intent intent = new Intent(context, UpdateMenuService.class);
    startService(intent);

    StatsReporter.init(context);
    TCAgent.init(context);
    TCAgent.setReportUncaughtExceptions(true);

    this.initImageLoader(context);
  }
}
