package com.lorvirel.playerprp.composer;

import com.lorvirel.playerprp.ResultCallback;

final class ComposerSelectCallback implements ResultCallback {
    final ComposerFragment owner;
    private final String composer;

    ComposerSelectCallback(final ComposerFragment composerFragment,
            String composerName) {
        owner = composerFragment;
        composer = composerName;
    }

    @Override
    public final void onResult(Object result) {
        // result must be a non-null Boolean, or unboxing throws. On true, the filter is set to
        // this composer before playAll runs.
        if ((Boolean) result) {
            owner.setFilter(composer);
            owner.playAll();
        } else {
            owner.onSelectionRejected();
        }
    }
}
