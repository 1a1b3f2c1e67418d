/*
 * Callers use start, setCursor, setPosition and stop, which only enqueue WorkItems. The worker
 * thread in run is the only code that touches albumIds and albumCount. Each pass spreads two rows
 * further out from the centre and then checks the queue again, so a new cursor or position takes
 * over quickly. When the window is used up, the thread blocks on the queue.
 */
package com.lorvirel.playerprp.album;

import android.content.Context;
import android.database.Cursor;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkResult;
import com.lorvirel.playerprp.artwork.ArtworkService;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Preloads the album artwork. Whenever a new cursor is set the album 
 * IDs are handed to a background thread, which then loads the artwork
 * around the current position.
 *
 */
final class ArtworkPreloader implements Runnable {
	private final Context context;
	private final String threadName;
	private final LinkedBlockingQueue queue;
	private final int artSize;
	/**
	 * Number of rows preloaded on each side of the centre, between 12 and 20.
	 */
	private final int cacheWindow;
	private Thread thread;
	private long[] albumIds;
	/**
	 * currentPosition and totalCount are kept by the calling thread and mirror what it last
	 * queued, so a repeated position is not queued twice.
	 */
	private int currentPosition;
	private int totalCount;
	private int albumCount;
	
	ArtworkPreloader(Context context, String threadName, int artSize) {
		this.context = context;
		this.threadName = threadName;
		currentPosition = -1;
		totalCount = -1;
		queue = new LinkedBlockingQueue();
		this.artSize = artSize;
		// The cache budget divided by artSize²·4 is clamped. For example, 7 becomes 12 and 35
		// becomes 20.
		int window = (int) (ArtworkCache.getMaxSize() / (artSize * artSize * 4));
		if (window < 12) {
			window = 12;
		} else if (window > 20) {
			window = 20;
		}
		cacheWindow = window;
	}
	
	private void preloadAt(int position) {
        // position ± window can fall outside the list, and such indexes are ignored.
        if (position >= 0 && position < albumCount) {
        	final ArtworkResult artworkResult = ArtworkCache.getAlbumArtwork(
        			context, Long.valueOf(albumIds[position]), artSize, artSize);
        	if (artworkResult.drawable == null && artworkResult.needsFetch) {
				ArtworkService.queueAlbum(albumIds[position]);
			}
        }
	}
	
	final void start() {
		// A second call does nothing, and because thread stays set, a stopped preloader is never
		// started again.
		if (thread == null) {
			thread = new Thread(this, threadName);
			thread.start();
		}
	}
	
	final void setPosition(int position) {
		// Keeps the centre at least cacheWindow rows from each end. With cacheWindow 12 and 100
		// albums, 95 becomes 88 and 3 becomes 12. With 20 albums, 15 first drops to 8 and is then
		// lifted to 12. Lists of 12 or fewer always use 0.
		if (totalCount > cacheWindow) {
			if (position > totalCount - cacheWindow) {
				position = totalCount - cacheWindow;
			}
			if (position < cacheWindow) {
				position = cacheWindow;
			}
		} else {
			position = 0;
		}
		if (position != currentPosition) {
			queue.add(new WorkItem(1, Integer.valueOf(position)));
			currentPosition = position;
		}
	}

	final void setCursor(Cursor cursor) {
		// Copy the album IDs, the cursor may change later
		if (cursor != null) {
			totalCount = cursor.getCount();
			// Matches the reset that run applies to a new id list, so setPosition's duplicate
			// check compares against the worker's actual centre.
			currentPosition = (totalCount > cacheWindow) ? cacheWindow : 0;
			long[] cursorAlbums = new long[totalCount];
			if (cursor.moveToFirst()) {
				int i = 0;
				do {
					// Reads column 0 of every row into a private array, so the worker never
					// touches the cursor itself.
					cursorAlbums[i++] = cursor.getLong(0);
				} while (cursor.moveToNext());
			}
			queue.add(new WorkItem(0, cursorAlbums));
		}
	}

	final void stop() {
		// Items queued ahead of this one are still applied, while any after it in the same batch
		// are dropped.
		queue.add(new WorkItem(2, null));
	}

	@Override
	public final void run() {
		int window = cacheWindow;
		int position = -1;
		ArrayList inbox = new ArrayList();
		WorkItem work = null;
		
        outer: while (true) {
			if (work != null) {
				inbox.add(work);				
			}
			// Takes everything queued at once, and later items override earlier ones. For example,
			// three position updates leave only the last.
			queue.drainTo(inbox);
			for (int i = 0; i < inbox.size(); i++) {
				WorkItem item = (WorkItem) inbox.get(i);
				switch (item.type) {
				case 0:
					albumIds = (long[]) item.payload;
					albumCount = albumIds.length;
					if (albumCount > cacheWindow) {
						position = cacheWindow;
					} else {
						position = 0;
					}
					// Setting window to 0 restarts the outward sweep at the new centre.
					window = 0;
					break;
				case 1:
					position = ((Integer) item.payload).intValue();
					// Reset the window when the position changes
					window = 0;
					break;
				case 2:
					break outer;
				}
			}
			inbox.clear();
			// From window 0, a pass loads the centre twice (minus 0 and plus 0) and then centre−1
			// and centre+1, leaving window at 2. With cacheWindow 12, the sweep ends after 6
			// passes.
			if (position >= 0 && window < cacheWindow) {
				// Preload at position-window and position+window
				int burst = 2;
				while (burst > 0) {
					preloadAt(position - window);
					preloadAt(position + window);
					burst--;
					window++;
				}
			} else {
				// Nothing left to preload, block waiting for data
				try {
					// The taken item is kept in work and added to the inbox on the next pass. An
					// interrupt falls through, clears work and loops again.
					work = (WorkItem) queue.take();
					continue;
				} catch (InterruptedException e) {
				}
			}
			work = null;
        }
	}
}
