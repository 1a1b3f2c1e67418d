package com.lorvirel.playerprp.skin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.widgets.SlidingTab;

/*
 * Resolves layouts, drawables and colors from the selected skin package,
 * falling back to the built-in resources when the skin does not provide them.
 */
public final class SkinHelper {

    // ---- Constants ----

    // Skin resource type/name constants
    private static final String TYPE_ID = "id";
    /**
     * The resource type names passed to getIdentifier when resources are looked up by name in the
     * skin package.
     */
    private static final String TYPE_DRAWABLE = "drawable";
    private static final String TYPE_LAYOUT = "layout";
    private static final String TYPE_STYLE = "style";
    private static final String TYPE_COLOR = "color";

    // ---- Instance fields ----

    private final boolean usingDefaultSkin;
    /**
     * The package in which every by-name lookup is made.
     */
    private final String packageName;
    private final Context skinContext;
    private final Context appContext;
    private Resources skinResources;
    private Resources defaultResources;
    private PlayerProSettings settings;
    private LayoutInflater skinInflater;
    private final int themeMode;

    private MenuRowIds menuRowIds;

    /**
     * Guards the lazy lookup in createRowHolder. menuRowLayoutId means something only once this
     * flag is true, and 0 then means the skin has no row layout.
     */
    private boolean menuRowLayoutResolved;
    private int menuRowLayoutId;

    /**
     * Public static fields are shared by every helper instance, so a write through one instance is
     * seen by all of them.
     */
    public static EqualizerIds cachedSkinHelper;

    public static IntPair headerIds =
            new IntPair(R.id.viewheader, R.id.action_undo);

    public static NowPlayingIds ListStyle =
            new NowPlayingIds();

    /**
     * Holds the ids of the built-in lockscreen layouts. applyLockscreenLayout returns it on its
     * built-in path.
     */
    public static AppWidgetIds ThemeStyle =
            new AppWidgetIds();

