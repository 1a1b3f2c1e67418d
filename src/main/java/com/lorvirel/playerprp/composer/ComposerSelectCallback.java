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
        // result must be a non-null Boolean, or unboxing throws. On true, the composer's fetched
        // picture is drawn again and reported.
        if ((Boolean) result) {
            ComposerFragment.reloadComposerArt(owner, composer);
            ComposerFragment.showComposerArtSuccess(owner);
        } else {
            ComposerFragment.showComposerArtFailure(owner);
        }
    }
}
