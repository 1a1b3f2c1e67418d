/*
 * Renders a live preview of a home-screen widget inside a settings list. The constructor picks
 * preview and artwork sizes from the widget type attribute. Each bind rebuilds the skinned widget
 * view and paints the wallpaper behind it. When a playback service is set, the bind also fills in
 * track text, buttons, rating and artwork from that service. The setters only store options and
 * call notifyChanged(), so every change reaches the screen through the next onBindViewHolder.
 * Artwork is cached by album or artist id between binds, so an unchanged track does not reload its
 * bitmap.
 */
package com.lorvirel.playerprp.settings;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.RemoteException;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.lorvirel.playerprp.AttrStyleables;
import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.AlbumArtHelper;
import com.lorvirel.playerprp.artwork.ArtworkHelper;
import com.lorvirel.playerprp.artwork.MediaArtUtils;
import com.lorvirel.playerprp.artwork.model.ImageSize;
import com.lorvirel.playerprp.drawable.GravityDrawable;
import com.lorvirel.playerprp.skin.WidgetSkinHelper2;

public class WidgetPreviewPreference extends Preference {
	private Context context;
	private PlayerProSettings settings;
	/**
	 * It is rebuilt on each bind that has a skin name and stays null until the first such bind,
	 * which keeps the service-driven part of the bind from running.
	 */
	private WidgetSkinHelper2 contentView;
	/**
	 * It is set only through setMusicService. While it is null, the preview shows the skin without
	 * track data.
	 */
	private IPlaybackService musicService;
	/**
	 * This is the cache key for cachedAlbumArt. It starts at -1, so the first album-mode bind
	 * always loads artwork.
	 */
	private long lastAlbumId;
	/**
	 * This is the cache key for cachedArtistArt. The constructor does not set it, so it starts at
	 * 0.
	 */
	private long lastArtistId;
	private Bitmap cachedAlbumArt;
	private Bitmap cachedArtistArt;
	/**
	 * It is null until setSkinName is called, and the bind rebuilds the skin view only when it is
	 * set.
	 */
	private String skinName;
	private int skinColor;
	private boolean noArt;
	private boolean showShuffleRepeat;
	private boolean noRatings;
	private boolean tapArt;
	private boolean tapTitle;
	/**
	 * previewHeight sizes the whole row and innerPreviewHeight the widget frame inside it.
	 * albumArtSize is the width and height asked of the artwork loaders.
	 */
	private int previewHeight;
	private int innerPreviewHeight;
	private int albumArtSize;
	private boolean preferArtistArt;
	/**
	 * It is read from styled attribute index 0, with 0 as the default. It must be 0 to 4, or the
	 * constructor throws.
	 */
	private int widgetType;
	private int backgroundAlpha;

