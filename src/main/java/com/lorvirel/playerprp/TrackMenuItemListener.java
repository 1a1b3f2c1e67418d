/*
 * Menu listener that acts on the popup item chosen for the current song, using the song fields the
 * activity loaded before the menu was shown. Depending on the item id it shows a dialog through
 * the activity's fragment manager, starts another screen with extras built from those fields, or
 * calls a MusicUtils helper. It returns true for every id, unknown ones included, so the click
 * always counts as handled.
 */
package com.lorvirel.playerprp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lorvirel.playerprp.album.AlbumGetInfoActivity;
import com.lorvirel.playerprp.artist.ArtistGetInfoActivity;
import com.lorvirel.playerprp.artwork.AlbumArtHelper;
import com.lorvirel.playerprp.dialogs.AddToPlaylistDialog;
import com.lorvirel.playerprp.dialogs.AlbumArtDialog;
import com.lorvirel.playerprp.dialogs.DeleteConfirmDialog;
import com.lorvirel.playerprp.dialogs.GrantWriteSettingsDialog;
import com.lorvirel.playerprp.dialogs.ShareMusicDialog;
import com.lorvirel.playerprp.dialogs.SongDetailsDialog;
import com.lorvirel.playerprp.tageditor.EditActivity;

final class TrackMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final MediaPlaybackActivity activity;

    TrackMenuItemListener(MediaPlaybackActivity playbackActivity) {
        activity = playbackActivity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 55:
                // Song details are shown for the selected audio id.
                SongDetailsDialog songDetailsDialog = SongDetailsDialog.newInstance(activity.selectedAudioId);
                songDetailsDialog.show(activity.fragmentManager, "ViewSongDetailsFragment");
                break;

            case 16:
                // The album info screen gets the album name, artist, album id and the fullscreen
                // flag.
                Bundle bundle = new Bundle();
                bundle.putString("album", activity.albumName);
                bundle.putString("artist", activity.artistName);
                bundle.putLong("albumid", activity.albumId);
                bundle.putBoolean("fullscreen", activity.fullscreen);
                Intent albumInfoIntent = new Intent();
                albumInfoIntent.setClass(activity, AlbumGetInfoActivity.class);
                albumInfoIntent.putExtras(bundle);
                activity.startActivity(albumInfoIntent);
                break;

            case 20:
                // The artist info screen gets the artist name and id and the fullscreen flag.
                Bundle artistBundle = new Bundle();
                artistBundle.putString("artist", activity.artistName);
                artistBundle.putLong("artistid", activity.artistId);
                artistBundle.putBoolean("fullscreen", activity.fullscreen);
                Intent artistIntent = new Intent();
                artistIntent.setClass(activity, ArtistGetInfoActivity.class);
                artistIntent.putExtras(artistBundle);
                activity.startActivity(artistIntent);
                break;

            case 10:
                // The track name is formatted into the localized delete prompt before the
                // confirmation dialog is built.
                String title = String.format(activity.getString(R.string.delete_song_desc),  activity.trackName);
                DeleteConfirmDialog deleteConfirmDialog = DeleteConfirmDialog.newInstance(title);
                deleteConfirmDialog.show(activity.fragmentManager, "DeleteItemsFragment");
                break;

            case 37:
                // The search uses the title, album and artist together.
                MusicUtils.searchMedia(activity, activity.trackName, activity.albumName, activity.artistName);
                break;

            case 36:
                Intent editIntent = new Intent();
                editIntent.setClass(activity, EditActivity.class);
                editIntent.putExtra("trackid", activity.selectedAudioId);
                editIntent.putExtra("trackpath", activity.selectedPath);
                editIntent.putExtra("fullscreen", activity.fullscreen);
                // The tag editor is started for a result, with request code 36, the same number as
                // this item id.
                activity.startActivityForResult(editIntent, 36);
                break;

            case 40:
                // The dialog is told whether an album art file already exists for this path, album
                // name and album id.
                AlbumArtDialog albumArtDialog = AlbumArtDialog.newInstance(AlbumArtHelper.hasAlbumArtFile(activity, activity.selectedPath, activity.albumName, Long.valueOf(activity.albumId)));
                albumArtDialog.show(activity.fragmentManager, "ManageArtworkFragment");
                break;

            case 51:
                if (activity.selectedPath != null) {
                    // The folder is the path up to its last slash. For example, "/music/a/b.mp3"
                    // gives "/music/a". A null path, or a path with no slash, does nothing.
                    int index = activity.selectedPath.lastIndexOf("/");
                    if (index != -1) {
                        Intent folderIntent = new Intent();
                        folderIntent.setClass(activity, BrowsingActivity.class);
                        folderIntent.putExtra("browser", "folder");
                        folderIntent.putExtra("showmenu", false);
                        folderIntent.putExtra("selectedfolder", activity.selectedPath.substring(0, index));
                        activity.startActivity(folderIntent);
                    }
                }
                break;

            case 25:
                Intent albumTracksIntent = new Intent();
                albumTracksIntent.setClass(activity, BrowsingActivity.class);
                albumTracksIntent.putExtra("browser", "tracklist");
                albumTracksIntent.putExtra("showmenu", false);
                // The album and artist ids are passed as strings, not longs.
                albumTracksIntent.putExtra("album", String.valueOf(activity.albumId));
                activity.startActivity(albumTracksIntent);
                break;

            case 26:
                Intent artistTracksIntent = new Intent();
                artistTracksIntent.setClass(activity, BrowsingActivity.class);
                artistTracksIntent.putExtra("browser", "tracklist");
                artistTracksIntent.putExtra("showmenu", false);
                artistTracksIntent.putExtra("artist", String.valueOf(activity.artistId));
                artistTracksIntent.putExtra("artistname", activity.artistName);
                activity.startActivity(artistTracksIntent);
                break;

            case 2:
                // On API 23 and later, setting a ringtone needs the write-settings permission. If
                // it is missing and the grant screen resolves, a dialog is shown; if the screen
                // does not resolve, a toast is shown. Otherwise the ringtone is set directly.
                if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(activity)) {
                    Intent writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    if (activity.getPackageManager().resolveActivity(writeSettingsIntent, 0) != null) {
                        GrantWriteSettingsDialog writeSettingsDialog = GrantWriteSettingsDialog.newInstance();
                        writeSettingsDialog.show(activity.fragmentManager, "SetRingtoneFragment");
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.grant_write_settings_permission_denied), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    MusicUtils.setRingtone(activity, activity.selectedAudioId);
                }
                break;

            case 1:
                // This opens the add-to-playlist dialog in its favorites form.
                AddToPlaylistDialog addToPlaylistDialog = AddToPlaylistDialog.newFavoritesInstance();
                addToPlaylistDialog.show(activity.fragmentManager, "AddToPlaylistFragment");
                break;

            case 28:
                // The share dialog gets the audio id, path, album and artist data.
                ShareMusicDialog shareMusicDialog = ShareMusicDialog.newInstance(activity.selectedAudioId, activity.selectedPath, activity.albumId, activity.albumName, activity.artistId, activity.artistName);
                shareMusicDialog.show(activity.fragmentManager, "ShareFragment");
                break;

            case 24:
                // This is the same lyrics call that PlayClickListener makes.
                MusicUtils.showLyricsDialog(activity, activity.playerSettings, activity.mediaRouter, activity.selectedPath, activity.trackName, activity.artistName, activity.artistId, activity.albumName, activity.albumId, activity.fullscreen, activity.keepScreenOn);
                break;

            default:
                break;
        }
        return true;
    }
}
