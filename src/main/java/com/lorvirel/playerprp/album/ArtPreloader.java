/*
 * Preloads album artwork on a background thread, spreading outward from the scroll position.
 * setCursor, setPosition and stop run on the caller's thread and only post QueueMessage objects;
 * run is the sole consumer. The worker keeps its own ids, count, pos and distance. total and
 * currentPosition belong to the caller side and only suppress duplicate position messages.
 */
package com.lorvirel.playerprp.album;

import android.content.Context;
import android.database.Cursor;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkResult;
import com.lorvirel.playerprp.artwork.ArtworkService;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

final class ArtPreloader implements Runnable {
    private final Context context;
    private final int size;
    private final int window;
    private final LinkedBlockingQueue queue;
    private String threadName;
    private Thread thread;
    private long[] ids;
    private int currentPosition;
    private int count;
    private int total;

    ArtPreloader(Context context, String threadName, int size) {
        this.context = context;
        this.threadName = threadName;
        this.currentPosition = -1;
        this.total = -1;
        this.queue = new LinkedBlockingQueue();
        this.size = size;
        // The window is the cache size divided by the bytes of one size by size,
        // four-byte-per-pixel image, kept within 12 to 40. With size 100 each image is 40000
        // bytes, so a 1000000 cache gives 25.
        int windowSize = (int) (ArtworkCache.getMaxSize() / (size * size * 4));
        if (windowSize < 12) {
            windowSize = 12;
        } else {
            if (windowSize > 40) {
                windowSize = 40;
            }
        }
        window = windowSize;
    }

    private void loadArtAt(int position) {
        if (position >= 0 && position < count) {
            ArtworkResult artwork = ArtworkCache.getAlbumOptionsArtwork(
                    context, ids[position], size, size);
            if (artwork.drawable == null && artwork.needsFetch) {
                ArtworkService.queueAlbum(ids[position]);
            }
        }
    }

    final void start() {
        if (thread == null) {
            thread = new Thread(this, threadName);
            thread.start();
        }
    }

    final void setPosition(int position) {
        int actualPos;
        // The position is clamped to window..total-window. With total 100 and window 20, 90
        // becomes 80, 5 becomes 20 and 50 stays 50; a list no longer than window always uses 0.
        if (total > window) {
            actualPos = total - window;
            if (position > actualPos) {
                position = actualPos;
            }
            if (position < window) {
                actualPos = window;
            } else {
                actualPos = position;
            }
        } else {
            actualPos = 0;
        }
        // A message is posted only when the clamped position changes.
        if (actualPos != currentPosition) {
            queue.add(new QueueMessage(1, Integer.valueOf(actualPos)));
            currentPosition = actualPos;
        }
    }

    /**
     * A null cursor is ignored. The starting position mirrors the worker's own choice, so the next
     * setPosition posts only if it differs.
     */
    final void setCursor(Cursor cursor) {
        if (cursor != null) {
            total = cursor.getCount();
            if (total > window) {
                currentPosition = window;
            } else {
                currentPosition = 0;
            }
            long[] ids = new long[total];
            if (cursor.moveToFirst()) {
                int i = 0;
                while (true) {
                    // The id is read from column 0, so the cursor must put the album id first. An
                    // empty cursor yields an empty array.
                    ids[i] = cursor.getLong(0);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                    i++;
                }
            }

            queue.add(new QueueMessage(0, ids));
        }
    }

    /**
     * Sent through the queue, so messages queued earlier but still unprocessed are dropped.
     */
    final void stop() {
        queue.add(new QueueMessage(2, null));
    }

    @Override
    public final void run() {
        QueueMessage message;
        int pos;
        int distance;
        QueueMessage queueMessage;
        message = null;
        distance = window;
        ArrayList messages = new ArrayList();
        boolean populateIds;
        pos = -1;
        for (;;) {
            if (message != null) {
                messages.add(message);
            }
            // Each pass drains every pending message; later position messages overwrite earlier
            // ones, and a STOP returns at once even if others follow it.
            queue.drainTo(messages);
            populateIds = false;

            for (int i = 0; i < messages.size(); i++) {
                queueMessage = (QueueMessage) messages.get(i);
                switch (queueMessage.type) {
                    case 0: /* SET_CURSOR */
                        ids = (long[]) queueMessage.payload;
                        count = ids.length;
                        if (count > window) {
                            pos = window;
                        } else {
                            pos = 0;
                        }

                        distance = 0;
                        break;
                    case 1: /* SET_POSITION */
                        pos = (Integer) queueMessage.payload;

                        distance = 0;
                        break;
                    case 2: /* STOP */
                        return;
                }
            }
            messages.clear();
            // Loading continues only with a cursor and while the ring distance is below window.
            if (pos >= 0 && distance < window) {
                populateIds = true;
            }
            if (populateIds) {
                // Each pass loads two rings, pos-d and pos+d, then returns to the queue so a new
                // position can take over. With pos 20 the passes load 20, 20, 19, 21, then 18, 22,
                // 17, 23, stopping after distance 11. Out-of-range positions are skipped by
                // loadArtAt.
                int rangeEnd = 2;
                while (rangeEnd > 0) {
                    loadArtAt(pos - distance);
                    loadArtAt(pos + distance);
                    rangeEnd--;
                    distance++;
                }
                message = null;
            } else {
                // With nothing left to load the thread blocks; an interrupt just loops back to
                // drain the queue.
                try {
                    message = (QueueMessage) queue.take();
                } catch (InterruptedException ignored) {
                    message = null;
                }
            }
        }
    }
}
