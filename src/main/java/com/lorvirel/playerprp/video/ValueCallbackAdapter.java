package com.lorvirel.playerprp.video;

import com.lorvirel.playerprp.ResultCallback;

final class ValueCallbackAdapter implements ResultCallback {
  final VideoListFragment fragment;

  ValueCallbackAdapter(VideoListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onResult(Object result) {
    // Expects the Integer count of videos. Null leaves the setting unchanged and any other type
    // throws ClassCastException.
    Integer rotation = (Integer) result;
    if (rotation != null) {
      fragment.settings.setNumVideos(rotation.intValue());
    }
  }
}
