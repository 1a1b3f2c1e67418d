/*
 * Background prefetcher for artist art near the visible list position. setCursor and setPosition
 * post WorkMessage entries to a blocking queue, or hold them in pendingQueue while paused; the
 * worker thread in run drains all queued messages, keeps the newest data and anchor, then looks up
 * positions moving outward from the anchor, two steps per pass, until it is cacheWindow away.
 * Between passes it drains the queue again, so a new position restarts the sweep at once. paused
 * and pendingQueue are used only by the calling thread; the worker sees changes only through queue
 * and the volatile flags.
 */
package com.lorvirel.playerprp.artist;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkResult;
import com.lorvirel.playerprp.artwork.ArtworkService;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

final class ArtworkPreloader implements Runnable {
    private final int cacheWindow;
    private final Context context;
    private final String threadName;
    private final int thumbSize;
    private final LinkedBlockingQueue queue;
    private final ArrayList pendingQueue;
    private volatile boolean fetchEnabled;
    private volatile boolean storeEnabled;
    private Thread thread;
    private int totalCount;
    private int lastPosition;
    private String[] names;
    private long[] ids;
    private boolean paused;
    private int count;

    ArtworkPreloader(Context context, String threadName, int thumbSize, boolean fetchEnabled, boolean storeEnabled) {
        super();
        this.context = context;
        this.threadName = threadName;
        this.lastPosition = -1;
        this.totalCount = -1;
        this.queue = new LinkedBlockingQueue();
        this.pendingQueue = new ArrayList();
        this.thumbSize = thumbSize;
        // The window is how many thumbnails of four bytes per pixel fit in the cache, clamped to
        // 12..40; with 64-pixel thumbnails each takes 16384 bytes, so a 4194304-byte cache gives
        // 256, clamped to 40. thumbSize must not be 0, or this division throws.
        int win = (int) (ArtworkCache.getMaxSize() / (thumbSize * thumbSize * 4));
        if(win < 12) {
            win = 12;
        }
        else if(win > 40) {
            win = 40;
        }
        this.cacheWindow = win;
        this.fetchEnabled = fetchEnabled;
        this.storeEnabled = storeEnabled;
        this.paused = false;
    }

    private void prefetchAt(int position) {
        boolean unknown = true;
        String artistName = null;
        // Out-of-range positions, from sweeping past either end of the list, are skipped, as are
        // unknown artist names.
        if(position >= 0 && position < this.count) {
            artistName = this.names[position];
            unknown = MusicUtils.isUnknown(artistName);
            if(!unknown) {
                ArtworkResult loadResult = ArtworkCache.getLongArtwork(
                        this.context, this.ids[position], artistName, this.thumbSize, this.thumbSize);
                Drawable artDrawable = loadResult.drawable;
                // A fetch is queued only when the cache has no drawable, reports that fetching is
                // needed, and fetching is enabled.
                if(artDrawable == null && loadResult.needsFetch && fetchEnabled) {
                    ArtworkService.enqueueArtist(this.ids[position], artistName, storeEnabled);
                }
            }
        }
    }

    final void start() {
        // Only the first call creates the thread; after stop the field stays set, so the same
        // instance cannot be started again.
        if(this.thread == null) {
            this.thread = new Thread(this, threadName);
            this.thread.start();
        }
    }

    final void setPosition(int position) {
        // The anchor is clamped to [cacheWindow, totalCount - cacheWindow], with the lower bound
        // applied last: for 100 rows and a window of 12, position 95 becomes 88 and 3 becomes 12,
        // while 20 rows clamp every position to 12. Lists no longer than the window always anchor
        // at 0.
        if(this.totalCount > cacheWindow) {
            if(position > this.totalCount - cacheWindow) {
                position = this.totalCount - cacheWindow;
            }
            if(position < this.cacheWindow) {
                position = this.cacheWindow;
            }
        }
        else {
            position = 0;
        }

        // An unchanged anchor is not queued again, which keeps rapid scroll events from flooding
        // the worker.
        if(position != lastPosition) {
            WorkMessage message = new WorkMessage(1, Integer.valueOf(position));
            if(this.paused) {
                this.pendingQueue.add(message);
            }
            else {
                queue.add(message);
            }

            lastPosition = position;
        }
    }

