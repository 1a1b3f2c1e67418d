package com.lorvirel.playerprp.skin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;

// Chooses the player and equalizer layouts for the current skin and screen, and looks up their view ids.
// Members used here but declared elsewhere in the class:
//   private void applySkinTheme(Activity activity)
//   private void setupToolbar(AppCompatActivity activity, boolean useSpLayout, int layoutId)
public final class SkinHelper {
    /**
     * Returned as is for the built-in skin, so every caller of setupPlayer shares this one
     * instance. A skin gets a fresh NowPlayingIds instead.
     */
    public static NowPlayingIds ListStyle = new NowPlayingIds((byte) 0);
    /**
     * Returned for the built-in skin, and also when a skin has no equalizer layout of its own. All
     * those callers share it.
     */
    public static EqualizerIds cachedSkinHelper;
    private final Context appContext;
    private Resources defaultResources;
    private LayoutInflater skinInflater;
    private PlayerProSettings settings;
    private final String packageName;
    private final int themeMode;
    /**
     * When true, layouts come from R constants and no view ids are looked up by name.
     */
    private final boolean usingDefaultSkin;

    /**
     * Sets the player layout and returns the view ids the player screen binds. For a skin, every
     * id is looked up by name in the skin package.
     */
    public final NowPlayingIds setupPlayer(AppCompatActivity activity) {
        applySkinTheme(activity);
        NowPlayingIds ids;
        boolean ratingsVisible = settings.isPlayerVisibleRatings();
        Configuration config = defaultResources.getConfiguration();
        DisplayMetrics metrics = defaultResources.getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        int dpWidth = config.screenWidthDp;
        int dpHeight = config.screenHeightDp;
        // 1 is Configuration.ORIENTATION_PORTRAIT. Any other orientation value takes the landscape
        // branches below.
        boolean isPortrait = config.orientation == 1;

        if (usingDefaultSkin) {
            int layoutRes;
            // Screens are matched on exact dp sizes plus density. Each pair is the portrait and
            // landscape size of one screen. A size one dp off falls through to plain audio_player.
            // The name-based table below must stay the same as this one so both paths pick the
            // same layout.
            if ((dpWidth == 411 && (dpHeight == 658 || dpHeight == 659)
                    || (dpWidth == 689 || dpWidth == 690) && dpHeight == 386)
                    && densityDpi == DisplayMetrics.DENSITY_560) {
                // Without ratings every matched screen uses the plain layout. With ratings, the
                // size-tuned layout is for portrait only, and landscape gets
                // audio_player_with_ratings.
                if (!ratingsVisible) {
                    layoutRes = R.layout.audio_player;
                } else if (isPortrait) {
                    layoutRes = R.layout.audio_player_xxhdpi_1440x2560;
                } else {
                    layoutRes = R.layout.audio_player_with_ratings;
                }
            } else if ((dpWidth == 360 && dpHeight == 615 || dpWidth == 640 && dpHeight == 335)
                    && (densityDpi == DisplayMetrics.DENSITY_XHIGH
                    || densityDpi == DisplayMetrics.DENSITY_XXXHIGH)) {
                if (!ratingsVisible) {
                    layoutRes = R.layout.audio_player;
                } else if (isPortrait) {
                    layoutRes = R.layout.audio_player_xhdpi_720x1280;
                } else {
                    layoutRes = R.layout.audio_player_with_ratings;
                }
            } else if (dpWidth == 400 && dpHeight == 615
                    && densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                // Unlike its neighbours, this size has no landscape ratings layout. Landscape uses
                // audio_player even when ratings are shown.
                if (ratingsVisible && isPortrait) {
                    layoutRes = R.layout.audio_player_xhdpi_800x1280;
                } else {
                    layoutRes = R.layout.audio_player;
                }
            } else if ((dpWidth == 360 && dpHeight == 614 || dpWidth == 640 && dpHeight == 334)
                    && densityDpi == DisplayMetrics.DENSITY_HIGH) {
                if (!ratingsVisible) {
                    layoutRes = R.layout.audio_player;
                } else if (isPortrait) {
                    layoutRes = R.layout.audio_player_hdpi_540x960;
                } else {
                    layoutRes = R.layout.audio_player_with_ratings;
                }
            } else if ((dpWidth == 320 && dpHeight == 545 || dpWidth == 570 && dpHeight == 294)
                    && densityDpi == DisplayMetrics.DENSITY_HIGH) {
                if (!ratingsVisible) {
                    layoutRes = R.layout.audio_player;
                } else if (isPortrait) {
                    layoutRes = R.layout.audio_player_hdpi_480x854;
                } else {
                    layoutRes = R.layout.audio_player_with_ratings;
                }
            } else if ((dpWidth == 800 && dpHeight == 1232 || dpWidth == 1280 && dpHeight == 752)
                    && densityDpi == DisplayMetrics.DENSITY_HIGH) {
                if (!ratingsVisible) {
                    layoutRes = R.layout.audio_player;
                } else if (isPortrait) {
                    layoutRes = R.layout.audio_player_hdpi_1200x1920;
                } else {
                    layoutRes = R.layout.audio_player_with_ratings;
                }
            } else if (dpWidth == 480 && (dpHeight == 775 || dpHeight == 831)
                    && densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                if (!ratingsVisible) {
                    layoutRes = R.layout.audio_player;
                } else if (isPortrait) {
                    layoutRes = R.layout.audio_player_mdpi_480x800;
                } else {
                    layoutRes = R.layout.audio_player_with_ratings;
                }
            } else if (dpWidth == 600 && (dpHeight == 951 || dpHeight == 999)
                    && densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                if (!ratingsVisible) {
                    layoutRes = R.layout.audio_player;
                } else if (isPortrait) {
                    // Shares the 480x800 mdpi layout with the 480 dp case. No layout exists for
                    // this size alone.
                    layoutRes = R.layout.audio_player_mdpi_480x800;
                } else {
                    layoutRes = R.layout.audio_player_with_ratings;
                }
            } else {
                // Unlisted sizes and densities always get the plain layout, whatever the ratings
                // setting.
                layoutRes = R.layout.audio_player;
            }
            // On this path layoutRes is always a compiled R id. The skin path passes false and a
            // looked-up id instead.
            setupToolbar(activity, true, layoutRes);
            return ListStyle;
        }

        // setStatusBarColor exists only from API 21. Older devices keep the theme's status bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = defaultResources.getIdentifier("statusbar_color", "color", packageName);
            // getIdentifier returns 0 when the skin defines no statusbar_color. The current status
            // bar color is then left alone.
            if (color != 0) {
                int statusBarColor = ContextCompat.getColor(appContext, color);
                activity.getWindow().setStatusBarColor(statusBarColor);
            }
        }