    /**
     * Applies the lockscreen layout, either from the default or the
     * skin, and returns the widget IDs for that layout.
     */
    public final AppWidgetIds applyLockscreenLayout(Activity activity,
            int displayType) {
        // Only displayType 1 with the plus setting off selects the large layout. Every other
        // combination, including any other displayType, uses the plus layout.
        boolean isPlus = settings.isLockscreenWidgetPlus();
        boolean useLarge = displayType == 1 && !isPlus;
        int fallbackLayoutId = useLarge
                ? R.layout.lockscreen_widget_large : R.layout.lockscreen_widget_plus;

        // getIdentifier returns 0 for "not found". With the default skin, or a skin that lacks the
        // layout, this stays 0 and the built-in branch runs.
        int skinLayoutId = 0;
        if (!usingDefaultSkin) {
            String layoutName = useLarge
                    ? "lockscreen_widget_large" : "lockscreen_widget_plus";
            // Lookup is by name in the skin package, so a skin overrides the lockscreen only if
            // its layout has the built-in name.
            skinLayoutId = defaultResources.getIdentifier(
                    layoutName, TYPE_LAYOUT, packageName);
        }

        // Built-in path. It returns the shared static ThemeStyle instead of a new object, so every
        // built-in call hands back the same instance, and a change a caller makes to it is seen by
        // later callers.
        if (skinLayoutId == 0) {
            activity.setContentView(fallbackLayoutId);

            // Must come after setContentView, since before it the activity has no layout to
            // search.
            SlidingTab slidingTab =
                    (SlidingTab) activity.findViewById(ThemeStyle.exitTabId);

            Drawable exitTabRightSound = ContextCompat.getDrawable(appContext,
                    R.drawable.jog_dial_unlock);
            Drawable exitTabRight = ContextCompat.getDrawable(appContext,
                    R.drawable.jog_tab_left_unlock);
            Drawable exitTabBarRight = ContextCompat.getDrawable(appContext,
                    R.drawable.jog_tab_bar_left_unlock);
            Drawable exitTabTarget = ContextCompat.getDrawable(appContext,
                    R.drawable.jog_tab_target_green);

            slidingTab.setLeftSliderDrawables(exitTabRightSound, exitTabRight,
                    exitTabBarRight, exitTabTarget);
            slidingTab.setLeftSliderTextAppearance(
                    R.style.TextAppearance_SlidingTabLeftNormal,
                    R.style.TextAppearance_SlidingTabActive);

            Drawable silentModeLeftSound = ContextCompat.getDrawable(appContext,
                    R.drawable.jog_dial_sound_on);
            Drawable silentModeLeftMute = ContextCompat.getDrawable(appContext,
                    R.drawable.jog_dial_sound_off);
            Drawable silentModeRight = ContextCompat.getDrawable(appContext,
                    R.drawable.jog_tab_right_sound_on);
            Drawable silentModeRightMute = ContextCompat.getDrawable(appContext,
                    R.drawable.jog_tab_right_sound_off);
            Drawable silentModeBarLeft = ContextCompat.getDrawable(appContext,
                    R.drawable.jog_tab_bar_right_sound_on);
            Drawable silentModeBarRightMute = ContextCompat.getDrawable(appContext,
                    R.drawable.jog_tab_bar_right_sound_off);
            Drawable rightTabTargetMute = ContextCompat.getDrawable(appContext,
                    R.drawable.jog_tab_target_gray);

            // exitTabTarget is passed again as the right slider's active target, so both sliders
            // share one target drawable, in this branch and in the skinned one.
            slidingTab.setRightSliderDrawables(silentModeLeftSound,
                    silentModeLeftMute, silentModeRight, silentModeRightMute,
                    silentModeBarLeft, silentModeBarRightMute, exitTabTarget,
                    rightTabTargetMute);
            slidingTab.setRightSliderTextAppearance(
                    R.style.TextAppearance_SlidingTabRightNormal,
                    R.style.TextAppearance_SlidingTabActive);

            return ThemeStyle;
        }

        // Every id below is resolved by name in the skin package. A name the skin lacks leaves its
        // field 0, so a caller must treat 0 as "this view or drawable is absent in the skin".
        AppWidgetIds appWidgetIds = new AppWidgetIds();

        appWidgetIds.albumId = defaultResources.getIdentifier(
                "album", TYPE_ID, packageName);
        appWidgetIds.artistId = defaultResources.getIdentifier(
                "artist", TYPE_ID, packageName);
        appWidgetIds.titleId = defaultResources.getIdentifier(
                "title", TYPE_ID, packageName);
        appWidgetIds.pauseId = defaultResources.getIdentifier(
                "control_pause", TYPE_ID, packageName);
        appWidgetIds.shuffleId = defaultResources.getIdentifier(
                "control_shuffle", TYPE_ID, packageName);
        appWidgetIds.repeatId = defaultResources.getIdentifier(
                "control_repeat", TYPE_ID, packageName);
        appWidgetIds.trackNumId = defaultResources.getIdentifier(
                "tracknum", TYPE_ID, packageName);
        appWidgetIds.prevId = defaultResources.getIdentifier(
                "control_prev", TYPE_ID, packageName);
        appWidgetIds.nextId = defaultResources.getIdentifier(
                "control_next", TYPE_ID, packageName);
        appWidgetIds.ratingId = defaultResources.getIdentifier(
                "rating", TYPE_ID, packageName);
        appWidgetIds.albumArtId = defaultResources.getIdentifier(
                "album_appwidget_art", TYPE_ID, packageName);
        appWidgetIds.albumArtWrapperId =
                defaultResources.getIdentifier(
                        "album_appwidget_art_wrapper", TYPE_ID, packageName);
        appWidgetIds.albumArtContainerId =
                defaultResources.getIdentifier(
                        "album_appwidget_art_container", TYPE_ID, packageName);
        appWidgetIds.dateTimeId = defaultResources.getIdentifier(
                "dateTime", TYPE_ID, packageName);
        appWidgetIds.ampmId = defaultResources.getIdentifier(
                "ampmText", TYPE_ID, packageName);
        appWidgetIds.dateId = defaultResources.getIdentifier(
                "dateText", TYPE_ID, packageName);
        appWidgetIds.exitTabId = defaultResources.getIdentifier(
                "lockscreen_exit_tab", TYPE_ID, packageName);
        appWidgetIds.exitButtonId = defaultResources.getIdentifier(
                "lockscreen_exit_button", TYPE_ID, packageName);
        appWidgetIds.lockscreenId = defaultResources.getIdentifier(
                "lockscreen", TYPE_ID, packageName);

        appWidgetIds.repeatIcon = defaultResources.getIdentifier(
                "appwidget_control_repeat", TYPE_DRAWABLE, packageName);
        appWidgetIds.repeatPressedIcon = defaultResources.getIdentifier(
                "appwidget_control_repeat_pressed", TYPE_DRAWABLE, packageName);
        appWidgetIds.repeatCurrentIcon = defaultResources.getIdentifier(
                "appwidget_control_repeat_current", TYPE_DRAWABLE,
                packageName);
        appWidgetIds.shuffleIcon = defaultResources.getIdentifier(
                "appwidget_control_shuffle", TYPE_DRAWABLE, packageName);
        appWidgetIds.shufflePressedIcon = defaultResources.getIdentifier(
                "appwidget_control_shuffle_pressed", TYPE_DRAWABLE,
                packageName);

        // Prefers the xlarge selector and tries the large one only when the xlarge one is missing.
        // If neither exists, the field stays 0.
        appWidgetIds.pauseLargeIcon = defaultResources.getIdentifier(
                "appwidget_control_pause_xlarge_selector", TYPE_DRAWABLE,
                packageName);
        if (appWidgetIds.pauseLargeIcon == 0) {
            appWidgetIds.pauseLargeIcon = defaultResources.getIdentifier(
                    "appwidget_control_pause_large_selector", TYPE_DRAWABLE,
                    packageName);
        }
        appWidgetIds.playLargeIcon = defaultResources.getIdentifier(
                "appwidget_control_play_xlarge_selector", TYPE_DRAWABLE,
                packageName);
        if (appWidgetIds.playLargeIcon == 0) {
            appWidgetIds.playLargeIcon = defaultResources.getIdentifier(
                    "appwidget_control_play_large_selector", TYPE_DRAWABLE,
                    packageName);
        }

        // Inflated with a null parent, so no container's layout params are resolved here. The view
        // is handed to setContentView at the end as it is.
        View view = skinInflater.inflate(skinLayoutId, null);

        // The skin layout must contain a SlidingTab whose id is named lockscreen_exit_tab; the
        // cast and every call on slidingTab below depend on findViewById finding it.
        SlidingTab slidingTab =
                (SlidingTab) view.findViewById(appWidgetIds.exitTabId);

        // Each slider drawable is first looked up by its built-in name in the skin. Null means the
        // skin has no such drawable, and the built-in resource is loaded through skinContext.
        Drawable exitTabRightSound =
                getDrawableByName("jog_dial_unlock");
        if (exitTabRightSound == null) {
            exitTabRightSound = ContextCompat.getDrawable(skinContext,
                    R.drawable.jog_dial_unlock);
        }
        Drawable exitTabRight =
                getDrawableByName("jog_tab_left_unlock");
        if (exitTabRight == null) {
            exitTabRight = ContextCompat.getDrawable(skinContext,
                    R.drawable.jog_tab_left_unlock);
        }
        Drawable exitTabBarRight =
                getDrawableByName("jog_tab_bar_left_unlock");
        if (exitTabBarRight == null) {
            exitTabBarRight = ContextCompat.getDrawable(skinContext,
                    R.drawable.jog_tab_bar_left_unlock);
        }
        // The target chain is green, blue, red, pink from the skin, then built-in green. The first
        // one found wins, so a skin that ships only a red target uses red.
        Drawable exitTabTarget =
                getDrawableByName("jog_tab_target_green");
        if (exitTabTarget == null) {
            exitTabTarget =
                    getDrawableByName("jog_tab_target_blue");
        }
        if (exitTabTarget == null) {
            exitTabTarget =
                    getDrawableByName("jog_tab_target_red");
        }
        if (exitTabTarget == null) {
            exitTabTarget =
                    getDrawableByName("jog_tab_target_pink");
        }
        if (exitTabTarget == null) {
            exitTabTarget = ContextCompat.getDrawable(skinContext,
                    R.drawable.jog_tab_target_green);
        }

        slidingTab.setLeftSliderDrawables(exitTabRightSound, exitTabRight,
                exitTabBarRight, exitTabTarget);

        // These style lookups have no built-in fallback. A skin without the styles passes 0 to the
        // text appearance setters.
        int leftTextAppearance = defaultResources.getIdentifier(
                "TextAppearance.SlidingTabLeftNormal", TYPE_STYLE,
                packageName);
        // Resolved once and reused for both the left and the right slider's active state.
        int activeTextAppearance =
                defaultResources.getIdentifier(
                        "TextAppearance.SlidingTabActive", TYPE_STYLE,
                        packageName);
        slidingTab.setLeftSliderTextAppearance(leftTextAppearance,
                activeTextAppearance);

        Drawable silentModeLeftSound =
                getDrawableByName("jog_dial_sound_on");
        if (silentModeLeftSound == null) {
            silentModeLeftSound = ContextCompat.getDrawable(skinContext,
                    R.drawable.jog_dial_sound_on);
        }

        Drawable silentModeLeftMute =
                getDrawableByName("jog_dial_sound_off");
        if (silentModeLeftMute == null) {
            silentModeLeftMute = ContextCompat.getDrawable(skinContext,
                    R.drawable.jog_dial_sound_off);
        }

        Drawable silentModeRight =
                getDrawableByName("jog_tab_right_sound_on");
        if (silentModeRight == null) {
            silentModeRight = ContextCompat.getDrawable(skinContext,
                    R.drawable.jog_tab_right_sound_on);
        }

        Drawable silentModeRightMute =
                getDrawableByName("jog_tab_right_sound_off");
        if (silentModeRightMute == null) {
            silentModeRightMute = ContextCompat.getDrawable(skinContext,
                    R.drawable.jog_tab_right_sound_off);
        }

        Drawable silentModeBarLeft =
                getDrawableByName("jog_tab_bar_right_sound_on");
        if (silentModeBarLeft == null) {
            silentModeBarLeft = ContextCompat.getDrawable(skinContext,
                    R.drawable.jog_tab_bar_right_sound_on);
        }

        Drawable silentModeBarRightMute =
                getDrawableByName("jog_tab_bar_right_sound_off");
        if (silentModeBarRightMute == null) {
            silentModeBarRightMute = ContextCompat.getDrawable(skinContext,
                    R.drawable.jog_tab_bar_right_sound_off);
        }

        Drawable rightTabTargetMute =
                getDrawableByName("jog_tab_target_gray");
        if (rightTabTargetMute == null) {
            rightTabTargetMute = ContextCompat.getDrawable(skinContext,
                    R.drawable.jog_tab_target_gray);
        }

        slidingTab.setRightSliderDrawables(silentModeLeftSound,
                silentModeLeftMute, silentModeRight, silentModeRightMute,
                silentModeBarLeft, silentModeBarRightMute, exitTabTarget,
                rightTabTargetMute);

        int rightTextAppearance = defaultResources.getIdentifier(
                "TextAppearance.SlidingTabRightNormal", TYPE_STYLE,
                packageName);
        slidingTab.setRightSliderTextAppearance(rightTextAppearance,
                activeTextAppearance);

        // The view becomes the content only after all drawables and styles are applied to its
        // slider.
        activity.setContentView(view);
        return appWidgetIds;
    }

