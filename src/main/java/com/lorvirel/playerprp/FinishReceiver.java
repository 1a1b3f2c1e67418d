/*
 * Finishes the browsing activity on any broadcast it receives; neither the context nor the intent
 * is inspected.
 */
package com.lorvirel.playerprp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a broadcast message to finish this activity.
 */
final class FinishReceiver extends BroadcastReceiver {
  final BrowsingActivity activity;

  FinishReceiver(BrowsingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    activity.finish();
  }
}
