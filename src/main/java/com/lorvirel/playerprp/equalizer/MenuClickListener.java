/*
 * Opens the equalizer menu dialog on the activity's fragment manager when clicked.
 */
package com.lorvirel.playerprp.equalizer;

import android.view.View;

import com.lorvirel.playerprp.skin.SkinHelper;

final class MenuClickListener implements View.OnClickListener {

    final EqualizerActivity activity;

    MenuClickListener(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SkinHelper skinHelper = this.activity.layoutResolver;
        EqMenuDialog editFrag = EqMenuDialog.newInstance();
        // The tag lets the fragment manager find this dialog again.
        editFrag.show(this.activity.getSupportFragmentManager(), "MenuFragment");
    }

}
