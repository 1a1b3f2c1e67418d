/*
 * Receives the playback-service binding that the configure activity starts once the widget result
 * is accepted. It forwards the service to the activity's settings fragment.
 */
package com.lorvirel.playerprp.widget;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MediaPlaybackServiceStub;

final class ConfigServiceConnection implements ServiceConnection
{
    final MediaAppWidgetConfigureBase configActivity;

    ConfigServiceConnection(MediaAppWidgetConfigureBase activity) 
    {
        configActivity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName classname, IBinder obj)
    {
        // The raw binder is wrapped as an IPlaybackService before the fragment gets it, so the
        // fragment works against the interface.
        IPlaybackService service = MediaPlaybackServiceStub.asInterface(obj);
        configActivity.fragment.setService(service);
    }

    @Override
    public final void onServiceDisconnected(ComponentName classname)
    {
        // The fragment's service is cleared before the activity finishes, so the fragment holds no
        // stale service while it is torn down.
        configActivity.fragment.setService(null);
        configActivity.finish();
    }
}
