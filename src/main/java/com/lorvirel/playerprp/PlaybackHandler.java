/*
 * Handler on the activity's looper that dispatches on message.what. Code 1 schedules a progress
 * update, 2 shows the service-start error, 3 stops playback, 4 sets the rating, 5 handles cleared
 * album art and 521452 shows a loaded artwork bitmap. Any other code is ignored.
 */
package com.lorvirel.playerprp;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkItem;

final class PlaybackHandler extends Handler {
    final MediaPlaybackActivity activity;

    PlaybackHandler(MediaPlaybackActivity playbackActivity) {
        activity = playbackActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            default:
                return;

            case 1:
                activity.scheduleProgressUpdate();
                return;

            case 2:
                (new AlertDialog.Builder(activity)).setTitle(R.string.service_start_error_title).setMessage(R.string.service_start_error_msg).setPositiveButton(R.string.service_start_error_button, new FinishOnClickListener(this)).setCancelable(false).show();
                return;

            case 3:
                if (activity.playbackService != null) {
                    try {
                        // Any failure to stop is swallowed.
                        activity.playbackService.stop();
                    } catch (Exception e) {
                    }
                }
                return;

            case 4:
                if (activity.ratingBar != null) {
                    // message.obj must be an Integer here; any other type throws
                    // ClassCastException.
                    activity.ratingBar.setRating(((Integer) message.obj).intValue());
                }
                return;

            case 5:
                Bundle bundle = (Bundle) message.obj;
                // A bundle without "albumid" yields -1.
                long albumId = bundle.getLong("albumid", -1L);
                String path = bundle.getString("file");
                ArtworkCache.deleteAlbumArtworkForPath(activity.getApplication(), Long.valueOf(albumId), path);
                MediaPlaybackActivity.refreshAlbumArt(activity, albumId, path);
                // Removing pending code-3 messages before posting a new one means that several
                // code-5 messages within 500 ms leave only one delayed stop.
                removeMessages(3);
                sendMessageDelayed(Message.obtain(this, 3), 500L);
                MediaPlaybackActivity.showAlbumArtCleared(activity);
                return;

            case 521452:
                ArtworkItem artworkItem = (ArtworkItem) message.obj;
                MediaPlaybackActivity.showAlbumArtBitmap(activity, artworkItem);
                return;
        }
    }
}
