/*
 * Turns a tap on an artist-art menu entry into a numeric code for the selection listener, after
 * closing the dialog. The flag decides what menu position 5 means, so it must match the list that
 * ArtistArtDialog built.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

final class ArtChoiceListener
implements DialogInterface.OnClickListener {
    /**
     * True when position 5 is the edit entry. ArtistArtDialog passes its API-level check here.
     */
    final boolean hasPicture;
    final ArtistArtDialog dialog;
    final ItemSelectionListener targetFragment;

    ArtChoiceListener(ArtistArtDialog artistArtDialog, ItemSelectionListener selectionListener, boolean hasPicture) {
        this.dialog = artistArtDialog;
        this.targetFragment = selectionListener;
        this.hasPicture = hasPicture;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The dialog closes before the listener runs, whatever position was tapped. Positions
        // outside 0 to 6 only close it.
        dialogInterface.dismiss();
        switch (which) {
            case 0: {
                this.targetFragment.onSelected(17);
                return;
            }
            case 1: {
                this.targetFragment.onSelected(29);
                return;
            }
            case 2: {
                this.targetFragment.onSelected(30);
                return;
            }
            case 3: {
                this.targetFragment.onSelected(31);
                return;
            }
            case 4: {
                this.targetFragment.onSelected(45);
                return;
            }
            case 5: {
                // With the flag set, position 5 sends its own code and position 6 sends 19.
                // Without the flag, position 5 is the last entry and sends 19 itself.
                if (this.hasPicture) {
                    this.targetFragment.onSelected(75);
                    return;
                }
                this.targetFragment.onSelected(19);
                return;
            }
            case 6: {
                this.targetFragment.onSelected(19);
                return;
            }
        }
    }
}
