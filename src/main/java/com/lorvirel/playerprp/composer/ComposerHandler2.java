/*
 * Handles composer artwork messages on its looper. Each message whose intent carries a composer
 * extra reloads that composer's art in the fragment, in one case after deleting its cached copy,
 * and two cases then show a success or cleared notice. A clear message only refreshes the list
 * once artStarted is set. Unlisted message codes are ignored.
 */
package com.lorvirel.playerprp.composer;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprp.artwork.ArtworkCache;

final class ComposerHandler2 extends Handler {
    final ComposerFragment fragment;

    ComposerHandler2(ComposerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 15529 : {
                Intent intent = (Intent) msg.obj;
                final String composer = intent.getStringExtra("composer");
                // The name comes from the intent's composer extra; if the extra is missing, null
                // is passed on.
                ComposerFragment.reloadComposerArt(fragment, composer);
                }
                break;

            case 15530 : {
                if (fragment.artStarted) {
                    fragment.listAdapter.notifyDataSetChanged();
                }
                }
                break;

            case 15528 : {
                Intent intent = (Intent) msg.obj;
                final String composer = intent.getStringExtra("composer");
                ComposerFragment.reloadComposerArt(fragment, composer);
                ComposerFragment.showComposerArtSuccess(fragment);
                }
                break;

            case 15527 : {
                Intent intent = (Intent) msg.obj;
                String composer = intent.getStringExtra("composer");
                // The cached copy is deleted first, so the reload cannot pick up the old image.
                ArtworkCache.deleteStringArtwork(composer);
                ComposerFragment.reloadComposerArt(fragment, composer);
                ComposerFragment.showComposerArtCleared(fragment);
                }
                break;
        }
    }
}