    public final BrowserViewHolder createRowHolder(
            ViewGroup parent) {
        if (usingDefaultSkin) {
            return createMenuRow(parent);
        }
        // Looked up only once per helper. A result of 0 is cached as well, so a skin without
        // slidingmenu_row is not queried again and every row comes from createMenuRow.
        if (!menuRowLayoutResolved) {
            menuRowLayoutId = defaultResources.getIdentifier(
                    "slidingmenu_row", TYPE_LAYOUT, packageName);
            menuRowLayoutResolved = true;
        }
        if (menuRowLayoutId != 0) {
            // attachToRoot is false, so the parent's layout params apply but the row is not added
            // to the parent here.
            View inflated = skinInflater.inflate(menuRowLayoutId, parent, false);

            loadIdentifiers();

            TextView header = (TextView) inflated.findViewById(
                    menuRowIds.headerId);
            ImageView icon = (ImageView) inflated.findViewById(
                    menuRowIds.iconId);
            ImageView image = (ImageView) inflated.findViewById(
                    menuRowIds.imageId);
            TextView subheader = (TextView) inflated.findViewById(
                    menuRowIds.subheaderId);
            TextView text = (TextView) inflated.findViewById(
                    menuRowIds.textId);

            // A skin that gives the text no background gets the borderless selectable background,
            // which keeps touch feedback on the row.
            if (text.getBackground() == null) {
                text.setBackgroundDrawable(getSelectableBorderlessBackground());
            }

            // overflowId 0 means the skin row has no overflow view, and the whole block is
            // skipped.
            if (menuRowIds.overflowId != 0) {
                ImageView menuOverflow = (ImageView) inflated.findViewById(
                        menuRowIds.overflowId);
                if (menuOverflow.getBackground() == null) {
                    // Fall back to the theme's selectable item background
                    int[] attrs =
                            new int[]{
                                    R.attr.selectableItemBackground
                            };
                    // Resolved against skinContext's theme. The drawable is read before recycle(),
                    // because the TypedArray must not be used after it is recycled.
                    TypedArray ta = skinContext.obtainStyledAttributes(attrs);
                    Drawable drawableFromTheme = ta.getDrawable(0);
                    ta.recycle();
                    menuOverflow.setBackgroundDrawable(drawableFromTheme);
                }

                // Drawable hotspots exist only from API 21, so older devices skip the listener.
                if (Build.VERSION.SDK_INT >= 21) {
                    menuOverflow.setOnTouchListener(new HotspotTouchListener(this));
                }
            }

            return new BrowserViewHolder(inflated, icon, header, text,
                    subheader, image);
        } else {
            return createMenuRow(parent);
        }
    }