        // This is the same table as the built-in path, but it holds names resolved in the skin
        // package, so a skin can replace each layout. The names must equal the built-in layout
        // names for the two paths to agree.
        String layoutName;
        if ((dpWidth == 411 && (dpHeight == 658 || dpHeight == 659)
                || (dpWidth == 689 || dpWidth == 690) && dpHeight == 386)
                && densityDpi == DisplayMetrics.DENSITY_560) {
            if (!ratingsVisible) {
                layoutName = "audio_player";
            } else if (isPortrait) {
                layoutName = "audio_player_xxhdpi_1440x2560";
            } else {
                layoutName = "audio_player_with_ratings";
            }
        } else if ((dpWidth == 360 && dpHeight == 615 || dpWidth == 640 && dpHeight == 335)
                && (densityDpi == DisplayMetrics.DENSITY_XHIGH
                || densityDpi == DisplayMetrics.DENSITY_XXXHIGH)) {
            if (!ratingsVisible) {
                layoutName = "audio_player";
            } else if (isPortrait) {
                layoutName = "audio_player_xhdpi_720x1280";
            } else {
                layoutName = "audio_player_with_ratings";
            }
        } else if (dpWidth == 400 && dpHeight == 615
                && densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            if (ratingsVisible && isPortrait) {
                layoutName = "audio_player_xhdpi_800x1280";
            } else {
                layoutName = "audio_player";
            }
        } else if ((dpWidth == 360 && dpHeight == 614 || dpWidth == 640 && dpHeight == 334)
                && densityDpi == DisplayMetrics.DENSITY_HIGH) {
            if (!ratingsVisible) {
                layoutName = "audio_player";
            } else if (isPortrait) {
                layoutName = "audio_player_hdpi_540x960";
            } else {
                layoutName = "audio_player_with_ratings";
            }
        } else if ((dpWidth == 320 && dpHeight == 545 || dpWidth == 570 && dpHeight == 294)
                && densityDpi == DisplayMetrics.DENSITY_HIGH) {
            if (!ratingsVisible) {
                layoutName = "audio_player";
            } else if (isPortrait) {
                layoutName = "audio_player_hdpi_480x854";
            } else {
                layoutName = "audio_player_with_ratings";
            }
        } else if ((dpWidth == 800 && dpHeight == 1232 || dpWidth == 1280 && dpHeight == 752)
                && densityDpi == DisplayMetrics.DENSITY_HIGH) {
            if (!ratingsVisible) {
                layoutName = "audio_player";
            } else if (isPortrait) {
                layoutName = "audio_player_hdpi_1200x1920";
            } else {
                layoutName = "audio_player_with_ratings";
            }
        } else if (dpWidth == 480 && (dpHeight == 775 || dpHeight == 831)
                && densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            if (!ratingsVisible) {
                layoutName = "audio_player";
            } else if (isPortrait) {
                layoutName = "audio_player_mdpi_480x800";
            } else {
                layoutName = "audio_player_with_ratings";
            }
        } else if (dpWidth == 600 && (dpHeight == 951 || dpHeight == 999)
                && densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            if (!ratingsVisible) {
                layoutName = "audio_player";
            } else if (isPortrait) {
                layoutName = "audio_player_mdpi_480x800";
            } else {
                layoutName = "audio_player_with_ratings";
            }
        } else {
            layoutName = "audio_player";
        }

