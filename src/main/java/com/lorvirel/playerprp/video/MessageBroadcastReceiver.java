/*
 * Forwards every received broadcast to the fragment's handler as a message with what 0 and the
 * intent as obj. The intent is then handled on the handler's thread rather than inside onReceive.
 */
package com.lorvirel.playerprp.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class MessageBroadcastReceiver extends BroadcastReceiver {

  final VideoListFragment fragment;

  MessageBroadcastReceiver(VideoListFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    // Hand the intent over to the fragment's handler
    Message msg = fragment.handler.obtainMessage(0);
    msg.obj = intent;
    fragment.handler.sendMessage(msg);
  }
}
