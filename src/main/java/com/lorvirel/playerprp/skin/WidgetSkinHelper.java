/*
 * Works out, for one widget, which layout and which view and drawable resource ids to use, and
 * leaves filling the views to subclasses through loadSkin and the text setters. Both constructors
 * store the widget options and then call resolveSkin, which reads them. A skin name other than
 * "ppo", "neutral" or "custom" is treated as an installed package whose resources are looked up by
 * name; if that fails, the helper falls back to the bundled "ppo" skin. skinContext, skinPackage,
 * layoutId and viewIds always describe one package together, so resources must be read through
 * skinContext. hasVersionMismatch compares the version the skin declares with the one stored for
 * the widget.
 */
package com.lorvirel.playerprp.skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;

public abstract class WidgetSkinHelper {

	protected final Context context;
	/**
	 * Selects the size, as the layout names in resolveSkin show: 0 classic, 1 small, 2 medium, 3
	 * plus, 4 large.
	 */
	protected final int widgetType;
	
	/**
	 * The package and Context that own layoutId and every id in viewIds: the external skin's when
	 * it loads, otherwise this app's.
	 */
	protected String skinPackage;
	protected Context skinContext;
	
	/**
	 * Built once by resolveSkin. For an external skin, any name the package lacks is stored as 0.
	 */
	protected WidgetViewIds viewIds;
	protected int layoutId;
	
	protected final boolean noArt;
	protected final boolean noRatings;
	protected final boolean tapArt;
	protected final boolean tapTitle;
	protected final boolean showShuffleRepeat;
	
	protected final int skinColor;
	protected String skinName;
	/**
	 * expectedVersion comes from the widget's settings; it is 0 from the second constructor or
	 * after an external skin fails to load. skinVersion is what an external skin declares and
	 * stays 0 for the bundled skins.
	 */
	protected int expectedVersion;
	protected int skinVersion;
	
	/**
	 * True only when a dedicated no-art or no-ratings layout was actually chosen, so the loaded
	 * layout already leaves those parts out.
	 */
	protected boolean usingNoArtLayout;
	protected boolean usingNoRatingsLayout;
	
	/**
	 * Every option for appWidgetId is read before resolveSkin runs, because resolveSkin depends on
	 * skinName, widgetType, noArt and noRatings.
	 */
	public WidgetSkinHelper(Context context, int widgetType, PlayerProSettings settings, int appWidgetId) {
		this.context = context;
		this.widgetType = widgetType;
		this.skinName = settings.getAppWidgetSkin(appWidgetId);
		this.skinColor = settings.getAppWidgetSkinColor(appWidgetId);
		this.noArt = settings.isAppWidgetNoArt(appWidgetId);
		this.tapArt = settings.isAppWidgetTapArt(appWidgetId);
		this.tapTitle = settings.isAppWidgetTapTitle(appWidgetId);
		this.showShuffleRepeat = settings.isAppWidgetShuffleRepeat(appWidgetId);
		this.noRatings = settings.isAppWidgetNoRatings(appWidgetId);
		this.expectedVersion = settings.getAppWidgetSkinVersion(appWidgetId);
		resolveSkin();
	}
	
	/**
	 * Options are passed in directly with no stored version, so expectedVersion is 0 and an
	 * external skin that declares a nonzero version reports a mismatch.
	 */
	public WidgetSkinHelper(Context context, int widgetType, String skinName, int skinColor, 
			boolean showShuffleRepeat, boolean noArt, boolean noRatings, boolean tapArt, boolean tapTitle) {
		this.context = context;
		this.widgetType = widgetType;
		this.skinName = skinName;
		this.skinColor = skinColor;
		this.showShuffleRepeat = showShuffleRepeat;
		this.noArt = noArt;
		this.tapTitle = tapTitle;
		this.tapArt = tapArt;
		this.noRatings = noRatings;
		expectedVersion = 0;
		resolveSkin();
	}

	/** The filled view: RemoteViews for a home screen, a View for a preview. */
	public abstract Object loadSkin();

	public abstract void setTitle(CharSequence title);

	public abstract void setArtist(CharSequence artist);

	public abstract void setAlbum(CharSequence album);
	
