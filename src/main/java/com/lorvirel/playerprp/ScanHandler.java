/*
 * Handles message 0 by probing the external playlists provider. If storage is mounted and the
 * query returns a cursor, it sets RESULT_OK and finishes the activity. If the query returns null,
 * it sends message 0 again after 3000 ms. If storage is not mounted, it finishes without setting a
 * result.
 */
package com.lorvirel.playerprp;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

final class ScanHandler extends Handler	{

    final ScanningProgress activity;

    ScanHandler(ScanningProgress owner) {
        this.activity = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            final String status = Environment.getExternalStorageState();
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                // Try again to see if this works
                final Cursor cursor = MusicUtils.query(this.activity, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null);
                if (cursor == null) {
                    // Doesn't look like it, check later
                    sendMessageDelayed(obtainMessage(0), 3000L);
                    return;
                }
                // The cursor serves only as a probe, so it is closed at once.
                cursor.close();
                this.activity.setResult(Activity.RESULT_OK);
            }

            // Finish whether or not the storage is mounted.
            this.activity.finish();
            break;

        default:
            break;
        }
    }
}
