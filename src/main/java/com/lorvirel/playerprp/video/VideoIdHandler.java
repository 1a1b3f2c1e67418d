/*
 * Takes the intent carried by each message and reads its "videoid" long extra, which is -1 when
 * absent. It then asks the fragment to refresh that video's art.
 */
package com.lorvirel.playerprp.video;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class VideoIdHandler
        extends Handler {

  final VideoListFragment fragment;

  VideoIdHandler(VideoListFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public final void handleMessage(Message msg) {
    Intent intent = (Intent) msg.obj;

    // The video's thumbnail is ready: its row shows it.
    long videoId = intent.getLongExtra("videoid", -1);
    VideoListFragment.refreshVideoArt(fragment, videoId);
  }
}
