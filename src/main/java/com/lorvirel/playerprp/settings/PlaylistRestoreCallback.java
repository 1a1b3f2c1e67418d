/*
 * Shows a toast with the number of restored playlists once the restore task reports its Integer
 * result; progress reports are ignored.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.Toast;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.TaskCallback;

final class PlaylistRestoreCallback implements TaskCallback {

    final Activity activity;
    final RestorePlaylistsChangeListener listener;

    PlaylistRestoreCallback(RestorePlaylistsChangeListener restorePlaylistsChangeListener, Activity activity) {
        listener = restorePlaylistsChangeListener;
        this.activity = activity;
    }

    @Override public final void onProgress(Object[] params) {
    }

    @Override public final void onResult(Object result) {
        Integer count = (Integer)result;
        // Resources come from the owning fragment through the listener, while the toast uses the
        // activity captured when the task was started.
        Resources resources = listener.fragment.getResources();
        String message = resources.getQuantityString(R.plurals.Nplaylistsrestored, count, count);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
