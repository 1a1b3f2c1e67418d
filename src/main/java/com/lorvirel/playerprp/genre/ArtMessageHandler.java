/*
 * Turns messages on this handler into art refreshes on the genre list fragment. Codes 16426, 16428
 * and 16427 carry an Intent in msg.obj with "genre" and "genreid" extras, and each passes those to
 * reloadGenreArt. Code 16428 also shows the saved toast. Code 16427 first deletes the genre's
 * cached artwork and then shows the cleared toast. Code 16429 carries no Intent and only redraws
 * the list.
 */
package com.lorvirel.playerprp.genre;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.lorvirel.playerprp.artwork.ArtworkCache;

final class ArtMessageHandler extends Handler {
    final GenreListFragment genreFragment;

    ArtMessageHandler(GenreListFragment fragment) {
        genreFragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 16426:
            Intent i = (Intent)msg.obj;
            String name = i.getStringExtra("genre");
            // A message whose Intent lacks "genreid" reloads with id -1.
            long id = i.getLongExtra("genreid", -1L);
            genreFragment.reloadGenreArt(name, id);
            break;

        case 16428:
            Intent j = (Intent)msg.obj;
            String savedName = j.getStringExtra("genre");
            long savedId = j.getLongExtra("genreid", -1L);
            genreFragment.reloadGenreArt(savedName, savedId);
            genreFragment.showArtSavedToast();
            break;

        case 16427:
            Intent cleared = (Intent)msg.obj;
            String clearName = cleared.getStringExtra("genre");
            long clearId = cleared.getLongExtra("genreid", -1L);
            AppCompatActivity activity = genreFragment.activity;
            // The cached artwork is deleted before reloadGenreArt runs, so the reload that follows
            // cannot read back the image that was just cleared.
            ArtworkCache.deleteTrackArtwork(Long.valueOf(clearId), clearName);
            genreFragment.reloadGenreArt(clearName, clearId);
            genreFragment.showArtClearedToast();
            break;

        case 16429:
            // The adapter is redrawn only while artLoading is set. Otherwise the message has no
            // effect.
            if (genreFragment.artLoading) {
                genreFragment.adapter.notifyDataSetChanged();
                return;
            }
            break;
        }
    }
}
