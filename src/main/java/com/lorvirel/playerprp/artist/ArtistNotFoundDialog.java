/*
 * Tells the user no artist info was found. Pressing the button or cancelling the dialog finishes
 * the parent activity, so the user never stays on an empty info screen.
 */
package com.lorvirel.playerprp.artist;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

/**
 * Dialog shown when no artist info was found.
 */
public final class ArtistNotFoundDialog extends AppCompatDialogFragment {
  /**
   * @return {@link ArtistNotFoundDialog} instance.
   */
  public static ArtistNotFoundDialog newInstance() {
    final ArtistNotFoundDialog frag = new ArtistNotFoundDialog();
    final Bundle args = new Bundle();
    // The argument bundle is empty because the dialog needs no parameters.
    frag.setArguments(args);
    return frag;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Activity parentActivity = getActivity();
    final Resources res = parentActivity.getResources();
    AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
    builder.setMessage(res.getString(R.string.artist_info_not_found)).
        setTitle(res.getString(R.string.artist_info_not_found_title)).
        setPositiveButton(res.getString(R.string.artist_info_ack), new FinishOnClickListener(this, parentActivity))
        .setOnCancelListener(new FinishOnCancelListener(this, parentActivity));
    return builder.create();
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    // A fresh listener finishes the current activity whenever the fragment itself is notified of a
    // cancel.
    new FinishOnCancelListener(this, getActivity()).onCancel(dialog);
  }
}
