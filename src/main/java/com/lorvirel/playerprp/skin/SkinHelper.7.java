package com.lorvirel.playerprp.skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import com.lorvirel.playerprp.R;

/**
 * Resolves icons and bitmaps for the active skin. With the default skin, resources come straight
 * from appContext or defaultResources. Otherwise a drawable with the skin's own name is tried
 * first, then the built-in resource is read through skinContext or skinResources.
 */
public final class SkinHelper {

    /**
     * Static and non-final, so every SkinHelper user sees the same instance, and reassigning it
     * affects all of them.
     */
    public static AppWidgetIds appWidgetIds = new AppWidgetIds((byte) 0);
    /**
     * Static and non-final like appWidgetIds, so it is shared across instances.
     */
    public static ListItemIds2 listItemIds = new ListItemIds2(R.id.line1, R.id.line2, 0, R.id.icon, R.id.duration,
            R.id.progress_circle, R.id.menu, R.id.selector);
    /**
     * Chooses the source for every getter. True means appContext and defaultResources, false means
     * the skin lookup followed by skinContext and skinResources.
     */
    private final boolean usingDefaultSkin;
    private final Context skinContext;
    private final Context appContext;
    /**
     * Decoded from only when usingDefaultSkin is true.
     */
    private Resources defaultResources;
    /**
     * Used as the last bitmap fallback when a non-default skin has no bitmap of that name.
     */
    private Resources skinResources;
    /**
     * Selects the dark, light or base icon variant in the menu and add icons. It is read only when
     * a non-default skin has no icon of the requested name.
     */
    private final int themeMode;

