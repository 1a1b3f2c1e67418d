/*
 * Turns two broadcast actions into messages on the fragment's handler, 15529 for an art update and
 * 15530 for an art clear. ArtistMessageHandler then processes them on the handler's thread.
 */
package com.lorvirel.playerprp.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

/**
 * Broadcast receiver used to refresh the list after an art change.
 */
final class ArtistArtUpdateReceiver extends BroadcastReceiver {
  final ArtistGridFragment owner;

  ArtistArtUpdateReceiver(ArtistGridFragment artistGridFragment) {
    owner = artistGridFragment;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    if ("com.lorvirel.playerprp.artistartupdate".equals(action)) {
      Message msg = owner.handler.obtainMessage(15529);
      // The intent travels with the message because the handler reads its "artist" and "artistid"
      // extras.
      msg.obj = intent;
      owner.handler.sendMessage(msg);
    } else if ("com.lorvirel.playerprp.artistartclear".equals(action)) {
      owner.handler.sendEmptyMessage(15530);
    }
  }
}
