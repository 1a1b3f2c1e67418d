/*
 * Click listener that opens a new NewPlaylistDialog targeting the playlist fragment (request code
 * 0), shown through the activity's support fragment manager under a fixed tag.
 */
package com.lorvirel.playerprp.playlist;

import android.view.View;

import com.lorvirel.playerprp.dialogs.NewPlaylistDialog;

final class NewPlaylistClickListener implements android.view.View.OnClickListener {
    final PlaylistFragment fragment;

    NewPlaylistClickListener(PlaylistFragment playlistFragment) {
        fragment = playlistFragment;
    }

    @Override
    public final void onClick(View view) {
        NewPlaylistDialog dialog = NewPlaylistDialog.newInstance();
        dialog.setTargetFragment(fragment, 0);
        dialog.show(fragment.activity.getSupportFragmentManager(), "NewPlaylistFragment");
    }
}
