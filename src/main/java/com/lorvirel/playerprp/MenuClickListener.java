/*
 * Click listener that rebuilds and shows the overflow popup for the current song each time it is
 * clicked. Which items appear depends on the loaded artist, album and folder-tab setting. Its item
 * ids are the ones TrackMenuItemListener switches on.
 */
package com.lorvirel.playerprp;

import android.view.Menu;
import android.view.View;

final class MenuClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    MenuClickListener(MediaPlaybackActivity playbackActivity) {
        activity = playbackActivity;
    }

    @Override
    public final void onClick(View view) {
        // If the song details cannot be loaded, no menu is shown at all.
        if (!activity.loadCurrentSongDetails()) {
            return;
        }
        boolean hasArtist;
        // The "<unknown>" placeholder counts as having no artist, just as null does.
        if (activity.artistName != null && !activity.artistName.equals("<unknown>")) {
            hasArtist = true;
        } else {
            hasArtist = false;
        }
        boolean hasAlbum;
        // Album items also require a real album id, so an id of -1 hides them.
        if (activity.albumName != null && !activity.albumName.equals("<unknown>") && activity.albumId != -1L) {
            hasAlbum = true;
        } else {
            hasAlbum = false;
        }
        Menu menu = activity.overflowMenu.getMenu();
        // The menu is cleared first because the same popup is reused, and items would otherwise
        // pile up across clicks.
        menu.clear();
        if (hasAlbum) {
            menu.add(0, 25, 0, R.string.goto_album);
        }
        if (hasArtist) {
            menu.add(0, 26, 0, R.string.goto_artist);
        }
        if (activity.playerSettings.hasFolderTab()) {
            menu.add(0, 51, 0, R.string.goto_folder);
        }
        menu.add(0, 55, 0, R.string.view_details);
        if (hasAlbum) {
            menu.add(0, 16, 0, R.string.get_album_info);
        }
        menu.add(0, 40, 0, R.string.manage_album_art);
        menu.add(0, 36, 0, R.string.edit_item);
        menu.add(0, 37, 0, R.string.search_title);
        menu.add(0, 2, 0, R.string.ringtone_menu_short);
        menu.add(0, 10, 0, R.string.delete_item);
        activity.overflowMenu.show();
    }
}
