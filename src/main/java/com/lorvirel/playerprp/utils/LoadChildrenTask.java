/*
 * Builds the children of one media id in the background and stores them in the static
 * childrenCache, which ChildrenCache limits to three lists. It then reports true to an optional
 * callback on the main thread.
 */
package com.lorvirel.playerprp.utils;

import android.os.AsyncTask;

final class LoadChildrenTask extends AsyncTask<Void, Void, Boolean> {
    final MusicProvider provider;
    final String mediaId;
    final InitCallback callback;
    LoadChildrenTask(MusicProvider provider, String mediaId, InitCallback callback) {
        this.provider = provider;
        this.mediaId = mediaId;
        this.callback = callback;
    }
    protected final Boolean doInBackground(Void[] args) {
        MusicProvider.childrenCache.put(mediaId, provider.getChildren(mediaId));
        return true;
    }
    protected final void onPostExecute(Boolean initialized) {
        if (callback != null) {
            callback.onInitFinished(initialized);
        }
    }
}