	/**
	 * Works in two stages. An external skin is tried first, and viewIds stays null unless every
	 * lookup in that stage finishes, which lets the bundled stage below run. Example: widgetType 5
	 * with an external skin throws in the name switch, falls back to "ppo", and ends with layoutId
	 * 0 and the small bundled controls.
	 */
	private void resolveSkin() {
		if (!"ppo".equals(skinName) && !"neutral".equals(skinName) && !"custom".equals(skinName)) {
			// The skin is an external package: resolve its resources by name
			try {
				// createPackageContext throws when the package is not installed, and the catch
				// below turns that into the bundled fallback.
				Context packageContext = context.createPackageContext(skinName, Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
				
				Resources packageRes = packageContext.getResources();
				
				// getIdentifier returns 0 for a missing name, so a skin without
				// appwidget_version_code counts as version 0.
				int id = packageRes.getIdentifier("appwidget_version_code", "integer", skinName);
				if (id != 0) {
					skinVersion = packageRes.getInteger(id);
				} else {
					skinVersion = 0;
				}
			
				// Base layout name for each widget type; note that 3 is the plus layout and 4 the
				// large one. Any other type throws and ends in the fallback.
				String widgetLayoutName = null;
				if (widgetType == 0) {
     				widgetLayoutName = "appwidget";
     			} else if (widgetType == 1) {
     				widgetLayoutName = "appwidget_small";
     			} else if (widgetType == 2) {
     				widgetLayoutName = "appwidget_medium";
     			} else if (widgetType == 4) {
     				widgetLayoutName = "appwidget_large";
     			} else if (widgetType == 3) {
     				widgetLayoutName = "appwidget_plus";
	     		} else {
	     			throw new IllegalArgumentException("widget type unknown");
	     		}
				
				// Unlike in the bundled skins, these variants apply to every widget type. noArt
				// takes precedence: with both flags set and no "_noart" layout, the plain layout
				// is used and "_noratings" is never tried. If the plain name is missing too,
				// layoutId stays 0.
				if (noArt) {
					layoutId = packageRes.getIdentifier(widgetLayoutName + "_noart", "layout", skinName);
     				if (layoutId != 0) {
     					usingNoArtLayout = true;
     				}
     			} else if (noRatings) {
     				layoutId = packageRes.getIdentifier(widgetLayoutName + "_noratings", "layout", skinName);
     				if (layoutId != 0) {
     					usingNoRatingsLayout = true;
     				}
     			}
				if (layoutId == 0) {
					layoutId = packageRes.getIdentifier(widgetLayoutName, "layout", skinName);
				}
				
				WidgetViewIds viewIds = new WidgetViewIds();
				viewIds.titleId = packageRes.getIdentifier("title", "id", skinName);
				viewIds.artistId = packageRes.getIdentifier("artist", "id", skinName);
				viewIds.albumId = packageRes.getIdentifier("album", "id", skinName);
				viewIds.trackNumberId = packageRes.getIdentifier("tracknum", "id", skinName);
				viewIds.shuffleButtonId = packageRes.getIdentifier("control_shuffle", "id", skinName);
				viewIds.repeatButtonId = packageRes.getIdentifier("control_repeat", "id", skinName);
				viewIds.playButtonId = packageRes.getIdentifier("control_play", "id", skinName);
				viewIds.albumArtId = packageRes.getIdentifier("appwidget_art", "id", skinName);
				viewIds.prevButtonId = packageRes.getIdentifier("control_prev", "id", skinName);
				viewIds.nextButtonId = packageRes.getIdentifier("control_next", "id", skinName);
				viewIds.titlesId = packageRes.getIdentifier("titles", "id", skinName);
				viewIds.ratingsId = packageRes.getIdentifier("ratings", "id", skinName);
				// rating_1 to rating_5 go to indices 0 to 4, and a missing one is stored as 0 at
				// its index.
				int[] ratings = new int[5];
				for (int i=0; i<5; i++) {
					ratings[i] = packageRes.getIdentifier("rating_" + String.valueOf(i+1), "id", skinName);
				}
				viewIds.ratingIds = ratings;
				// errorTextId is filled only for external skins; the bundled table below does not
				// set it.
				viewIds.errorTextId = packageRes.getIdentifier("error_text", "id", skinName);
				viewIds.rootId = packageRes.getIdentifier("appwidget_root", "id", skinName);
				viewIds.unknownArtDrawable = packageRes.getIdentifier("albumart_unknown", "drawable", skinName);
				
				// Control drawables follow the widget size. Large and medium have no fallback, so
				// a missing one stays 0.
				if (widgetType == 4) {
					viewIds.playDrawable = packageRes.getIdentifier("appwidget_control_play_large_selector", "drawable", skinName);
					viewIds.pauseDrawable = packageRes.getIdentifier("appwidget_control_pause_large_selector", "drawable", skinName);
					viewIds.prevDrawable = packageRes.getIdentifier("appwidget_control_prev_large_selector", "drawable", skinName);
					viewIds.nextDrawable = packageRes.getIdentifier("appwidget_control_next_large_selector", "drawable", skinName);
				} else if (widgetType == 2) {
					viewIds.playDrawable = packageRes.getIdentifier("appwidget_control_play_medium_selector", "drawable", skinName);
					viewIds.pauseDrawable = packageRes.getIdentifier("appwidget_control_pause_medium_selector", "drawable", skinName);
					viewIds.prevDrawable = packageRes.getIdentifier("appwidget_control_prev_medium_selector", "drawable", skinName);
					viewIds.nextDrawable = packageRes.getIdentifier("appwidget_control_next_medium_selector", "drawable", skinName);
				} else if (widgetType == 0) {
					viewIds.playDrawable = packageRes.getIdentifier("appwidget_control_play_selector", "drawable", skinName);
					viewIds.pauseDrawable = packageRes.getIdentifier("appwidget_control_pause_selector", "drawable", skinName);
					viewIds.prevDrawable = packageRes.getIdentifier("appwidget_control_prev_selector", "drawable", skinName);
					viewIds.nextDrawable = packageRes.getIdentifier("appwidget_control_next_selector", "drawable", skinName);
				} else {
					viewIds.playDrawable = packageRes.getIdentifier("appwidget_control_play_small_selector", "drawable", skinName);
					viewIds.pauseDrawable = packageRes.getIdentifier("appwidget_control_pause_small_selector", "drawable", skinName);
					viewIds.prevDrawable = packageRes.getIdentifier("appwidget_control_prev_small_selector", "drawable", skinName);
					viewIds.nextDrawable = packageRes.getIdentifier("appwidget_control_next_small_selector", "drawable", skinName);
					
					// Fall back to the default-sized controls when the skin lacks small ones
					if (viewIds.playDrawable == 0 || viewIds.pauseDrawable == 0 || viewIds.prevDrawable == 0 || viewIds.nextDrawable == 0) {
						// All four are replaced together when even one small drawable is missing,
						// so the set never mixes sizes.
						viewIds.playDrawable = packageRes.getIdentifier("appwidget_control_play_selector", "drawable", skinName);
						viewIds.pauseDrawable = packageRes.getIdentifier("appwidget_control_pause_selector", "drawable", skinName);
						viewIds.prevDrawable = packageRes.getIdentifier("appwidget_control_prev_selector", "drawable", skinName);
						viewIds.nextDrawable = packageRes.getIdentifier("appwidget_control_next_selector", "drawable", skinName);
					}
				}
				// Foreground overlays, layered controls and a custom colour are not looked up for
				// external skins.
				viewIds.shuffleDrawable = packageRes.getIdentifier("appwidget_control_shuffle", "drawable", skinName);
				viewIds.shufflePressedDrawable = packageRes.getIdentifier("appwidget_control_shuffle_pressed", "drawable", skinName);
				viewIds.repeatDrawable = packageRes.getIdentifier("appwidget_control_repeat", "drawable", skinName);
				viewIds.repeatPressedDrawable = packageRes.getIdentifier("appwidget_control_repeat_pressed", "drawable", skinName);
				viewIds.repeatCurrentDrawable = packageRes.getIdentifier("appwidget_control_repeat_current", "drawable", skinName);
				viewIds.ratingFullDrawable = packageRes.getIdentifier("appwidget_rating_full", "drawable", skinName);
				viewIds.ratingEmptyDrawable = packageRes.getIdentifier("appwidget_rating_empty", "drawable", skinName);
				
				// These are stored only after every lookup has run, so an exception anywhere above
				// leaves viewIds null and the bundled stage runs.
				this.viewIds = viewIds;
				this.skinPackage = skinName;
				this.skinContext = packageContext;
			} catch (Exception e) {
				Log.e("AbstractWidgetSkinHelper", "Failed to load external context: ", e);
				// Falling back also clears expectedVersion, so hasVersionMismatch is false unless
				// skinVersion was already read before the failure.
				skinName = "ppo";
				expectedVersion = 0;
			}
		}
		
		// Reached for the three bundled names and after a failed external load; from here skinName
		// is "ppo", "neutral" or "custom".
		if (viewIds == null) {
			// Local shadow of the field, copied to it once chosen. A widget type outside 0 to 4
			// leaves it at 0.
			int layoutId = 0;
			if ("neutral".equals(skinName)) {
				// In the bundled skins, noArt only affects the classic type 0 and noRatings only
				// the plus type 3; other types ignore both flags.
				if (widgetType == 0) {
     				if (noArt) {
     					layoutId = R.layout.widget_home_classic_noart_neutral;
     					usingNoArtLayout = true;
     				} else {
     					layoutId = R.layout.widget_home_classic_neutral;
     				}
     			} else if (widgetType == 1) {
     				layoutId = R.layout.widget_home_small_neutral;
     			} else if (widgetType == 2) {
     				layoutId = R.layout.widget_home_medium_neutral;
     			} else if (widgetType == 4) {
     				layoutId = R.layout.widget_home_large_neutral;
     			} else if (widgetType == 3) {
     				if (noRatings) {
     					layoutId = R.layout.widget_home_plus_noratings_neutral;
     					usingNoRatingsLayout = true;
     				} else {
     					layoutId = R.layout.widget_home_plus_neutral;
     				}
     			}
			} else if ("custom".equals(skinName)) {
				if (widgetType == 0) {
     				if (noArt) {
     					layoutId = R.layout.widget_home_classic_noart_custom;
     					usingNoArtLayout = true;
     				} else {
     					layoutId = R.layout.widget_home_classic_custom;
     				}
     			} else if (widgetType == 1) {
     				layoutId = R.layout.widget_home_small_custom;
     			} else if (widgetType == 2) {
     				layoutId = R.layout.widget_home_medium_custom;
     			} else if (widgetType == 4) {
     				layoutId = R.layout.widget_home_large_custom;
     			} else if (widgetType == 3) {
     				if (noRatings) {
     					layoutId = R.layout.widget_home_plus_noratings_custom;
     					usingNoRatingsLayout = true;
     				} else {
     					layoutId = R.layout.widget_home_plus_custom;
     				}
     			}
			} else {
				// Only "ppo" reaches this branch.
				if (widgetType == 0) {
     				if (noArt) {
     					layoutId = R.layout.widget_home_classic_noart;
     					usingNoArtLayout = true;
     				} else {
     					layoutId = R.layout.widget_home_classic;
     				}
     			} else if (widgetType == 1) {
     				layoutId = R.layout.widget_home_small;
     			} else if (widgetType == 2) {
     				layoutId = R.layout.widget_home_medium;
     			} else if (widgetType == 4) {
     				layoutId = R.layout.widget_home_large;
     			} else if (widgetType == 3) {
     				if (noRatings) {
     					layoutId = R.layout.widget_home_plus_noratings;
     					usingNoRatingsLayout = true;
     				} else {
     					layoutId = R.layout.widget_home_plus;
     				}
     			}
			}
			this.layoutId = layoutId;
			
			// The bundled layouts share one set of view ids, so the table differs between skins
			// only in its drawables.
			WidgetViewIds viewIds = new WidgetViewIds();
			viewIds.titleId = R.id.title;
			viewIds.artistId = R.id.artist;
			viewIds.albumId = R.id.album;
			viewIds.trackNumberId = R.id.tracknum;
			viewIds.shuffleButtonId = R.id.control_shuffle;
			viewIds.repeatButtonId = R.id.control_repeat;
			viewIds.playButtonId = R.id.control_play;
			viewIds.nextButtonId = R.id.control_next;
			viewIds.prevButtonId = R.id.control_prev;
			viewIds.albumArtId = R.id.appwidget_art;
			viewIds.titlesId = R.id.titles;
			viewIds.ratingsId = R.id.ratings;
			viewIds.ratingIds = new int[] {R.id.rating_1, R.id.rating_2, R.id.rating_3, R.id.rating_4, R.id.rating_5};
			viewIds.rootId = R.id.appwidget_root;
			viewIds.unknownArtDrawable = R.drawable.albumart_unknown;
			viewIds.shuffleDrawable = R.drawable.appwidget_control_shuffle;
			viewIds.shufflePressedDrawable = R.drawable.appwidget_control_shuffle_pressed;
			viewIds.repeatDrawable = R.drawable.appwidget_control_repeat;
			viewIds.repeatPressedDrawable = R.drawable.appwidget_control_repeat_pressed;
			viewIds.repeatCurrentDrawable = R.drawable.appwidget_control_repeat_current;
			// ppo draws play and pause as layer drawables and sets layeredControls. Types 1 and 3,
			// and any unknown type, get the small set.
			if ("ppo".equals(skinName)) {
				viewIds.repeatCurrentFgDrawable = R.drawable.appwidget_control_repeat_current_fg;
				viewIds.layeredControls = true;
				if (widgetType == 4) {
					viewIds.playDrawable = R.drawable.appwidget_control_play_large_layer;
					viewIds.pauseDrawable = R.drawable.appwidget_control_pause_large_layer;
					viewIds.nextDrawable = R.drawable.appwidget_control_next_large_selector;
					viewIds.prevDrawable = R.drawable.appwidget_control_prev_large_selector;
				} else if (widgetType == 2) {
					viewIds.playDrawable = R.drawable.appwidget_control_play_medium_layer;
					viewIds.pauseDrawable = R.drawable.appwidget_control_pause_medium_layer;
					viewIds.nextDrawable = R.drawable.appwidget_control_next_medium_selector;
					viewIds.prevDrawable = R.drawable.appwidget_control_prev_medium_selector;
				} else if (widgetType == 0) {
					viewIds.playDrawable = R.drawable.appwidget_control_play_layer;
					viewIds.pauseDrawable = R.drawable.appwidget_control_pause_layer;
					viewIds.nextDrawable = R.drawable.appwidget_control_next_selector;
					viewIds.prevDrawable = R.drawable.appwidget_control_prev_selector;
				} else {
					viewIds.playDrawable = R.drawable.appwidget_control_play_small_layer;
					viewIds.pauseDrawable = R.drawable.appwidget_control_pause_small_layer;
					viewIds.nextDrawable = R.drawable.appwidget_control_next_small_selector;
					viewIds.prevDrawable = R.drawable.appwidget_control_prev_small_selector;
				}
				viewIds.ratingFullDrawable = R.drawable.appwidget_rating_full;
				viewIds.ratingEmptyDrawable = R.drawable.appwidget_rating_empty;
				viewIds.ratingFgDrawable = R.drawable.appwidget_rating_fg;
			} else if ("neutral".equals(skinName)) {
				// neutral uses its own control selectors and full-rating drawable but the shared
				// empty and foreground rating drawables, and leaves layeredControls unset.
				viewIds.repeatCurrentFgDrawable = R.drawable.appwidget_control_repeat_current_fg_neutral;
				if (widgetType == 4) {
					viewIds.playDrawable = R.drawable.appwidget_control_play_large_neutral_selector;
					viewIds.pauseDrawable = R.drawable.appwidget_control_pause_large_neutral_selector;
					viewIds.nextDrawable = R.drawable.appwidget_control_next_large_neutral_selector;
					viewIds.prevDrawable = R.drawable.appwidget_control_prev_large_neutral_selector;
				} else if (widgetType == 2) {
					viewIds.playDrawable = R.drawable.appwidget_control_play_medium_neutral_selector;
					viewIds.pauseDrawable = R.drawable.appwidget_control_pause_medium_neutral_selector;
					viewIds.nextDrawable = R.drawable.appwidget_control_next_medium_neutral_selector;
					viewIds.prevDrawable = R.drawable.appwidget_control_prev_medium_neutral_selector;
				} else if (widgetType == 0) {
					viewIds.playDrawable = R.drawable.appwidget_control_play_neutral_selector;
					viewIds.pauseDrawable = R.drawable.appwidget_control_pause_neutral_selector;
					viewIds.nextDrawable = R.drawable.appwidget_control_next_neutral_selector;
					viewIds.prevDrawable = R.drawable.appwidget_control_prev_neutral_selector;
				} else {
					viewIds.playDrawable = R.drawable.appwidget_control_play_small_neutral_selector;
					viewIds.pauseDrawable = R.drawable.appwidget_control_pause_small_neutral_selector;
					viewIds.nextDrawable = R.drawable.appwidget_control_next_small_neutral_selector;
					viewIds.prevDrawable = R.drawable.appwidget_control_prev_small_neutral_selector;
				}
				
				viewIds.ratingFullDrawable = R.drawable.appwidget_rating_full_neutral;
				viewIds.ratingEmptyDrawable = R.drawable.appwidget_rating_empty;
				viewIds.ratingFgDrawable = R.drawable.appwidget_rating_fg;
			} else if ("custom".equals(skinName)) {
				// custom pairs separate play and pause drawables with one shared foreground per
				// size. It is the only skin here that sets playFgDrawable and pauseFgDrawable.
				viewIds.repeatCurrentFgDrawable = R.drawable.appwidget_control_repeat_current_fg;
				if (widgetType == 4) {
					viewIds.playDrawable = R.drawable.appwidget_control_play_large;
					viewIds.playFgDrawable = R.drawable.appwidget_control_pause_play_large_fg;
					viewIds.pauseDrawable = R.drawable.appwidget_control_pause_large;
					viewIds.pauseFgDrawable = R.drawable.appwidget_control_pause_play_large_fg;
					viewIds.nextDrawable = R.drawable.appwidget_control_next_large_custom_selector;
					viewIds.prevDrawable = R.drawable.appwidget_control_prev_large_custom_selector;
				} else if (widgetType == 2) {
					viewIds.playDrawable = R.drawable.appwidget_control_play_medium;
					viewIds.playFgDrawable = R.drawable.appwidget_control_pause_play_medium_fg;
					viewIds.pauseDrawable = R.drawable.appwidget_control_pause_medium;
					viewIds.pauseFgDrawable = R.drawable.appwidget_control_pause_play_medium_fg;
					viewIds.nextDrawable = R.drawable.appwidget_control_next_medium_custom_selector;
					viewIds.prevDrawable = R.drawable.appwidget_control_prev_medium_custom_selector;
				} else if (widgetType == 0) {
					viewIds.playDrawable = R.drawable.appwidget_control_play;
					viewIds.playFgDrawable = R.drawable.appwidget_control_pause_play_fg;
					viewIds.pauseDrawable = R.drawable.appwidget_control_pause;
					viewIds.pauseFgDrawable = R.drawable.appwidget_control_pause_play_fg;
					viewIds.nextDrawable = R.drawable.appwidget_control_next_custom_selector;
					viewIds.prevDrawable = R.drawable.appwidget_control_prev_custom_selector;
				} else {
					viewIds.playDrawable = R.drawable.appwidget_control_play_small;
					viewIds.playFgDrawable = R.drawable.appwidget_control_pause_play_small_fg;
					viewIds.pauseDrawable = R.drawable.appwidget_control_pause_small;
					viewIds.pauseFgDrawable = R.drawable.appwidget_control_pause_play_small_fg;
					viewIds.nextDrawable = R.drawable.appwidget_control_next_small_custom_selector;
					viewIds.prevDrawable = R.drawable.appwidget_control_prev_small_custom_selector;
				}
				viewIds.ratingFullDrawable = R.drawable.appwidget_rating_full;
				viewIds.ratingEmptyDrawable = R.drawable.appwidget_rating_empty;
				viewIds.ratingFgDrawable = R.drawable.appwidget_rating_fg;
				// customColor is set only for the custom skin.
				viewIds.customColor = 0xFF3EA20D;
			}
			this.viewIds = viewIds;
			// Bundled skins resolve against this app, so decodeImage reads from this app's own
			// resources.
			this.skinPackage = context.getPackageName();
			this.skinContext = context;
		}
	}
	
	/**
	 * Returns null for id 0, which is what a missing external resource resolves to, without asking
	 * Resources. Any other id is decoded from skinContext, so it must belong to skinPackage.
	 */
	protected final Bitmap decodeImage(int id) {
		if (id != 0) {
			return BitmapFactory.decodeResource(skinContext.getResources(), id);
		}
		return null;
	}
	
	/**
	 * True when the two versions differ in either direction. A stored 3 with a skin declaring 4 is
	 * a mismatch, and so is any nonzero stored version on a bundled skin, whose skinVersion stays
	 * 0.
	 */
	public final boolean hasVersionMismatch() {
		return skinVersion != expectedVersion;
	}
}
