package com.lorvirel.playerprp.settings;

import android.content.Intent;
import android.support.v7.preference.u;

final class ReleaseNotesClickListener implements u {
    final PlayerProPreferenceFragment fragment;

    ReleaseNotesClickListener(PlayerProPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean a() {
        // Explicit in-app target, and unlike the other links it has no ActivityNotFoundException
        // handling.
        Intent intent = new Intent(fragment.getActivity(), ReleaseNotesActivity.class);
        fragment.startActivity(intent);
        return false;
    }
}
