/*
 * Loads artist artwork on one low-priority background thread and posts each bitmap to a Handler
 * under a single message code. Callers enqueue ArtistEntry requests, and the worker keeps only the
 * newest entry in each burst, so rapid requests load just the last one. A request for the same
 * item as the previous load is skipped unless the entry is marked cached. The thread runs between
 * start and stop, and stop ends the loop by setting a flag and interrupting the blocking take.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprp.artwork.model.ImageSize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public final class ArtworkLoaderThread implements Runnable {

	private final Handler handler;
	private final Context context;
	private final String threadName;
	private final LinkedBlockingQueue queue;
	/**
	 * Scratch list used only by the worker thread to collect the current entry and everything
	 * queued behind it.
	 */
	private final List pending;

	/**
	 * Volatile so the worker sees a stop from another thread without locking.
	 */
	private volatile boolean stopped = false;
	private Thread thread;
	private final int size;
	/**
	 * Written only by the worker thread; used to skip reloading the item it just delivered.
	 */
	private ArtistEntry lastRequest;

	public ArtworkLoaderThread(Context c, String tn, Handler h) {
		size = -1;
		handler = h;
		context = c;
		threadName = tn;
		queue = new LinkedBlockingQueue();
		pending = new ArrayList();
	}

	/**
	 * Synchronized and guarded by the null check, so calling start twice still creates one thread.
	 */
	public final synchronized void start() {
		if (thread == null) {
			thread = new Thread(this, threadName);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
	}

	public final void enqueue(ArtistEntry artist) {
		queue.add(artist);
	}

	public final synchronized void stop() {
		if (thread != null) {
			stopped = true;
			thread.interrupt();
		}
	}

	@Override
	public final void run() {
		ArtistEntry toLoad = null;
		while (!stopped) {
			// The entry just taken from the queue is put back with everything drained after it,
			// and only the last is kept. For example, if A was taken while B and C were queued,
			// pending becomes A, B, C and C is loaded.
			if (toLoad != null) {
				pending.add(toLoad);
			}
			queue.drainTo(pending);
			if (pending.size() > 0) {
				toLoad = (ArtistEntry) this.pending.get(pending.size() - 1);
				pending.clear();
			}
			ArtistEntry lastReq = lastRequest;
			boolean doLoad = toLoad != null;
			if (doLoad) {
				// A non-cached request for the itemId just loaded is skipped. A cached entry is
				// always loaded again, even for the same item.
				if (lastReq != null && !toLoad.cached && lastReq.itemId == toLoad.itemId) {
					doLoad = false;
				} else {
					doLoad = true;
				}
			} else {
				doLoad = false;
			}
			if (doLoad) {
				// Removing undelivered messages first means the receiver never gets an older
				// bitmap after this newer one.
				handler.removeMessages(456788);

				Bitmap bmap = null;
				// An itemId of -1 sends a null bitmap, so the receiver still gets a message for
				// that request.
				if (toLoad.itemId != -1L) {
					// A positive size bounds the decoded bitmap to size by size; otherwise the
					// LARGE image is loaded unscaled.
					if (size > 0) {
						bmap = ArtworkHelper.loadArtworkSized(toLoad.itemId, toLoad.name, ImageSize.LARGE, size, size);
					} else {
						bmap = ArtworkHelper.loadArtwork(toLoad.itemId, toLoad.name, ImageSize.LARGE);
					}
				}
				lastRequest = toLoad;
				Message msg = handler.obtainMessage(456788, bmap);
				handler.sendMessage(msg);
			}

			// take blocks until a request arrives. When stop interrupts it, toLoad keeps its old
			// value and the loop then exits because stopped is already true.
			try {
				toLoad = (ArtistEntry) this.queue.take();
			} catch (InterruptedException ex) {
			}
		}
	}
}