        // This is 0 if the skin lacks the chosen layout, and it is passed on to setupToolbar
        // unchecked.
        int layoutId = defaultResources.getIdentifier(layoutName, "layout", packageName);
        setupToolbar(activity, false, layoutId);

        // An id the skin layout leaves out comes back as 0. Callers must treat 0 as an absent
        // view.
        ids = new NowPlayingIds();
        ids.currentTimeId = defaultResources.getIdentifier("mp_currenttime", "id", packageName);
        ids.totalTimeId = defaultResources.getIdentifier("mp_totaltime", "id", packageName);
        ids.seekBarId = defaultResources.getIdentifier("mp_seekbar", "id", packageName);
        ids.albumArtId = defaultResources.getIdentifier("mp_album_art", "id", packageName);
        ids.artistAlbumId = defaultResources.getIdentifier("mp_nowplaying_artist_album", "id", packageName);
        ids.artistId = defaultResources.getIdentifier("mp_nowplaying_artist", "id", packageName);
        ids.albumId = defaultResources.getIdentifier("mp_nowplaying_album", "id", packageName);
        ids.titleId = defaultResources.getIdentifier("mp_nowplaying_title", "id", packageName);
        ids.trackNumId = defaultResources.getIdentifier("mp_tracknum", "id", packageName);
        ids.prevId = defaultResources.getIdentifier("mp_control_prev", "id", packageName);
        ids.pauseId = defaultResources.getIdentifier("mp_control_pause", "id", packageName);
        ids.nextId = defaultResources.getIdentifier("mp_control_next", "id", packageName);
        ids.playlistId = defaultResources.getIdentifier("mp_nowplaying_playlist", "id", packageName);
        ids.playlistContentId = defaultResources.getIdentifier("plist_content", "id", packageName);
        ids.shuffleId = defaultResources.getIdentifier("mp_control_shuffle", "id", packageName);
        ids.repeatId = defaultResources.getIdentifier("mp_control_repeat", "id", packageName);
        ids.auxControlsId = defaultResources.getIdentifier("mp_controls_aux", "id", packageName);
        ids.volumeRatingsFlipperId = defaultResources.getIdentifier("mp_volume_ratings_flipper", "id", packageName);
        ids.ratingBarId = defaultResources.getIdentifier("mp_rating_bar", "id", packageName);
        ids.volumeId = defaultResources.getIdentifier("mp_control_vol", "id", packageName);
        ids.volumeBarId = defaultResources.getIdentifier("mp_volume_bar", "id", packageName);
        ids.shortcutsId = defaultResources.getIdentifier("mp_shortcuts", "id", packageName);
        ids.viewLyricsId = defaultResources.getIdentifier("mp_shortcut_viewlyrics", "id", packageName);
        ids.viewLyricsTextId = defaultResources.getIdentifier("mp_shortcut_viewlyricstext", "id", packageName);
        ids.shareId = defaultResources.getIdentifier("mp_shortcut_share", "id", packageName);
        ids.shareTextId = defaultResources.getIdentifier("mp_shortcut_sharetext", "id", packageName);
        ids.addToId = defaultResources.getIdentifier("mp_shortcut_addto", "id", packageName);
        ids.addToTextId = defaultResources.getIdentifier("mp_shortcut_addtotext", "id", packageName);
        ids.closeId = defaultResources.getIdentifier("mp_control_close", "id", packageName);
        ids.eqId = defaultResources.getIdentifier("mp_control_eq", "id", packageName);
        ids.overflowId = defaultResources.getIdentifier("mp_control_overflow", "id", packageName);
        ids.slidingPanelId = defaultResources.getIdentifier("mp_control_slidingpanel", "id", packageName);
        ids.controlsBackgroundId = defaultResources.getIdentifier("mp_controls_bg", "id", packageName);

