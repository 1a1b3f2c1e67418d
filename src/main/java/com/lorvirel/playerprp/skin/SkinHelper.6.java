package com.lorvirel.playerprp.skin;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import com.lorvirel.playerprp.R;

/**
 * Every getter here resolves its icon in the same order. The default skin loads from appContext,
 * and only its plain icon is used. Any other skin tries its own resource by name first, then a
 * theme variant from skinContext, then the plain icon. The themeMode table is repeated in each
 * getter, so a change to it must be copied to all of them or icons will disagree.
 */
public final class SkinHelper {

    public static AppWidgetIds ThemeStyle = new AppWidgetIds((byte) 0);

    /**
     * When true, the getters never read skinContext or themeMode.
     */
    private final boolean usingDefaultSkin;
    private final Context skinContext;
    private final Context appContext;
    /**
     * This selects the _dark or _light icon variant. Any value not listed in the switches gets the
     * plain icon.
     */
    private final int themeMode;

    /**
     * This returns the view-lyrics icon and may still return null if every lookup yields null.
     */
    public final Drawable getViewLyricsIcon() {
        // This path returns straight away, so a null here is passed to the caller without trying
        // skinContext.
        if (usingDefaultSkin) {
            // If we are using the skin that comes with the app load it from there.
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_viewlyrics);
        }
        // If not, check if the skin has it and if not load from the skinContext.
        Drawable d = getDrawableByName("ic_action_viewlyrics");
        // An icon the skin supplies by name wins over any theme variant, whatever the themeMode.
        if (d == null) {
            // Pick the dark or light variant for the current theme, else the plain icon.
            switch (themeMode) {
                // Dark covers 2, 4, and each value from 101 to 162 where (n - 100) % 3 is 1 or 2.
                // For example, 131 gives 31 % 3 = 1, so it is dark.
                case 2: case 4:
                case 101: case 102: case 104: case 105: case 107: case 108: case 110:
                case 111: case 113: case 114: case 116: case 117: case 119: case 120:
                case 122: case 123: case 125: case 126: case 128: case 129: case 131:
                case 132: case 134: case 135: case 137: case 138: case 140: case 141:
                case 143: case 144: case 146: case 147: case 149: case 150: case 152:
                case 153: case 155: case 156: case 158: case 159: case 161: case 162:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_viewlyrics_dark);
                    break;
                // Light covers 3, 10001 to 10004, and each value from 100 to 160 where (n - 100) %
                // 3 is 0. For example, 130 gives 30 % 3 = 0, so it is light.
                case 3:
                case 100: case 103: case 106: case 109: case 112: case 115: case 118:
                case 121: case 124: case 127: case 130: case 133: case 136: case 139:
                case 142: case 145: case 148: case 151: case 154: case 157: case 160:
                case 10001: case 10002: case 10003: case 10004:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_viewlyrics_light);
                    break;
                // All other values land here, including 0, 1, 5 to 99, 163 to 10000 and negatives.
                default:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_viewlyrics);
                    break;
            }
            // If the chosen variant came back null, this retries with the plain icon. On the
            // default branch it just repeats the same lookup.
            if (d == null) {
                d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_viewlyrics);
            }
        }
        // This is null only when the named, variant and plain lookups all yield null.
        return d;
    }

    /**
     * This has the same resolution order and theme table as getViewLyricsIcon, applied to
     * ic_action_viewdetails.
     */
    public final Drawable getViewDetailsIcon() {
        if (usingDefaultSkin) {
            // If we are using the skin that comes with the app load it from there.
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_viewdetails);
        }
        // If not, check if the skin has it and if not load from the skinContext.
        Drawable d = getDrawableByName("ic_action_viewdetails");
        if (d == null) {
            // This table must match the one in getViewLyricsIcon. For example, 131 is dark, 130 is
            // light and 163 is plain.
            switch (themeMode) {
                case 2: case 4:
                case 101: case 102: case 104: case 105: case 107: case 108: case 110:
                case 111: case 113: case 114: case 116: case 117: case 119: case 120:
                case 122: case 123: case 125: case 126: case 128: case 129: case 131:
                case 132: case 134: case 135: case 137: case 138: case 140: case 141:
                case 143: case 144: case 146: case 147: case 149: case 150: case 152:
                case 153: case 155: case 156: case 158: case 159: case 161: case 162:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_viewdetails_dark);
                    break;
                case 3:
                case 100: case 103: case 106: case 109: case 112: case 115: case 118:
                case 121: case 124: case 127: case 130: case 133: case 136: case 139:
                case 142: case 145: case 148: case 151: case 154: case 157: case 160:
                case 10001: case 10002: case 10003: case 10004:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_viewdetails_light);
                    break;
                default:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_viewdetails);
                    break;
            }
            // This retries with the plain icon when the variant came back null.
            if (d == null) {
                d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_viewdetails);
            }
        }
        return d;
    }


    /**
     * This has the same resolution order as getViewLyricsIcon, applied to ic_action_delete.
     */
    public final Drawable getDeleteActionIcon() {
        if (usingDefaultSkin) {
            // If we are using the skin that comes with the app load it from there.
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_delete);
        }
        // If not, check if the skin has it and if not load from the skinContext.
        Drawable d = getDrawableByName("ic_action_delete");
        if (d == null) {
            // This table must match the other getters, with 2, 4 and 101 to 162 where (n - 100) %
            // 3 is not 0 as dark.
            switch (themeMode) {
                case 2: case 4:
                case 101: case 102: case 104: case 105: case 107: case 108: case 110:
                case 111: case 113: case 114: case 116: case 117: case 119: case 120:
                case 122: case 123: case 125: case 126: case 128: case 129: case 131:
                case 132: case 134: case 135: case 137: case 138: case 140: case 141:
                case 143: case 144: case 146: case 147: case 149: case 150: case 152:
                case 153: case 155: case 156: case 158: case 159: case 161: case 162:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_delete_dark);
                    break;
                case 3:
                case 100: case 103: case 106: case 109: case 112: case 115: case 118:
                case 121: case 124: case 127: case 130: case 133: case 136: case 139:
                case 142: case 145: case 148: case 151: case 154: case 157: case 160:
                case 10001: case 10002: case 10003: case 10004:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_delete_light);
                    break;
                default:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_delete);
                    break;
            }
            // This retries with the plain icon when the variant came back null.
            if (d == null) {
                d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_delete);
            }
        }
        return d;
    }

    /**
     * This has the same resolution order as getViewLyricsIcon, applied to ic_menu_delete. It is a
     * separate resource from ic_action_delete.
     */
    public final Drawable getMenuDeleteIcon() {
        if (usingDefaultSkin) {
            // If we are using the skin that comes with the app load it from there.
            return ContextCompat.getDrawable(appContext, R.drawable.ic_menu_delete);
        }
        // If not, check if the skin has it and if not load from the skinContext.
        Drawable d = getDrawableByName("ic_menu_delete");
        if (d == null) {
            // This table must match the other getters, with 3, 10001 to 10004 and 100 to 160 in
            // steps of 3 as light.
            switch (themeMode) {
                case 2: case 4:
                case 101: case 102: case 104: case 105: case 107: case 108: case 110:
                case 111: case 113: case 114: case 116: case 117: case 119: case 120:
                case 122: case 123: case 125: case 126: case 128: case 129: case 131:
                case 132: case 134: case 135: case 137: case 138: case 140: case 141:
                case 143: case 144: case 146: case 147: case 149: case 150: case 152:
                case 153: case 155: case 156: case 158: case 159: case 161: case 162:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_delete_dark);
                    break;
                case 3:
                case 100: case 103: case 106: case 109: case 112: case 115: case 118:
                case 121: case 124: case 127: case 130: case 133: case 136: case 139:
                case 142: case 145: case 148: case 151: case 154: case 157: case 160:
                case 10001: case 10002: case 10003: case 10004:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_delete_light);
                    break;
                default:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_delete);
                    break;
            }
            // This retries with the plain icon when the variant came back null.
            if (d == null) {
                d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_delete);
            }
        }
        return d;
    }

    /**
     * This has the same resolution order as getViewLyricsIcon, applied to ic_menu_sort.
     */
    public final Drawable getSortIcon() {
        if (usingDefaultSkin) {
            // If we are using the skin that comes with the app load it from there.
            return ContextCompat.getDrawable(appContext, R.drawable.ic_menu_sort);
        }
        // If not, check if the skin has it and if not load from the skinContext.
        Drawable d = getDrawableByName("ic_menu_sort");
        if (d == null) {
            // This table must match the other getters. Any value outside it falls to the plain
            // icon.
            switch (themeMode) {
                case 2: case 4:
                case 101: case 102: case 104: case 105: case 107: case 108: case 110:
                case 111: case 113: case 114: case 116: case 117: case 119: case 120:
                case 122: case 123: case 125: case 126: case 128: case 129: case 131:
                case 132: case 134: case 135: case 137: case 138: case 140: case 141:
                case 143: case 144: case 146: case 147: case 149: case 150: case 152:
                case 153: case 155: case 156: case 158: case 159: case 161: case 162:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_sort_dark);
                    break;
                case 3:
                case 100: case 103: case 106: case 109: case 112: case 115: case 118:
                case 121: case 124: case 127: case 130: case 133: case 136: case 139:
                case 142: case 145: case 148: case 151: case 154: case 157: case 160:
                case 10001: case 10002: case 10003: case 10004:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_sort_light);
                    break;
                default:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_sort);
                    break;
            }
            // This retries with the plain icon when the variant came back null.
            if (d == null) {
                d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_sort);
            }
        }
        return d;
    }

    /**
     * This has the same resolution order as getViewLyricsIcon, applied to ic_menu_shuffle.
     */
    public final Drawable getShuffleIcon() {
        if (usingDefaultSkin) {
            // If we are using the skin that comes with the app load it from there.
            return ContextCompat.getDrawable(appContext, R.drawable.ic_menu_shuffle);
        }
        // If not, check if the skin has it and if not load from the skinContext.
        Drawable d = getDrawableByName("ic_menu_shuffle");
        if (d == null) {
            // This table must match the other getters.
            switch (themeMode) {
                case 2: case 4:
                case 101: case 102: case 104: case 105: case 107: case 108: case 110:
                case 111: case 113: case 114: case 116: case 117: case 119: case 120:
                case 122: case 123: case 125: case 126: case 128: case 129: case 131:
                case 132: case 134: case 135: case 137: case 138: case 140: case 141:
                case 143: case 144: case 146: case 147: case 149: case 150: case 152:
                case 153: case 155: case 156: case 158: case 159: case 161: case 162:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_shuffle_dark);
                    break;
                case 3:
                case 100: case 103: case 106: case 109: case 112: case 115: case 118:
                case 121: case 124: case 127: case 130: case 133: case 136: case 139:
                case 142: case 145: case 148: case 151: case 154: case 157: case 160:
                case 10001: case 10002: case 10003: case 10004:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_shuffle_light);
                    break;
                default:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_shuffle);
                    break;
            }
            // This retries with the plain icon when the variant came back null.
            if (d == null) {
                d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_shuffle);
            }
        }
        return d;
    }
    
    /**
     * This has the same resolution order as getViewLyricsIcon, applied to ic_menu_play_clip.
     */
    public final Drawable getPlayClipIcon() {
        if (usingDefaultSkin) {
            // If we are using the skin that comes with the app load it from there.
            return ContextCompat.getDrawable(appContext, R.drawable.ic_menu_play_clip);
        }
        // If not, check if the skin has it and if not load from the skinContext.
        Drawable d = getDrawableByName("ic_menu_play_clip");
        if (d == null) {
            // This table must match the other getters.
            switch (themeMode) {
                case 2: case 4:
                case 101: case 102: case 104: case 105: case 107: case 108: case 110:
                case 111: case 113: case 114: case 116: case 117: case 119: case 120:
                case 122: case 123: case 125: case 126: case 128: case 129: case 131:
                case 132: case 134: case 135: case 137: case 138: case 140: case 141:
                case 143: case 144: case 146: case 147: case 149: case 150: case 152:
                case 153: case 155: case 156: case 158: case 159: case 161: case 162:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_play_clip_dark);
                    break;
                case 3:
                case 100: case 103: case 106: case 109: case 112: case 115: case 118:
                case 121: case 124: case 127: case 130: case 133: case 136: case 139:
                case 142: case 145: case 148: case 151: case 154: case 157: case 160:
                case 10001: case 10002: case 10003: case 10004:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_play_clip_light);
                    break;
                default:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_play_clip);
                    break;
            }
            // This retries with the plain icon when the variant came back null.
            if (d == null) {
                d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_play_clip);
            }
        }
        return d;
    }

    /**
     * This has the same resolution order as getViewLyricsIcon, applied to ic_action_eq.
     */
    public final Drawable getEqIcon() {
        if (usingDefaultSkin) {
            // If we are using the skin that comes with the app load it from there.
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_eq);
        }
        // If not, check if the skin has it and if not load from the skinContext.
        Drawable d = getDrawableByName("ic_action_eq");
        if (d == null) {
            // This table must match the other getters.
            switch (themeMode) {
                case 2: case 4:
                case 101: case 102: case 104: case 105: case 107: case 108: case 110:
                case 111: case 113: case 114: case 116: case 117: case 119: case 120:
                case 122: case 123: case 125: case 126: case 128: case 129: case 131:
                case 132: case 134: case 135: case 137: case 138: case 140: case 141:
                case 143: case 144: case 146: case 147: case 149: case 150: case 152:
                case 153: case 155: case 156: case 158: case 159: case 161: case 162:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_eq_dark);
                    break;
                case 3:
                case 100: case 103: case 106: case 109: case 112: case 115: case 118:
                case 121: case 124: case 127: case 130: case 133: case 136: case 139:
                case 142: case 145: case 148: case 151: case 154: case 157: case 160:
                case 10001: case 10002: case 10003: case 10004:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_eq_light);
                    break;
                default:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_eq);
                    break;
            }
            // This retries with the plain icon when the variant came back null.
            if (d == null) {
                d = ContextCompat.getDrawable(skinContext, R.drawable.ic_action_eq);
            }
        }
        return d;
    }

    /**
     * This has the same resolution order as getViewLyricsIcon, applied to ic_menu_search.
     */
    public final Drawable getSearchIcon() {

        if (usingDefaultSkin) {
            // If we are using the skin that comes with the app load it from there.
            return ContextCompat.getDrawable(appContext, R.drawable.ic_menu_search);
        }
        // If not, check if the skin has it and if not load from the skinContext.
        Drawable d = getDrawableByName("ic_menu_search");
        if (d == null) {
            // This table must match the other getters. For example, 10002 gives the light icon and
            // 5 gives the plain one.
            switch (themeMode) {
                case 2: case 4:
                case 101: case 102: case 104: case 105: case 107: case 108: case 110:
                case 111: case 113: case 114: case 116: case 117: case 119: case 120:
                case 122: case 123: case 125: case 126: case 128: case 129: case 131:
                case 132: case 134: case 135: case 137: case 138: case 140: case 141:
                case 143: case 144: case 146: case 147: case 149: case 150: case 152:
                case 153: case 155: case 156: case 158: case 159: case 161: case 162:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_search_dark);
                    break;
                case 3:
                case 100: case 103: case 106: case 109: case 112: case 115: case 118:
                case 121: case 124: case 127: case 130: case 133: case 136: case 139:
                case 142: case 145: case 148: case 151: case 154: case 157: case 160:
                case 10001: case 10002: case 10003: case 10004:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_search_light);
                    break;
                default:
                    d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_search);
                    break;
            }
            // This retries with the plain icon when the variant came back null, so the result is
            // null only if that also fails.
            if (d == null) {
                d = ContextCompat.getDrawable(skinContext, R.drawable.ic_menu_search);
            }
        }
        return d;
    }
}
