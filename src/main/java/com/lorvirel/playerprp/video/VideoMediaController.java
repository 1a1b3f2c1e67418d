/*
 * Keeps the player activity's action bar and system bars in step with the controller's own
 * visibility. show displays the controller with no base timeout and, for a positive timeout,
 * schedules hideAction itself, so each new show cancels the previous timer. hide also hides the
 * action bar, drops any pending hideAction and posts showAction, which reapplies the full-screen
 * system UI flags. The back key finishes the activity.
 */
package com.lorvirel.playerprp.video;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;

final class VideoMediaController extends MediaController {

  final VideoPlayerActivity activity;

  private final Runnable hideAction = new Runnable() {

    @Override
    public final void run() {
      hide();
    }
  };

  private final Runnable showAction = new Runnable() {

    @Override
    public final void run() {
      activity.getWindow().getDecorView().setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
  };

  public VideoMediaController(VideoPlayerActivity activity,
          Context cntxt) {
    super(cntxt, true);
    this.activity = activity;
  }

  @Override
  public final boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      this.activity.finish();
      return true;
    } else {
      return super.dispatchKeyEvent(event);
    }
  }

  @Override
  public final void hide() {
    super.hide();
    this.activity.actionbar.hide();

    removeCallbacks(hideAction);
    post(showAction);
  }

  @Override
  public final void show() {
    // The default display lasts 3000 ms.
    show(3000);
  }

  @Override
  public final void show(int timeout) {
    // Passing 0 keeps the base controller up until hide is called. Timing is left to hideAction,
    // so a timeout of 0 or less shows the controller until it is hidden.
    super.show(0);
    this.activity.actionbar.show();
    requestFocus();

    if (timeout > 0) {
      removeCallbacks(hideAction);
      postDelayed(hideAction, timeout);
    }
  }

}