    /**
     * Lookup order for a non-default skin: the skin's "ic_menu_quit", then the variant for
     * themeMode, then the base icon. With the default skin, the base icon comes from appContext
     * and themeMode is ignored.
     */
    public final Drawable getQuitMenuIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_quit);
        } else {
            drawable = getDrawableByName("ic_menu_quit");
            // A null result here means the skin does not supply this icon, so the built-in
            // variants are used.
            if (drawable == null) {
                // Pick the icon variant that matches the current theme
                switch (themeMode) {
                    // For modes 100 to 162, a mode maps to light when (mode - 100) % 3 == 0 and to
                    // dark otherwise. For example, 100, 103 and 160 are light, while 101, 102 and
                    // 162 are dark. Modes 2 and 4 are also dark. A new mode has to be added to
                    // every one of these switches, or it falls through to the base icon.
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
                        drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_quit_dark);
                        break;
                    // Light set: 3, every third mode from 100 through 160, and 10001 to 10004.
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
                        drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_quit_light);
                        break;
                    // Modes -1, 0 and 1 share the default branch, so any mode not listed above
                    // also gets the base icon, for example 5 or 163.
                    case -1:
                    case 0:
                    case 1:
                    default:
                        drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_quit);
                        break;
                }
                // If the chosen variant came back null, this retries the base icon. If that is
                // also null, the method returns null.
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_quit);
                }
            }
        }
        return drawable;
    }

    /**
     * Same lookup order and theme mapping as getQuitMenuIcon, using the "ic_menu_party_shuffle"
     * names.
     */
    public final Drawable getPartyShuffleMenuIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_party_shuffle);
        } else {
            drawable = getDrawableByName("ic_menu_party_shuffle");
            if (drawable == null) {
                // Pick the icon variant that matches the current theme
                switch (themeMode) {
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
                        drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_party_shuffle_dark);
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
                        drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_party_shuffle_light);
                        break;
                    case -1:
                    case 0:
                    case 1:
                    default:
                        drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_party_shuffle);
                        break;
                }
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_party_shuffle);
                }
            }
        }
        return drawable;
    }

    /**
     * Same lookup order and theme mapping as getQuitMenuIcon, using the "ic_menu_sleeptimer"
     * names.
     */
    public final Drawable getSleepTimerMenuIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_sleeptimer);
        } else {
            drawable = getDrawableByName("ic_menu_sleeptimer");
            if (drawable == null) {
                // Pick the icon variant that matches the current theme
                switch (themeMode) {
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
                        drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_sleeptimer_dark);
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
                        drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_sleeptimer_light);
                        break;
                    case -1:
                    case 0:
                    case 1:
                    default:
                        drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_sleeptimer);
                        break;
                }
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_sleeptimer);
                }
            }
        }
        return drawable;
    }

    /**
     * Same lookup order and theme mapping as getQuitMenuIcon, using the "ic_menu_preferences"
     * names.
     */
    public final Drawable getPreferencesMenuIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_preferences);
        } else {
            drawable = getDrawableByName("ic_menu_preferences");
            if (drawable == null) {
                // Pick the icon variant that matches the current theme
                switch (themeMode) {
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
                        drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_preferences_dark);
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
                        drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_preferences_light);
                        break;
                    case -1:
                    case 0:
                    case 1:
                    default:
                        drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_preferences);
                        break;
                }
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_preferences);
                }
            }
        }
        return drawable;
    }

    /**
     * Same lookup order and theme mapping as getQuitMenuIcon, using the "ic_menu_save" names.
     */
    public final Drawable getSaveMenuIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_save);
        } else {
            drawable = getDrawableByName("ic_menu_save");
            if (drawable == null) {
                // Pick the icon variant that matches the current theme
                switch (themeMode) {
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
                        drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_save_dark);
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
                        drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_save_light);
                        break;
                    case -1:
                    case 0:
                    case 1:
                    default:
                        drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_save);
                        break;
                }
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_save);
                }
            }
        }
        return drawable;
    }

    /**
     * Returns a decoded bitmap rather than a Drawable. BitmapFactory.decodeResource returns null
     * when the image cannot be decoded, so callers must handle null.
     */
    public final Bitmap getFolderBackBitmap() {
        Bitmap bitmap;
        if (usingDefaultSkin) {
            // The default skin decodes from defaultResources, not from appContext.
            bitmap = BitmapFactory.decodeResource(defaultResources, R.drawable.list_folder_back);
        } else {
            bitmap = loadDrawableBitmap("list_folder_back");
            if (bitmap == null) {
                // Only reached when the skin has no bitmap named "list_folder_back". An
                // OutOfMemoryError from either decode is not caught here.
                bitmap = BitmapFactory.decodeResource(skinResources, R.drawable.list_folder_back);
            }
        }
        return bitmap;
    }

    /**
     * The only bitmap getter that catches OutOfMemoryError. Each failing step is logged, and the
     * method returns null instead of throwing.
     */
    public final Bitmap getPickartFailedBitmap() {
        // Starts as null so that any path where every decode fails or throws returns null.
        Bitmap bitmap = null;
        if (usingDefaultSkin) {
            try {
                bitmap = BitmapFactory.decodeResource(defaultResources, R.drawable.pickart_failed);
            } catch (OutOfMemoryError e) {
                Log.e("SkinHelper", "Failed to load bitmap: ", e);
            }
        } else {
            // Caught on its own, so running out of memory in the skin lookup still lets the
            // built-in bitmap be tried below.
            try {
                bitmap = loadDrawableBitmap("pickart_failed");
            } catch (OutOfMemoryError e) {
                Log.e("SkinHelper", "Failed to load bitmap: ", e);
            }
            // Reached both when the skin has no such bitmap and when loading it threw
            // OutOfMemoryError.
            if (bitmap == null) {
                try {
                    bitmap = BitmapFactory.decodeResource(skinResources, R.drawable.pickart_failed);
                } catch (OutOfMemoryError e) {
                    Log.e("SkinHelper", "Failed to load bitmap: ", e);
                }
            }
        }
        return bitmap;
    }

    /**
     * Same order as getFolderBackBitmap: defaultResources for the default skin, otherwise the
     * skin's "mp_seekbar_touch", then skinResources. An OutOfMemoryError propagates to the caller.
     */
    public final Bitmap getSeekbarTouchBitmap() {
        Bitmap bitmap;
        if (usingDefaultSkin) {
            bitmap = BitmapFactory.decodeResource(defaultResources, R.drawable.mp_seekbar_touch);
        } else {
            bitmap = loadDrawableBitmap("mp_seekbar_touch");
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(skinResources, R.drawable.mp_seekbar_touch);
            }
        }
        return bitmap;
    }

    /**
     * Browsing icons have no theme variants. A non-default skin's named drawable wins, otherwise
     * the built-in one is read through skinContext. The browsing getters below follow the same two
     * steps, except getComposerBrowsingIcon.
     */
    public final Drawable getAlbumBrowsingIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_browsing_album);
        } else {
            drawable = getDrawableByName("ic_browsing_album");
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_browsing_album);
            }
        }
        return drawable;
    }

    public final Drawable getArtistBrowsingIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_browsing_artist);
        } else {
            drawable = getDrawableByName("ic_browsing_artist");
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_browsing_artist);
            }
        }
        return drawable;
    }

    public final Drawable getSongsBrowsingIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_browsing_songs);
        } else {
            drawable = getDrawableByName("ic_browsing_songs");
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_browsing_songs);
            }
        }
        return drawable;
    }

    public final Drawable getFolderBrowsingIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_browsing_folder);
        } else {
            drawable = getDrawableByName("ic_browsing_folder");
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_browsing_folder);
            }
        }
        return drawable;
    }

    public final Drawable getGenreBrowsingIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_browsing_genre);
        } else {
            drawable = getDrawableByName("ic_browsing_genre");
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_browsing_genre);
            }
        }
        return drawable;
    }

    /**
     * Has one extra step compared with the other browsing icons.
     */
    public final Drawable getComposerBrowsingIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_browsing_composer);
        } else {
            drawable = getDrawableByName("ic_browsing_composer");
            if (drawable == null) {
                // A skin without a composer icon but with an artist icon shows its artist icon
                // here. The built-in composer icon is used only when the skin has neither.
                drawable = getDrawableByName("ic_browsing_artist");
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_browsing_composer);
                }
            }
        }
        return drawable;
    }

    public final Drawable getVideoBrowsingIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_browsing_video);
        } else {
            drawable = getDrawableByName("ic_browsing_video");
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_browsing_video);
            }
        }
        return drawable;
    }

    public final Drawable getPlaylistBrowsingIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_browsing_playlist);
        } else {
            drawable = getDrawableByName("ic_browsing_playlist");
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_browsing_playlist);
            }
        }
        return drawable;
    }

    public final Drawable getSearchBrowsingIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_browsing_search);
        } else {
            drawable = getDrawableByName("ic_browsing_search");
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_browsing_search);
            }
        }
        return drawable;
    }

    public final Drawable getNowPlayingIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_nowplaying);
        } else {
            drawable = getDrawableByName("ic_nowplaying");
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_nowplaying);
            }
        }
        return drawable;
    }

    /**
     * View icons follow the same two-step lookup as the browsing icons: the skin's "ic_sm_views_*"
     * drawable, else the built-in one through skinContext. No themeMode variants apply.
     */
    public final Drawable getSearchViewIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_sm_views_search);
        } else {
            drawable = getDrawableByName("ic_sm_views_search");
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_sm_views_search);
            }
        }
        return drawable;
    }

    public final Drawable getAlbumViewIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_sm_views_album);
        } else {
            drawable = getDrawableByName("ic_sm_views_album");
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_sm_views_album);
            }
        }
        return drawable;
    }

    public final Drawable getArtistViewIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_sm_views_artist);
        } else {
            drawable = getDrawableByName("ic_sm_views_artist");
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_sm_views_artist);
            }
        }
        return drawable;
    }

    public final Drawable getComposerViewIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_sm_views_composer);
        } else {
            drawable = getDrawableByName("ic_sm_views_composer");
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_sm_views_composer);
            }
        }
        return drawable;
    }

    public final Drawable getGenreViewIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_sm_views_genre);
        } else {
            drawable = getDrawableByName("ic_sm_views_genre");
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_sm_views_genre);
            }
        }
        return drawable;
    }

    public final Drawable getPlaylistViewIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_sm_views_playlist);
        } else {
            drawable = getDrawableByName("ic_sm_views_playlist");
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_sm_views_playlist);
            }
        }
        return drawable;
    }

    public final Drawable getFolderViewIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_sm_views_folder);
        } else {
            drawable = getDrawableByName("ic_sm_views_folder");
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_sm_views_folder);
            }
        }
        return drawable;
    }

    public final Drawable getSongViewIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_sm_views_song);
        } else {
            drawable = getDrawableByName("ic_sm_views_song");
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_sm_views_song);
            }
        }
        return drawable;
    }

    public final Drawable getVideoViewIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_sm_views_video);
        } else {
            drawable = getDrawableByName("ic_sm_views_video");
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_sm_views_video);
            }
        }
        return drawable;
    }

    /**
     * Same lookup order as the menu icons, but with its own themeMode mapping, so changes to one
     * switch do not carry over to the other.
     */
    public final Drawable getAddIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_action_add);
        } else {
            drawable = getDrawableByName("ic_action_add");
            if (drawable == null) {
                // Pick the icon variant that matches the current theme
                switch (themeMode) {
                    // Light set here: -1, 0, 1, 2, 4, every third mode from 100 through 154, and
                    // 10001 to 10004. Unlike the menu icons, -1, 0 and 1 get a variant instead of
                    // the base icon, and 2 and 4 map to light, not dark.
                    case -1:
                    case 0:
                    case 1:
                    case 2:
                    case 4:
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
                    case 10001:
                    case 10002:
                    case 10003:
                    case 10004:
                        drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_add_light);
                        break;
                    // Dark set here: 3 and every mode from 101 to 162 not in the light set. This
                    // includes 157 and 160, which map to light in the menu icon switches. For
                    // example, mode 157 gives ic_action_add_dark but ic_menu_quit_light.
                    case 3:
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
                    case 157:
                    case 158:
                    case 159:
                    case 160:
                    case 161:
                    case 162:
                        drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_add_dark);
                        break;
                    // Only modes outside both lists reach the base icon, for example 5 or 163.
                    default:
                        drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_add);
                        break;
                }
                // Retries the base icon if the chosen variant came back null. The result can still
                // be null if that lookup also fails.
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_add);
                }
            }
        }
        return drawable;
    }

}
