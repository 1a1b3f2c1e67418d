package com.c.a;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the binder interface of the ratings service that the iSyncr apps export (their
 * client library is not served by the registry): ratings of a track named by title, artist and
 * album, 0 to 5 stars.
 */
public interface AlbumArtFetcher extends IInterface {
	int getRating(String title, String artist, String album) throws RemoteException;

	void setRating(String title, String artist, String album, int rating) throws RemoteException;
}
