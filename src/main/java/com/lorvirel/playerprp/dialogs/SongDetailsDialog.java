/*
 * Shows a read-only details sheet for one song. The song id travels in the arguments bundle to
 * onCreateDialog, which asks MusicStatsHelper for a SongInfo and copies each of its text fields
 * into the matching TextView of the inflated layout. A single OK button closes the dialog.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.widget.TextView;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.music.MusicStatsHelper;
import com.lorvirel.playerprp.music.SongInfo;

public final class SongDetailsDialog extends AppCompatDialogFragment {
    public static SongDetailsDialog newInstance(long songId) {
        SongDetailsDialog f = new SongDetailsDialog();
        Bundle args = new Bundle();
        args.putLong("songid", songId);
        f.setArguments(args);
        return f;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();

        // Inflated with a null parent because the AlertDialog supplies its own container through
        // setView.
        View root = activity.getLayoutInflater().inflate(R.layout.get_details, null);
        // getLong returns 0 when the key is absent, so an instance not made by newInstance looks
        // up song id 0.
        long songid = getArguments().getLong("songid");
        // The lookup runs on the thread that creates the dialog, before any view is filled.
        SongInfo details = MusicStatsHelper.getTrackDetails(activity, songid);

        ((TextView) root.findViewById(R.id.get_details_data)).setText(details.path);
        ((TextView) root.findViewById(R.id.get_details_header)).setText(details.details);
        ((TextView) root.findViewById(R.id.get_details_title)).setText(details.title);
        ((TextView) root.findViewById(R.id.get_details_album)).setText(details.album);
        ((TextView) root.findViewById(R.id.get_details_artist)).setText(details.artist);
        ((TextView) root.findViewById(R.id.get_details_album_artist)).setText(details.albumArtist);
        ((TextView) root.findViewById(R.id.get_details_composer)).setText(details.composer);
        ((TextView) root.findViewById(R.id.get_details_genre)).setText(details.genre);
        ((TextView) root.findViewById(R.id.get_details_artwork)).setText(details.artwork);
        ((TextView) root.findViewById(R.id.get_details_dateadded)).setText(details.dateAdded);
        ((TextView) root.findViewById(R.id.get_details_rating)).setText(details.rating);
        ((TextView) root.findViewById(R.id.get_details_playcount)).setText(details.playCount);
        ((TextView) root.findViewById(R.id.get_details_skipcount)).setText(details.skipCount);
        ((TextView) root.findViewById(R.id.get_details_track)).setText(details.track);
        ((TextView) root.findViewById(R.id.get_details_year)).setText(details.year);
        ((TextView) root.findViewById(R.id.get_details_lastplayed)).setText(details.lastPlayed);
        ((TextView) root.findViewById(R.id.get_details_disc)).setText(details.disc);

        // The OK button is registered as the negative button; its listener only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.get_details));
        builder.setNegativeButton(activity.getString(R.string.get_details_ok),
                                  new SongDetailsOkListener(this));
        // The inflated view becomes the dialog body below the title.
        builder.setView(root);

        return builder.create();
    }
}
