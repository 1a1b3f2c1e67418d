package com.lorvirel.playerprp.skin;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import com.lorvirel.playerprp.R;

/**
 * Picks the drawable for each action icon from the active skin. Every getter follows the same
 * order. The app's own icon comes first when the default skin is in use. Next is the skin's
 * drawable with the same resource name, then a built-in dark, light or plain variant chosen by
 * themeMode, and finally the plain built-in icon. A getter can still return null if that last
 * lookup also yields null, so callers must handle it.
 */
public final class SkinHelper {

    /**
     * Public, static and not final, so any code can replace it and every SkinHelper sees the new
     * value.
     */
    public static AppWidgetIds ThemeStyle = new AppWidgetIds((byte) 0);
    /**
     * Read only on the default-skin path; every fallback below loads through skinContext instead.
     */
    private final Context appContext;
    private final Context skinContext;
    /**
     * When true, the getters skip both the by-name skin lookup and the themeMode switch.
     */
    private final boolean usingDefaultSkin;
    /**
     * Picks the fallback variant. Dark: 2, 4, and each mode from 101 to 162 whose offset from 100
     * is not a multiple of 3 (131 gives 31, remainder 1, so dark). Light: 3, 100 to 160 in steps
     * of 3, and 10001 to 10004. Any other value gets the plain icon.
     */
    private final int themeMode;

    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Get add playlist icon.
     *
     * @return Drawable
     */
    public final Drawable getAddPlaylistIcon() {

        // The default skin ignores themeMode entirely: the app's base icon is returned with no
        // light or dark variant.
        if (usingDefaultSkin) {
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_add_plist);
        }

        // A drawable the skin ships under this exact name wins over any theme-based choice, so a
        // skin can override a single icon.
        Drawable result =
                getDrawableByName("ic_action_add_plist");
        // Only reached when the skin has no drawable of that name.
        if (result == null) {
            // Fall back to the built-in icon matching the theme mode
            switch (themeMode) {

                // Dark group. 2 and 4, plus the 101–162 modes that are not 100 + a multiple of 3.
                // For example, 162 - 100 = 62 leaves remainder 2, so it is dark.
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
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_add_plist_dark);
                    break;

                // Light group. 3, the modes 100, 103 … 160 whose offset from 100 is a multiple of
                // 3, and 10001 to 10004. For example, 130 - 100 = 30 is a multiple of 3, so it is
                // light.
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
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_add_plist_light);
                    break;

