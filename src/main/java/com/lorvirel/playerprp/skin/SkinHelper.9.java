package com.lorvirel.playerprp.skin;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;

// This file holds the final section of the skin helper class. That section supplies the
// icons, colours, drawables, bitmaps, toolbar setups and inflated row layouts used by the
// list, grid and now-playing screens, choosing between the skin and the default resources.
// Members used here but declared in other parts of the class:
//   private int getSkinInteger(String key)
//   private void applySkinTheme(Activity activity)
//   private void setupToolbar(AppCompatActivity activity, boolean flag, int layoutId)
//   private Drawable getDrawableByName(String name)
//   private int getListBackgroundColor()
//   private Bitmap loadDrawableBitmap(String name)
//   private int getColorByName(String name)
//   public final int getNowPlayingTitleColor()
//   public final int getNowPlayingTitleShadowColor()
//   public final int getNowPlayingArtistColor()
//   public final int getNowPlayingArtistShadowColor()
//   public final int getPlayerProColor()
//   public final Bitmap getAlbumArtPlaceholder(boolean nowPlaying)
//   public final View createListItemIconView(ViewGroup group, boolean withIcon)
@SuppressWarnings("deprecation")
public final class SkinHelper {

    private final String packageName;
    private final Context appContext;
    private final Context skinContext;
    private Resources defaultResources;
    private Resources skinResources;
    private LayoutInflater defaultInflater;
    private LayoutInflater skinInflater;
    private final LayoutInflater.Factory layoutFactory = new SkinViewFactory(this);
    private final boolean usingDefaultSkin;
    private final int themeMode;
    private boolean landscape;
    private PlayerProSettings settings;
    private boolean cachedFlag;
    private int cachedInt;
    private boolean cachedFlagD;
    private int cachedIntE;
    private boolean cachedFlagF;
    private int cachedIntG;
    private boolean cachedFlagH;
    private int cachedIntI;
    private boolean cachedFlagR;
    private int cachedIntS;
    private boolean cachedFlagT;
    private boolean cachedFlagX;
    private boolean cachedFlagZ;
    private IntPair headerCache;
    private MenuRowIds menuRowIds;
    public static EqualizerIds cachedSkinHelper;
    public static NowPlayingIds ListStyle = new NowPlayingIds();
    public static AppWidgetIds ThemeStyle = new AppWidgetIds();
    public static ListItemIds2 gridIds = new ListItemIds2(R.id.line1, R.id.line2, 0, R.id.icon, R.id.duration, R.id.progress_circle, R.id.menu, R.id.selector);
    public static ListItemIds listIds = new ListItemIds(R.id.line1, 0, R.id.icon, R.id.menu, R.id.selector);
    public static HeaderIds albumIds = new HeaderIds();
    public static IntPair headerIds = new IntPair(R.id.viewheader, R.id.action_undo);

    public final Drawable getMusicLibraryIcon() {
        Drawable playlistDrawable;
        if (this.usingDefaultSkin) {
            playlistDrawable = ContextCompat.getDrawable(this.appContext,
                    R.drawable.ic_settings_musiclibrary);
        } else {
            // Each skin icon getter follows this pattern: look the drawable up by name in the
            // skin, and fall back to the built-in resource through skinContext when the skin lacks
            // it.
            playlistDrawable = this.getDrawableByName("ic_settings_musiclibrary");
            if (playlistDrawable == null) {
                playlistDrawable = ContextCompat.getDrawable(this.skinContext,
                        R.drawable.ic_settings_musiclibrary);
            }
        }
        return playlistDrawable;
    }
    
    public final Drawable getShakerIcon() {
        Drawable shakerDrawable;
        if (this.usingDefaultSkin) {
            shakerDrawable = ContextCompat.getDrawable(this.appContext,
                    R.drawable.ic_settings_shaker);
        } else {
            shakerDrawable = this.getDrawableByName("ic_settings_shaker");
            if (shakerDrawable == null) {
                shakerDrawable = ContextCompat.getDrawable(this.skinContext,
                        R.drawable.ic_settings_shaker);
            }
        }
        return shakerDrawable;
    }

