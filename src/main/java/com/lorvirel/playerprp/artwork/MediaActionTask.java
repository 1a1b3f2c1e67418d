/*
 * Deletes a batch of media items by id through MusicUtils on a background thread, then reports
 * Boolean TRUE to the ResultCallback on the main thread. The result is TRUE whether or not any
 * deletion succeeded.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.os.AsyncTask;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.ResultCallback;

public final class MediaActionTask extends AsyncTask {
    private Context context;
    private String mediaType;
    private long[] ids;
    private ResultCallback listener;

    public MediaActionTask(Context c, String mediaType, long[] ids, ResultCallback l) {
        context = c;
        this.mediaType = mediaType;
        this.ids = ids;
        listener = l;
    }

    protected final Object doInBackground(Object[] args) {
        // "video" deletes every id as a video; any other mediaType deletes every id as a track.
        if ("video".equals(mediaType)) {
            // Videos are deleted one id at a time, while tracks go to deleteTracks as one array.
            for (long id : ids) {
                MusicUtils.deleteVideoById(context, id);
            }
        } else {
            MusicUtils.deleteTracks(context, ids);
        }
        return Boolean.TRUE;
    }

    protected final void onPostExecute(Object result) {
        Boolean res = (Boolean) result;
        listener.onResult(res);
        super.onPostExecute(res);
    }
}