                // -1, 0 and 1 behave exactly like any unlisted value, such as 99, 163 or 10005:
                // all of them get the plain icon.
                case -1:
                case 0:
                case 1:
                default:
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_add_plist);
                    break;
            }
            // Retries the plain icon when the chosen variant came back null. Only a null return
            // reaches this check. ContextCompat.getDrawable throws rather than returning null when
            // an id cannot be resolved. If this call also yields null, the method returns null.
            if (result == null) {
                result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_add_plist);
            }
        }
        return result;
    }

    /**
     * Get favorite icon.
     *
     * @return Drawable
     */
    public final Drawable getFavIcon() {

        // Same lookup order and the same dark/light mode grouping as getAddPlaylistIcon; only the
        // resource names differ.
        if (usingDefaultSkin) {
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_fav);
        }

        // A skin drawable named like this overrides the theme-based choice below.
        Drawable result =
                getDrawableByName("ic_action_fav");
        if (result == null) {
            // Fall back to the built-in icon matching the theme mode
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
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_fav_dark);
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
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_fav_light);
                    break;

                case -1:
                case 0:
                case 1:
                default:
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_fav);
                    break;
            }
            // Last resort is the plain built-in icon, which may itself be null.
            if (result == null) {
                result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_fav);
            }
        }
        return result;
    }

    /**
     * Get album info icon.
     *
     * @return Drawable
     */
    public final Drawable getAlbumInfoIcon() {

        // Same lookup order and the same mode grouping as getAddPlaylistIcon, using the album info
        // drawables.
        if (usingDefaultSkin) {
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_albuminfo);
        }

        // getInfoIcon looks up this same name, so a skin drawable here changes both icons.
        Drawable result =
                getDrawableByName("ic_action_albuminfo");
        if (result == null) {
            // Fall back to the built-in icon matching the theme mode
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
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_albuminfo_dark);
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
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_albuminfo_light);
                    break;

                case -1:
                case 0:
                case 1:
                default:
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_albuminfo);
                    break;
            }
            if (result == null) {
                result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_albuminfo);
            }
        }
        return result;
    }

    /**
     * Get info icon.
     *
     * @return Drawable
     */
    public final Drawable getInfoIcon() {

        // Uses the same default drawable, the same skin resource name and the same fallbacks as
        // getAlbumInfoIcon. Both getters therefore always return the same icon, and a skin cannot
        // style them apart.
        if (usingDefaultSkin) {
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_albuminfo);
        }

        // Shares the name used by getAlbumInfoIcon.
        Drawable result =
                getDrawableByName("ic_action_albuminfo");
        if (result == null) {
            // Fall back to the built-in icon matching the theme mode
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
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_albuminfo_dark);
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
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_albuminfo_light);
                    break;

                case -1:
                case 0:
                case 1:
                default:
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_albuminfo);
                    break;
            }
            if (result == null) {
                result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_albuminfo);
            }
        }
        return result;
    }

    /**
     * Get manage artwork icon.
     *
     * @return Drawable
     */
    public final Drawable getManageArtworkIcon() {

        // The default skin returns the app's manage-artwork icon, with no theme variant.
        if (usingDefaultSkin) {
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_manageartwork);
        }

        // A skin drawable with this name takes precedence over the themeMode fallbacks.
        Drawable result =
                getDrawableByName("ic_action_manageartwork");
        if (result == null) {
            // Fall back to the built-in icon matching the theme mode
            switch (themeMode) {

                // This method gives modes 2, 4 and 3 their own cases, separate from the 100-range
                // groups below; 3 is absent from the later light list.
                case 2:
                case 4:
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_manageartwork_dark);
                    break;

                case 3:
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_manageartwork_light);
                    break;

                // Same offset-from-100 dark rule as the other getters: 101–162 except 100 + a
                // multiple of 3.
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
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_albuminfo_dark);
                    break;

                // Same light rule as the other getters, plus 10001 to 10004.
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
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_albuminfo_light);
                    break;

                case -1:
                case 0:
                case 1:
                default:
                    // Unlisted modes such as 99, 163 or 10005 get the plain manage-artwork icon,
                    // as do -1, 0 and 1.
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_manageartwork);
                    break;
            }
            // Plain manage-artwork icon as last resort; a null here is returned as is.
            if (result == null) {
                result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_manageartwork);
            }
        }
        return result;
    }

    /**
     * Get edit icon.
     *
     * @return Drawable
     */
    public final Drawable getEditIcon() {

        // Same lookup order and the same mode grouping as getAddPlaylistIcon, with the edit
        // drawables.
        if (usingDefaultSkin) {
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_edit);
        }

        // A skin drawable of this name overrides the theme-based fallbacks.
        Drawable result =
                getDrawableByName("ic_action_edit");
        if (result == null) {
            // Fall back to the built-in icon matching the theme mode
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
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_edit_dark);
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
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_edit_light);
                    break;

                case -1:
                case 0:
                case 1:
                default:
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_edit);
                    break;
            }
            // Plain built-in icon as last resort; may still be null.
            if (result == null) {
                result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_edit);
            }
        }
        return result;
    }

    /**
     * Get search icon.
     *
     * @return Drawable
     */
    public final Drawable getSearchIcon() {

        // Same lookup order and the same mode grouping as getAddPlaylistIcon, with the search
        // drawables.
        if (usingDefaultSkin) {
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_search);
        }

        // A skin drawable of this name overrides the theme-based fallbacks.
        Drawable result =
                getDrawableByName("ic_action_search");
        if (result == null) {
            // Fall back to the built-in icon matching the theme mode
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
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_search_dark);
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
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_search_light);
                    break;

                case -1:
                case 0:
                case 1:
                default:
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_search);
                    break;
            }
            // Plain built-in icon as last resort; may still be null.
            if (result == null) {
                result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_search);
            }
        }
        return result;
    }

    /**
     * Get share icon.
     *
     * @return Drawable
     */
    public final Drawable getShareIcon() {

        // Same lookup order and the same mode grouping as getAddPlaylistIcon, with the share
        // drawables.
        if (usingDefaultSkin) {
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_share);
        }

        // A skin drawable of this name overrides the theme-based fallbacks.
        Drawable result =
                getDrawableByName("ic_action_share");
        if (result == null) {
            // Fall back to the built-in icon matching the theme mode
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
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_share_dark);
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
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_share_light);
                    break;

                case -1:
                case 0:
                case 1:
                default:
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_share);
                    break;
            }
            // Plain built-in icon as last resort; may still be null.
            if (result == null) {
                result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_share);
            }
        }
        return result;
    }

    /**
     * Get "Use as ringtone" icon.
     *
     * @return Drawable
     */
    public final Drawable getUseAsRingtoneIcon() {

        // Same lookup order and the same mode grouping as getAddPlaylistIcon, with the ringtone
        // drawables.
        if (usingDefaultSkin) {
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_useasringtone);
        }

        // A skin drawable of this name overrides the theme-based fallbacks.
        Drawable result =
                getDrawableByName("ic_action_useasringtone");
        if (result == null) {
            // Fall back to the built-in icon matching the theme mode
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
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_useasringtone_dark);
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
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_useasringtone_light);
                    break;

                case -1:
                case 0:
                case 1:
                default:
                    result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_useasringtone);
                    break;
            }
            // Plain built-in icon as last resort; may still be null.
            if (result == null) {
                result = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_useasringtone);
            }
        }
        return result;
    }

}
