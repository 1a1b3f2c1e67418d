package com.lorvirel.playerprp.lockscreen;

import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprp.MediaPlaybackService;

/**
 * Process-wide singleton that starts and stops LockScreenService.
 */
public final class LockScreenController {

  private static LockScreenController instance;

  private Context context;
  private boolean keepAlive;

  /**
   * Create a controller.
   *
   * @param context The context to use for operations
   */
  private LockScreenController(Context context) {
    // Holds the application context, so the singleton does not keep a caller's activity alive.
    this.context = context.getApplicationContext();
    this.keepAlive = false;
  }

  /**
   * Once the instance exists, the context passed on later calls is ignored.
   */
  public static synchronized LockScreenController getInstance(Context context) {
    if (instance == null) {
      instance = new LockScreenController(context);
    }
    return instance;
  }

  /**
   * Start the lock screen service.
   */
  public final void start() {
    Intent intent = new Intent().setClass(context, LockScreenService.class);
    context.startService(intent);
  }

  /**
   * Set a flag to keep the service running when stop() is called. Clearing it stops the
   * service unless the playback service is running.
   */
  public final void setKeepAlive(boolean keepAlive) {
    this.keepAlive = keepAlive;
    // Setting the flag stops nothing. Clearing it stops the service at once unless playback is
    // running.
    if (!this.keepAlive && !MediaPlaybackService.running) {
      Intent intent = new Intent().setClass(context, LockScreenService.class);
      context.stopService(intent);
    }
  }

  /**
   * Stop the lock screen service unless it is kept alive.
   */
  public final void stop() {
    // Unlike setKeepAlive, this does not check whether playback is running.
    if (!keepAlive) {
      Intent intent = new Intent().setClass(context, LockScreenService.class);
      context.stopService(intent);
    }
  }
}
