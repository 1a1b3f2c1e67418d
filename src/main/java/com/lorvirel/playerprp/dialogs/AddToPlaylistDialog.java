/*
 * Builds a list dialog of playlist destinations and hands the tapped row, with its row data, to a
 * TrackSelectionCallback through ChoiceClickListener. The two factories differ only in which fixed
 * row is offered: favorites or now playing. onCreateDialog fills three parallel lists with a type
 * code, a label and an id for each row. Fixed rows come first, then a new-playlist row, then each
 * named playlist from the media store, sorted by name. The items array is copied from the labels
 * in the same order, so dialog position i matches index i in each of the three lists.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;

import java.util.ArrayList;

/**
 * This is the dialog for adding tracks to a playlist.
 */
public final class AddToPlaylistDialog extends AppCompatDialogFragment {

    /**
     * @return a new instance of the dialog.
     */
    public static AddToPlaylistDialog newFavoritesInstance() {
        AddToPlaylistDialog frag = new AddToPlaylistDialog();
        Bundle args = new Bundle();
        // Both flags are written here, so the true defaults read in onCreateDialog apply only when
        // the arguments lack these keys.
        args.putBoolean("favorites", true);
        args.putBoolean("nowplaying", false);
        frag.setArguments(args);
        return frag;
    }

    /**
     * @return a new instance of the dialog.
     */
    public static AddToPlaylistDialog newNowPlayingInstance() {
        AddToPlaylistDialog frag = new AddToPlaylistDialog();
        Bundle args = new Bundle();
        args.putBoolean("favorites", false);
        args.putBoolean("nowplaying", true);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        Activity activity = getActivity();
        Resources res = activity.getResources();

        final String[] cols = new String[] { MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME };
        // Only playlists with a non-empty name, ordered by name. A null cursor is treated below
        // the same as an empty one.
        Cursor cursor = activity.getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols,
                "name != ''", null,
                MediaStore.Audio.Playlists.NAME);

        boolean partyshuffle = false;
        // Shuffle mode 2 switches the now-playing label to the party-shuffle title. With no
        // service, or a failed call, the normal title is used.
        IPlaybackService service = MusicUtils.service;
        if (service != null) {
            try {
                if (service.getShuffleMode() == 2)
                    partyshuffle = true;
            } catch (RemoteException ignored) {
            }
        }

        // Index i of each list describes row i. Fixed rows carry id -1, because they have no
        // media-store playlist behind them.
        ArrayList<Integer> currentPlaylistTypes = new ArrayList<>();
        final ArrayList<String> currentPlaylists = new ArrayList<>();
        final ArrayList<Long> currentPlaylistIds = new ArrayList<>();

        Bundle args = getArguments();
        boolean favorites = args.getBoolean("favorites", true);
        // The favorites row goes first, with type code 72.
        if (favorites) {
            currentPlaylistTypes.add(72);
            currentPlaylists.add(res.getString(R.string.favorites_title));
            currentPlaylistIds.add(-1L);
        }

        // Each factory sets exactly one of the two flags to true, so a dialog shows either the
        // favorites row or the now-playing row, not both.
        if (args.getBoolean("nowplaying", true)) {
            currentPlaylistTypes.add(12);
            currentPlaylists.add(res.getString(
                    partyshuffle ? R.string.partyshuffle_title
                    : R.string.nowplaying_title));
            currentPlaylistIds.add(-1L);
        }

        // The new-playlist row is added in every case. Example: the favorites instance with two
        // stored playlists yields favorites (72), new playlist (4), then two rows of type 3.
        currentPlaylistTypes.add(4);
        currentPlaylists.add(res.getString(R.string.new_playlist));
        currentPlaylistIds.add(-1L);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                currentPlaylistTypes.add(3);
                // Column 1 is NAME and column 0 is _ID, following the order of cols above.
                currentPlaylists.add(cursor.getString(1));
                currentPlaylistIds.add(cursor.getLong(0));
                cursor.moveToNext();
            }
        }

        // Closed once the rows are copied, and also when the cursor held no rows.
        if (cursor != null)
            cursor.close();

        String[] items = new String[currentPlaylists.size()];
        currentPlaylists.toArray(items);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The target fragment receives the choice if set. Otherwise the host activity must
        // implement TrackSelectionCallback, or the cast throws.
        TrackSelectionCallback listener = (TrackSelectionCallback)
                getTargetFragment();
        if (listener == null)
            listener = (TrackSelectionCallback) activity;

        // Favorites instances use the add_to title; now-playing instances use add_to_playlist.
        builder.setTitle(favorites ? R.string.add_to : R.string.add_to_playlist)
                .setItems(items, new ChoiceClickListener(this,
                        listener, currentPlaylistTypes, currentPlaylists,
                        currentPlaylistIds));

        return builder.create();
    }
}
