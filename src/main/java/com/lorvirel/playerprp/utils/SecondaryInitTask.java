/*
 * Calls the owner's initGenres on a background thread, then reads owner.genresState. On the UI
 * thread, the listener receives true only when that state is INITIALIZED. With a null listener,
 * the outcome is dropped.
 */
package com.lorvirel.playerprp.utils;

import android.os.AsyncTask;

/**
 * Task used to initialize the music provider in a background thread.
 */
final class SecondaryInitTask extends AsyncTask<Object, Object, Object> {
    final InitCallback listener;

    SecondaryInitTask(MusicProvider p, InitCallback l) {
        owner = p;
        listener = l;
    }

    @Override
    protected final Object doInBackground(Object params[])  {
        owner.initGenres();
        return owner.genresState;
    }

    @Override
    protected final void onPostExecute(Object result) {
        InitState state = (InitState) result;
        if (listener != null)
            listener.onInitFinished(state == InitState.INITIALIZED);
    }

    final MusicProvider owner;
}
