/*
 * Warms the artwork cache, on its own thread, for artists near the visible part of the list.
 * setCursor and setPosition post QueueMessage objects to a blocking queue, or hold them in
 * pendingQueue while paused. run drains every waiting message and keeps the latest list and
 * center. It then prefetches outward from the center a step at a time, checking for new messages
 * between steps. Nothing is prefetched until start is called.
 */
package com.lorvirel.playerprp.artist;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkResult;
import com.lorvirel.playerprp.artwork.ArtworkService;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Background thread that pre-caches artist artwork in a sliding window around
 * the visible position. The UI thread sends position updates via a queue; this
 * thread checks the ArtworkCache and requests only cache misses.
 */
final class ArtworkPrefetcher implements Runnable {
	private final Context context;
	private final String threadName;
	private final int thumbSize;
	/**
	 * The number of rows prefetched on each side of the center. It is how many square thumbnails
	 * at 4 bytes per pixel fit in the cache's max size, held to 12..20. Example: thumbSize 100
	 * gives 40,000 bytes per item, and a 400,000-byte cache gives 10, raised to 12.
	 */
	private final int windowSize;
	/**
	 * Volatile because the setters write from the caller's thread while prefetchAt reads on the
	 * worker, outside the queue.
	 */
	private volatile boolean loadArtwork;
	private volatile boolean allowNetwork;
	private Thread thread;
	private final LinkedBlockingQueue queue;
	/**
	 * artistIds, artistNames and count are only touched on the worker thread, through run and
	 * prefetchAt.
	 */
	private long[] artistIds;
	private String[] artistNames;
	private int count;
	/**
	 * currentPosition and total track the worker's state on the caller's side, so setPosition can
	 * skip a center it already sent.
	 */
	private int currentPosition;
	private int total;
	private boolean paused;
	/**
	 * Messages held while paused reach the worker, in posting order, only when setPaused(false) is
	 * called.
	 */
	private final ArrayList pendingQueue;

	ArtworkPrefetcher(final Context context, final String threadName,
			final int thumbSize, final boolean loadArtwork,
			final boolean allowNetwork) {
		this.context = context;
		this.threadName = threadName;
		this.currentPosition = -1;
		this.total = -1;
		this.queue = new LinkedBlockingQueue();
		this.pendingQueue = new ArrayList();
		this.thumbSize = thumbSize;
		final int itemBytes = thumbSize * thumbSize * 4;
		int win = (int) (ArtworkCache.getMaxSize() / itemBytes);
		if (win < 12)
			win = 12;
		if (win > 20)
			win = 20;
		this.windowSize = win;
		this.loadArtwork = loadArtwork;
		this.allowNetwork = allowNetwork;
		this.paused = false;
	}

	/**
	 * Check the ArtworkCache for the artwork at the given position. If none is
	 * cached, it is reported missing and loadArtwork is enabled, enqueue a
	 * fetch request to the ArtworkService.
	 */
	private void prefetchAt(final int position) {
		// Positions outside the list are ignored, which lets run step past either end without
		// checks.
		if (position < 0 || position >= count) {
			return;
		}
		final String artistName = artistNames[position];
		// Unknown artists are never looked up or fetched.
		if (MusicUtils.isUnknown(artistName)) {
			return;
		}
		final ArtworkResult result = ArtworkCache.getLargeArtwork(context,
				artistIds[position], artistName, thumbSize, thumbSize);
		if (result.drawable == null && result.needsFetch && loadArtwork) {
			ArtworkService.enqueueArtist(artistIds[position], artistName,
					allowNetwork);
		}
	}

	final void start() {
		// Later calls do nothing, even after run has returned.
		if (thread == null) {
			thread = new Thread(this, threadName);
			thread.start();
		}
	}

