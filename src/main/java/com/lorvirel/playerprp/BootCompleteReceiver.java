package com.lorvirel.playerprp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorvirel.playerprp.playlist.PlaylistAutoRestoreService;
import com.lorvirel.playerprp.settings.PlayerProSettings;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PlayerProSettings settings = PlayerProSettings.forContext(context);

        // Start the headset micro service if an bluetooth or wired headset
        // auto start feature is enabled.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1
                && (settings.isHeadsetAutoStart() || settings
                .isHeadsetBtAutoStart())) {
            // Only attempted on API 25 and lower, since Android 8 restricts starting services from
            // the background.
            Intent headset = new Intent(context, HeadsetMicroService.class);
            context.startService(headset);
        }

        // Schedule the playlist auto-restore service if it is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && settings.isAutoRestorePlaylist()) {
            // Same condition as in MusicBrowserActivity.initialize, which also schedules this
            // service.
            PlaylistAutoRestoreService.schedule(context);
        }
    }
}