    final void setCursor(Cursor cursor) {
        if(cursor != null) {
            this.totalCount = cursor.getCount();
            // lastPosition is set to the same anchor the worker picks for a new list, so a
            // following setPosition with that value is not queued twice.
            if(totalCount > cacheWindow) {
                this.lastPosition = cacheWindow;
            }
            else {
                this.lastPosition = 0;
            }
            long[] ids = new long[totalCount];
            String[] names = new String[totalCount];

            if(cursor.moveToFirst()) {
                int i = 0;
                do {
                    // Column 0 must hold the artist id and column 1 the name.
                    ids[i] = cursor.getLong(0);
                    names[i] = cursor.getString(1);
                    ++i;
                }
                while(cursor.moveToNext());
            }

            WorkMessage message = new WorkMessage(ids, names);
            if(this.paused) {
                this.pendingQueue.add(message);
            }
            else {
                queue.add(message);
            }
        }
    }

    final void setFetchEnabled(boolean enabled) {
        this.fetchEnabled = enabled;
    }

    final void stop() {
        // Goes straight onto the queue even while paused, so the worker stops after handling the
        // messages before it; messages after it in the same drain are ignored.
        queue.add(new WorkMessage(2, null));
    }

    final void setStoreEnabled(boolean enabled) {
        storeEnabled = enabled;
    }

    final void setPaused(boolean paused) {
        this.paused = paused;
        if(!paused) {
            // Held messages are released in their original order.
            this.queue.addAll(this.pendingQueue);
            this.pendingQueue.clear();
        }
    }

    @Override
    public final void run() {
        int anchor = -1;
        // Starting offset at the window keeps the worker idle until the first data or position
        // message arrives.
        int offset = cacheWindow;
        WorkMessage pending = null;
        ArrayList workList = new ArrayList();

        while (true) {
            // A message taken by the blocking take is processed together with anything drained
            // after it.
            if(pending != null) {
                workList.add(pending);
            }

            queue.drainTo(workList);
            for(int i = 0; i < workList.size(); ++i) {
                WorkMessage wp = (WorkMessage) workList.get(i);
                // Messages are applied in order, so only the last data and position in a batch set
                // the final anchor; each resets offset to 0 to restart the sweep.
                switch(wp.what) {
                    case 0:
                        this.ids = (long[]) wp.payload;
                        this.names = (String[]) wp.extra;
                        this.count = this.ids.length;
                        if(count > cacheWindow) {
                            anchor = cacheWindow;
                        }
                        else {
                            anchor = 0;
                        }
                        offset = 0;
                        break;
                    case 1:
                        anchor = ((Integer)wp.payload).intValue();
                        offset = 0;
                        break;
                    case 2:
                        return;
                }
            }

            workList.clear();
            // Blocks when there is no anchor yet or the sweep has reached the window; after an
            // interrupt it logs and, with offset unchanged, blocks again on the next pass.
            if(anchor < 0 || offset >= cacheWindow) {
                try {
                    pending = (WorkMessage) queue.take();
                    continue;
                }
                catch(InterruptedException ex) {
                    Log.e("ArtistListFragment", "Got interrupted: ", ex);
                }
            }
            else {
                // Each pass checks two rings around the anchor: with anchor 20 and offset 0 it
                // visits 20, 20, 19 and 21, then the next pass starts at offset 2 with 18 and 22.
                int batchSize = 2;
                while(batchSize > 0) {
                    prefetchAt(anchor - offset);
                    prefetchAt(anchor + offset);
                    --batchSize;
                    ++offset;
                }
            }
            pending = null;
        }
    }
}
