/*
 * Broadcast receiver that refreshes the drawer list adapter on every delivered intent, without
 * looking at the intent's action or extras.
 */
package com.lorvirel.playerprp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BrowsingSyncReceiver extends BroadcastReceiver {
    final BrowsingActivity activity;

    BrowsingSyncReceiver(BrowsingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.listAdapter.refresh();
    }
}
