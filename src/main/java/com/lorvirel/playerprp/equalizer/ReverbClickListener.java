/*
 * Opens the preset picker dialog on the activity's fragment manager when clicked, under the reverb
 * tag.
 */
package com.lorvirel.playerprp.equalizer;

import android.view.View;

import com.lorvirel.playerprp.skin.SkinHelper;

final class ReverbClickListener implements View.OnClickListener {

    final EqualizerActivity activity;

    ReverbClickListener(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SkinHelper skinHelper = this.activity.layoutResolver;
        PresetPickerDialog editFrag = PresetPickerDialog.newInstance();
        // The tag lets the fragment manager find this dialog again among the other equalizer
        // dialogs.
        editFrag.show(this.activity.getSupportFragmentManager(), "ChangeReverbFragment");
    }

}
