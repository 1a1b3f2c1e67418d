/*
 * Warms the artwork cache on a background thread for the album and artist rows around the list's
 * current position. The caller's thread hands work over as QueryCommand objects: loadCursor copies
 * rows into arrays (code 0), setPosition sends a clamped centre (code 1), and stop sends code 2.
 * While paused, load and position commands wait in deferredQueue until setPaused(false) moves them
 * to requestQueue. The worker in run alone reads mediaIds, mimeTypes, names and loadedCount, and
 * walks outwards from the centre a few rows per pass. For each row it asks ArtworkCache and queues
 * a download with ArtworkService when the cache reports one is needed.
 */
package com.lorvirel.playerprp.track;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkResult;
import com.lorvirel.playerprp.artwork.ArtworkService;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

final class ArtworkPrefetcher implements Runnable {
    private final LinkedBlockingQueue requestQueue;
    private final String threadName;
    private final Context context;
    private final int artworkSize;
    private final int windowSize;
    private Thread thread;
    private int lastPosition;
    private long[] mediaIds;
    private String[] mimeTypes;
    private String[] names;
    private int totalCount;
    private boolean paused;
    private final ArrayList deferredQueue;
    private volatile boolean fetchArtistArt;
    private volatile boolean fetchArtistArtOnline;
    private int loadedCount;

    ArtworkPrefetcher(Context context, String name, int size, boolean fetchArtistArt,
                      boolean fetchArtistArtOnline) {
        this.context = context;
        threadName = name;
        lastPosition = -1;
        totalCount = -1;
        requestQueue = new LinkedBlockingQueue();
        deferredQueue = new ArrayList();
        artworkSize = size;
        // Window size is the number of artworks that fit in the cache, but
        // always at least 12 and no more than 40.
        int maxCount = (int) (ArtworkCache.getMaxSize() / (size * size * 4));
        // Example: with a size of 100 each artwork counts as 100*100*4 = 40000 bytes, so a cache
        // maximum of 1,000,000 gives 25, and 25 becomes the window.
        if (maxCount < 12) {
            windowSize = 12;
        } else if (maxCount > 40) {
            windowSize = 40;
        } else {
            windowSize = maxCount;
        }

        this.fetchArtistArt = fetchArtistArt;
        this.fetchArtistArtOnline = fetchArtistArtOnline;
        paused = false;
    }

    private void fetchArtworkAt(int location) {
        // Rows below 0 or past loadedCount are ignored, so run can probe both sides of the centre
        // without checking bounds.
        if (location < 0 || location >= loadedCount) {
            return;
        }

        if ("album".equals(mimeTypes[location])) {
            ArtworkResult artworkResult = ArtworkCache.getAlbumOptionsArtwork(context, mediaIds[location], artworkSize, artworkSize);
            if (artworkResult.drawable == null && artworkResult.needsFetch) {
                ArtworkService.queueAlbum(mediaIds[location]);
            }
        } else if ("artist".equals(mimeTypes[location]) && !MusicUtils.isUnknown(names[location])) {
            ArtworkResult artworkResult = ArtworkCache.getLongArtwork(context, mediaIds[location], names[location], artworkSize, artworkSize);
            if (artworkResult.drawable == null && artworkResult.needsFetch && fetchArtistArt) {
                ArtworkService.enqueueArtist(mediaIds[location], names[location], fetchArtistArtOnline);
            }
        }
    }

    final void start() {
        if (thread == null) {
            thread = new Thread(this, threadName);
            thread.start();
        }
    }

    final void setPosition(int newPosition) {
        // Clamps the centre to [windowSize, totalCount - windowSize], with the lower bound applied
        // last so it wins when the list is shorter than two windows. Example with window 12 and 20
        // rows: 15 becomes 8, then 12. A list no longer than one window always gets centre 0.
        if (totalCount > windowSize) {
            if (newPosition > totalCount - windowSize) {
                newPosition = totalCount - windowSize;
            }

            if (newPosition < windowSize) {
                newPosition = windowSize;
            }
        } else {
            newPosition = 0;
        }

        if (newPosition != lastPosition) {
            QueryCommand command = new QueryCommand(1, newPosition, null, null);
            if (paused) {
                deferredQueue.add(command);
            } else {
                requestQueue.add(command);
            }
            lastPosition = newPosition;
        }
    }

