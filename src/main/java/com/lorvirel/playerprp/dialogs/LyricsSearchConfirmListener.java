/*
 * Handles the yes button of the lyrics-search prompt: it dismisses the prompt, optionally stores
 * the choice, then notifies the host.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.lorvirel.playerprp.settings.PlayerProSettings;

final class LyricsSearchConfirmListener implements DialogInterface.OnClickListener {
    LyricsSearchConfirmListener(LyricsSearchDialog dialog,
                                CheckBox checkbox,
                                PlayerProSettings settings,
                                LyricsSearchCallback cb) {
        this.dialog = dialog;
        this.checkbox = checkbox;
        this.settings = settings;
        this.cb = cb;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        // A ticked checkbox makes the answer permanent: asking is disabled and always-search is
        // set to true, both before the host callback runs.
        if (checkbox.isChecked()) {
            settings.disableLyricsAskSearch();
            settings.setLyricsAlwaysSearch(true);
        }
        // The host is notified whether or not the checkbox was ticked.
        cb.onLyricsSearchDone();
    }

    private final LyricsSearchDialog dialog;
    private final CheckBox checkbox;
    private final PlayerProSettings settings;
    private final LyricsSearchCallback cb;
}
