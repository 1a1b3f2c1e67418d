/*
 * Shows the album art for one now-playing page, driven by the audioid, preferid3 and
 * playerartdisplay arguments. onCreateView picks a padded or plain layout and then takes one of
 * three paths. For id -1 it shows the unknown-art drawable. When a cached bitmap exists it shows
 * that at once. Otherwise it shows the unknown art as a placeholder while a TrackArtworkTask loads
 * on the activity's single-thread executor. The task reports to onResult, which shows and caches
 * the bitmap, or recycles it once onDestroy has run. The host activity must implement
 * HolderSource.
 */
package com.lorvirel.playerprp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvirel.playerprp.artwork.ArtworkHelper2;
import com.lorvirel.playerprp.artwork.ArtworkMemoryCache;
import com.lorvirel.playerprp.artwork.TrackArtworkTask;
import com.lorvirel.playerprp.skin.HolderSource;
import com.lorvirel.playerprp.skin.SkinHelper;

public final class AlbumArtFragment extends Fragment implements ResultCallback {
	private long audioId;
	private ImageView artView;
	/**
	 * Set in onDestroy so that a late onResult recycles its bitmap instead of showing it.
	 */
	private boolean destroyed;
	/**
	 * Stays null unless onCreateView had to start a load; canceled in onDestroy.
	 */
	private TrackArtworkTask artworkTask;

	@Override
	public void onResult(Object result) {
		Bitmap bitmap = (Bitmap) result;

		if (bitmap != null) {
			// If the fragment was destroyed then the task was canceled, clean
			// up the bitmap here
			if (destroyed) {
				// The static blankBitmap is never recycled here.
				if (bitmap != ArtworkHelper2.blankBitmap) {
					bitmap.recycle();
				}
			} else {
				if (bitmap != ArtworkHelper2.blankBitmap) {
					artView.setImageBitmap(bitmap);
				}
				// The blank marker is cached too, so the next onCreateView for this id shows
				// unknown art without starting a task.
				ArtworkMemoryCache.putBitmap(audioId, bitmap);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Activity activity = getActivity();
		final Bundle bundle = getArguments();
		Drawable drawable = null;

		// Only the exact value player_art_padded picks the padded layout; null or any other mode
		// gets the plain one.
		final boolean artPadded = "player_art_padded".equals(bundle.getString("playerartdisplay"));
		artView = (ImageView) inflater.inflate(artPadded ? R.layout.audio_player_album_padded : R.layout.audio_player_album, container, false);

		final SkinHelper holder = ((HolderSource) activity).getHolder();
		audioId = bundle.getLong("audioid");

		// An audio id of -1 means no track is known for this page
		if (audioId == -1) {
			if (holder == null) {
				drawable = ContextCompat.getDrawable(activity, R.drawable.albumart_unknown);
			} else {
				drawable = holder.getAlbumUnknownArt();
			}
			artView.setImageDrawable(drawable);
			return artView;
		}

		Bitmap bitmap = ArtworkMemoryCache.getBitmap(audioId);
		if (bitmap != null) {
			if (bitmap != ArtworkHelper2.blankBitmap) {
				artView.setImageBitmap(bitmap);
			} else {
				if (holder != null) {
					drawable = holder.getAlbumUnknownArt();
				} else {
					drawable = ContextCompat.getDrawable(activity, R.drawable.albumart_unknown);
				}
				artView.setImageDrawable(drawable);
			}
			return artView;
		}

		boolean preferId3 = bundle.getBoolean("preferid3");
		artworkTask = new TrackArtworkTask(activity.getApplicationContext(), audioId, preferId3, this);
		artworkTask.executeOnExecutor(MediaPlaybackActivity.singleThreadExecutor, new Void[] {});

		if (holder == null) {
			drawable = ContextCompat.getDrawable(activity, R.drawable.albumart_unknown);
		} else {
			drawable = holder.getAlbumUnknownArt();
		}
		artView.setImageDrawable(drawable);
		return artView;
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		if (artworkTask != null) {
			artworkTask.cancel(true);
		}
		super.onDestroy();
	}
}
