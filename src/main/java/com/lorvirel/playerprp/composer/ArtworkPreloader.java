/*
 * Keeps artwork near the visible list position warm from a worker thread. Callers feed it through
 * a LinkedBlockingQueue of QueueMessage objects: a new cursor snapshot (what 0), a new center
 * position (what 1) or stop (what 2). While paused, cursor and position messages are parked in
 * pendingMessages and released in order on resume. run() applies each batch of messages, then
 * sweeps outward from the center, checking the cache and enqueueing fetches through
 * ArtworkService, and blocks on the queue once the sweep is done or before any cursor has arrived.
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

/**
 * Thread used to help preload artwork in a background thread. It loads
 * between 12 and 40 artworks on either side of the current position,
 * depending on the cache size.
 */
final class ArtworkPreloader implements Runnable {
    private final int artSize;
    private final Context context;
    private long[] ids;
    private String[] names;
    private int count;
    private final int preloadRange;
    private final String threadName;
    private Thread thread;
    private int lastPosition;
    private final LinkedBlockingQueue queue;
    /**
     * Volatile because preload reads these flags on the worker thread while the setters may run on
     * another thread.
     */
    private volatile boolean allowFetch;
    private volatile boolean allowDownload;

    private final ArrayList pendingMessages;
    private boolean paused;
    private int cursorCount;

    ArtworkPreloader(Context context, String name, int artSize,
            boolean enabled, boolean fadeEnabled) {
        this.context = context;
        threadName = name;
        lastPosition = -1;
        cursorCount = -1;
        queue = new LinkedBlockingQueue();
        pendingMessages = new ArrayList();
        this.artSize = artSize;
        // The range is the cache's max size divided by artSize squared times 4, clamped to 12..40;
        // e.g. a max size of 4,000,000 with artSize 200 gives 25, while artSize 100 gives 100 and
        // is cut to 40.
        int numArt = (int) (ArtworkCache.getMaxSize()
                / (this.artSize * this.artSize * 4));
        if (numArt < 12) {
            numArt = 12;
        } else if (numArt > 40) {
            numArt = 40;
        }
        preloadRange = numArt;
        allowFetch = enabled;
        allowDownload = fadeEnabled;
        paused = false;
    }

    private void preload(int pos) {
        if (pos >= 0 && pos < count) {
            ArtworkResult ar = ArtworkCache.getStringArtwork(
                    context, names[pos], artSize, artSize);
            if (ar.drawable == null && ar.needsFetch) {
                if (allowFetch) {
                    ArtworkService.enqueueComposer(names[pos], allowDownload);
                }
            }
        }
    }

    final void start() {
        if (thread == null) {
            thread = new Thread(this, threadName);
            thread.start();
        }
    }

    final void updatePosition(int position) {
        // Clamps the center so the sweep window stays inside the list: with 100 rows and range 20,
        // position 95 becomes 80 and 5 becomes 20. With no more rows than the range, the center is
        // 0.
        if (cursorCount > preloadRange) {
            if (position > cursorCount - preloadRange) {
                position = cursorCount - preloadRange;
            }
            if (position < preloadRange) {
                position = preloadRange;
            }
        } else {
            position = 0;
        }

        if (position != lastPosition) {
            QueueMessage message = new QueueMessage(1, Integer.valueOf(position));
            if (paused) {
                pendingMessages.add(message);
            } else {
                queue.add(message);
            }
            lastPosition = position;
        }
    }

    final void setCursor(Cursor cursor) {
        if (cursor != null) {
            cursorCount = cursor.getCount();
            // Matches the center run() picks for a new cursor, so an updatePosition for that same
            // center right after is not queued twice.
            lastPosition = cursorCount > preloadRange ? preloadRange : 0;
            long[] newIds = new long[cursorCount];
            String[] newNames = new String[cursorCount];
            if (cursor.moveToFirst()) {
                int index = 0;
                do {
                    newIds[index] = cursor.getLong(0);
                    newNames[index] = cursor.getString(1);
                    index++;
                } while (cursor.moveToNext());
            }
            QueueMessage message = new QueueMessage(newIds, newNames);
            if (paused) {
                pendingMessages.add(message);
            } else {
                queue.add(message);
            }
        }
    }

    final void setAllowFetch(boolean enabled) {
        allowFetch = enabled;
    }

    final void stop() {
        // Goes straight to the queue even while paused, so stop is not held back with the parked
        // messages.
        QueueMessage message = new QueueMessage(2, null);
        queue.add(message);
    }

    final void setAllowDownload(boolean enabled) {
        allowDownload = enabled;
    }

    final void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            queue.addAll(pendingMessages);
            pendingMessages.clear();
        }
    }

    @Override
    public final void run() {
        int pos = preloadRange;
        int nextPos = -1;
        final ArrayList messages = new ArrayList();
        QueueMessage message = null;
        while (true) {
            if (message != null) {
                messages.add(message);
            }
            // drainTo does not block: the message from take() goes first, then everything already
            // queued, so a burst of updates is one batch in which the last center wins.
            queue.drainTo(messages);
            for (int i = 0; i < messages.size(); i++) {
                QueueMessage next = (QueueMessage) messages.get(i);
                // Types 0 and 1 fall through to the pos reset; type 2 ends the thread and drops
                // any later messages in the batch; unknown types skip the reset.
                switch (next.what) {
                    case 0:
                        ids = (long[]) next.payload;
                        names = (String[]) next.extra;
                        count = ids.length;
                        if (count > preloadRange) {
                            nextPos = preloadRange;
                        } else {
                            nextPos = 0;
                        }
                        break;
                    case 1:
                        nextPos = ((Integer) next.payload).intValue();
                        break;
                    case 2:
                        return;
                    default:
                        continue;
                }
                // A new cursor or position restarts from the center
                pos = 0;
            }
            messages.clear();
            // Each pass preloads two rings (nextPos-pos and nextPos+pos) and then rechecks the
            // queue, so a new message cuts in within two steps; the first ring is the center
            // itself, looked up twice. nextPos stays -1 until a cursor arrives, so nothing is
            // swept before that.
            if (nextPos >= 0 && pos < preloadRange) {
                for (int i = 2; i > 0; i--) {
                    preload(nextPos - pos);
                    preload(nextPos + pos);
                    pos++;
                }
            } else {
                try {
                    message = (QueueMessage) queue.take();
                    continue;
                } catch (InterruptedException ie) {
                    Log.e("ArtistListFragment", "Got interrupted: ", ie);
                }
            }
            message = null;
        }
    }
}