    public final Drawable getGridItemSelector() {
        Drawable gridSelectorDrawable;
        if (this.usingDefaultSkin) {
            gridSelectorDrawable = ContextCompat.getDrawable(this.appContext,
                    R.drawable.grid_item_selector);
            // For the default skin, the theme's selectableItemBackground is layered above the
            // selector. The TypedArray must be recycled once the drawable has been read. Skins get
            // their own selector with no extra layer.
            final int[] md = {R.attr.selectableItemBackground};
            final TypedArray array = this.appContext.obtainStyledAttributes(md);
            final Drawable drawable3 = array.getDrawable(0);
            array.recycle();
            gridSelectorDrawable = new LayerDrawable(new Drawable[]{gridSelectorDrawable, drawable3});
        } else {
            gridSelectorDrawable = this.getDrawableByName("grid_item_selector");
            if (gridSelectorDrawable == null) {
                gridSelectorDrawable = ContextCompat.getDrawable(this.skinContext,
                        R.drawable.grid_item_selector);
            }
        }
        return gridSelectorDrawable;
    }
    
    public final ListItemIds getListIds() {
        ListItemIds listItemIds;
        if (this.usingDefaultSkin) {
            listItemIds = SkinHelper.listIds;
        } else {
            // Each call builds a new set of ids by name in the skin package. Any id the skin does
            // not define comes back as 0. The default skin shares one static instance whose
            // play-indicator id is 0.
            listItemIds = new ListItemIds(
                    defaultResources.getIdentifier("line1", "id",
                            packageName),
                            defaultResources.getIdentifier("play_indicator",
                                    "id", packageName),
                                    defaultResources.getIdentifier("icon",
                                            "id", packageName),
                                            defaultResources.getIdentifier("menu",
                                                    "id", packageName),
                                                    defaultResources.getIdentifier("selector",
                                                            "id", packageName));
        }
        return listItemIds;
    }
    
    public final int getEmptyTextColor() {
        int emptyTextColor;
        if (this.usingDefaultSkin) {
            emptyTextColor = ContextCompat.getColor(this.appContext, R.color.emptytext);
        } else {
            emptyTextColor = this.getColorByName("emptytext");
            // A colour value of 0 is taken to mean "not found", so a skin cannot choose fully
            // transparent black here; it falls back to the built-in colour.
            if (emptyTextColor == 0) {
                emptyTextColor = ContextCompat.getColor(this.skinContext,
                        R.color.emptytext);
            }
        }
        return emptyTextColor;
    }

    public final int getEmptySubtextColor() {
        int emptySubtextColor;
        if (this.usingDefaultSkin) {
            emptySubtextColor = ContextCompat.getColor(this.appContext,
                    R.color.emptysubtext);
        } else {
            emptySubtextColor = this.getColorByName("emptysubtext");
            // Same 0-means-missing fallback as getEmptyTextColor.
            if (emptySubtextColor == 0) {
                emptySubtextColor = ContextCompat.getColor(this.skinContext,
                        R.color.emptysubtext);
            }
        }
        return emptySubtextColor;
    }
    
    public final Drawable getFlagIcon() {
        Drawable flagDrawable;
        if (this.usingDefaultSkin) {
            flagDrawable = ContextCompat.getDrawable(this.appContext, R.drawable.ic_flag);
        } else {
            flagDrawable = getDrawableByName("ic_flag");
            if (flagDrawable == null) {
                flagDrawable = ContextCompat.getDrawable(this.skinContext,
                        R.drawable.ic_flag);
            }
        }
        return flagDrawable;
    }

    /**
     * Reflection size in pixels, where 0 means no reflection. The default skin uses a fixed 12 in
     * landscape and 0 in portrait, and never reads the art-mode setting.
     */
    public final int getReflectionSize() {
        if (this.usingDefaultSkin) {
            if (this.landscape) {
                return 12;
            } else {
                return 0;
            }
        }
        // The skin can switch reflection off with a boolean named "display_reflection"; when it
        // does, the reflection appears only in landscape. When the flag is missing or true, it
        // appears only for the "player_art_normal" and "player_art_padded" art modes, whatever the
        // orientation.
        final int reflectionId = defaultResources.getIdentifier("display_reflection", "bool", packageName);
        if (reflectionId != 0 && !defaultResources.getBoolean(reflectionId)) {
            // Reflection disabled by the skin: only shown in landscape
            if (!this.landscape) {
                return 0;
            }
        } else {
            final String playerArtMode = settings.getPlayerArt();
            if (!"player_art_normal".equals(playerArtMode) && !"player_art_padded".equals(playerArtMode)) {
                return 0;
            }
        }
        return getSkinInteger("display_reflection_size");
    }
    
