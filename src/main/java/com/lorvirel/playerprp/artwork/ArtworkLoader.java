/*
 * Callers enqueue ArtRequests from any thread; the loader thread picks the newest, decides whether
 * it differs enough from the last result to reload, and sends the result as message 521452 to the
 * handler. loadArtwork can also be called directly, off the loader thread. start must come before
 * requests are served, and after stop the loader cannot be restarted because stopped never resets.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprp.artwork.model.ImageSize;
import com.lorvirel.playerprp.skin.SkinHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Single background thread that turns queued ArtRequests into ArtworkItems and posts each one to the
 * handler. Bursts of requests are coalesced, so only the newest one is loaded.
 */
public final class ArtworkLoader implements Runnable {
    private final String threadName;
    private final SkinHelper defaultArtSource;
    private final Handler handler;
    private final Context context;
    
    private final int artSize;
    /**
     * requestQueue is the only structure shared between callers and the loader thread;
     * pendingRequests and currentResult are touched only by run.
     */
    private final LinkedBlockingQueue requestQueue;
    private final List pendingRequests;
    private Thread thread;
    private volatile boolean stopped;
    private ArtworkItem currentResult;
    
    public ArtworkLoader(Context context, SkinHelper SkinHelper, String threadName, Handler handler) {
    	super();
    	this.stopped = false;
    	this.handler = handler;
    	this.context = context;
    	defaultArtSource = SkinHelper;
    	this.threadName = threadName;
    	artSize = ArtworkHelper2.getDefaultArtworkSize(context);
    	requestQueue = new LinkedBlockingQueue();
    	pendingRequests = new ArrayList();
    }
    
    public static ArtworkItem loadArtwork(Context context, SkinHelper defaultSource, ArtRequest request) {
        return loadArtworkSized(context, defaultSource, request, -1);
    }
    
    /**
     * Tries sources in a fixed order and stops at the first bitmap: embedded art from the file
     * when embeddedFirst is set, the album art lookup, artist art, then the skin placeholder. A
     * positive request.size scales every source to that square; otherwise embedded art is decoded
     * at size, or at the default artwork size when size is not positive, as with -1 from
     * loadArtwork. The flags record which source won, and a null defaultSource can leave the
     * bitmap null.
     */
    private static ArtworkItem loadArtworkSized(Context context, SkinHelper defaultSource, ArtRequest request, int size) {
    	boolean albumArtFound = false;
    	boolean artistArtFound = false;
    	Bitmap result = null;
    	if (request.albumId > 0L) {
    		if (request.embeddedFirst && request.path != null) {
            	if (request.size > 0)
            		result = MediaArtUtils.decodeEmbeddedBitmap(request.path, request.size, request.size, true);
            	else
            	{
            		if (size <= 0)
            			size = ArtworkHelper2.getDefaultArtworkSize(context);
            		result = MediaArtUtils.decodeEmbeddedBitmap(request.path, size, size, false);
            	}
        	}

    		if (result == null)
        	{
	            if (request.size > 0)
	            	result = AlbumArtHelper
	                .getAlbumArtSized(context, request.path, Long.valueOf(request.albumId), request.size, request.size);
	            else
	            	result = AlbumArtHelper
	                .getAlbumArtByPath(context, request.path, Long.valueOf(request.albumId));
        	}
    		
            if (result != null)
            	albumArtFound = true;
    	}
        
    	if (result == null && request.artistId != -1L) {
            if (request.size > 0)
            	result = ArtworkHelper.loadArtworkSized(Long.valueOf(request.artistId), request.artistName,
                		ImageSize.LARGE, request.size, request.size);
            else
            	result = ArtworkHelper.loadArtwork(Long.valueOf(request.artistId), request.artistName,
                		ImageSize.LARGE);
            
            if (result != null)
            	artistArtFound = true;
        }
        
    	if (result == null && defaultSource != null) {
        	if (request.size > 0)
        		result = defaultSource.getScaledAlbumArtPlaceholder(request.size);
        	else
        		result = defaultSource.getAlbumArtPlaceholder(true);
        }
    	final ArtworkItem arrResult = new ArtworkItem(request, result, albumArtFound, artistArtFound);
        return arrResult;
    }
    
    public final synchronized void start() {
        if (!stopped && thread == null) {
            thread = new Thread(this, threadName);
            // Priority 1 is Thread.MIN_PRIORITY, so decoding yields to normal-priority threads.
            thread.setPriority(1);
            thread.start();
        }
    }
    
    public final void enqueue(ArtRequest request) {
    	requestQueue.add(request);
    }
    
    public final synchronized void stop() {
        // stopped is set before the interrupt, so the InterruptedException in run leads straight
        // to the loop test, which then ends.
        stopped = true;
        if (thread != null)
            thread.interrupt();
    }

    @Override
    public final void run() {
    	ArtRequest request = null;
        while (!stopped) {
        	// The request taken from the queue at the end of the last pass is put back with
        	// anything queued since; if three arrive together, only the third is kept.
        	if (request != null)
            {
                pendingRequests.add(request);
            }
            // Only the most recent request is handled; older ones are dropped
            requestQueue.drainTo(pendingRequests);
            final int requestCount = pendingRequests.size();
            
            if (requestCount > 0)
            	request = (ArtRequest) pendingRequests.get(pendingRequests.size() - 1);
            else
            	request = null;
        	pendingRequests.clear();
        	
        	boolean mRunQuery = false;
        	// With a previous result, a reload is skipped only when the request matches it: same
        	// album, same path when embedded art is wanted, no large image asked for, same artist
        	// if artist art was used, and hasAlbumArt reporting no album art.
        	if (currentResult == null) {
        		if (request != null)
        			mRunQuery = true;
        	} else if (request != null) {
        		ArtRequest loaded = currentResult.source;
        		if (request.embeddedFirst &&
        			(loaded.path == null || !loaded.path.equals(request.path)))
        			mRunQuery = true;
        		else if (loaded.albumId != request.albumId)
        			mRunQuery = true;
        		else if (request.preferLarge)
        			mRunQuery = true; 
        		else if (currentResult.artistArtFound && loaded.artistId != request.artistId)
        			mRunQuery = true;
        		else if (AlbumArtHelper.hasAlbumArt(request.path, Long.valueOf(request.albumId)))
        			mRunQuery = true;
        	}
        	
	        if (mRunQuery) {
	            currentResult = loadArtworkSized(context, defaultArtSource, request, artSize);
	            
	            // Removing queued messages of this type first leaves the handler with only the
	            // newest result.
	            handler.removeMessages(521452);
	            Message message = handler.obtainMessage(521452, currentResult);
	            handler.sendMessage(message);
	        }
        	
            try
            {
            	// Blocks until the next request arrives; after an interrupt from stop, continue
            	// returns to the loop test.
            	request = (ArtRequest) requestQueue.take();
            } catch (InterruptedException localInterruptedException) {
            	continue;
            }
        }
    }
}
