package com.lorvirel.playerprp.artist;

import android.content.Intent;
import android.os.Message;

import com.lorvirel.playerprp.ResultCallback;

final class ArtistPickCallback implements ResultCallback {
    final ArtistGridFragment owner;
	private long artistId;
	private String artistName;

	ArtistPickCallback(ArtistGridFragment owner, final long artistId,
			final String artistName) {
        this.owner = owner;
		this.artistId = artistId;
		this.artistName = artistName;
	}

	@Override
	public final void onResult(final Object result) {
		Boolean ret = (Boolean) result;

		// The dialog is dismissed for every result, including null.
		if (owner.progressDialog != null) {
			owner.progressDialog.dismiss();
		}

		// A null or false result sends nothing. On success the artist name and id go to the
		// owner's handler as ARTIST_ART_CHANGE_NOSCAN.
		if (ret != null && ret) {
			Intent retdata = new Intent();
			retdata.putExtra("artist", artistName);
			retdata.putExtra("artistid", artistId);

			Message msg = owner.handler.obtainMessage(ArtistGridFragment.ARTIST_ART_CHANGE_NOSCAN);
			msg.obj = retdata;
			owner.handler.sendMessage(msg);
		}
	}
}
