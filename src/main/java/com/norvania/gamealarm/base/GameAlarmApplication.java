/*
 * Sets up app-wide services once per process start: it loads stored preferences, starts the menu
 * update service, turns on two statistics reporters, and configures the shared image loader.
 * Preferences are set up before the service starts because that service reads the stored update
 * time when it builds its request URL. After this method finishes, the image loader singleton is
 * ready, so image display calls elsewhere can rely on it being initialized.
 */
package com.norvania.gamealarm.base;

import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.FrontiaApplication;
import com.norvania.gamealarm.service.UpdateMenuService;
import com.norvania.gamealarm.util.PreferenceStore;
import com.norvania.gamealarm.util.StatsReporter;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

public class GameAlarmApplication extends FrontiaApplication {
  private void initImageLoader(Context context) {
    File cacheDir = StorageUtils.getCacheDirectory(context);
    // Uses three download threads, served first in, first out, with a 2 MB LRU memory cache that
    // holds one size per image. Disk files go into the app cache directory under hash-code names,
    // and the decoder is built with its logging flag set to true.
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3).threadPriority(4)
        .tasksProcessingOrder(QueueProcessingType.FIFO).denyCacheImageMultipleSizesInMemory()
        .memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024)
        .diskCache(new UnlimitedDiskCache(cacheDir)).diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
        .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
        .imageDownloader(new BaseImageDownloader(context)).imageDecoder(new BaseImageDecoder(true))
        .defaultDisplayImageOptions(DisplayImageOptions.createSimple()).writeDebugLogs().build();
    // Initialize ImageLoader with configuration.
    ImageLoader.getInstance().init(config);
  }

  @Override
  public void onCreate() {
    // The parent Frontia application finishes its own setup before this class adds anything.
    super.onCreate();

    Context context = getApplicationContext();
    // Must run before the service starts, since the service reads the update time from this store.
    PreferenceStore.getInstance().init(context);

    Intent intent = new Intent(context, UpdateMenuService.class);
    // The call returns at once, and the service's onCreate runs later to send the menu request.
    startService(intent);

    StatsReporter.init(context);
    TCAgent.init(context);
    // Uncaught exceptions are reported through the TalkingData agent after it is initialized.
    TCAgent.setReportUncaughtExceptions(true);

    // Image loading is configured last, so nothing that runs earlier in this method can display an
    // image.
    this.initImageLoader(context);
  }
}