	public WidgetPreviewPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WidgetPreviewPreference(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Index 0 of the styleable array holds the widget type, and recycle() releases the
		// TypedArray once it has been read.
		TypedArray a = context.obtainStyledAttributes(attrs, AttrStyleables.WidgetPreviewPreference, defStyleAttr, 0);
		widgetType = a.getInt(0, 0);
		a.recycle();

		setLayoutResource(R.layout.settings_appwidget);

		this.context = context;
		settings = PlayerProSettings.forContext(this.context);
		lastAlbumId = -1;
		skinColor = 0;
		noArt = false;
		cachedAlbumArt = null;

		Resources resources = this.context.getResources();
		// Each type has its own dimension set, and type 0 has no artwork size, so albumArtSize
		// stays -1. Any other value throws IllegalArgumentException, which makes inflating the
		// preference fail.
		switch (widgetType) {
		case 0:
			previewHeight = resources.getDimensionPixelSize(R.dimen.appwidget_preview);
			innerPreviewHeight = resources.getDimensionPixelSize(R.dimen.appwidget_inner_preview);
			albumArtSize = -1;
			break;
		case 1:
			previewHeight = resources.getDimensionPixelSize(R.dimen.appwidget_preview_small);
			innerPreviewHeight = resources.getDimensionPixelSize(R.dimen.appwidget_inner_preview_small);
			albumArtSize = resources.getDimensionPixelSize(R.dimen.appwidget_album_art_small);
			break;
		case 2:
			previewHeight = resources.getDimensionPixelSize(R.dimen.appwidget_preview_medium);
			innerPreviewHeight = resources.getDimensionPixelSize(R.dimen.appwidget_inner_preview_medium);
			albumArtSize = resources.getDimensionPixelSize(R.dimen.appwidget_album_art_medium);
			break;
		case 3:
			previewHeight = resources.getDimensionPixelSize(R.dimen.appwidget_preview_plus);
			innerPreviewHeight = resources.getDimensionPixelSize(R.dimen.appwidget_inner_preview_plus);
			albumArtSize = resources.getDimensionPixelSize(R.dimen.appwidget_album_art_plus);
			break;
		case 4:
			previewHeight = resources.getDimensionPixelSize(R.dimen.appwidget_preview_large);
			innerPreviewHeight = resources.getDimensionPixelSize(R.dimen.appwidget_inner_preview_large);
			albumArtSize = resources.getDimensionPixelSize(R.dimen.appwidget_album_art_large);
			break;
		default:
			throw new IllegalArgumentException("widget type unknown");
		}
	}