    /**
     * This is not the exact negation of isPaddedArt, which is also false in landscape. Both can
     * return true in landscape with padded art off.
     */
    public final boolean isNotPaddedArt() {
        return !"player_art_padded".equals(this.settings.getPlayerArt());
    }
    
    public final boolean isPaddedArt() {
        return !this.landscape && "player_art_padded".equals(this.settings.getPlayerArt());
    }
    
    public final Bitmap getUnknownGridArt(final int width) {
        Bitmap scaledBitmap = null;
        Bitmap originalBitmap;
        if (this.usingDefaultSkin) {
            originalBitmap = BitmapFactory.decodeResource(this.defaultResources,
                    R.drawable.artistart_unknown_grid);
        } else {
            // Lookup order for a skin: composer art, then artist art, then generic art, then the
            // built-in artist art. The default skin always uses the built-in artist art.
            originalBitmap = loadDrawableBitmap("composerart_unknown_grid");
            if (originalBitmap == null) {
                originalBitmap = loadDrawableBitmap("artistart_unknown_grid");
                if (originalBitmap == null) {
                    originalBitmap = loadDrawableBitmap("art_unknown_grid");
                    if (originalBitmap == null) {
                        originalBitmap = BitmapFactory.decodeResource(this.skinResources, R.drawable.artistart_unknown_grid);
                    }
                }
            }
        }
        // The result is always square, width by width. A bitmap that already has that size is
        // returned as is and not copied, so a caller must not assume it owns a fresh copy.
        if (originalBitmap != null && (originalBitmap.getWidth() != width || originalBitmap.getHeight() != width)) {
            try {
                scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, width, width, true);
            } catch (OutOfMemoryError error) {
                Log.e("SkinHelper", "OOM: width=" + originalBitmap.getWidth() + ",height=" + originalBitmap.getHeight(), error);
            }
            // The original is recycled only when a different bitmap was produced. If scaling runs
            // out of memory, scaledBitmap stays null, the original is still recycled, and the
            // method returns null.
            if (scaledBitmap != originalBitmap) {
                originalBitmap.recycle();
            }
        } else {
            scaledBitmap = originalBitmap;
        }
        return scaledBitmap;
    }
    
    public final View inflateListItem(final ViewGroup viewGroup) {
        // A list row built without an icon.
        return createListItemIconView(viewGroup, false);
    }

    public final ToolbarViews setupBrowsingActivity(final AppCompatActivity activity) {
        applySkinTheme(activity);
        // setStatusBarColor exists only from API 21. The colour applies only when the skin defines
        // "statusbar_color", and the default skin keeps the theme's status bar.
        if (!this.usingDefaultSkin && Build.VERSION.SDK_INT >= 21) {
            final int statusBarColorId = defaultResources.getIdentifier("statusbar_color", "color", packageName);
            if (statusBarColorId != 0) {
                final int color = ContextCompat.getColor(this.appContext, statusBarColorId);
                activity.getWindow().setStatusBarColor(color);
            }
        }
        // Theme modes from 100 upward use the material browsing layout, lower modes the plain one.
        setupToolbar(activity, true, this.themeMode >= 100 ? R.layout.browsing_material_layout : R.layout.browsing_layout);
        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.pptoolbar);
        final View nowplaying = activity.findViewById(R.id.nowplaying);
        final ImageView thumbart = (ImageView) nowplaying.findViewById(R.id.nowplaying_thumbart);
        final TextView title = (TextView) nowplaying.findViewById(R.id.nowplaying_title);
        final TextView artist = (TextView) nowplaying.findViewById(R.id.nowplaying_artist);
        final ImageButton pause = (ImageButton) nowplaying.findViewById(R.id.nowplaying_pause);
        final View artContainer = nowplaying.findViewById(R.id.nowplaying_art_container);
        final ImageView art1 = (ImageView) nowplaying.findViewById(R.id.nowplaying_art1);
        final ImageView art2 = (ImageView) nowplaying.findViewById(R.id.nowplaying_art2);
        if (!this.usingDefaultSkin) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).setBackgroundColor(getListBackgroundColor());
            Drawable pauseBg = null;
            nowplaying.setBackgroundDrawable(null);
            final Drawable artContainerBg = this.usingDefaultSkin ? null : getDrawableByName("nowplaying_bg_selector");
            if (artContainerBg != null) {
                artContainer.setBackgroundDrawable(artContainerBg);
            }
            title.setTextColor(getNowPlayingTitleColor());
            // Text shadow with a 1.1 px radius, offset 1.1 px downward and not sideways.
            title.setShadowLayer(1.1F, 0.0F, 1.1F, getNowPlayingTitleShadowColor());
            artist.setTextColor(getNowPlayingArtistColor());
            artist.setShadowLayer(1.1F, 0.0F, 1.1F, getNowPlayingArtistShadowColor());
            pause.setImageDrawable(getPauseSelector());
            if (!this.usingDefaultSkin) {
                pauseBg = getDrawableByName("nowplaying_pause_bg");
            }
            // An animated pause background is ignored and only a static one is applied, so the
            // button keeps its layout background in that case.
            if (pauseBg != null && !(pauseBg instanceof AnimationDrawable)) {
                pause.setBackgroundDrawable(pauseBg);
            }
        }
        return new ToolbarViews(toolbar, nowplaying, thumbart, title, artist, pause, artContainer, art1, art2);
    }

    public final boolean isDarkTheme() {
        // Dark modes are 3, 4, every third value from 100 through 160 (100, 103, ... 160), and
        // 10001 to 10004. Every other value counts as light.
        switch (this.themeMode) {
            case 3:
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
            case 157:
            case 160:
            case 10001:
            case 10002:
            case 10003:
            case 10004:
                return true;
            default:
                return false;
        }
    }

    public final int getListBgColor() {
        if (this.usingDefaultSkin) {
            return ContextCompat.getColor(this.appContext, R.color.list_bg);
        }
        // Unlike getEmptyTextColor, there is no fallback to the built-in colour when the skin
        // lacks "list_bg".
        return getColorByName("list_bg");
    }

    public final Bitmap getScaledAlbumArtPlaceholder(final int size) {
        final Bitmap originalBitmap = getAlbumArtPlaceholder(true);
        if (originalBitmap != null && (originalBitmap.getWidth() != size || originalBitmap.getHeight() != size)) {
            Bitmap scaledBitmap;
            try {
                scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, size, size, true);
            } catch (OutOfMemoryError error) {
                Log.e("SkinHelper", "OOM: width=" + originalBitmap.getWidth() + ",height=" + originalBitmap.getHeight(), error);
                scaledBitmap = null;
            }
            // Unlike the grid art, a failed scale here falls back to the unscaled placeholder
            // rather than null. The original is recycled only once a separate scaled copy exists.
            if (scaledBitmap != null) {
                if (scaledBitmap != originalBitmap) {
                    originalBitmap.recycle();
                }
                return scaledBitmap;
            }
        }
        return originalBitmap;
    }

    public final View inflateListHeader(final ViewGroup group) {
        int layoutId = R.layout.list_item_header;
        LayoutInflater inflater;
        if (this.usingDefaultSkin) {
            inflater = defaultInflater;
        } else {
            // The layout id is looked up by name only once per instance. An id of 0 means the skin
            // has no such layout, so the built-in layout is inflated through skinInflater instead.
            if (!cachedFlagF) {
                cachedIntG = defaultResources.getIdentifier("list_item_header", "layout", packageName);
                cachedFlagF = true;
            }
            if (cachedIntG != 0) {
                inflater = defaultInflater;
                layoutId = cachedIntG;
            } else {
                inflater = skinInflater;
            }
        }
        return inflater.inflate(layoutId, group, false);
    }

    public final ToolbarViews setupSimpleBrowsingActivity(final AppCompatActivity activity) {
        // Theme and status-bar handling match setupBrowsingActivity.
        applySkinTheme(activity);
        if (!this.usingDefaultSkin && Build.VERSION.SDK_INT >= 21) {
            final int statusBarColorId = defaultResources.getIdentifier("statusbar_color", "color", packageName);
            if (statusBarColorId != 0) {
                final int color = ContextCompat.getColor(this.appContext, statusBarColorId);
                activity.getWindow().setStatusBarColor(color);
            }
        }
        // Always the plain browsing layout, whatever the theme mode. Only the toolbar and the
        // now-playing view are filled in; the other slots of the returned holder are null.
        setupToolbar(activity, true, R.layout.browsing_layout);
        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.pptoolbar);
        final View nowplaying = activity.findViewById(R.id.nowplaying);
        if (!this.usingDefaultSkin) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).setBackgroundColor(getListBackgroundColor());
        }
        return new ToolbarViews(toolbar, nowplaying, null, null, null, null, null, null, null);
    }

    public final int getHighlightColor() {
        if (this.usingDefaultSkin) {
            return ContextCompat.getColor(this.appContext, R.color.highlight_color);
        }
        return getColorByName("highlight_color");
    }

    public final Bitmap getPickArtFailedBitmap(final int size) {
        Bitmap originalBitmap;
        if (this.usingDefaultSkin) {
            try {
                originalBitmap = BitmapFactory.decodeResource(defaultResources, R.drawable.pickart_failed);
            } catch (OutOfMemoryError error) {
                Log.e("SkinHelper", "Failed to load bitmap: ", error);
                originalBitmap = null;
            }
        } else {
            // Each load attempt catches OutOfMemoryError on its own. The built-in image is tried
            // whenever the skin attempt ends with null, whether the skin lacked the image or ran
            // out of memory.
            try {
                originalBitmap = loadDrawableBitmap("pickart_failed");
            } catch (OutOfMemoryError error) {
                Log.e("SkinHelper", "Failed to load bitmap: ", error);
                originalBitmap = null;
            }
            if (originalBitmap == null) {
                try {
                    originalBitmap = BitmapFactory.decodeResource(skinResources, R.drawable.pickart_failed);
                } catch (OutOfMemoryError error) {
                    Log.e("SkinHelper", "Failed to load bitmap: ", error);
                }
            }
        }
        Bitmap scaledBitmap;
        // A null result can come from either step: both loads failed, or the scale ran out of
        // memory, in which case the loaded original has already been recycled.
        if (originalBitmap != null && (originalBitmap.getWidth() != size || originalBitmap.getHeight() != size)) {
            try {
                scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, size, size, true);
            } catch (OutOfMemoryError error) {
                Log.e("SkinHelper", "Failed to load bitmap: ", error);
                scaledBitmap = null;
            }
            if (scaledBitmap != originalBitmap) {
                originalBitmap.recycle();
            }
        } else {
            scaledBitmap = originalBitmap;
        }
        return scaledBitmap;
    }

    public final View inflateListItemProgress(final ViewGroup group) {
        int layoutId = R.layout.list_item_icon_progress;
        LayoutInflater inflater;
        if (this.usingDefaultSkin) {
            inflater = defaultInflater;
        } else {
            // A "_v4" layout in the skin takes precedence over the plain name. Whichever one is
            // found is cached, and 0 caches the fallback to the built-in layout.
            if (!cachedFlagD) {
                cachedIntE = defaultResources.getIdentifier("list_item_icon_progress_v4", "layout", packageName);
                if (cachedIntE == 0) {
                    cachedIntE = defaultResources.getIdentifier("list_item_icon_progress", "layout", packageName);
                }
                cachedFlagD = true;
            }
            if (cachedIntE != 0) {
                inflater = defaultInflater;
                layoutId = cachedIntE;
            } else {
                inflater = skinInflater;
            }
        }
        return inflater.inflate(layoutId, group, false);
    }

    public final int getPlayerProThemeColor() {
        if (this.usingDefaultSkin) {
            return ContextCompat.getColor(this.appContext, R.color.playerpro_color);
        }
        return getColorByName("playerpro_color");
    }

    public final View inflateGridItem(final ViewGroup group) {
        int layoutId = R.layout.grid_item_common;
        LayoutInflater inflater;
        if (this.usingDefaultSkin) {
            inflater = defaultInflater;
        } else {
            // Same lookup and caching as the progress row: "grid_item_common_v4" is preferred,
            // then "grid_item_common", then the built-in layout through skinInflater.
            if (!cachedFlagH) {
                cachedIntI = defaultResources.getIdentifier("grid_item_common_v4", "layout", packageName);
                if (cachedIntI == 0) {
                    cachedIntI = defaultResources.getIdentifier("grid_item_common", "layout", packageName);
                }
                cachedFlagH = true;
            }
            if (cachedIntI != 0) {
                inflater = defaultInflater;
                layoutId = cachedIntI;
            } else {
                inflater = skinInflater;
            }
        }
        return inflater.inflate(layoutId, group, false);
    }

    // White when it contrasts enough with the list background, black otherwise
    public final int getContrastingTextColor() {
        // calculateContrast needs an opaque background, so the alpha of the list colour is forced
        // to 255 first. For a white background the ratio is 1.0, below 3.0, so black is returned.
        if (ColorUtils.calculateContrast(Color.WHITE, ColorUtils.setAlphaComponent(getListBgColor(), 255)) >= 3.0) {
            return Color.WHITE;
        }
        return Color.BLACK;
    }

    public final Drawable getTourIcon() {
        final ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        // The circle's intrinsic size comes from the built-in dimension in skinResources, for
        // every skin.
        final int size = skinResources.getDimensionPixelSize(R.dimen.taptarget_tour_dimen);
        circle.setIntrinsicWidth(size);
        circle.setIntrinsicHeight(size);
        final int color = getPlayerProColor();
        circle.getPaint().setColor(color);
        final int iconId;
        // White against the circle colour decides the glyph: a contrast of 3.0 or more picks the
        // dark-named icon, anything lower picks the light-named one.
        if (ColorUtils.calculateContrast(Color.WHITE, ColorUtils.setAlphaComponent(color, 255)) >= 3.0) {
            iconId = R.drawable.ic_action_tour_dark;
        } else {
            iconId = R.drawable.ic_action_tour_light;
        }
        final Drawable icon = ContextCompat.getDrawable(skinContext, iconId);
        final LayerDrawable layers = new LayerDrawable(new Drawable[]{circle, icon});
        // setLayerGravity exists only from API 23. Older versions centre the glyph with equal
        // insets instead: a 48 px circle with a 24 px icon gives an inset of (48 - 24) / 2 = 12 on
        // every side.
        if (Build.VERSION.SDK_INT >= 23) {
            layers.setLayerGravity(1, Gravity.CENTER);
        } else {
            final int inset = (size - icon.getIntrinsicWidth()) / 2;
            layers.setLayerInset(1, inset, inset, inset, inset);
        }
        return layers;
    }
    
    public final Drawable getPlayingListIndicator() {
        Drawable indicatorDrawable;
        if (this.usingDefaultSkin) {
            indicatorDrawable = ContextCompat.getDrawable(this.appContext,
                    R.drawable.indicator_ic_mp_playing_list);
        } else {
            indicatorDrawable = getDrawableByName("indicator_ic_mp_playing_list");
            if (indicatorDrawable == null) {
                indicatorDrawable = ContextCompat.getDrawable(this.skinContext,
                        R.drawable.indicator_ic_mp_playing_list);
            }
        }
        return indicatorDrawable;
    }
    
    public final Drawable getEditHideTrueIcon() {
        Drawable hideTrueDrawable;
        if (this.usingDefaultSkin) {
            hideTrueDrawable = ContextCompat.getDrawable(this.appContext,
                    R.drawable.slidingmenu_edit_hide_true);
        } else {
            hideTrueDrawable = getDrawableByName("slidingmenu_edit_hide_true");
            if (hideTrueDrawable == null) {
                hideTrueDrawable = ContextCompat.getDrawable(this.skinContext,
                        R.drawable.slidingmenu_edit_hide_true);
            }
        }
        return hideTrueDrawable;
    }

    public final Drawable getEditHideFalseIcon() {
        Drawable hideFalseDrawable;
        if (this.usingDefaultSkin) {
            hideFalseDrawable = ContextCompat.getDrawable(this.appContext,
                    R.drawable.slidingmenu_edit_hide_false);
        } else {
            hideFalseDrawable = getDrawableByName("slidingmenu_edit_hide_false");
            if (hideFalseDrawable == null) {
                hideFalseDrawable = ContextCompat.getDrawable(this.skinContext,
                        R.drawable.slidingmenu_edit_hide_false);
            }
        }
        return hideFalseDrawable;
    }
    
    public final Drawable getEditDeleteIcon() {
        Drawable deleteDrawable;
        if (this.usingDefaultSkin) {
            deleteDrawable = ContextCompat.getDrawable(this.appContext,
                    R.drawable.slidingmenu_edit_delete);
        } else {
            deleteDrawable = getDrawableByName("slidingmenu_edit_delete");
            if (deleteDrawable == null) {
                deleteDrawable = ContextCompat.getDrawable(this.skinContext,
                        R.drawable.slidingmenu_edit_delete);
            }
        }
        return deleteDrawable;
    }
    
    public final Drawable getRowBgSelector() {
        Drawable rowBgDrawable;
        if (this.usingDefaultSkin) {
            rowBgDrawable = ContextCompat.getDrawable(appContext,
                    R.drawable.slidingmenu_row_bg_selector);
        } else {
            rowBgDrawable = getDrawableByName("slidingmenu_row_bg_selector");
            if (rowBgDrawable == null) {
                rowBgDrawable = ContextCompat.getDrawable(skinContext,
                        R.drawable.slidingmenu_row_bg_selector);
            }
        }
        return rowBgDrawable;
    }

    public final Drawable getRowBgSelectedSelector() {
        Drawable rowBgSelectedDrawable;
        if (this.usingDefaultSkin) {
            rowBgSelectedDrawable = ContextCompat.getDrawable(this.appContext,
                    R.drawable.slidingmenu_row_bg_selected_selector);
        } else {
            rowBgSelectedDrawable = getDrawableByName("slidingmenu_row_bg_selected_selector");
            if (rowBgSelectedDrawable == null) {
                rowBgSelectedDrawable = ContextCompat.getDrawable(this.skinContext,
                        R.drawable.slidingmenu_row_bg_selected_selector);
            }
        }
        return rowBgSelectedDrawable;
    }
    
    public final Drawable getPauseSelector() {
        Drawable pauseDrawable;
        if (this.usingDefaultSkin) {
            pauseDrawable = ContextCompat.getDrawable(appContext,
                    R.drawable.nowplaying_pause_selector);
        } else {
            pauseDrawable = getDrawableByName("nowplaying_pause_selector");
            if (pauseDrawable == null) {
                pauseDrawable = ContextCompat.getDrawable(skinContext,
                        R.drawable.nowplaying_pause_selector);
            }
        }
        return pauseDrawable;
    }
    
    public final AnimationDrawable getControlBgAnimation() {
        AnimationDrawable bgAnim;
        if (this.usingDefaultSkin) {
            bgAnim = (AnimationDrawable) ContextCompat
                    .getDrawable(this.appContext, R.drawable.mp_control_bg);
        } else {
            // The resource must be an animation drawable in both the skin and the built-in set,
            // because the result is cast without a check.
            bgAnim = (AnimationDrawable) getDrawableByName("mp_control_bg");
            if (bgAnim == null) {
                bgAnim = (AnimationDrawable) ContextCompat
                        .getDrawable(this.skinContext, R.drawable.mp_control_bg);
            }
        }
        return bgAnim;
    }
    
    public final Drawable getPlayingGridIndicator() {
        Drawable indicatorDrawable;
        if (this.usingDefaultSkin) {
            indicatorDrawable = ContextCompat.getDrawable(this.appContext,
                    R.drawable.indicator_ic_mp_playing_grid);
        } else {
            indicatorDrawable = getDrawableByName("indicator_ic_mp_playing_grid");
            if (indicatorDrawable == null) {
                indicatorDrawable = ContextCompat.getDrawable(this.skinContext,
                        R.drawable.indicator_ic_mp_playing_grid);
            }
        }
        return indicatorDrawable;
    }
    
    public final Drawable getMoveIcon() {
        Drawable moveDrawable;
        if (this.usingDefaultSkin) {
            moveDrawable = ContextCompat.getDrawable(this.appContext, R.drawable.ic_mp_move);
        } else {
            moveDrawable = getDrawableByName("ic_mp_move");
            if (moveDrawable == null) {
                moveDrawable = ContextCompat.getDrawable(this.skinContext,
                        R.drawable.ic_mp_move);
            }
        }
        return moveDrawable;
    }
    
    public final Bitmap getAlbumUnknownListArt() {
        Bitmap albumListArt;
        if (this.usingDefaultSkin) {
            albumListArt = BitmapFactory.decodeResource(defaultResources,
                    R.drawable.albumart_unknown_list);
        } else {
            albumListArt = loadDrawableBitmap("albumart_unknown_list");
            if (albumListArt == null) {
                albumListArt = BitmapFactory.decodeResource(skinResources,
                        R.drawable.albumart_unknown_list);
            }
        }
        return albumListArt;
    }

    public final Bitmap getArtistUnknownListArt() {
        Bitmap artistListArt;
        if (this.usingDefaultSkin) {
            artistListArt = BitmapFactory.decodeResource(defaultResources,
                    R.drawable.artistart_unknown_list);
        } else {
            artistListArt = loadDrawableBitmap("artistart_unknown_list");
            if (artistListArt == null) {
                artistListArt = BitmapFactory.decodeResource(skinResources,
                        R.drawable.artistart_unknown_list);
            }
        }
        return artistListArt;
    }
    
    public final Bitmap getComposerUnknownListArt() {
        Bitmap composerListArt;
        if (this.usingDefaultSkin) {
            // The default skin has no composer image and reuses the artist art. A skin may supply
            // composer art, then artist art, before the built-in artist art is used.
            composerListArt = BitmapFactory.decodeResource(defaultResources,
                    R.drawable.artistart_unknown_list);
        } else {
            composerListArt = loadDrawableBitmap("composerart_unknown_list");
            if (composerListArt == null) {
                composerListArt = loadDrawableBitmap("artistart_unknown_list");
                if (composerListArt == null) {
                    composerListArt = BitmapFactory.decodeResource(skinResources,
                            R.drawable.artistart_unknown_list);
                }
            }
        }
        return composerListArt;
    }
    
    public final Bitmap getVideoUnknownListArt() {
        Bitmap videoListArt;
        if (this.usingDefaultSkin) {
            videoListArt = BitmapFactory.decodeResource(defaultResources,
                    R.drawable.videoart_unknown_list);
        } else {
            videoListArt = loadDrawableBitmap("videoart_unknown_list");
            if (videoListArt == null) {
                videoListArt = BitmapFactory.decodeResource(skinResources,
                        R.drawable.videoart_unknown_list);
            }
        }
        return videoListArt;
    }
    
    public final Bitmap getAlbumUnknownNowPlayingArt() {
        Bitmap nowPlayingArt;
        if (this.usingDefaultSkin) {
            nowPlayingArt = BitmapFactory.decodeResource(defaultResources,
                    R.drawable.albumart_unknown_nowplaying);
        } else {
            nowPlayingArt = loadDrawableBitmap("albumart_unknown_nowplaying");
            if (nowPlayingArt == null) {
                nowPlayingArt = BitmapFactory.decodeResource(skinResources,
                        R.drawable.albumart_unknown_nowplaying);
            }
        }
        return nowPlayingArt;
    }
    
    public final Bitmap getNowPlayingArt() {
        return getAlbumArtPlaceholder(false);
    }
    
    public final Drawable getAlbumUnknownArt() {
        try {
            Drawable unknownDrawable;
            if (this.usingDefaultSkin) {
                unknownDrawable = ContextCompat.getDrawable(this.appContext,
                        R.drawable.albumart_unknown);
            } else {
                unknownDrawable = getDrawableByName("albumart_unknown");
                if (unknownDrawable == null) {
                    unknownDrawable = ContextCompat.getDrawable(this.skinContext,
                            R.drawable.albumart_unknown);
                }
            }
            return unknownDrawable;
        } catch (OutOfMemoryError error) {
            return null;
        }
    }
    
    public final Bitmap getArtistUnknownArt() {
        try {
            Bitmap unknownArt;
            if (this.usingDefaultSkin) {
                unknownArt = BitmapFactory.decodeResource(defaultResources,
                        R.drawable.artistart_unknown);
            } else {
                // The skin image is looked up by name and decoded directly rather than through
                // loadDrawableBitmap. When the name is absent, the built-in artist image is used.
                final int resId = defaultResources.getIdentifier(
                        "artistart_unknown", "drawable", packageName);
                if (resId != 0) {
                    unknownArt = BitmapFactory.decodeResource(defaultResources, resId);
                } else {
                    unknownArt = BitmapFactory.decodeResource(skinResources,
                            R.drawable.artistart_unknown);
                }
            }
            return unknownArt;
        } catch (OutOfMemoryError error) {
            return null;
        }
    }
}