    final void loadCursor(Cursor mediaCursor) {
        if (mediaCursor != null) {
            totalCount = mediaCursor.getCount();
            lastPosition = totalCount > windowSize ? windowSize : 0;
            ArrayList ids = new ArrayList();
            ArrayList names = new ArrayList();
            ArrayList types = new ArrayList();
            if (mediaCursor.moveToFirst()) {
                do {
                    String mimeType = mediaCursor.getString(1);
                    // Collection stops at the first row whose type is neither album nor artist, so
                    // only the leading run of album and artist rows is prefetched.
                    if (!"album".equals(mimeType)) {
                        if (!"artist".equals(mimeType)) {
                            break;
                        }
                    }

                    ids.add(mediaCursor.getLong(0));
                    types.add(mimeType);
                    names.add(mediaCursor.getString(2));
                } while (mediaCursor.moveToNext());
            }

            int size = ids.size();
            long[] mediaIds = new long[size];
            String[] types2 = new String[size];
            String[] names2 = new String[size];

            for (int i = 0; i < size; i++) {
                mediaIds[i] = (Long) ids.get(i);
                types2[i] = (String) types.get(i);
                names2[i] = (String) names.get(i);
            }

            // Fresh arrays travel inside the command, so the worker never reads the cursor itself.
            QueryCommand command = new QueryCommand(0, mediaIds, types2, names2);
            if (paused) {
                deferredQueue.add(command);
            } else {
                requestQueue.add(command);
            }

        }
    }

    final void setFetchArtistArt(boolean fetch) {
        fetchArtistArt = fetch;
    }

    final void stop() {
        // Stop bypasses the pause check, so it reaches the worker even while paused; commands
        // queued ahead of it in the same batch are still applied first.
        QueryCommand qCmd = new QueryCommand(2, null, null, null);
        requestQueue.add(qCmd);
    }

    final void setFetchArtistArtOnline(boolean fetch) {
        fetchArtistArtOnline = fetch;
    }

    final void setPaused(boolean pause) {
        paused = pause;
        if (!paused) {
            // Deferred commands keep their order, so a position still follows the load it belongs
            // to.
            requestQueue.addAll(deferredQueue);
            deferredQueue.clear();
        }
    }

    @Override
    public final void run() {
        int mediaPos = -1;
        // Starting offset at windowSize means nothing is fetched until the first load or position
        // command resets it to 0.
        int offset = windowSize;
        ArrayList cmdList = new ArrayList();
        QueryCommand queryCommand = null;

        while (true) {
            if (queryCommand != null) {
                cmdList.add(queryCommand);
            }

            requestQueue.drainTo(cmdList);

            for (int i = 0; i < cmdList.size(); i++) {
                QueryCommand command = (QueryCommand) cmdList.get(i);
                // Commands apply in arrival order; code 2 returns at once and ignores anything
                // after it in the batch.
                switch (command.code) {
                    case 0:
                        mediaIds = (long[]) command.arg1;
                        mimeTypes = (String[]) command.arg2;
                        names = (String[]) command.arg3;
                        loadedCount = mediaIds.length;
                        if (loadedCount > windowSize) {
                            mediaPos = windowSize;
                        } else {
                            mediaPos = 0;
                        }
                        offset = 0;
                        break;
                    case 1:
                        mediaPos = (Integer) command.arg1;
                        offset = 0;
                        break;
                    case 2:
                        return;
                    default:
                        break;
                }
            }

            cmdList.clear();
            queryCommand = null;
            // Work outwards from the current position, two steps per pass, until the window is covered
            if (mediaPos >= 0 && offset < windowSize) {
                // Each pass covers two offsets on both sides (offset 0 fetches the centre twice),
                // then goes back to drain the queue, so a new position cuts the sweep short.
                // Example: centre 30, window 12: the first pass covers 29..31, the next 27..33,
                // and the sixth ends at 19..41 when offset reaches 12.
                int quota = 2;
                while (quota > 0) {
                    fetchArtworkAt(mediaPos - offset);
                    fetchArtworkAt(mediaPos + offset);
                    --quota;
                    ++offset;
                }
            } else {
                try {
                    queryCommand = (QueryCommand) requestQueue.take();
                } catch (InterruptedException ex) {
                    // An interrupt is only logged; the loop drains again and blocks on the next
                    // take.
                    Log.e("QueryListFragment", "Got interrupted: ", ex);
                }
            }
        }
    }
}
