package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.os.AsyncTask;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.ResultCallback;

/**
 * Deletes media on a background thread and always reports TRUE once the delete call returns.
 */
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
        // For "video" only ids[0] is deleted, so ids needs at least one element; any other
        // mediaType deletes every id as a track.
        if ("video".equals(mediaType)) {
            MusicUtils.deleteVideoById(context, ids[0]);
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
