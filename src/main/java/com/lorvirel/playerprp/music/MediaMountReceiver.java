/*
 * Relays storage broadcasts to the provider it was built with: an eject detaches the external
 * volume by its content URI, a mount reattaches the "external" volume, and any other action is
 * ignored.
 */
package com.lorvirel.playerprp.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class MediaMountReceiver extends BroadcastReceiver {
    private PlayerProProvider provider = null;

    MediaMountReceiver(PlayerProProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
            this.provider.detachVolume(
                    Uri.parse("content://com.lorvirel.playerprp/external"));
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
            this.provider.attachVolume("external");
        }
    }
}