    public final String getPackageName() {
        return packageName;
    }

    /**
     * Example: 3 of 10 gives "3/10" with the default skin and "3 / 10" with any other skin.
     */
    public final String formatFraction(int numerator, int denominator) {
        if (usingDefaultSkin) {
            return String.valueOf(numerator) + "/" + denominator;
        } else {
            return String.valueOf(numerator) + " / " + denominator;
        }
    }

    /**
     * Order matters here: the skin theme first, then the status bar color, then the toolbar built
     * with oldTheme, and last the content background.
     */
    public final void applyActivityTheme(AppCompatActivity activity, int oldTheme) {
        applySkinTheme(activity);

        // Window.setStatusBarColor exists only from API 21. A skin without statusbar_color leaves
        // the color the theme set.
        if (!usingDefaultSkin && Build.VERSION.SDK_INT >= 21) {
            int statusBarColorId = defaultResources.getIdentifier(
                    "statusbar_color", TYPE_COLOR, packageName);
            if (statusBarColorId != 0) {
                int color = ContextCompat.getColor(appContext, statusBarColorId);

                Window window = activity.getWindow();
                window.setStatusBarColor(color);
            }
        }

        setupToolbar(activity, true, oldTheme);

        if (!usingDefaultSkin) {
            // Requires setContentView to have run already. The first child of android.R.id.content
            // is the activity's own layout root, and it receives the list background color.
            ViewGroup parent = (ViewGroup) activity.findViewById(
                    android.R.id.content);
            View content = parent.getChildAt(0);
            int bgcolor = getListBackgroundColor();
            content.setBackgroundColor(bgcolor);
        }
    }

