package com.lorvirel.playerprp.skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;

/**
 * Resolves icons, colours, layouts and artwork for the active skin. With the default skin it reads
 * the app's own resources. Otherwise it prefers a resource named in the skin package, and then a
 * built-in variant chosen by themeMode.
 */
public final class SkinHelper {
    public static AppWidgetIds ThemeStyle = new AppWidgetIds((byte) 0);
    public static NowPlayingIds ListStyle = new NowPlayingIds((byte) 0);
    public static ListItemIds2 gridIds = new ListItemIds2(R.id.line1, R.id.line2, 0, R.id.icon, R.id.duration, R.id.progress_circle, R.id.menu, R.id.selector);

    private final Context appContext;
    private final Context skinContext;
    private Resources defaultResources;
    private Resources skinResources;
    private LayoutInflater defaultInflater;
    private LayoutInflater skinInflater;
    private final boolean usingDefaultSkin;
    private final String packageName;
    private final int themeMode;
    private PlayerProSettings settings;
    private boolean cachedFlagX;
    private int cachedInt;
    private boolean artResolved;
    private IntPair headerCache;

    /**
     * A skin drawable with this name wins. Otherwise themeMode picks the built-in variant: 100+3k
     * up to 160, 10001..10004 and 3 take light, 101+3k and 102+3k up to 162, 2 and 4 take dark,
     * and everything else takes the neutral icon. Each lookup that yields null falls back to the
     * neutral drawable.
     */
    public final Drawable getPlayNextIcon() {
        if (this.usingDefaultSkin) {
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_playnext);
        } else {
            Drawable d = getDrawableByName("ic_action_playnext");
            if (d != null) return d;
            // No skin resource: pick the built-in variant matching the theme
            switch (this.themeMode) {
                case 100: case 103: case 106: case 109: case 112: case 115: case 118: case 121: case 124: case 127:
                case 130: case 133: case 136: case 139: case 142: case 145: case 148: case 151: case 154: case 157:
                case 160:
                case 10001: case 10002: case 10003: case 10004:
                case 3:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_playnext_light);
                    break;
                case 101: case 102: case 104: case 105: case 107: case 108: case 110: case 111: case 113: case 114:
                case 116: case 117: case 119: case 120: case 122: case 123: case 125: case 126: case 128: case 129:
                case 131: case 132: case 134: case 135: case 137: case 138: case 140: case 141: case 143: case 144:
                case 146: case 147: case 149: case 150: case 152: case 153: case 155: case 156: case 158: case 159:
                case 161: case 162:
                case 2: case 4:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_playnext_dark);
                    break;
                case 0: case 1: case -1:
                default:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_playnext);
                    break;
            }
            // If the theme-specific built-in drawable cannot be loaded, the neutral variant is
            // used, so a null return only comes from the final lookup.
            if (d == null) {
                d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_playnext);
            }
            return d;
        }
    }

    /**
     * Unlike the other icons, mode 10000 is mapped to the dark cast button here. Only the
     * default-style branches tint the button with the default colour.
     */
    public final Drawable getCastIcon() {
        if (this.usingDefaultSkin) {
            Drawable d = ContextCompat.getDrawable(appContext, R.drawable.mr_button_dark);
            DrawableCompat.setTint(d, skinResources.getColor(R.color.playerprodefault_color));
            return d;
        } else {
            Drawable d = getDrawableByName("ic_action_cast");
            if (d != null) return d;
            switch (this.themeMode) {
                case 100: case 103: case 106: case 109: case 112: case 115: case 118: case 121: case 124: case 127:
                case 130: case 133: case 136: case 139: case 142: case 145: case 148: case 151: case 154: case 157:
                case 160:
                case 10001: case 10002: case 10003: case 10004:
                case 3:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.mr_button_light);
                    break;
                case 101: case 102: case 104: case 105: case 107: case 108: case 110: case 111: case 113: case 114:
                case 116: case 117: case 119: case 120: case 122: case 123: case 125: case 126: case 128: case 129:
                case 131: case 132: case 134: case 135: case 137: case 138: case 140: case 141: case 143: case 144:
                case 146: case 147: case 149: case 150: case 152: case 153: case 155: case 156: case 158: case 159:
                case 161: case 162:
                case 2: case 4:
                case 10000:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.mr_button_dark);
                    break;
                case 0: case 1: case -1:
                default:
                    // This branch and the null fallback below both tint, so any cast button that
                    // is not theme-specific carries the default colour.
                    d = ContextCompat.getDrawable(skinContext, R.drawable.mr_button_dark);
                    DrawableCompat.setTint(d, skinResources.getColor(R.color.playerprodefault_color));
                    break;
            }
            if (d == null) {
                d = ContextCompat.getDrawable(skinContext, R.drawable.mr_button_dark);
                DrawableCompat.setTint(d, skinResources.getColor(R.color.playerprodefault_color));
            }
            return d;
        }
    }

    public final Drawable getEnqueueIcon() {
        if (this.usingDefaultSkin) {
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_enqueue);
        } else {
            Drawable d = getDrawableByName("ic_action_enqueue");
            if (d != null) return d;
            switch (this.themeMode) {
                case 100: case 103: case 106: case 109: case 112: case 115: case 118: case 121: case 124: case 127:
                case 130: case 133: case 136: case 139: case 142: case 145: case 148: case 151: case 154: case 157:
                case 160:
                case 10001: case 10002: case 10003: case 10004:
                case 3:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_enqueue_light);
                    break;
                case 101: case 102: case 104: case 105: case 107: case 108: case 110: case 111: case 113: case 114:
                case 116: case 117: case 119: case 120: case 122: case 123: case 125: case 126: case 128: case 129:
                case 131: case 132: case 134: case 135: case 137: case 138: case 140: case 141: case 143: case 144:
                case 146: case 147: case 149: case 150: case 152: case 153: case 155: case 156: case 158: case 159:
                case 161: case 162:
                case 2: case 4:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_enqueue_dark);
                    break;
                case 0: case 1: case -1:
                default:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_enqueue);
                    break;
            }
            if (d == null) {
                d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_enqueue);
            }
            return d;
        }
    }

    /**
     * Mode 4 gets the light colour here even though the icon methods give it dark icons. Unlisted
     * modes, including 10000, get the dark colour, while 0, 1 and -1 get the default colour.
     */
    public final int getThemeColor() {
        switch (this.themeMode) {
            case 100: case 103: case 106: case 109: case 112: case 115: case 118: case 121: case 124: case 127:
            case 130: case 133: case 136: case 139: case 142: case 145: case 148: case 151: case 154: case 157:
            case 160:
            case 10001: case 10002: case 10003: case 10004:
            case 3: case 4:
                return ContextCompat.getColor(skinContext, R.color.playerprolight_color);
            case 101: case 102: case 104: case 105: case 107: case 108: case 110: case 111: case 113: case 114:
            case 116: case 117: case 119: case 120: case 122: case 123: case 125: case 126: case 128: case 129:
            case 131: case 132: case 134: case 135: case 137: case 138: case 140: case 141: case 143: case 144:
            case 146: case 147: case 149: case 150: case 152: case 153: case 155: case 156: case 158: case 159:
            case 161: case 162:
            case 2:
                return ContextCompat.getColor(skinContext, R.color.playerprodark_color);
            case 0: case 1: case -1:
                return ContextCompat.getColor(skinContext, R.color.playerprodefault_color);
            default:
                return ContextCompat.getColor(skinContext, R.color.playerprodark_color);
        }
    }

    /**
     * Returns a square bitmap of size x size for missing artwork. A skin tries
     * "artistart_unknown_grid", then "art_unknown_grid", then the built-in image. The result can
     * be null, including when scaling runs out of memory.
     */
    public final Bitmap getUnknownArtwork(int size) {
        Bitmap bitmap;
        if (this.usingDefaultSkin) {
            bitmap = BitmapFactory.decodeResource(defaultResources, R.drawable.artistart_unknown_grid);
        } else {
            bitmap = loadDrawableBitmap("artistart_unknown_grid");
            if (bitmap == null) {
                bitmap = loadDrawableBitmap("art_unknown_grid");
                if (bitmap == null)
                    bitmap = BitmapFactory.decodeResource(skinResources, R.drawable.artistart_unknown_grid);
            }
        }
        // Scaling is skipped when both sides already equal size, so a correctly sized bitmap is
        // returned as is.
        if (bitmap != null && (bitmap.getWidth() != size || bitmap.getHeight() != size)) {
            Bitmap scaled = null;
            try {
                scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
            } catch (OutOfMemoryError e) {
                Log.e("SkinHelper", "OOM: width=" + bitmap.getWidth() + ",height=" + bitmap.getHeight(), e);
            }
            // Once scaling has been tried, the source bitmap is never returned, so it is recycled
            // here. This also happens after an OutOfMemoryError, when scaled is null. The identity
            // check keeps the bitmap from being recycled if createScaledBitmap hands back the same
            // object.
            if (scaled != bitmap) bitmap.recycle();
            return scaled;
        }
        return bitmap;
    }

    /**
     * Inflates the sliding-menu header row. A skin supplies it through "slidingmenu_row_header",
     * and any other case falls back to the built-in row.
     */
    public final ItemViews inflateHeader(ViewGroup parent) {
        if (usingDefaultSkin) return createMenuHeaderRow(parent);
        // Look up the skin's header layout once and remember the result
        if (!cachedFlagX) {
            cachedInt = defaultResources.getIdentifier("slidingmenu_row_header", "layout", packageName);
            cachedFlagX = true;
        }
        if (cachedInt != 0) {
            View view = skinInflater.inflate(cachedInt, parent, false);
            int id1, id2;
            // The two view ids are resolved on the first inflate and reused afterwards. They have
            // to stay in step with the cached layout id, because both come from the same skin
            // package.
            if (!artResolved) {
                id1 = defaultResources.getIdentifier("viewheader", "id", packageName);
                id2 = defaultResources.getIdentifier("action_undo", "id", packageName);
                headerCache = new IntPair(id1, id2);
                artResolved = true;
            }
            TextView line1 = (TextView) view.findViewById(headerCache.first);
            TextView line2 = (TextView) view.findViewById(headerCache.second);
            // A background defined by the skin is kept. Only a row without one gets the borderless
            // selectable background.
            if (line2.getBackground() == null)
                line2.setBackgroundDrawable(getSelectableBorderlessBackground());
            return new ItemViews(view, line1, line2);
        }
        return createMenuHeaderRow(parent);
    }

    /**
     * Order matters here. The skin theme has to be applied before setContentView, because views
     * inflated by setContentView read their attributes from the active theme.
     */
    public final void applyToolbarTheme(AppCompatActivity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            // Integer.MIN_VALUE is 0x80000000, the window flag for drawing system bar backgrounds,
            // which exists only from API 21 on. Clearing it lets the platform draw the bars
            // itself.
            activity.getWindow().clearFlags(Integer.MIN_VALUE);
        }
        applySkinTheme(activity);
        activity.setContentView(R.layout.video);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.pptoolbar);
        // Each theme mode decides the toolbar's popup menu style. In the 100..162 range, codes of
        // the form 102+3k get the dark overlay, and 100+3k and 101+3k get the light overlay. Codes
        // 0, 1, -1 and unlisted codes get the default popup.
        switch (themeMode) {
            case 2:
                toolbar.setPopupTheme(R.style.PlayerProDark_Popup);
                break;
            case 3: case 4:
                toolbar.setPopupTheme(R.style.PlayerProLight_Popup);
                break;
            case 102: case 105: case 108: case 111: case 114: case 117: case 120: case 123: case 126: case 129:
            case 132: case 135: case 138: case 141: case 144: case 147: case 150: case 153: case 156: case 159:
            case 162:
                toolbar.setPopupTheme(R.style.ThemeOverlay_AppCompat_Dark);
                break;
            case 10000:
                toolbar.setPopupTheme(R.style.PlayerPro_Popup_PureBlack);
                break;
            case 10001: case 10002: case 10003: case 10004:
            case 100: case 101: case 103: case 104: case 106: case 107: case 109: case 110: case 112: case 113:
            case 115: case 116: case 118: case 119: case 121: case 122: case 124: case 125: case 127: case 128:
            case 130: case 131: case 133: case 134: case 136: case 137: case 139: case 140: case 142: case 143:
            case 145: case 146: case 148: case 149: case 151: case 152: case 154: case 155: case 157: case 158:
            case 160: case 161:
                toolbar.setPopupTheme(R.style.ThemeOverlay_AppCompat_Light);
                break;
            case 0: case 1: case 5: case 6: case 7: case -1:
            default:
                toolbar.setPopupTheme(R.style.PlayerPro_Popup);
        }
        activity.setSupportActionBar(toolbar);
        ActionBar bar = activity.getSupportActionBar();
        // 15 is 1|2|4|8, which combines the ActionBar flags for use logo, show home, home as up
        // and show title.
        bar.setDisplayOptions(15);
        ColorDrawable bg = new ColorDrawable(Color.BLACK);
        // An alpha of 204 out of 255 makes the black bar background about 80% opaque.
        bg.setAlpha(204);
        bar.setBackgroundDrawable(bg);
    }

    /**
     * Mode 0 shows the shuffle selector. Mode 2 and every other value show the pressed image. In
     * each case a skin drawable is preferred and the built-in resource is the fallback.
     */
    public final void setShuffleIcon(ImageButton button, int mode) {
        switch (mode) {
            case 0:
                if (usingDefaultSkin) {
                    button.setImageResource(R.drawable.mp_control_shuffle_selector);
                } else {
                    Drawable d = getDrawableByName("mp_control_shuffle_selector");
                    if (d == null) {
                        button.setImageResource(R.drawable.mp_control_shuffle_selector);
                    } else {
                        button.setImageDrawable(d);
                    }
                }
                break;
            case 2:
                if (usingDefaultSkin) {
                    button.setImageResource(R.drawable.mp_control_shuffle_pressed);
                } else {
                    Drawable d2 = getDrawableByName("mp_control_shuffle_pressed");
                    if (d2 == null) {
                        button.setImageResource(R.drawable.mp_control_shuffle_pressed);
                    } else {
                        button.setImageDrawable(d2);
                    }
                }
                break;
            default:
                if (usingDefaultSkin) {
                    button.setImageResource(R.drawable.mp_control_shuffle_pressed);
                } else {
                    Drawable d3 = getDrawableByName("mp_control_shuffle_pressed");
                    if (d3 == null) {
                        button.setImageResource(R.drawable.mp_control_shuffle_pressed);
                    } else {
                        button.setImageDrawable(d3);
                    }
                }
                break;
        }
    }

    /**
     * Uses the same light, dark and neutral mapping by themeMode as getPlayNextIcon, including the
     * fallback to the neutral drawable when a variant cannot be loaded.
     */
    public final Drawable getClearPlaylistIcon() {
        if (this.usingDefaultSkin) {
            return ContextCompat.getDrawable(appContext, R.drawable.ic_menu_clear_playlist);
        } else {
            Drawable d = getDrawableByName("ic_menu_clear_playlist");
            if (d != null) return d;
            switch (themeMode) {
                case 100: case 103: case 106: case 109: case 112: case 115: case 118: case 121: case 124: case 127:
                case 130: case 133: case 136: case 139: case 142: case 145: case 148: case 151: case 154: case 157:
                case 160:
                case 10001: case 10002: case 10003: case 10004:
                case 3:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_clear_playlist_light);
                    break;
                case 101: case 102: case 104: case 105: case 107: case 108: case 110: case 111: case 113: case 114:
                case 116: case 117: case 119: case 120: case 122: case 123: case 125: case 126: case 128: case 129:
                case 131: case 132: case 134: case 135: case 137: case 138: case 140: case 141: case 143: case 144:
                case 146: case 147: case 149: case 150: case 152: case 153: case 155: case 156: case 158: case 159:
                case 161: case 162:
                case 2: case 4:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_clear_playlist_dark);
                    break;
                case 0: case 1: case -1:
                default:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_clear_playlist);
                    break;
            }
            if (d == null) {
                d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_clear_playlist);
            }
            return d;
        }
    }

    /**
     * The settings icons below have no theme variants. They use the skin drawable when the skin
     * defines one and the built-in drawable otherwise.
     */
    public final Drawable getRateIcon() {
        if (usingDefaultSkin) return ContextCompat.getDrawable(appContext, R.drawable.ic_settings_rate);
        Drawable d = getDrawableByName("ic_settings_rate");
        return d == null ? ContextCompat.getDrawable(skinContext, R.drawable.ic_settings_rate) : d;
    }

    public final Drawable getAdvancedIcon() {
        if (usingDefaultSkin) return ContextCompat.getDrawable(appContext, R.drawable.ic_settings_advanced);
        Drawable d = getDrawableByName("ic_settings_advanced");
        return d == null ? ContextCompat.getDrawable(skinContext, R.drawable.ic_settings_advanced) : d;
    }

    public final Drawable getAudioIcon() {
        if (usingDefaultSkin) return ContextCompat.getDrawable(appContext, R.drawable.ic_settings_audio);
        Drawable d = getDrawableByName("ic_settings_audio");
        return d == null ? ContextCompat.getDrawable(skinContext, R.drawable.ic_settings_audio) : d;
    }

    public final Drawable getBrowsersIcon() {
        if (usingDefaultSkin) return ContextCompat.getDrawable(appContext, R.drawable.ic_settings_browsers);
        Drawable d = getDrawableByName("ic_settings_browsers");
        return d == null ? ContextCompat.getDrawable(skinContext, R.drawable.ic_settings_browsers) : d;
    }

    public final Drawable getHeadsetIcon() {
        if (usingDefaultSkin) return ContextCompat.getDrawable(appContext, R.drawable.ic_settings_headset);
        Drawable d = getDrawableByName("ic_settings_headset");
        return d == null ? ContextCompat.getDrawable(skinContext, R.drawable.ic_settings_headset) : d;
    }

    public final Drawable getHelpIcon() {
        if (usingDefaultSkin) return ContextCompat.getDrawable(appContext, R.drawable.ic_settings_help);
        Drawable d = getDrawableByName("ic_settings_help");
        return d == null ? ContextCompat.getDrawable(skinContext, R.drawable.ic_settings_help) : d;
    }

    public final Drawable getFaqIcon() {
        if (usingDefaultSkin) return ContextCompat.getDrawable(appContext, R.drawable.ic_settings_faq);
        Drawable d = getDrawableByName("ic_settings_faq");
        return d == null ? ContextCompat.getDrawable(skinContext, R.drawable.ic_settings_faq) : d;
    }

    public final Drawable getForumIcon() {
        if (usingDefaultSkin) return ContextCompat.getDrawable(appContext, R.drawable.ic_settings_forum);
        Drawable d = getDrawableByName("ic_settings_forum");
        return d == null ? ContextCompat.getDrawable(skinContext, R.drawable.ic_settings_forum) : d;
    }

    public final Drawable getTranslateIcon() {
        if (usingDefaultSkin) return ContextCompat.getDrawable(appContext, R.drawable.ic_settings_translate);
        Drawable d = getDrawableByName("ic_settings_translate");
        return d == null ? ContextCompat.getDrawable(skinContext, R.drawable.ic_settings_translate) : d;
    }

    public final Drawable getLockscreenIcon() {
        if (usingDefaultSkin) return ContextCompat.getDrawable(appContext, R.drawable.ic_settings_lockscreen);
        Drawable d = getDrawableByName("ic_settings_lockscreen");
        return d == null ? ContextCompat.getDrawable(skinContext, R.drawable.ic_settings_lockscreen) : d;
    }

    public final Drawable getLookFeelIcon() {
        if (usingDefaultSkin) return ContextCompat.getDrawable(appContext, R.drawable.ic_settings_lookfeel);
        Drawable d = getDrawableByName("ic_settings_lookfeel");
        return d == null ? ContextCompat.getDrawable(skinContext, R.drawable.ic_settings_lookfeel) : d;
    }
}