        return ids;
    }

    /**
     * Sets the equalizer layout, hides the action bar and returns the view ids to bind. The
     * built-in skin, or a skin without this layout, gets the shared cachedSkinHelper.
     */
    public final EqualizerIds setupEqualizer(AppCompatActivity activity, boolean useSpLayout) {
        applySkinTheme(activity);

        int layoutId;
        if (usingDefaultSkin) {
            // useSpLayout selects the _sp variant on every path.
            layoutId = useSpLayout ? R.layout.eq_audio_effects_sp : R.layout.eq_audio_effects;
            activity.setContentView(layoutId);
            ActionBar actionBar = activity.getSupportActionBar();
            // getSupportActionBar is null when the theme has no action bar. Otherwise the
            // equalizer screen always hides it.
            if (actionBar != null) {
                actionBar.hide();
            }
            return cachedSkinHelper;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Same status bar step as in setupPlayer: only from API 21, and skipped when the skin
            // has no statusbar_color.
            int color = defaultResources.getIdentifier("statusbar_color", "color", packageName);
            if (color != 0) {
                int statusBarColor = ContextCompat.getColor(appContext, color);
                activity.getWindow().setStatusBarColor(statusBarColor);
            }
        }

        String layoutName = useSpLayout ? "eq_audio_effects_sp" : "eq_audio_effects";
        layoutId = defaultResources.getIdentifier(layoutName, "layout", packageName);
        // A skin without this layout falls through to the built-in layout and the shared
        // cachedSkinHelper ids.
        if (layoutId != 0) {
            // Inflated through skinInflater rather than the activity. The root must be a
            // LinearLayout or the cast throws. With a null parent, the root's own layout params
            // are dropped, and setContentView(View) makes it fill the content area.
            LinearLayout layout = (LinearLayout) skinInflater.inflate(layoutId, null);
            activity.setContentView(layout);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            // These ids are resolved only after the skin layout is set. Any the skin omits stay 0.
            int eqTitle = defaultResources.getIdentifier("eq_title", "id", packageName);
            int preamp = defaultResources.getIdentifier("eq_preamp", "id", packageName);
            int preampVisualizer = defaultResources.getIdentifier("eq_preamp_v", "id", packageName);
            int preampReset = defaultResources.getIdentifier("eq_preamp_reset", "id", packageName);
            int presetsSpinner = defaultResources.getIdentifier("presets_spinner", "id", packageName);
            int presetsSpinnerTitle = defaultResources.getIdentifier("presets_spinner_title", "id", packageName);
            int eqMenu = defaultResources.getIdentifier("eq_menu", "id", packageName);
            int eqReset = defaultResources.getIdentifier("eq_reset", "id", packageName);
            int eqEdit = defaultResources.getIdentifier("eq_edit", "id", packageName);
            int eqSave = defaultResources.getIdentifier("eq_save", "id", packageName);
            int eqEnabled = defaultResources.getIdentifier("eq_enabled", "id", packageName);
            int virtualizer = defaultResources.getIdentifier("eq_virtualizer", "id", packageName);
            int virtualizerTitle = defaultResources.getIdentifier("eq_virtualizer_title", "id", packageName);
            int equalizer = defaultResources.getIdentifier("eq_enveffect", "id", packageName);
            int equalizerTitle = defaultResources.getIdentifier("eq_enveffect_title", "id", packageName);
            int bassBoost = defaultResources.getIdentifier("eq_bassboost", "id", packageName);
            int bassBoostTitle = defaultResources.getIdentifier("eq_bassboost_title", "id", packageName);
            int volumeBoost = defaultResources.getIdentifier("eq_volumeboost", "id", packageName);
            int volumeBoostVisualizer = defaultResources.getIdentifier("eq_volumeboost_v", "id", packageName);
            int volumeBoostTitle = defaultResources.getIdentifier("eq_volumeboost_title", "id", packageName);

            // There are ten band slots. Slot i holds the id named with band number i + 1. For
            // example, slot 0 maps to eq_band1 and slot 9 to eq_band10. Bands the skin omits stay
            // 0.
            int[] bandIds = new int[10];
            for (int i = 0; i < 10; i++) {
                bandIds[i] = defaultResources.getIdentifier("eq_band" + (i + 1), "id", packageName);
            }

            int[] bandMinRangeIds = new int[10];
            for (int i = 0; i < 10; i++) {
                // Same numbering as bandIds. Slot 2 looks up "eq_band3_minrange".
                bandMinRangeIds[i] = defaultResources.getIdentifier("eq_band" + (i + 1) + "_minrange", "id", packageName);
            }

            int[] bandMaxRangeIds = new int[10];
            for (int i = 0; i < 10; i++) {
                bandMaxRangeIds[i] = defaultResources.getIdentifier("eq_band" + (i + 1) + "_maxrange", "id", packageName);
            }

            int[] bandCenterRangeIds = new int[10];
            for (int i = 0; i < 10; i++) {
                bandCenterRangeIds[i] = defaultResources.getIdentifier("eq_band" + (i + 1) + "_centerrange", "id", packageName);
            }

            int[] bandFreqIds = new int[10];
            for (int i = 0; i < 10; i++) {
                bandFreqIds[i] = defaultResources.getIdentifier("eq_band" + (i + 1) + "_freq", "id", packageName);
            }

            int[] bandSpaceIds = new int[10];
            for (int i = 0; i < 10; i++) {
                bandSpaceIds[i] = defaultResources.getIdentifier("eq_band" + (i + 1) + "_space", "id", packageName);
            }

            int[] bandIconIds = new int[10];
            for (int i = 0; i < 10; i++) {
                bandIconIds[i] = defaultResources.getIdentifier("eq_band" + (i + 1) + "_icon", "id", packageName);
            }

            int[] bandSeekBarIds = new int[10];
            for (int i = 0; i < 10; i++) {
                bandSeekBarIds[i] = defaultResources.getIdentifier("eq_band" + (i + 1) + "_seekbar", "id", packageName);
            }

            int[] bandSeekBarVIds = new int[10];
            for (int i = 0; i < 10; i++) {
                // Slot 0 looks up "eq_band1_seekbar_v", kept apart from "eq_band1_seekbar" above.
                bandSeekBarVIds[i] = defaultResources.getIdentifier("eq_band" + (i + 1) + "_seekbar_v", "id", packageName);
            }

            // The argument order must match the EqualizerIds constructor. Neighbouring ints such
            // as virtualizer and virtualizerTitle are easy to swap without a compile error.
            return new EqualizerIds(
                eqTitle,
                preamp,
                preampVisualizer,
                preampReset,
                presetsSpinner,
                presetsSpinnerTitle,
                eqMenu,
                eqReset,
                eqEdit,
                eqSave,
                eqEnabled,
                virtualizer,
                virtualizerTitle,
                equalizer,
                equalizerTitle,
                bassBoost,
                bassBoostTitle,
                volumeBoost,
                volumeBoostVisualizer,
                volumeBoostTitle,
                bandIds,
                bandMinRangeIds,
                bandMaxRangeIds,
                bandCenterRangeIds,
                bandFreqIds,
                bandSpaceIds,
                bandIconIds,
                bandSeekBarIds,
                bandSeekBarVIds
            );
        }

        // Reached only when the skin lacks the equalizer layout. It then behaves exactly like the
        // built-in skin path.
        layoutId = useSpLayout ? R.layout.eq_audio_effects_sp : R.layout.eq_audio_effects;
        activity.setContentView(layoutId);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        return cachedSkinHelper;
    }
}
