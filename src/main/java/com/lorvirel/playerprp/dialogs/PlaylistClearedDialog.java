/*
 * Asks the user what to do after playlists were cleared or deleted; the wording comes from the
 * "contentlist" flag in the arguments. The positive button goes to
 * PlaylistClearConfirmClickListener, which also saves the "always" checkbox. The negative button
 * goes to PlaylistDeleteClickListener. Both get the same names, but only the negative one gets the
 * ids. The dialog cannot be cancelled, so one of the two buttons must be pressed.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;

/**
 * This dialog informs the user that playlists have been cleared or deleted.
 */
public final class PlaylistClearedDialog extends AppCompatDialogFragment {

    public static PlaylistClearedDialog newInstance(long playlistId, String name) {
        // Wraps the single playlist into one-element arrays and marks the case as a clear, with
        // contentlist set to true.
        return createWithArguments(new long[]{playlistId}, new String[]{name}, true);
    }

    private static PlaylistClearedDialog createWithArguments(long[] ids, String[] names, boolean clear) {
        PlaylistClearedDialog frag = new PlaylistClearedDialog();

        Bundle args = new Bundle();
        args.putLongArray("plistids", ids);
        args.putStringArray("plistnames", names);
        args.putBoolean("contentlist", clear);

        frag.setArguments(args);
        return frag;
    }

    public static PlaylistClearedDialog newInstanceForNames(String[] names) {
        // In the names-only case no ids are stored, so getLongArray later returns null. Setting
        // contentlist to false picks the deleted wording and the non-clear branches of both
        // listeners.
        return createWithArguments(null, names, false);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        Resources r = activity.getResources();
        PlayerProSettings prefs = PlayerProSettings.forContext(activity, true);

        Bundle args = getArguments();
        long[] playlistIds = args.getLongArray("plistids");
        String[] playlistNames = args.getStringArray("plistnames");
        boolean contentList = args.getBoolean("contentlist");

        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.playlist_cleared_dialog, null);
        CheckBox alwaysCheckBox = layout.findViewById(R.id.playlist_cleared_always);
        TextView disclaimerTextView = layout.findViewById(R.id.playlist_cleared_msg);
        disclaimerTextView.setText(r.getString(contentList ? R.string.playlist_cleared_msg : R.string.playlist_deleted_msg));

        // A target that does not implement PlaylistChangeListener, or no target at all, yields
        // null, which the confirm listener treats as nobody to notify.
        PlaylistChangeListener listener = getTargetFragment() instanceof PlaylistChangeListener ? (PlaylistChangeListener)getTargetFragment() : null;

        String clearedTitle = r.getString(contentList ? R.string.playlist_cleared_title : R.string.playlist_deleted_title);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(clearedTitle)
                .setCancelable(false)
                .setPositiveButton(r.getString(R.string.playlist_cleared_yes),
                        new PlaylistClearConfirmClickListener(this, prefs, alwaysCheckBox, activity, contentList, playlistNames, listener))
                .setNegativeButton(r.getString(R.string.playlist_cleared_no),
                        new PlaylistDeleteClickListener(this, contentList, activity, playlistNames, playlistIds));
        // The fragment is also made non-cancelable, because a DialogFragment applies its own
        // cancelable setting to the dialog it shows, on top of the builder flag.
        setCancelable(false);
        builder.setView(layout);

        return builder.create();
    }
}
