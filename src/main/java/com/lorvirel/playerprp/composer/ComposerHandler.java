/*
 * Runs composer-art refreshes on the handler's Looper thread, one refresh per message type: 15528
 * reloads and reports success, 15527 deletes and reports clearing, 15529 reloads after an
 * art-update broadcast, 15530 refreshes the list. Messages 15527 to 15529 expect an Intent
 * carrying a composer extra in obj.
 */
package com.lorvirel.playerprp.composer;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.lorvirel.playerprp.artwork.ArtworkCache;

final class ComposerHandler extends Handler {
    final ComposerGridFragment owner;

    ComposerHandler(final ComposerGridFragment composerGridFragment) {
        owner = composerGridFragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 15528: {
                Intent intent = (Intent) msg.obj;
                String composer = intent.getStringExtra("composer");
                ComposerGridFragment.reloadComposerArt(owner, composer);
                ComposerGridFragment.showComposerArtSuccess(owner);
                break;
            }

            case 15527: {
                Intent intent = (Intent) msg.obj;
                String composer = intent.getStringExtra("composer");
                AppCompatActivity activity = owner.activity;
                // The stored artwork is deleted before the reload runs.
                ArtworkCache.deleteStringArtwork(composer);
                ComposerGridFragment.reloadComposerArt(owner, composer);
                ComposerGridFragment.showComposerArtCleared(owner);
                break;
            }

            case 15529: {
                Intent intent = (Intent) msg.obj;
                String composer = intent.getStringExtra("composer");
                ComposerGridFragment.reloadComposerArt(owner, composer);
                break;
            }

            case 15530: {
                // Skipped until content is ready, so an early clear broadcast does nothing.
                if (owner.contentReady) {
                    owner.adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }
}
