/*
 * Dialog fragment telling the user that no album info was found. Its only button finishes the host
 * activity through FinishActivityListener. newInstance attaches an empty argument bundle.
 */
package com.lorvirel.playerprp.album;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

public final class AlbumInfoNotFoundDialog extends AppCompatDialogFragment {

    public static AlbumInfoNotFoundDialog newInstance() {
        AlbumInfoNotFoundDialog frag = new AlbumInfoNotFoundDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        Resources res = activity.getResources();

        // Message, title and button text are read from resources when the dialog is created, and
        // the listener holds the activity present at that moment.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(res.getString(R.string.album_info_not_found))
                .setTitle(res.getString(R.string.album_info_not_found_title))
                .setPositiveButton(res.getString(R.string.album_info_ack),
                        new FinishActivityListener(this, activity));
        return builder.create();
    }

}
