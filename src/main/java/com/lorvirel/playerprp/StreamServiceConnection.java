/*
 * Once the music service is bound, this registers StreamStarter's receiver for the open and
 * completion actions, stops current playback and asks the service to open the starter's intent URI
 * asynchronously. A RemoteException shows a failure toast and ends the starter.
 */
package com.lorvirel.playerprp;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

final class StreamServiceConnection implements ServiceConnection {
    final StreamStarter streamStarter;

    StreamServiceConnection(StreamStarter starter) {
        this.streamStarter = starter;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lorvirel.playerprp.asyncopencomplete");
            filter.addAction("com.lorvirel.playerprp.playbackcomplete");
            // The receiver is registered before openAsync so it is in place before the open is
            // started.
            streamStarter.registerReceiver(streamStarter.streamReceiver, new IntentFilter(filter));
            MusicUtils.service.stop();
            MusicUtils.service.openAsync(streamStarter.getIntent().getData().toString());
        } catch (RemoteException e) {
            Toast.makeText(streamStarter, R.string.fail_to_start_stream, Toast.LENGTH_SHORT).show();
            streamStarter.finish();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {}
}
