/*
 * Background task that updates M3U playlists via M3uPlaylist.updatePlaylists, passing each
 * progress status and the final Integer result to an optional TaskCallback on the main thread.
 */
package com.lorvirel.playerprp.playlist;

import android.content.Context;
import android.os.AsyncTask;

import com.lorvirel.playerprp.TaskCallback;

public final class PlaylistOperationTask extends AsyncTask {
    private final Context context;
    private final String[] names;
    private final TaskCallback listener;
    private final boolean checkDuplicates;

    /**
     * With no names, all playlists listed by M3uPlaylist are processed, and duplicates are not
     * checked.
     */
    public PlaylistOperationTask(final Context context, final TaskCallback l) {
        this(context, null, l, false);
    }

    public PlaylistOperationTask(final Context c, final String[] playlists, final TaskCallback l, boolean checkDuplicates) {
        context = c;
        names = playlists;
        listener = l;
        this.checkDuplicates = checkDuplicates;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        String playlists[] = names;
        if (playlists == null) {
            playlists = M3uPlaylist.listPlaylists();
        }
        return M3uPlaylist.updatePlaylists(context, playlists, checkDuplicates, new ProgressListener() {
            @Override
            public final void onProgress(int status) {
                // Each status is wrapped in a one-element Integer array and delivered to
                // onProgressUpdate on the main thread.
                publishProgress(new Integer[] {
                    status
                });
            }
        });
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The background result must be an Integer, or this cast throws ClassCastException.
        final Integer status = (Integer)result;
        // With a null listener, results and progress are simply dropped.
        if (listener != null) {
            listener.onResult(status);
        }
        super.onPostExecute(status);
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        // The cast succeeds because publishProgress was given an Integer[] array, which arrives
        // here as that same array.
        final Integer[] status = (Integer[])values;
        if (listener != null) {
            listener.onProgress(status);
        }
        super.onProgressUpdate(status);
    }
}
