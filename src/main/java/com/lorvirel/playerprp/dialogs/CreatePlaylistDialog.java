/*
 * Builds a rename dialog whose text field starts with the current name. A text watcher enables or
 * relabels the positive button as the user types, and that button hands the typed name to
 * RenamePlaylistClickListener, which applies it and tells the target fragment. The id and old name
 * travel in the fragment arguments, so newInstance is how a usable instance is made.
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
import android.widget.EditText;
import android.widget.TextView;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.playlist.PlaylistStore;

/**
 * This dialog allows the user to rename an existing playlist.
 */
public final class CreatePlaylistDialog extends AppCompatDialogFragment {

    public static CreatePlaylistDialog newInstance(long id, String name) {
        CreatePlaylistDialog frag = new CreatePlaylistDialog();

        // The keys "originalid" and "originalname" must match the ones read back in
        // onCreateDialog.
        Bundle args = new Bundle();
        args.putLong("originalid", id);
        args.putString("originalname", name);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        Resources r = activity.getResources();
        PlaylistStore playlistManager = PlaylistStore.getInstance(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.create_playlist, null);
        TextView prompt = layout.findViewById(R.id.prompt);
        EditText nameInput = layout.findViewById(R.id.playlist);

        Bundle args = getArguments();
        long originalId = args.getLong("originalid");
        String originalName = args.getString("originalname");
        // The target fragment is cast without a check, so it has to implement
        // PlaylistRenamedListener or this throws a ClassCastException.
        PlaylistRenamedListener onRenamed = (PlaylistRenamedListener) getTargetFragment();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(r.getString(R.string.renameplaylist))
                .setPositiveButton(r.getString(R.string.create_playlist_create_text),
                        new RenamePlaylistClickListener(this, nameInput, originalId, activity, originalName, playlistManager, onRenamed))
                .setNegativeButton(r.getString(R.string.cancel), new DismissClickListener(this));

        builder.setOnCancelListener(new DismissCancelListener(this));

        AlertDialog renameDialog = builder.create();

        prompt.setText(String.format(getString(R.string.rename_playlist_same_prompt), originalName, originalName));
        // The text is set before the watcher is attached below, so it does not trigger
        // PlaylistNameWatcher; the cursor is then moved to the end of the name.
        nameInput.setText(originalName);
        nameInput.setSelection(originalName.length());
        nameInput.addTextChangedListener(new PlaylistNameWatcher(this, nameInput, renameDialog, playlistManager, originalId, originalName));

        renameDialog.setView(layout);

        return renameDialog;
    }
}
