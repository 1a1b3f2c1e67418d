/*
 * Records each checkbox tap of the multi-choice dialog into the owner's selections array at the
 * tapped item's position, so onDialogClosed can later build the stored value from it.
 */
package com.lorvirel.playerprp.settings;

import android.content.DialogInterface;

final class MultiChoiceClickListener implements DialogInterface.OnMultiChoiceClickListener {
    final MultiChoicePreferenceDialog owner;

    MultiChoiceClickListener(MultiChoicePreferenceDialog multiChoicePreferenceDialog) {
        owner = multiChoicePreferenceDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        owner.selections[which] = isChecked;
    }
}
