/*
 * On a track-change broadcast, copies the playing track's artist, album, title, duration and data
 * path from the playback service into the lyrics activity. It then starts a lyrics fetch for that
 * track. Nothing happens while the activity is inactive or no service is bound.
 */
package com.lorvirel.playerprp.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class MetaChangedReceiver extends BroadcastReceiver {
  final DisplayLyricsActivity activity;

  MetaChangedReceiver(DisplayLyricsActivity activity) {
    this.activity = activity;
  }

  @Override public final void onReceive(Context context, Intent intent) {
    if(this.activity.active) {
      if (intent.getAction().equals("com.lorvirel.playerprp.metachanged")) {
        IPlaybackService player = MusicUtils.service;
        if (player != null) {
          try {
            // A fresh callback is stored in the lyrics slot and handed to the fetch, so the fetch
            // reports to the callback that is current for this track.
            this.activity.lyricsSlot.callback = new LyricsCallback(this.activity);
            // Names pass through the display-name helpers before being stored, so the fetch gets
            // the display form rather than the service's raw value.
            this.activity.artist = MusicUtils.getArtistDisplayName(this.activity,player.getArtistName());
            this.activity.artistId = player.getArtistId();
            this.activity.album = MusicUtils.getAlbumDisplayName(this.activity,player.getAlbumName());
            this.activity.duration = player.duration();
            this.activity.title = player.getTrackName();
            this.activity.artPath = player.getData();
            new LyricsFetchTask(this.activity.artist, this.activity.album, this.activity.title, this.activity.artPath, this.activity.lyricsSlot.callback).execute();
          } catch(Exception e) {
            Log.e("DisplayLyricsActivity","Failed to get track info: ",e);
          }
        }
      }
    }
  }
}
