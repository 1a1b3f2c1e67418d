/*
 * Warms the artwork cache on a worker thread for the composers around the grid's current scroll
 * position, and enqueues downloads for misses when downloading is enabled. Callers post QueueItem
 * messages (new cursor data, a new centre position, stop) to a blocking queue. run drains them,
 * keeps only the latest state, then preloads outward from the centre, two steps per pass, before
 * checking the queue again. While queueing is on, data and position items wait in a pending list
 * until setQueueing(false) releases them in order. The download and resolution flags are volatile
 * because callers set them and the worker reads them.
 */
package com.lorvirel.playerprp.composer;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkResult;
import com.lorvirel.playerprp.artwork.ArtworkService;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

final class ArtworkPreloader2 implements Runnable {
    private final String threadName;
    private final Context context;
    /**
     * Only run consumes this queue, and pending is only touched by the caller-side methods.
     */
    private final LinkedBlockingQueue queue;
    private final ArrayList pending;
    private final int windowSize;
    private final int thumbSize;
    private Thread thread;
    private long[] ids;
    private String[] names;
    private int count;
    private int currentPosition;
    private int totalCount;
    private volatile boolean downloadArtwork;
    private volatile boolean preferLowRes;
    private boolean queueing;

    ArtworkPreloader2(Context context, String threadName,
            int thumbSize, boolean download, boolean lowRes) {
        this.context = context;
        this.threadName = threadName;
        this.currentPosition = -1;
        this.totalCount = -1;
        this.queue = new LinkedBlockingQueue();
        this.pending = new ArrayList();
        this.thumbSize = thumbSize;
        long maxMem = ArtworkCache.getMaxSize();
        // Window size is how many full thumbnails fit in the cache at 4 bytes per pixel, clamped
        // to 12..20. For example, a 200-pixel thumbnail takes 160000 bytes, so a 4000000-byte
        // cache gives 25, which is clamped to 20.
        int elements = (int) (maxMem / (thumbSize * thumbSize * 4));
        int windowSize = elements;
        if (windowSize < 12) windowSize = 12;
        else if (windowSize > 20) windowSize = 20;
        this.windowSize = windowSize;

        this.downloadArtwork = download;
        this.preferLowRes = lowRes;
        this.queueing = false;
    }

    private void preloadAt(int position) {
        // Positions outside the loaded data are ignored, so the sweep may run past either end of
        // the list.
        if (position >= 0 && position < this.count) {
            ArtworkResult result = ArtworkCache.getStringLargeArtwork(
                    this.context, this.names[position], this.thumbSize, this.thumbSize);
            if (result.drawable == null && result.needsFetch && this.downloadArtwork) {
                ArtworkService.enqueueComposer(this.names[position], this.preferLowRes);
            }
        }
    }

    /**
     * Only the first call starts a thread; later calls do nothing.
     */
    final void start() {
        if (this.thread == null) {
            this.thread = new Thread(this, this.threadName);
            this.thread.start();
        }
    }

    final void setPosition(int position) {
        // The centre is clamped so the window stays inside the list: with 100 items and a window
        // of 12, 95 becomes 88 and 3 becomes 12. The lower bound is applied last, so with 20 items
        // both clamps fire and 12 wins. Lists no larger than the window always use centre 0.
        if (this.totalCount > windowSize) {
            if (position > this.totalCount - windowSize) {
                position = this.totalCount - windowSize;
            }
            if (position < windowSize) {
                position = windowSize;
            }
        } else {
            position = 0;
        }
        // An unchanged centre posts nothing, so small scrolls do not restart the sweep.
        if (position != this.currentPosition) {
            final QueueItem item = new QueueItem(1, Integer.valueOf(position));
            if (this.queueing) {
                this.pending.add(item);
            } else {
                this.queue.add(item);
            }
            this.currentPosition = position;
        }
    }

    final void loadCursor(Cursor data) {
        if (data != null) {
            this.totalCount = data.getCount();
            // Matches the starting centre that run picks for new data, so a following setPosition
            // with the same value is skipped.
            this.currentPosition = (this.totalCount > windowSize) ? windowSize : 0;

            long[] albumIds = new long[this.totalCount];
            String[] composers = new String[this.totalCount];

            // Column 0 must hold a long id and column 1 the composer name. The arrays are sized
            // from getCount, so an empty cursor yields empty arrays.
            if (data.moveToFirst()) {
                int counter = 0;
                do {
                    albumIds[counter] = data.getLong(0);
                    composers[counter] = data.getString(1);
                    counter++;
                } while (data.moveToNext());
            }

            final QueueItem item = new QueueItem(albumIds, composers);
            if (this.queueing) {
                this.pending.add(item);
            } else {
                this.queue.add(item);
            }
        }
    }

    final void setDownloadArtwork(boolean enabled) {
        this.downloadArtwork = enabled;
    }

    final void stop() {
        // Bypasses the pending list, so stop is delivered even while queueing is on.
        this.queue.add(new QueueItem(2, null));
    }

    final void setPreferLowRes(boolean preferLowRes) {
        this.preferLowRes = preferLowRes;
    }

    final void setQueueing(boolean queueing) {
        this.queueing = queueing;
        if (!queueing) {
            // Released items keep their order and go after anything already queued.
            this.queue.addAll(this.pending);
            this.pending.clear();
        }
    }

    @Override
    public final void run() {
        int position = -1;
        int delta = this.windowSize;
        // A message taken while blocked is carried in msg and added to the next drain, so it is
        // handled together with anything queued after it.
        ArrayList drain = new ArrayList();
        QueueItem msg = null;
        while (true) {
            if (msg != null) {
                drain.add(msg);
            }
            this.queue.drainTo(drain);
            for (int x = 0; x < drain.size(); x++) {
                // Later items in one drain override earlier ones. A stop item returns at once and
                // ignores whatever follows it.
                switch (((QueueItem) drain.get(x)).type) {
                    case 0:
                        msg = (QueueItem) drain.get(x);
                        this.ids = (long[]) msg.value;
                        this.names = (String[]) msg.names;
                        this.count = this.ids.length;
                        // Resetting delta restarts the sweep from the new centre.
                        delta = 0;
                        if (this.count > this.windowSize) {
                            position = this.windowSize;
                        } else {
                            position = 0;
                        }
                        break;
                    case 1:
                        msg = (QueueItem) drain.get(x);
                        position = (Integer) msg.value;
                        delta = 0;
                        break;
                    case 2:
                        return;
                }
            }
            drain.clear();
            // Each pass preloads centre minus and plus delta for two delta values, and at delta 0
            // both calls hit the centre. For centre 12 the first pass loads 12, 12, 11 and 13, and
            // the next loads 10, 14, 9 and 15. This repeats until delta reaches the window size.
            if (position >= 0 && delta < this.windowSize) {
                int loop = 2;
                while (loop > 0) {
                    preloadAt(position - delta);
                    preloadAt(position + delta);
                    loop--;
                    delta++;
                }
                // Continuing without blocking lets newly queued items take over between passes.
                msg = null;
                continue;
            }
            try {
                // Reached only when no centre is set or the sweep has finished.
                msg = (QueueItem) this.queue.take();    // Block until something is ready
            } catch (InterruptedException e) {
                // An interruption does not end the loop; the worker simply waits again.
                Log.e("ComposerGridFragment", "Got interrupted: ", e);
                msg = null;
            }
        }
    }
}
