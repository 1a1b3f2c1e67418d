/*
 * Loads a large artwork bitmap and a square thumbnail for a list header off the UI thread, then
 * applies them in onPostExecute. Three constructors pick the source: a caller-given type, id and
 * key; a FavoriteItem whose first query row supplies them; or an album id. doInBackground turns
 * that source into a type code, tries the loader for that type, and falls back to skin-provided
 * art, so every path returns a pair. onPostExecute darkens the large bitmap into the background
 * view, puts the rounded thumbnail into the icon view and asks a parallax list to refresh.
 */
package com.lorvirel.playerprp.track;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.AlbumArtHelper;
import com.lorvirel.playerprp.artwork.ArtworkHelper;
import com.lorvirel.playerprp.artwork.BitmapHelper;
import com.lorvirel.playerprp.artwork.GenreArtCache;
import com.lorvirel.playerprp.artwork.model.ImageSize;
import com.lorvirel.playerprp.drawable.GravityDrawable;
import com.lorvirel.playerprp.favorites.FavoriteItem;
import com.lorvirel.playerprp.parallax.ParallaxDragSortListView;
import com.lorvirel.playerprp.parallax.ParallaxListView;
import com.lorvirel.playerprp.skin.SkinHelper;

import java.lang.ref.WeakReference;

final class ArtworkLoadTask extends AsyncTask<Void,Void,TrackBitmapPair> {
	private final Context context;
	private final SkinHelper artProvider;
	/**
	 * Type code read by doInBackground's branches (1 album, 0 artist, 4 composer, 2 genre, 3
	 * playlist); the -1 set by the FavoriteItem constructor matches none of them until the item's
	 * query replaces it.
	 */
	private final int sourceType;
	private final Long itemId;
	private final FavoriteItem source;
	private final String key;
	private final String query;
	/**
	 * The three views are held weakly, so a task that outlives its screen does not keep them
	 * alive; onPostExecute skips any that were collected.
	 */
	private final WeakReference<View> listRef;
	private final WeakReference<View> backgroundRef;
	private final WeakReference<ImageView> artRef;
	
	ArtworkLoadTask(Context context, SkinHelper provider, View list,
			View background, ImageView art, int type, Long id, String key, String query) {
		this.context = context;
		this.artProvider = provider;
		this.sourceType = type;
		this.itemId = id;
		this.source = null;
		this.key = key;
		this.query = query;
		this.listRef = new WeakReference<View>(list);
		this.backgroundRef = new WeakReference<View>(background);
		this.artRef = new WeakReference<ImageView>(art);
	}

	ArtworkLoadTask(Context context, SkinHelper provider, View list,
			View background, ImageView art, FavoriteItem item, String query) {
		this.context = context;
		this.artProvider = provider;
		this.sourceType = -1;
		this.itemId = null;
		this.source = item;
		this.key = null;
		this.query = query;
		this.listRef = new WeakReference<View>(list);
		this.backgroundRef = new WeakReference<View>(background);
		this.artRef = new WeakReference<ImageView>(art);
	}

	ArtworkLoadTask(Context context, SkinHelper provider, View list,
			View background, ImageView art, Long id, String query) {
		this.context = context;
		this.artProvider = provider;
		this.sourceType = 1;
		this.itemId = id;
		this.source = null;
		this.key = null;
		this.query = query;
		this.listRef = new WeakReference<View>(list);
		this.backgroundRef = new WeakReference<View>(background);
		this.artRef = new WeakReference<ImageView>(art);
	}