    /**
     * With the default skin the search view keeps its own icons, and nothing here runs.
     */
    public final void applySearchViewIcons(SearchView searchView) {
        if (!usingDefaultSkin) {
            Drawable searchIcon = getSearchIcon();
            // The instanceof check also covers a missing view, because null never passes it, so
            // nothing is set then.
            View searchButton = searchView.findViewById(R.id.search_button);
            if (searchButton instanceof ImageView) {
                ImageView imageView = (ImageView) searchButton;
                imageView.setImageDrawable(searchIcon);
            }

            Drawable closeIcon;
            if (usingDefaultSkin) {
                closeIcon = ContextCompat.getDrawable(appContext,
                        R.drawable.ic_action_close);
            } else {
                closeIcon = getDrawableByName("ic_action_close");
                // Theme modes -1, 0, 1 and any mode not listed get the plain icon. The listed
                // modes get the dark or the light variant. The same table appears in getPlayIcon,
                // getShuffleIcon and getBrowseTracksIcon, and all four must stay in step.
                if (closeIcon == null) {
                    // Pick the built-in icon variant that matches the theme
                    switch (themeMode) {
                        case -1:
                        case 0:
                        case 1:
                            closeIcon = ContextCompat.getDrawable(skinContext,
                                    R.drawable.ic_action_close);
                            break;

                        case 2:
                        case 4:
                        case 101:
                        case 102:
                        case 104:
                        case 105:
                        case 107:
                        case 108:
                        case 110:
                        case 111:
                        case 113:
                        case 114:
                        case 116:
                        case 117:
                        case 119:
                        case 120:
                        case 122:
                        case 123:
                        case 125:
                        case 126:
                        case 128:
                        case 129:
                        case 131:
                        case 132:
                        case 134:
                        case 135:
                        case 137:
                        case 138:
                        case 140:
                        case 141:
                        case 143:
                        case 144:
                        case 146:
                        case 147:
                        case 149:
                        case 150:
                        case 152:
                        case 153:
                        case 155:
                        case 156:
                        case 158:
                        case 159:
                        case 161:
                        case 162:
                            closeIcon = ContextCompat.getDrawable(skinContext,
                                    R.drawable.ic_action_close_dark);
                            break;

                        case 3:
                        case 100:
                        case 103:
                        case 106:
                        case 109:
                        case 112:
                        case 115:
                        case 118:
                        case 121:
                        case 124:
                        case 127:
                        case 130:
                        case 133:
                        case 136:
                        case 139:
                        case 142:
                        case 145:
                        case 148:
                        case 151:
                        case 154:
                        case 157:
                        case 160:
                        case 10001:
                        case 10002:
                        case 10003:
                        case 10004:
                            closeIcon = ContextCompat.getDrawable(skinContext,
                                    R.drawable.ic_action_close_light);
                            break;

                        default:
                            closeIcon = ContextCompat.getDrawable(skinContext,
                                    R.drawable.ic_action_close);
                            break;
                    }
                    // A variant that comes back null falls back to the plain built-in icon.
                    if (closeIcon == null) {
                        closeIcon = ContextCompat.getDrawable(skinContext,
                                R.drawable.ic_action_close);
                    }
                }
            }

            View closeButton = searchView.findViewById(R.id.search_close_btn);
            if (closeButton instanceof ImageView) {
                ImageView imageView = (ImageView) closeButton;
                imageView.setImageDrawable(closeIcon);
            }
        }
    }

