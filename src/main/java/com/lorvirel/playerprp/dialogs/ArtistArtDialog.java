/*
 * Shows the artist-art menu and forwards the choice to the target fragment through
 * ArtChoiceListener. newInstance stores whether a picture exists. onCreateDialog builds five, six
 * or seven entries from that flag and the API level. The target fragment must be set before the
 * dialog is shown.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

public final class ArtistArtDialog
extends AppCompatDialogFragment {
    public static ArtistArtDialog newInstance(boolean hasPicture) {
        ArtistArtDialog artistArtDialog = new ArtistArtDialog();
        Bundle bundle = new Bundle();
        // The flag is kept in the arguments bundle so it survives fragment recreation.
        bundle.putBoolean("haspicture", hasPicture);
        artistArtDialog.setArguments(bundle);
        return artistArtDialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        Activity activity = this.getActivity();
        Resources resources = activity.getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A missing argument counts as having a picture.
        boolean hasPicture = this.getArguments().getBoolean("haspicture", true);
        String getArt = resources.getString(R.string.get_artist_art);
        String fromInternet = resources.getString(R.string.pick_art_src_internet);
        String fromSdCard = resources.getString(R.string.pick_art_src_sdcard);
        String fromTags = resources.getString(R.string.pick_art_src_tags);
        String fromCache = resources.getString(R.string.pick_art_src_cached);
        // Editing is offered only on API level 7 or later.
        boolean canEdit = Build.VERSION.SDK_INT >= 7;
        String[] items = null;
        if (hasPicture) {
            String editArt = resources.getString(R.string.edit_artist_art);
            String clearArt = resources.getString(R.string.clear_artist_art);
            // Example: with a picture on API 7 or later, positions 5 and 6 are edit and clear.
            // Below API 7, clear moves to position 5. Without a picture, only positions 0 to 4
            // exist.
            items = canEdit ? new String[]{getArt, fromInternet, fromSdCard, fromTags, fromCache, editArt, clearArt} : new String[]{getArt, fromInternet, fromSdCard, fromTags, fromCache, clearArt};
        } else {
            items = new String[]{getArt, fromInternet, fromSdCard, fromTags, fromCache};
        }
        // The target fragment must implement ItemSelectionListener, or this cast throws
        // ClassCastException.
        ItemSelectionListener selectionListener = (ItemSelectionListener)this.getTargetFragment();
        // canEdit is passed as the listener's flag, which makes position 5 mean edit only in the
        // seven-entry list.
        builder.setTitle(R.string.manage_artist_art).setItems(items, new ArtChoiceListener(this, selectionListener, canEdit));
        return builder.create();
    }
}
