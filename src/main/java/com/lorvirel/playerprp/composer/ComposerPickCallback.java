/*
 * Handles the outcome of picking art for a composer: a true result reloads the composer's art and
 * shows a success notice, and anything else shows a failure notice.
 */
package com.lorvirel.playerprp.composer;

import com.lorvirel.playerprp.ResultCallback;

final class ComposerPickCallback implements ResultCallback {
    final ComposerGridFragment fragment;
    private final String composer;

    ComposerPickCallback(ComposerGridFragment fragment, String composer) {
        this.fragment = fragment;
        this.composer = composer;
    }

    @Override
    public final void onResult(Object args) {
        Boolean enqueued = (Boolean) args;
        // The result is unboxed here, so the callback expects a non-null Boolean.
        if (enqueued) {
            ComposerGridFragment.reloadComposerArt(fragment, composer);
            ComposerGridFragment.showComposerArtSuccess(fragment);
        } else {
            ComposerGridFragment.showComposerArtFailure(fragment);
        }
    }
}
