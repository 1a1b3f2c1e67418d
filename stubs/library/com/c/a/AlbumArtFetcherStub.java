package com.c.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the client side of the ratings service binder (see AlbumArtFetcher): each call is
 * one transaction to the service, 1 reads a rating and 2 writes one.
 */
public final class AlbumArtFetcherStub {
	static final String DESCRIPTOR = "com.jrtstudio.mediaWidget.IRatingsHandler";

	private AlbumArtFetcherStub() {
	}

	/**
	 * Unlike an AIDL-generated Stub.asInterface, which first asks binder.queryLocalInterface for
	 * an in-process implementation, this always wraps the binder in a Proxy.
	 */
	public static AlbumArtFetcher asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		return new Proxy(binder);
	}

	private static final class Proxy implements AlbumArtFetcher {
		private final IBinder remote;

		Proxy(IBinder remote) {
			this.remote = remote;
		}

		@Override
		public IBinder asBinder() {
			return remote;
		}

		@Override
		public int getRating(String title, String artist, String album) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(title);
				data.writeString(artist);
				data.writeString(album);
				remote.transact(1, data, reply, 0);
				reply.readException();
				return reply.readInt();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		@Override
		public void setRating(String title, String artist, String album, int rating)
				throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(title);
				data.writeString(artist);
				data.writeString(album);
				data.writeInt(rating);
				remote.transact(2, data, reply, 0);
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}
	}
}
