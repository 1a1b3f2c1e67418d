/*
 * Handles the no button of the lyrics-search prompt: it dismisses the prompt and, if the checkbox
 * is ticked, disables further asking and sets always-search to false.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.lorvirel.playerprp.settings.PlayerProSettings;

final class LyricsSearchDeclineListener implements DialogInterface.OnClickListener {
    LyricsSearchDeclineListener(LyricsSearchDialog dialog,
                                CheckBox checkbox,
                                PlayerProSettings settings) {
        this.dialog = dialog;
        this.checkbox = checkbox;
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        // Unlike the confirm path, no callback follows, so the host hears nothing when the user
        // declines.
        if (checkbox.isChecked()) {
            settings.disableLyricsAskSearch();
            settings.setLyricsAlwaysSearch(false);
        }
    }

    private final LyricsSearchDialog dialog;
    private final CheckBox checkbox;
    private final PlayerProSettings settings;
}
