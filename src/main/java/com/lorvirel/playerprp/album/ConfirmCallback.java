package com.lorvirel.playerprp.album;

import com.lorvirel.playerprp.ResultCallback;

/**
 * The result from a request for confirmation dialog, 
 * {@link com.lorvirel.playerprp.ResultCallback#onResult(Object)} is called with
 * "true" for positive response ("yes" or "ok") and false for the negative 
 * response ("no" or "cancel").
 *
 */
final class ConfirmCallback implements ResultCallback {
    final AlbumGridFragment controller;
    private final long albumId;
    
    ConfirmCallback(AlbumGridFragment controller, long albumId) {
        this.controller = controller;
        this.albumId = albumId;
	}

    @Override
    public final void onResult(Object result) {
    	// The result must be a non-null Boolean; null throws NullPointerException on unboxing. A
    	// fetched picture redraws the album and reports success; none reports the failure.
    	boolean positiveResponse = (Boolean) result;
    	if (positiveResponse) {            	
        	AlbumGridFragment.reloadAlbumArt(controller, albumId);
        	AlbumGridFragment.showAlbumArtSuccess(controller);
    	} else {            	
        	AlbumGridFragment.showAlbumArtFailure(controller);
        }
    }
}