    /**
     * Repeat mode 1 shows repeat_current, mode 2 shows repeat_pressed, and any other value,
     * including 0, shows the selector. For a non-default skin, a skin drawable with the same name
     * takes precedence over the built-in one.
     */
    public final void setRepeatButtonImage(ImageButton repeatButton, int repeatMode) {
        switch (repeatMode) {
            case 1: {
                if (usingDefaultSkin) {
                    repeatButton.setImageResource(
                            R.drawable.mp_control_repeat_current);
                    return;
                }
                Drawable repeatCurrent =
                        getDrawableByName("mp_control_repeat_current");
                if (repeatCurrent == null) {
                    repeatButton.setImageResource(
                            R.drawable.mp_control_repeat_current);
                } else {
                    repeatButton.setImageDrawable(repeatCurrent);
                }
                return;
            }

            case 2: {
                if (usingDefaultSkin) {
                    repeatButton.setImageResource(
                            R.drawable.mp_control_repeat_pressed);
                    return;
                }
                Drawable repeatPlaying =
                        getDrawableByName("mp_control_repeat_pressed");
                if (repeatPlaying == null) {
                    repeatButton.setImageResource(
                            R.drawable.mp_control_repeat_pressed);
                } else {
                    repeatButton.setImageDrawable(repeatPlaying);
                }
                return;
            }

            default: {
                if (usingDefaultSkin) {
                    repeatButton.setImageResource(
                            R.drawable.mp_control_repeat_selector);
                    return;
                }
                Drawable repeatSelector =
                        getDrawableByName("mp_control_repeat_selector");
                if (repeatSelector == null) {
                    repeatButton.setImageResource(
                            R.drawable.mp_control_repeat_selector);
                } else {
                    repeatButton.setImageDrawable(repeatSelector);
                }
                return;
            }
        }
    }