	@Override
	protected final TrackBitmapPair doInBackground(Void... params) {
		// Copied into locals because the FavoriteItem path below overwrites them from the query
		// row, while the fields stay final.
		Long itemId = this.itemId;
		String key = this.key;
		int type = this.sourceType;
		
		Bitmap smallBitmap = null;
		// Edge length in pixels for the thumbnail, also passed to the mosaic builder, the sized
		// loaders and the placeholders.
		int dimensionPixelSize = context.getResources().getDimensionPixelSize(R.dimen.list_header_art_dimen);
		Bitmap bitmap = null;
		
		if (source != null) {
			// Type -5 favorites get a mosaic built from the filtered cursor; type stays -1, so
			// none of the per-type loaders below run and only the fallback can replace a null
			// mosaic.
			if (source.getType() == -5) {
				Cursor cursor = source.queryWithFilters(context, query, null, null);
				if (cursor != null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inTempStorage = new byte[32768];
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					bitmap = MusicUtils.createMosaic(context, cursor, dimensionPixelSize, options);
					cursor.close();
				}
			} else {
				Cursor cursor = source.queryItems(context, query);
				// Only the first row is read; with no rows, type stays -1 and the result comes
				// from the fallback art.
				if (cursor != null && cursor.moveToFirst()) {
					switch (source.getType()) {
					// Composer sets no id, so itemId keeps the constructor's null; the composer
					// branch below does not require one.
					case -8: // composer
						key = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.COMPOSER));
						type = 4;
						break;
					case -3: // genre
						key = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));
						type = 2;
						itemId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID));
						break;
					case -2: // artist
						key = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
						type = 0;
						itemId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
						break;
					case -1: // album
						key = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
						type = 1;
						itemId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
						break;
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		// Each branch needs the id and key its loader uses, and a missing one leaves bitmap null
		// for the fallback. Example: a favorite genre row yields a name and type 2, so
		// GenreArtCache is asked by name only.
		if (type == 1 && itemId != null) { // album
			bitmap = AlbumArtHelper.getAlbumArtByPath(context, null, itemId);
		} else if (type == 0 && itemId != null && key != null) { // artist
			if (!MusicUtils.isUnknown(key)) {
				bitmap = ArtworkHelper.loadArtwork(itemId, key, ImageSize.LARGE);
				smallBitmap = ArtworkHelper.loadArtworkSized(itemId, key, ImageSize.SQUARE,
						dimensionPixelSize, dimensionPixelSize);
			}
		} else if (type == 4 && key != null) { // composer
			if (!MusicUtils.isUnknown(key)) {
				bitmap = ArtworkHelper.loadArtwork(null, key, ImageSize.LARGE);
				smallBitmap = ArtworkHelper.loadArtworkSized(itemId, key, ImageSize.SQUARE,
						dimensionPixelSize, dimensionPixelSize);
			}
		} else if (type == 2 && key != null) { // genre
			bitmap = GenreArtCache.getGenreArt(key);
		} else if (type == 3 && itemId != null && key != null) { // playlist
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inTempStorage = new byte[32768];
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = MusicUtils.loadPlaylistMosaic(context, key, itemId, query, options);
		}
		
		// Fallback by kind: artists and composers get the skin's unknown-artist art, every other
		// type the now-playing art.
		if (bitmap == null) {
			if (type == 0 || type == 4) {
				bitmap = artProvider.getArtistUnknownArt();
			} else {
				bitmap = artProvider.getNowPlayingArt();
			}
		}
		
		// When only the large bitmap exists, the thumbnail is scaled from it to
		// dimensionPixelSize; if the skin art was also null, a sized placeholder fills both slots
		// of the pair.
		if (bitmap != null) {
			if (smallBitmap == null) {
				smallBitmap = BitmapHelper.scaleToFit(bitmap, dimensionPixelSize);
			}
			return new TrackBitmapPair(bitmap, smallBitmap);
		} else {
			if (type == 0 || type == 4) {
				smallBitmap = artProvider.getUnknownArtwork(dimensionPixelSize);
				return new TrackBitmapPair(smallBitmap, smallBitmap);
			} else {
				smallBitmap = artProvider.getScaledAlbumArtPlaceholder(dimensionPixelSize);
				return new TrackBitmapPair(smallBitmap, smallBitmap);
			}
		}
	}
	

	@Override
	protected final void onPostExecute(TrackBitmapPair result) {
		super.onPostExecute(result);
		if (result != null) {
			Resources resources = context.getResources();
			View background = backgroundRef.get();
			if (background != null) {
				// The background uses the large bitmap, darkened with a DARKEN color filter.
				GravityDrawable gravityDrawable = new GravityDrawable(new BitmapDrawable(
						resources, result.largeBitmap));
				gravityDrawable.setColorFilter(-1778384896, PorterDuff.Mode.DARKEN);
				background.setBackgroundDrawable(gravityDrawable);
			}
			// The icon gets the thumbnail in a drawable set up with the list_header_art_radius
			// dimension.
			if (result.smallBitmap != null) {
				ImageView iconView = artRef.get();
				if (iconView != null) {
					RoundedBitmapDrawable create = RoundedBitmapDrawableFactory.create(resources, result.smallBitmap);
					create.setAntiAlias(true);
					create.setCornerRadius(resources.getDimensionPixelSize(R.dimen.list_header_art_radius));
					iconView.setImageDrawable(create);
				}
			}
			// After the header images change, only ParallaxListView and ParallaxDragSortListView
			// are told to recompute their parallax; any other view, or one already collected, is
			// left alone.
			View list = listRef.get();
			if (list instanceof ParallaxListView) {
				((ParallaxListView) list).updateParallax();
			} else if (list instanceof ParallaxDragSortListView) {
				((ParallaxDragSortListView) list).updateParallax();
			}
		}
	}
}