	/**
	 * This runs on every rebind that notifyChanged() triggers, and it rebuilds layout, skin and
	 * service data from the current fields each time.
	 */
	@Override
	public final void onBindViewHolder(PreferenceViewHolder vh) {
		super.onBindViewHolder(vh);

		View rootView = vh.itemView;
		// The row gets previewHeight so the whole preview, wallpaper included, matches the chosen
		// widget size.
		rootView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, previewHeight));

		LinearLayout innerView = (LinearLayout) vh.findViewById(R.id.widget_inner_frame);
		LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, innerPreviewHeight);
		innerParams.leftMargin = innerParams.rightMargin = context
			.getResources()
			.getDimensionPixelSize(R.dimen.appwidget_inner_preview_margin);
		innerView.setLayoutParams(innerParams);

		// Without a skin name the old child views stay, and contentView keeps its earlier value,
		// which is null before any skin was set.
		if (skinName != null) {
			innerView.removeAllViews();
			// A new helper is built on each bind, so flag changes made through the setters take
			// effect.
			contentView = new WidgetSkinHelper2(context, widgetType,
					skinName, skinColor, showShuffleRepeat, noArt,
					noRatings, tapArt, tapTitle);
			innerView.addView(contentView.loadSkin(),
					new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
		}

		// The wallpaper is drawn behind the preview through GravityDrawable. Any failure reading
		// it is logged, and the background is then left as it was.
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
		if (wallpaperManager != null) {
			try {
				Drawable wallpaperDrawable = wallpaperManager.getDrawable();
				vh.itemView.setBackgroundDrawable(new GravityDrawable(wallpaperDrawable, false));
			} catch (Exception e) {
				Log.e("WidgetPreviewPreference", "Failed to retrieve wallpaper: ", e);
			}
		}

		// Track details need both a service and a skin view.
		if (musicService != null && contentView != null) {
			Resources res = context.getResources();
			// Each service call below has its own try, so a RemoteException leaves only that field
			// at its default: title null, artist and album "<unknown>", count "--/--".
			String songTitle = null;
			String albumTrackCount = "--/--";
			try {
				songTitle = musicService.getTrackName();
			} catch (RemoteException e1) {
				Log.e("WidgetPreviewPreference", "Error: ", e1);
			}
			String artistValue = "<unknown>";
			try {
				artistValue = musicService.getArtistName();
			} catch (RemoteException e1) {
				Log.e("WidgetPreviewPreference", "Error: ", e1);
			}
			String artistName = MusicUtils.getArtistDisplayName(context, artistValue);
			String albumValue = "<unknown>";
			try {
				albumValue = musicService.getAlbumName();
			} catch (RemoteException e1) {
				Log.e("WidgetPreviewPreference", "Error: ", e1);
			}
			String albumName = MusicUtils.getAlbumDisplayName(context, albumValue);
			CharSequence errorText = null;
			// With no track name, the file path becomes the title and the count is fixed at 1/1.
			// Otherwise the count is the one-based queue position over the queue size, so position
			// 2 in a queue of 10 gives "3/10".
			if (songTitle == null) {
				try {
					songTitle = musicService.getPath();
				} catch (RemoteException e1) {
					Log.e("WidgetPreviewPreference", "Error: ", e1);
				}
				albumTrackCount = "1/1";
			}
			else {
				try {
					int position = musicService.getQueuePosition()+1;
					int count = musicService.getQueueSize();
					albumTrackCount = (String.valueOf(position)+"/"+String.valueOf(count));
				} catch (RemoteException e1) {
					Log.e("WidgetPreviewPreference", "Error: ", e1);
				}
			}
			// Storage state takes priority over track data. Shared or unmounted storage gives the
			// busy message and removed storage gives the missing message; only after those does a
			// null title, with no name and no path, give the empty-playlist message.
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_SHARED)
					|| status.equals(Environment.MEDIA_UNMOUNTED)) {
				errorText = res.getText(R.string.sdcard_busy_title);
			} else if (status.equals(Environment.MEDIA_REMOVED)) {
				errorText = res.getText(R.string.sdcard_missing_title);
			} else if (songTitle == null) {
				errorText = res.getText(R.string.emptyplaylist);
			}
			// In the error state the artist and subtitle are hidden and the count shows "--/--".
			if (errorText != null) {
				contentView.setTitle(errorText);
				contentView.setArtistVisible(false);
				contentView.setSubtitleVisible(false);
				contentView.setAlbum("--/--");
			} else {
				contentView.setTitle(songTitle);
				contentView.setArtistVisible(true);
				contentView.setArtist(artistName);
				contentView.setSubtitleVisible(true);
				contentView.setSubtitle(albumName);
				contentView.setAlbum(albumTrackCount);
			}
			// One listener is shared by the play/pause, shuffle, repeat and rating controls, while
			// next and previous get only the service.
			WidgetPreviewListener listener = new WidgetPreviewListener(this);
			contentView.setBackgroundAlpha(backgroundAlpha);
			contentView.setPlayPauseButton(musicService, listener);
			contentView.setNextButton(musicService);
			contentView.setPreviousButton(musicService);
			contentView.setShuffleButton(musicService, listener);
			contentView.setRepeatButton(musicService, listener);
			// The rating stays -1 in the error state or when the lookup fails. setRating runs
			// either way, so the rating controls are always bound.
			int rating = -1;
			if (null == errorText) {
				try {
					rating = musicService.getRating();
				} catch (Exception e) {
					Log.e("WidgetPreviewPreference", "Failed to get rating: ", e);
				}
			}
			// The buttons above show the play state and the shuffle and repeat modes they read.
			contentView.setRating(rating, musicService, listener);

			Bitmap icon = null;
			try {
				long albumId = musicService.getAlbumId();
				long artistId = musicService.getArtistId();
				boolean preferEmbedded = settings.isPreferEmbedded();
				// reload the artwork only when the cached one no longer matches
				boolean loadArt = false;
				// Artist mode reloads when the artist id has changed. Album mode reloads when
				// embedded art is preferred or the album id has changed. For example, album mode
				// with lastAlbumId 42, a current id of 42 and embedded art not preferred reuses
				// cachedAlbumArt.
				if (preferArtistArt) {
					if (lastArtistId == -1 || lastArtistId != artistId) {
						loadArt = true;
					}
				}
				else {
					if (preferEmbedded
					|| lastAlbumId == -1
					|| lastAlbumId != albumId) {
						loadArt = true;
					}
				}
				if (loadArt) {
					// Lookup order is artist artwork (artist mode only), then embedded art from the
					// album art path when preferred, then the album art helper. Each step runs
					// only if the earlier ones gave null.
					if (preferArtistArt) {
						// albumName is reused to carry the artist name into the artwork lookup;
						// the subtitle was already set from the album.
						albumName = musicService.getArtistName();
						icon = ArtworkHelper.loadArtworkSized(artistId, albumName,
								ImageSize.LARGE, albumArtSize, albumArtSize);
					}
					// This path feeds both the embedded decode and the album art helper, and a
					// null path skips the embedded decode.
					String albumArtPath = musicService.getData();
					if (icon == null && preferEmbedded && albumArtPath != null) {
						icon = MediaArtUtils.decodeEmbeddedBitmap(
								albumArtPath, albumArtSize, albumArtSize, true);
					}
					if (icon == null) {
						icon = AlbumArtHelper.getAlbumArtSized(context,
								albumArtPath, albumId, albumArtSize, albumArtSize);
					}
				}
				else {
					icon = preferArtistArt ? cachedArtistArt : cachedAlbumArt;
				}
				// The result is cached even when it is null, so a track with no art keeps the
				// default artwork on later binds until its id changes, unless the embedded
				// preference forces a reload.
				if (preferArtistArt) {
					cachedArtistArt = icon;
					this.lastArtistId = artistId;
				}
				else {
					cachedAlbumArt = icon;
					this.lastAlbumId = albumId;
				}
				if (icon != null) {
					contentView.setArtwork(icon);
				} else {
					contentView.setDefaultArtwork();
				}
			} catch (RemoteException e) {
				Log.e("WidgetPreviewPreference", "Error: ", e);
			}
		}
	}

	/**
	 * Only a non-null service calls notifyChanged(). Clearing the service takes effect at the next bind.
	 */
	public final void setMusicService(IPlaybackService service) {
		musicService = service;
		if (musicService != null) {
			notifyChanged();
		}
	}

	/**
	 * Picking a skin resets skinColor to 0. Call setSkinColor afterwards to keep another
	 * colour.
	 */
	public final void setSkinName(String name) {
		skinName = name;
		skinColor = 0;
		notifyChanged();
	}

	/**
	 * This rebinds with unchanged options, so the preview reads the current track, queue and
	 * artwork state from the service again.
	 */
	public final void refresh() {
		notifyChanged();
	}

	/**
	 * This setter and those below store one option and call notifyChanged(). Skin flags reach the
	 * preview when onBindViewHolder builds the next WidgetSkinHelper2.
	 */
	public final void setShowShuffleRepeat(boolean value) {
		showShuffleRepeat = value;
		notifyChanged();
	}

	/**
	 * The alpha is applied only inside the service block of onBindViewHolder, so it has no effect
	 * while no service is set.
	 */
	public final void setBackgroundAlpha(int value) {
		backgroundAlpha = value;
		notifyChanged();
	}

	public final void setNoRatings(boolean value) {
		noRatings = value;
		notifyChanged();
	}

	public final void setSkinColor(int value) {
		skinColor = value;
		notifyChanged();
	}

	public final void setNoArt(boolean value) {
		noArt = value;
		notifyChanged();
	}

	public final void setTapArt(boolean value) {
		tapArt = value;
		notifyChanged();
	}

	public final void setTapTitle(boolean value) {
		tapTitle = value;
		notifyChanged();
	}

	/**
	 * This switches which id and cache the artwork step uses. Each mode keeps its own cache and
	 * last id, so switching back can reuse the earlier bitmap.
	 */
	public final void setPreferArtistArt(boolean value) {
		preferArtistArt = value;
		notifyChanged();
	}
}