    /**
     * The skin's own ic_action_play wins. Without it, the built-in variant is chosen by themeMode,
     * and as a last resort the plain icon is used.
     */
    public final Drawable getPlayIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext,
                    R.drawable.ic_action_play);
        } else {
            drawable = getDrawableByName("ic_action_play");
            if (drawable == null) {
                // Pick the built-in icon variant that matches the theme
                switch (themeMode) {
                    case -1:
                    case 0:
                    case 1:
                        drawable = ContextCompat.getDrawable(skinContext,
                                R.drawable.ic_action_play);
                        break;

                    case 2:
                    case 4:
                    case 101:
                    case 102:
                    case 104:
                    case 105:
                    case 107:
                    case 108:
                    case 110:
                    case 111:
                    case 113:
                    case 114:
                    case 116:
                    case 117:
                    case 119:
                    case 120:
                    case 122:
                    case 123:
                    case 125:
                    case 126:
                    case 128:
                    case 129:
                    case 131:
                    case 132:
                    case 134:
                    case 135:
                    case 137:
                    case 138:
                    case 140:
                    case 141:
                    case 143:
                    case 144:
                    case 146:
                    case 147:
                    case 149:
                    case 150:
                    case 152:
                    case 153:
                    case 155:
                    case 156:
                    case 158:
                    case 159:
                    case 161:
                    case 162:
                        drawable = ContextCompat.getDrawable(skinContext,
                                R.drawable.ic_action_play_dark);
                        break;

                    case 3:
                    case 100:
                    case 103:
                    case 106:
                    case 109:
                    case 112:
                    case 115:
                    case 118:
                    case 121:
                    case 124:
                    case 127:
                    case 130:
                    case 133:
                    case 136:
                    case 139:
                    case 142:
                    case 145:
                    case 148:
                    case 151:
                    case 154:
                    case 157:
                    case 160:
                    case 10001:
                    case 10002:
                    case 10003:
                    case 10004:
                        drawable = ContextCompat.getDrawable(skinContext,
                                R.drawable.ic_action_play_light);
                        break;

                    default:
                        drawable = ContextCompat.getDrawable(skinContext,
                                R.drawable.ic_action_play);
                        break;
                }
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(skinContext,
                            R.drawable.ic_action_play);
                }
            }
        }
        return drawable;
    }

    /**
     * Same lookup order as getPlayIcon: the skin drawable, then the themeMode variant, then the
     * plain built-in icon.
     */
    public final Drawable getShuffleIcon() {
        Drawable drawable;

        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext,
                    R.drawable.ic_action_shuffle);
        } else {
            drawable = getDrawableByName("ic_action_shuffle");
            if (drawable == null) {
                // Pick the built-in icon variant that matches the theme
                switch (themeMode) {
                    case -1:
                    case 0:
                    case 1:
                        drawable = ContextCompat.getDrawable(skinContext,
                                R.drawable.ic_action_shuffle);
                        break;

                    case 2:
                    case 4:
                    case 101:
                    case 102:
                    case 104:
                    case 105:
                    case 107:
                    case 108:
                    case 110:
                    case 111:
                    case 113:
                    case 114:
                    case 116:
                    case 117:
                    case 119:
                    case 120:
                    case 122:
                    case 123:
                    case 125:
                    case 126:
                    case 128:
                    case 129:
                    case 131:
                    case 132:
                    case 134:
                    case 135:
                    case 137:
                    case 138:
                    case 140:
                    case 141:
                    case 143:
                    case 144:
                    case 146:
                    case 147:
                    case 149:
                    case 150:
                    case 152:
                    case 153:
                    case 155:
                    case 156:
                    case 158:
                    case 159:
                    case 161:
                    case 162:
                        drawable = ContextCompat.getDrawable(skinContext,
                                R.drawable.ic_action_shuffle_dark);
                        break;

                    case 3:
                    case 100:
                    case 103:
                    case 106:
                    case 109:
                    case 112:
                    case 115:
                    case 118:
                    case 121:
                    case 124:
                    case 127:
                    case 130:
                    case 133:
                    case 136:
                    case 139:
                    case 142:
                    case 145:
                    case 148:
                    case 151:
                    case 154:
                    case 157:
                    case 160:
                    case 10001:
                    case 10002:
                    case 10003:
                    case 10004:
                        drawable = ContextCompat.getDrawable(skinContext,
                                R.drawable.ic_action_shuffle_light);
                        break;

                    default:
                        drawable = ContextCompat.getDrawable(skinContext,
                                R.drawable.ic_action_shuffle);
                        break;
                }
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(skinContext,
                            R.drawable.ic_action_shuffle);
                }
            }
        }
        return drawable;
    }

    /**
     * Same lookup order as getPlayIcon, applied to the browse-tracks icon.
     */
    public final Drawable getBrowseTracksIcon() {
        Drawable drawable;

        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext,
                    R.drawable.ic_action_browsetracks);
        } else {
            drawable = getDrawableByName("ic_action_browsetracks");
            if (drawable == null) {
                // Pick the built-in icon variant that matches the theme
                switch (themeMode) {
                    case -1:
                    case 0:
                    case 1:
                        drawable = ContextCompat.getDrawable(skinContext,
                                R.drawable.ic_action_browsetracks);
                        break;

                    case 2:
                    case 4:
                    case 101:
                    case 102:
                    case 104:
                    case 105:
                    case 107:
                    case 108:
                    case 110:
                    case 111:
                    case 113:
                    case 114:
                    case 116:
                    case 117:
                    case 119:
                    case 120:
                    case 122:
                    case 123:
                    case 125:
                    case 126:
                    case 128:
                    case 129:
                    case 131:
                    case 132:
                    case 134:
                    case 135:
                    case 137:
                    case 138:
                    case 140:
                    case 141:
                    case 143:
                    case 144:
                    case 146:
                    case 147:
                    case 149:
                    case 150:
                    case 152:
                    case 153:
                    case 155:
                    case 156:
                    case 158:
                    case 159:
                    case 161:
                    case 162:
                        drawable = ContextCompat.getDrawable(skinContext,
                                R.drawable.ic_action_browsetracks_dark);
                        break;

                    case 3:
                    case 100:
                    case 103:
                    case 106:
                    case 109:
                    case 112:
                    case 115:
                    case 118:
                    case 121:
                    case 124:
                    case 127:
                    case 130:
                    case 133:
                    case 136:
                    case 139:
                    case 142:
                    case 145:
                    case 148:
                    case 151:
                    case 154:
                    case 157:
                    case 160:
                    case 10001:
                    case 10002:
                    case 10003:
                    case 10004:
                        drawable = ContextCompat.getDrawable(skinContext,
                                R.drawable.ic_action_browsetracks_light);
                        break;

                    default:
                        drawable = ContextCompat.getDrawable(skinContext,
                                R.drawable.ic_action_browsetracks);
                        break;
                }
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(skinContext,
                            R.drawable.ic_action_browsetracks);
                }
            }
        }
        return drawable;
    }

}