	final void setPosition(int firstVisible) {
		// With more rows than windowSize, the center is kept windowSize rows away from each end;
		// otherwise it is 0. Example: with windowSize 12 and 100 rows, 5 becomes 12 and 95 becomes
		// 88. The lower limit is applied last, so it wins when the list is shorter than twice the
		// window.
		if (total > windowSize) {
			if (firstVisible > total - windowSize) {
				firstVisible = total - windowSize;
			}
			if (firstVisible < windowSize) {
				firstVisible = windowSize;
			}
		} else {
			firstVisible = 0;
		}
		// Repeats of the current center post nothing.
		if (firstVisible != currentPosition) {
			final QueueMessage m = new QueueMessage(1, Integer.valueOf(firstVisible));
			if (paused) {
				pendingQueue.add(m);
			} else {
				queue.add(m);
			}
			currentPosition = firstVisible;
		}
	}

	final void setCursor(final Cursor cursor) {
		if (cursor != null) {
			total = cursor.getCount();
			// Set to the start point run chooses for a new list, so an immediate setPosition to
			// that value is skipped.
			currentPosition = total > windowSize ? windowSize : 0;
			final long[] ids = new long[total];
			final String[] names = new String[total];
			// Column 0 is read as the artist id and column 1 as the name; an empty cursor gives
			// zero-length arrays.
			if (cursor.moveToFirst()) {
				int i = 0;
				do {
					ids[i] = cursor.getLong(0);
					names[i] = cursor.getString(1);
					i++;
				} while (cursor.moveToNext());
			}
			final QueueMessage m = new QueueMessage(ids, names);
			if (paused) {
				pendingQueue.add(m);
			} else {
				queue.add(m);
			}
		}
	}

	final void setLoadArtwork(final boolean loadArtwork) {
		this.loadArtwork = loadArtwork;
	}

	final void stop() {
		// Goes straight to the queue even while paused, so stop works during a pause.
		queue.add(new QueueMessage(2, null));
	}

	final void setAllowNetwork(final boolean allowNetwork) {
		this.allowNetwork = allowNetwork;
	}

	final void setPaused(final boolean paused) {
		this.paused = paused;
		if (!paused) {
			// Held messages go in before any new ones.
			queue.addAll(pendingQueue);
			pendingQueue.clear();
		}
	}

	@Override
	public final void run() {
		int lastPosition = -1;
		// lastPosition at -1 and windowDelta at windowSize mean no prefetching until a message
		// arrives.
		int windowDelta = windowSize;
		final ArrayList msgList = new ArrayList();
		QueueMessage msg = null;
		do {
			if (msg != null) {
				msgList.add(msg);
			}
			// drainTo takes every waiting message without blocking; the loop handles them in
			// order, so the last list and center win.
			queue.drainTo(msgList);

			for (int i = 0; i < msgList.size(); i++) {
				final QueueMessage m = (QueueMessage) msgList.get(i);
				switch (m.what) {
				case 0:
					artistIds = (long[]) m.payload;
					artistNames = (String[]) m.extra;
					count = artistIds.length;
					if (count > windowSize) {
						lastPosition = windowSize;
					} else {
						lastPosition = 0;
					}
					// A new list or center restarts the sweep from distance 0.
					windowDelta = 0;
					break;
				case 1:
					lastPosition = (Integer) m.payload;
					windowDelta = 0;
					break;
				case 2:
					// Message 2 ends the thread at once, discarding any later messages in the same
					// batch.
					return;
				}
			}
			msgList.clear();

			// Each round checks two distances, starting with the center itself twice at distance
			// 0. Example: with windowSize 12 and center 12, six rounds prefetch rows 1 to 23. New
			// messages can cut in between rounds.
			if (lastPosition >= 0 && windowDelta < windowSize) {
				for (int pass = 2; pass > 0; --pass) {
					prefetchAt(lastPosition - windowDelta);
					prefetchAt(lastPosition + windowDelta);
					windowDelta += 1;
				}
				// A null msg makes the next iteration only drain the queue, never block, while the
				// sweep has rows left.
				msg = null;
			} else {
				try {
					// Once the sweep is done, the worker blocks here until the next message.
					msg = (QueueMessage) queue.take();
				} catch (InterruptedException ex) {
					// An interrupt is logged and the loop goes on; it does not end the thread.
					msg = null;
					Log.e("ArtistGridFragment", "Got interrupted: ", ex);
				}
			}
		} while (true);
	}
}
