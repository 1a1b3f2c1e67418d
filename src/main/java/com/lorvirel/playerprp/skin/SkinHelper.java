/*
 * Supplies the player's layouts, view ids, colours, drawables and bitmaps from one of two places.
 * When the selected skin is "ppo" they come from the app's own resources; otherwise they come from
 * a separately installed skin package whose resources are found by name through getIdentifier. The
 * constructor settles the skin once: it loads the package context and falls back to "ppo", writing
 * that back to the settings, when the package cannot be loaded or reports a skin_version_code of 2
 * or less; it also reads the skin_theme integer into themeMode. Activity setup methods apply the
 * theme first, then the skin's status bar colour, then setupToolbar, which stacks a theme-specific
 * toolbar above the screen layout. Most getters try the skin resource by name and fall back to a
 * bundled one, some choosing a light or dark variant from themeMode, and a few identifier lookups
 * are cached per instance while the static id sets are shared by every instance.
 */
package com.lorvirel.playerprp.skin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.widgets.SlidingTab;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

/**
 * Helper class for skins
 */
@SuppressWarnings("deprecation")
public final class SkinHelper {

	/**
	 * Header view ids for the bundled skin, built through the byte constructor. getHeaderIds
	 * returns this one shared instance for the bundled skin and for any skin that defines no
	 * header_title id. A caller that changes its fields therefore changes them for every later
	 * caller and every SkinHelper instance.
	 */
	public static HeaderIds albumIds = new HeaderIds((byte) 0);

	/**
	 * Shared now-playing id holder built through the same byte constructor as playerIds. Being
	 * static, one instance serves every SkinHelper created in the process.
	 */
	public static NowPlayingIds nowPlayingIds = new NowPlayingIds((byte) 0);

	/**
	 * Bundled list-row ids in the order getListIds uses for a skin: line1, play_indicator, icon,
	 * menu, selector. The second slot is 0, so bundled rows report no play-indicator view.
	 * getListIds returns this shared instance for the bundled skin.
	 */
	public static ListItemIds listIds = new ListItemIds(R.id.line1, 0, R.id.icon, R.id.menu, R.id.selector);

	/**
	 * Static widget id holder. applyLockscreenLayout declares a local variable with the same name,
	 * and inside that method the local hides this field.
	 */
	public static AppWidgetIds appWidgetIds = new AppWidgetIds((byte) 0);

	/**
	 * Bundled sliding-menu header ids, ordered as in getSectionHeaderIds and inflateHeader: the
	 * header title view first, the undo action second. Because the skin lookups keep the same
	 * order, callers can read first and second the same way whichever skin is active.
	 */
	public static IntPair headerIds = new IntPair(R.id.viewheader, R.id.action_undo);

	/**
	 * Bundled equalizer ids, returned by setupEqualizer for the bundled skin and when a skin has
	 * no equalizer layout. The arguments follow the same order as the skin-built holder in
	 * setupEqualizer. The seventh slot (the menu) is 0 here, and so are all ten band "space" ids.
	 * Each band array holds ten entries, index 0 for band 1 through index 9 for band 10.
	 */
	public static EqualizerIds equalizerIds = new EqualizerIds(R.id.eq_title, R.id.eq_preamp,
			R.id.eq_preamp_v, R.id.eq_preamp_reset, R.id.presets_spinner, R.id.presets_spinner_title, 0, R.id.eq_reset,
			R.id.eq_edit, R.id.eq_save, R.id.eq_enabled, R.id.eq_virtualizer, R.id.eq_virtualizer_title,
			R.id.eq_enveffect, R.id.eq_enveffect_title, R.id.eq_bassboost, R.id.eq_bassboost_title,
			R.id.eq_volumeboost, R.id.eq_volumeboost_v, R.id.eq_volumeboost_title, new int[] { R.id.eq_band1,
					R.id.eq_band2, R.id.eq_band3, R.id.eq_band4, R.id.eq_band5, R.id.eq_band6, R.id.eq_band7,
					R.id.eq_band8, R.id.eq_band9, R.id.eq_band10 }, new int[] { R.id.eq_band1_minrange,
					R.id.eq_band2_minrange, R.id.eq_band3_minrange, R.id.eq_band4_minrange, R.id.eq_band5_minrange,
					R.id.eq_band6_minrange, R.id.eq_band7_minrange, R.id.eq_band8_minrange, R.id.eq_band9_minrange,
					R.id.eq_band10_minrange }, new int[] { R.id.eq_band1_maxrange, R.id.eq_band2_maxrange,
					R.id.eq_band3_maxrange, R.id.eq_band4_maxrange, R.id.eq_band5_maxrange, R.id.eq_band6_maxrange,
					R.id.eq_band7_maxrange, R.id.eq_band8_maxrange, R.id.eq_band9_maxrange, R.id.eq_band10_maxrange },
			new int[] { R.id.eq_band1_centerrange, R.id.eq_band2_centerrange, R.id.eq_band3_centerrange,
					R.id.eq_band4_centerrange, R.id.eq_band5_centerrange, R.id.eq_band6_centerrange,
					R.id.eq_band7_centerrange, R.id.eq_band8_centerrange, R.id.eq_band9_centerrange,
					R.id.eq_band10_centerrange }, new int[] { R.id.eq_band1_freq, R.id.eq_band2_freq,
					R.id.eq_band3_freq, R.id.eq_band4_freq, R.id.eq_band5_freq, R.id.eq_band6_freq, R.id.eq_band7_freq,
					R.id.eq_band8_freq, R.id.eq_band9_freq, R.id.eq_band10_freq }, new int[] { 0, 0, 0, 0, 0, 0, 0, 0,
					0, 0 }, new int[] { R.id.eq_band1_icon, R.id.eq_band2_icon, R.id.eq_band3_icon, R.id.eq_band4_icon,
					R.id.eq_band5_icon, R.id.eq_band6_icon, R.id.eq_band7_icon, R.id.eq_band8_icon, R.id.eq_band9_icon,
					R.id.eq_band10_icon }, new int[] { R.id.eq_band1_seekbar, R.id.eq_band2_seekbar,
					R.id.eq_band3_seekbar, R.id.eq_band4_seekbar, R.id.eq_band5_seekbar, R.id.eq_band6_seekbar,
					R.id.eq_band7_seekbar, R.id.eq_band8_seekbar, R.id.eq_band9_seekbar, R.id.eq_band10_seekbar },
			new int[] { R.id.eq_band1_seekbar_v, R.id.eq_band2_seekbar_v, R.id.eq_band3_seekbar_v,
					R.id.eq_band4_seekbar_v, R.id.eq_band5_seekbar_v, R.id.eq_band6_seekbar_v, R.id.eq_band7_seekbar_v,
					R.id.eq_band8_seekbar_v, R.id.eq_band9_seekbar_v, R.id.eq_band10_seekbar_v });

	private int cachedThirdInt;
	private boolean fourthIntCached;
	private int cachedFourthInt;
	private boolean fifthIntCached;
	private int cachedFifthInt;
	private boolean sixthIntCached;
	private int cachedSixthInt;
	private boolean seventhIntCached;
	private int cachedSeventhInt;
	private boolean firstIntCached;
	private int cachedFirstInt;
	private boolean menuRowIdsCached;
	/**
	 * Null until loadIdentifiers first runs. getIconId and createRowHolder each call
	 * loadIdentifiers before reading it, so that call must stay ahead of any access to its fields.
	 */
	private MenuRowIds menuRowIds;
	private boolean headerCacheLoaded;
	/**
	 * Null until getSectionHeaderIds or inflateHeader first runs for a skin, whichever comes
	 * first. Both fill it from the same two names and set headerIdsResolved, so the lookup happens
	 * once per instance and both methods see the same pair.
	 */
	private IntPair headerCache;
	private boolean secondIntCached;
	private int cachedSecondInt;
	private boolean thirdIntCached;
	/**
	 * Created during field initialisation with a reference to this helper. The constructor
	 * installs it on skinInflater only for a non-default skin, so views inflated from skin layouts
	 * pass through it while the bundled inflater is left untouched.
	 */
	private final LayoutInflater.Factory layoutFactory = new SkinViewFactory(this);
	/**
	 * Either "ppo" for the bundled skin or the skin's package name. It is the package argument of
	 * every getIdentifier lookup below, so skin resources are always searched in this package.
	 */
	private final String packageName;
	/**
	 * Fixed after construction. Nearly every public method branches on it first; true means
	 * bundled R ids are used directly and no name lookups happen.
	 */
	private final boolean usingDefaultSkin;
	private final Context appContext;
	/**
	 * The skin package's context, or the same object as appContext when the bundled skin is used
	 * or the skin failed to load. Skin colour and drawable ids must be resolved through it,
	 * because those ids belong to the skin package.
	 */
	private final Context skinContext;
	/**
	 * Inflater of skinContext, so layouts it inflates resolve their references in the skin
	 * package. For the bundled skin it is the app's own inflater, which is why some bundled
	 * branches use it with R.layout ids.
	 */
	private LayoutInflater skinInflater;
	/**
	 * Inflater of the app context. It is used for R.layout ids, including the toolbar wrapper and
	 * the fallback layouts inflated when a skin lacks a layout.
	 */
	private LayoutInflater defaultInflater;
	private Resources skinResources;
	private Resources appResources;
	/**
	 * Despite its name, this holds skinResources, assigned in the constructor. For the bundled
	 * skin both come from the app context, so bundled R.drawable ids decode correctly through it;
	 * for a skin, every by-name lookup goes through it.
	 */
	private Resources defaultResources;
	private PlayerProSettings settings;
	/**
	 * Captured once in the constructor from the skin resources' configuration. The shown code
	 * never updates it, so the value reflects the orientation at the time this helper was created.
	 */
	private boolean landscape;
	/**
	 * -1 for the bundled skin or when the skin defines no skin_theme integer; otherwise the skin's
	 * value. applySkinTheme, createToolbarLayout and the icon getters all switch on it.
	 */
	private final int themeMode;


	/**
	 * Bundled song-row ids in the order getSongRowIds builds for a skin: line1, line2,
	 * play_indicator, icon, duration, progress_circle, menu, selector. The play indicator slot is
	 * 0, meaning no such view in the bundled row.
	 */
	public static ListItemIds2 songRowIds = new ListItemIds2(R.id.line1, R.id.line2, 0, R.id.icon, R.id.duration,
			R.id.progress_circle, R.id.menu, R.id.selector);
    /**
     * Returned by setupPlayer for the bundled skin. Being static, every caller receives the same
     * instance, unlike the fresh holder built for a skin.
     */
    public static NowPlayingIds playerIds = new NowPlayingIds((byte) 0);
    /**
     * In the built-in path of applyLockscreenLayout, its exitTabId locates the SlidingTab in the
     * bundled lockscreen layout.
     */
    public static AppWidgetIds lockscreenIds = new AppWidgetIds((byte) 0);
    /**
     * Holds the same eight ids in the same order as songRowIds.
     */
    public static ListItemIds2 listItemIds = new ListItemIds2(R.id.line1, R.id.line2, 0, R.id.icon, R.id.duration,
            R.id.progress_circle, R.id.menu, R.id.selector);
    /**
     * Holds the same eight ids in the same order as songRowIds and listItemIds.
     */
    public static ListItemIds2 gridIds = new ListItemIds2(R.id.line1, R.id.line2, 0, R.id.icon, R.id.duration, R.id.progress_circle, R.id.menu, R.id.selector);
    // ---- Constants ----

    // Skin resource type/name constants
    private static final String TYPE_ID = "id";
    /**
     * Resource-type names passed to getIdentifier. Other methods pass the same words as string
     * literals, which is equivalent.
     */
    private static final String TYPE_DRAWABLE = "drawable";
    private static final String TYPE_LAYOUT = "layout";
    private static final String TYPE_STYLE = "style";
    private static final String TYPE_COLOR = "color";
    /**
     * Each xxxResolved flag below pairs with the int after it. Once the flag is true, the int
     * holds the skin layout id found by name, and 0 there records that the skin has no such
     * layout, so the lookup is not repeated for this instance.
     */
    private boolean menuRowLayoutResolved;
    private int menuRowLayoutId;
	private boolean iconEditLayoutResolved;
	private int iconEditLayoutId;
	private boolean iconLayoutResolved;
	private int iconLayoutId;
	private boolean progressLayoutResolved;
	private int progressLayoutId;
	private boolean headerLayoutResolved;
	private int headerLayoutId;
	private boolean gridLayoutResolved;
	private int gridLayoutId;
	private boolean cachedFlagR;
	private int cachedIntS;
	/**
	 * Set by loadIdentifiers right after it fills menuRowIds, so the six id lookups run once per
	 * instance.
	 */
	private boolean menuRowIdsResolved;
	private boolean headerIdsResolved;
    /**
     * Cache pair for inflateHeader's skin row layout; 0 after resolution sends inflateHeader to
     * the bundled header row.
     */
    private boolean menuHeaderLayoutResolved;
    private int menuHeaderLayoutId;
    private boolean cachedFlag;
	/**
	 * Reads the skin name from the settings and delegates. The name must be non-null, because the
	 * private constructor calls equals on it.
	 */
	public SkinHelper(Context context, PlayerProSettings settings) {
		this(context, settings, settings.getSkin());
	}

	/**
	 * The order matters here: the package context must be created before its resources can be
	 * checked for a version, and every field depends on the final skinContext and packageName
	 * settled by those two steps.
	 */
	private SkinHelper(Context context, PlayerProSettings settings, String packageName) {
		Context skinContext;
		// "ppo" names the bundled skin; any other value is treated as the package name of an
		// installed skin.
		boolean usingDefaultSkin = packageName.equals("ppo");
		if (usingDefaultSkin) {
			skinContext = context;
		} else {
			try {
				// Loads the skin package's context with its code included and security checks
				// ignored; createPackageContext throws when no such package is installed.
				skinContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY
						| Context.CONTEXT_INCLUDE_CODE);
			} catch (Exception ex) {
				// On any failure the helper carries on with the app context and bundled skin, and
				// records "ppo" in the settings through setSkin and flush, so later helpers built
				// from those settings start with the bundled skin.
				skinContext = context;
				Log.e("SkinHelper", "Failed to load context: ", ex);
				settings.setSkin("ppo");
				settings.flush();
				packageName = "ppo";
				usingDefaultSkin = true;
			}
		}

		if (!usingDefaultSkin) {
			// A skin without a skin_version_code integer keeps 0 here, so it is rejected along
			// with versions 1 and 2. Example: a skin reporting 2 is dropped for "ppo"; one
			// reporting 3 is kept.
			int versionCode = 0;
			Resources res = skinContext.getResources();
			int id = res.getIdentifier("skin_version_code", "integer", packageName);
			if (id != 0) {
				versionCode = res.getInteger(id);
			}
			// Rejection mirrors the load failure: the bundled skin is stored in the settings and
			// the app context replaces the skin context.
			if (versionCode <= 2) {
				settings.setSkin("ppo");
				settings.flush();
				packageName = "ppo";
				skinContext = context;
				usingDefaultSkin = true;
			}
		}

		// Final values are stored only after both checks, so packageName and usingDefaultSkin
		// always agree with skinContext.
		this.packageName = packageName;
		this.usingDefaultSkin = usingDefaultSkin;
		this.appContext = context;
		this.skinContext = skinContext;
		skinInflater = (LayoutInflater) this.skinContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (!this.usingDefaultSkin) {
			// LayoutInflater accepts one factory; it is set only for a skin, so the bundled
			// inflater keeps its normal inflation.
			skinInflater.setFactory(layoutFactory);
		}
		defaultInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		skinResources = this.skinContext.getResources();
		appResources = context.getResources();
		// the by-name lookups of the skin package read it as defaultResources
		defaultResources = skinResources;
		this.settings = settings;
		// Orientation is read from the skin resources' configuration; getReflectionSize and
		// isPaddedArt use this stored value.
		this.landscape = skinResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		if (!this.usingDefaultSkin) {
			// For a skin, skin_theme selects the activity theme and the light or dark icon
			// variants; -1 when absent, which applySkinTheme treats as "leave the theme alone".
			int id = skinResources.getIdentifier("skin_theme", "integer", this.packageName);
			this.themeMode = id != 0 ? skinResources.getInteger(id) : -1;
		} else {
			this.themeMode = -1;
		}
	}

	/**
	 * Reads a skin integer by name and returns 12 when the skin lacks it. Example:
	 * getReflectionSize asks for display_reflection_size; a skin without it yields 12.
	 */
	private int getSkinInteger(String variableName) {
		int id = skinResources.getIdentifier(variableName, "integer", packageName);
		return id != 0 ? skinResources.getInteger(id) : 12;
	}

	/**
	 * Decodes a resource at full size first. If that fails and retry is true, it retries with
	 * inSampleSize 2, 4, 8 and 16 in turn, each step halving both sides again. An OutOfMemoryError
	 * at any step is swallowed and only leads to the next step.
	 */
	private static Bitmap decodeBitmap(Resources res, int id, boolean retry) {
		Bitmap b = null;
		try {
			b = BitmapFactory.decodeResource(res, id);
		} catch (OutOfMemoryError oome) {
		}
		// With retry false the first result is returned as is, null included. A null decode with
		// retry true also walks the downsampled steps, even when the failure was not memory.
		if (b != null || !retry) {
			return b;
		}
		// One options object is reused; only inSampleSize changes between attempts. Example: a
		// 2000×2000 image decoded at sample size 4 comes back as 500×500.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		try {
			b = BitmapFactory.decodeResource(res, id, options);
		} catch (OutOfMemoryError oome) {
		}
		if (b != null) {
			return b;
		}
		options.inSampleSize = 4;
		try {
			b = BitmapFactory.decodeResource(res, id, options);
		} catch (OutOfMemoryError oome) {
		}
		if (b != null) {
			return b;
		}
		options.inSampleSize = 8;
		try {
			b = BitmapFactory.decodeResource(res, id, options);
		} catch (OutOfMemoryError oome) {
		}
		if (b != null) {
			return b;
		}
		// Last attempt at one sixteenth per side; if it also fails, null is returned.
		options.inSampleSize = 16;
		try {
			b = BitmapFactory.decodeResource(res, id, options);
		} catch (OutOfMemoryError oome) {
		}
		return b;
	}

	/**
	 * Maps themeMode to an activity theme and applies it. Callers run it before setting any
	 * content view, which setTheme needs to affect the views created afterwards.
	 */
	private void applySkinTheme(Activity activity) {
		int theme;
		switch (themeMode) {
		// -1 (bundled or no skin_theme) and 0 leave the activity's current theme as it is.
		case -1:
		case 0:
			return;

		case 1:
			theme = R.style.PlayerProDefault_NoTitle;
			break;

		case 2:
			theme = R.style.PlayerProDark_NoTitle;
			break;

		case 3:
			theme = R.style.PlayerProLight_NoTitle;
			break;

		case 4:
			theme = R.style.PlayerProLightDark_NoTitle;
			break;

		case 5:
			theme = R.style.PlayerPro_BlueWonder_NoTitle;
			break;

		case 6:
			theme = R.style.PlayerPro_RedFusion_NoTitle;
			break;

		case 7:
			theme = R.style.PlayerPro_PinkLady_NoTitle;
			break;

		// From 100 to 162 the values come in triples per colour: the first maps to the *_Light
		// style, the second to *_Light_DarkActionBar, the third to the plain colour style.
		// Example: 130, 131 and 132 give the three Light_Green styles.
		case 100:
			theme = R.style.PlayerPro_Red_Light;
			break;
		case 101:
			theme = R.style.PlayerPro_Red_Light_DarkActionBar;
			break;
		case 102:
			theme = R.style.PlayerPro_Red;
			break;
		case 103:
			theme = R.style.PlayerPro_Deep_Purple_Light;
			break;
		case 104:
			theme = R.style.PlayerPro_Deep_Purple_Light_DarkActionBar;
			break;
		case 105:
			theme = R.style.PlayerPro_Deep_Purple;
			break;
		case 106:
			theme = R.style.PlayerPro_Light_Blue_Light;
			break;
		case 107:
			theme = R.style.PlayerPro_Light_Blue_Light_DarkActionBar;
			break;
		case 108:
			theme = R.style.PlayerPro_Light_Blue;
			break;
		case 109:
			theme = R.style.PlayerPro_Green_Light;
			break;
		case 110:
			theme = R.style.PlayerPro_Green_Light_DarkActionBar;
			break;
		case 111:
			theme = R.style.PlayerPro_Green;
			break;
		case 112:
			theme = R.style.PlayerPro_Yellow_Light;
			break;
		case 113:
			theme = R.style.PlayerPro_Yellow_Light_DarkActionBar;
			break;
		case 114:
			theme = R.style.PlayerPro_Yellow;
			break;
		case 115:
			theme = R.style.PlayerPro_Deep_Orange_Light;
			break;
		case 116:
			theme = R.style.PlayerPro_Deep_Orange_Light_DarkActionBar;
			break;
		case 117:
			theme = R.style.PlayerPro_Deep_Orange;
			break;
		case 118:
			theme = R.style.PlayerPro_Blue_Grey_Light;
			break;
		case 119:
			theme = R.style.PlayerPro_Blue_Grey_Light_DarkActionBar;
			break;
		case 120:
			theme = R.style.PlayerPro_Blue_Grey;
			break;
		case 121:
			theme = R.style.PlayerPro_Pink_Light;
			break;
		case 122:
			theme = R.style.PlayerPro_Pink_Light_DarkActionBar;
			break;
		case 123:
			theme = R.style.PlayerPro_Pink;
			break;
		case 124:
			theme = R.style.PlayerPro_Indigo_Light;
			break;
		case 125:
			theme = R.style.PlayerPro_Indigo_Light_DarkActionBar;
			break;
		case 126:
			theme = R.style.PlayerPro_Indigo;
			break;
		case 127:
			theme = R.style.PlayerPro_Cyan_Light;
			break;
		case 128:
			theme = R.style.PlayerPro_Cyan_Light_DarkActionBar;
			break;
		case 129:
			theme = R.style.PlayerPro_Cyan;
			break;
		case 130:
			theme = R.style.PlayerPro_Light_Green_Light;
			break;
		case 131:
			theme = R.style.PlayerPro_Light_Green_Light_DarkActionBar;
			break;
		case 132:
			theme = R.style.PlayerPro_Light_Green;
			break;
		case 133:
			theme = R.style.PlayerPro_Amber_Light;
			break;
		case 134:
			theme = R.style.PlayerPro_Amber_Light_DarkActionBar;
			break;
		case 135:
			theme = R.style.PlayerPro_Amber;
			break;
		case 136:
			theme = R.style.PlayerPro_Brown_Light;
			break;
		case 137:
			theme = R.style.PlayerPro_Brown_Light_DarkActionBar;
			break;
		case 138:
			theme = R.style.PlayerPro_Brown;
			break;
		case 139:
			theme = R.style.PlayerPro_Purple_Light;
			break;
		case 140:
			theme = R.style.PlayerPro_Purple_Light_DarkActionBar;
			break;
		case 141:
			theme = R.style.PlayerPro_Purple;
			break;
		case 142:
			theme = R.style.PlayerPro_Blue_Light;
			break;
		case 143:
			theme = R.style.PlayerPro_Blue_Light_DarkActionBar;
			break;
		case 144:
			theme = R.style.PlayerPro_Blue;
			break;
		case 145:
			theme = R.style.PlayerPro_Teal_Light;
			break;
		case 146:
			theme = R.style.PlayerPro_Teal_Light_DarkActionBar;
			break;
		case 147:
			theme = R.style.PlayerPro_Teal;
			break;
		case 148:
			theme = R.style.PlayerPro_Lime_Light;
			break;
		case 149:
			theme = R.style.PlayerPro_Lime_Light_DarkActionBar;
			break;
		case 150:
			theme = R.style.PlayerPro_Lime;
			break;
		case 151:
			theme = R.style.PlayerPro_Orange_Light;
			break;
		case 152:
			theme = R.style.PlayerPro_Orange_Light_DarkActionBar;
			break;
		case 153:
			theme = R.style.PlayerPro_Orange;
			break;
		case 154:
			theme = R.style.PlayerPro_Grey_Light;
			break;
		case 155:
			theme = R.style.PlayerPro_Grey_Light_DarkActionBar;
			break;
		case 156:
			theme = R.style.PlayerPro_Grey;
			break;
		case 157:
			theme = R.style.PlayerPro_Black_Light;
			break;
		case 158:
			theme = R.style.PlayerPro_Black_Light_DarkActionBar;
			break;
		case 159:
			theme = R.style.PlayerPro_Black;
			break;
		case 160:
			theme = R.style.PlayerPro_White_Light;
			break;
		case 161:
			theme = R.style.PlayerPro_White_Light_DarkActionBar;
			break;
		case 162:
			theme = R.style.PlayerPro_White;
			break;
		// 10000 maps to PureBlack, and 10001 to 10004 map to the four Cloudy light styles.
		case 10000:
			theme = R.style.PlayerPro_PureBlack;
			break;
		case 10001:
			theme = R.style.PlayerPro_Cloudy_Light;
			break;
		case 10002:
			theme = R.style.PlayerPro_Cloudy_Green_Light;
			break;
		case 10003:
			theme = R.style.PlayerPro_Cloudy_Red_Light;
			break;
		case 10004:
			theme = R.style.PlayerPro_Cloudy_Pink_Light;
			break;
		// Any value not listed, such as 8, 99 or 163, falls back to PlayerPro_NoTitle.
		default:
			theme = R.style.PlayerPro_NoTitle;
			break;
		}
		activity.setTheme(theme);
	}

	/**
	 * Builds the content view as a vertical stack: toolbar at index 0 and the inflated layoutId at
	 * index 1. default_skin selects the inflater, so true needs an R.layout id and false a skin
	 * layout id. The toolbar then becomes the support action bar.
	 */
	private void setupToolbar(final AppCompatActivity activity, boolean default_skin, int layoutId) {
		ViewGroup toolbarWrapper = createToolbarLayout();
		LayoutInflater inflater = default_skin ? defaultInflater : skinInflater;
		// Inflating against the wrapper without attaching gives the root LinearLayout layout
		// params, so getLayoutParams below is non-null; those params are widened to fill the
		// wrapper before the view is added.
		ViewGroup content = (ViewGroup) inflater.inflate(layoutId, toolbarWrapper, false);
		ViewGroup.LayoutParams contentLayoutParams = content.getLayoutParams();
		contentLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		contentLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		toolbarWrapper.addView(content, 1);
		activity.setContentView(toolbarWrapper);

		// createToolbarLayout puts the toolbar at index 0, and the content was added at index 1
		// just above.
		Toolbar toolbar = (Toolbar) toolbarWrapper.getChildAt(0);
		// A skin may override the overflow icon and the title colour. A null icon or a colour of 0
		// leaves the toolbar's own value, so a skin colour whose value is exactly 0 cannot be
		// applied.
		if (!usingDefaultSkin) {
			Drawable icon = getOverflowIcon();
			if (icon != null) {
				toolbar.setOverflowIcon(icon);
			}
			int textColor = getColorByName("actionbar_text");
			if (textColor != 0) {
				toolbar.setTitleTextColor(textColor);
			}
		}

		// The toolbar must be installed before getSupportActionBar, which then returns the wrapper
		// for it; the display options show the title, logo, home and up affordance.
		activity.setSupportActionBar(toolbar);
		final ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_USE_LOGO
		        | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

		if (!usingDefaultSkin) {
			// Only a skin's actionbar_bg drawable replaces the bar background; the bundled skin
			// keeps the toolbar layout's own.
			Drawable background = getDrawableByName("actionbar_bg");
			if (background != null) {
				actionBar.setBackgroundDrawable(background);
			}
		}
	}

	/**
	 * Looks up a drawable by name in the skin package and loads it through skinContext, where that
	 * id belongs. Returns null when the name is unknown, which callers use as the signal to fall
	 * back.
	 */
	private Drawable getDrawableByName(String name) {
		int identifier = skinResources.getIdentifier(name, "drawable", packageName);
		return identifier != 0 ? ContextCompat.getDrawable(skinContext, identifier) : null;
	}

	/**
	 * Bundled colour comes from R.color.list_bg; a skin returns its list_bg colour or 0 when it
	 * has none.
	 */
	private int getListBackgroundColor() {
		if (usingDefaultSkin) {
			return ContextCompat.getColor(skinContext, R.color.list_bg);
		} else {
			return getColorByName("list_bg");
		}
	}

	/**
	 * Bundled skin: the app's ic_action_overflow. Skin: its own ic_action_overflow, otherwise a
	 * bundled variant chosen by themeMode. Returning null tells setupToolbar to keep the toolbar's
	 * own icon.
	 */
	private Drawable getOverflowIcon() {
		if (usingDefaultSkin) {
			return ContextCompat.getDrawable(skinContext, R.drawable.ic_action_overflow);
		}
		Drawable overflow = getDrawableByName("ic_action_overflow");
		if (overflow == null) {
			// Starts from the plain icon, which stays for -1, 0, 1, 5, 6, 7, 10000 and any other
			// value the switch does not name.
			int overflowId = R.drawable.ic_action_overflow;
			switch (themeMode) {
			// Theme modes 2 and 4 take the dark variant and 3 the light one.
			case 2:
			case 4:
				overflowId = R.drawable.ic_action_overflow_dark;
				break;
			case 3:
				overflowId = R.drawable.ic_action_overflow_light;
				break;
			case 100:
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
			case 106:
			case 107:
			case 108:
			case 109:
			case 110:
			case 111:
			case 112:
			case 113:
			case 114:
			case 115:
			case 116:
			case 117:
			case 118:
			case 119:
			case 120:
			case 121:
			case 122:
			case 123:
			case 124:
			case 125:
			case 126:
			case 127:
			case 128:
			case 129:
			case 130:
			case 131:
			case 132:
			case 133:
			case 134:
			case 135:
			case 136:
			case 137:
			case 138:
			case 139:
			case 140:
			case 141:
			case 142:
			case 143:
			case 144:
			case 145:
			case 146:
			case 147:
			case 148:
			case 149:
			case 150:
			case 151:
			case 152:
			case 153:
			case 154:
			case 155:
			case 156:
			case 157:
			case 158:
			case 159:
			case 160:
			case 161:
			case 162:
			case 10001:
			case 10002:
			case 10003:
			case 10004:
				// these themes keep the toolbar's own overflow icon
				return null;
			default:
				break;
			}
			// Bundled drawables are loaded through appContext because R.drawable ids belong to the
			// app package.
			overflow = ContextCompat.getDrawable(appContext, overflowId);
		}
		return overflow;
	}

	/**
	 * Inner helper method to create the toolbar layout for the current theme
	 * @return Vertical layout holding the inflated toolbar
	 */
	private ViewGroup createToolbarLayout()
	{
		// Create toolbar
		int theme;
		// The plain toolbar layout is the starting value; themes the switch does not name, such as
		// 8 or 163, keep it.
		int toolbarLayout = R.layout.toolbar;
		switch (themeMode)
		{
		// -1, 0, 1, 5, 6 and 7 use the plain toolbar; 2, 3 and 4 have their own dark, light and
		// light-dark layouts.
		case -1:
		case 0:
		case 1:
			toolbarLayout = R.layout.toolbar;
			break;
		case 2:
			toolbarLayout = R.layout.toolbar_dark;
			break;
		case 3:
			toolbarLayout = R.layout.toolbar_light;
			break;
		case 4:
			toolbarLayout = R.layout.toolbar_light_dark;
			break;
		case 5:
			toolbarLayout = R.layout.toolbar;
			break;
		case 6:
        case 7:
			toolbarLayout = R.layout.toolbar;
			break;
		// 10000 gets the pure black material toolbar; the Cloudy modes 10001 to 10004 share the
		// light material one.
		case 10000:
			toolbarLayout = R.layout.toolbar_material_pureblack;
			break;
		case 10001:
		case 10002:
		case 10003:
		case 10004:
			toolbarLayout = R.layout.toolbar_material_light;
			break;
		default:
			// The material triples are told apart by themeMode modulo 3. Example: 145 % 3 = 1
			// gives the light toolbar, 146 % 3 = 2 the light one with dark action bar, and 147 % 3
			// = 0 the dark material toolbar.
			if (themeMode >= 100 && themeMode <= 162)
			{
				theme = themeMode % 3;
				if (theme == 0)
				{
					toolbarLayout = R.layout.toolbar_material;
				} else if (theme == 1)
				{
					toolbarLayout = R.layout.toolbar_material_light;
				} else if (theme == 2)
				{
					toolbarLayout = R.layout.toolbar_material_light_darkactionbar;
				}
			}
			break;
		}
		// The wrapper is built on skinContext, but the toolbar itself is inflated with
		// defaultInflater because all the toolbar layouts above are R.layout ids of the app.
		LinearLayout mainView = new LinearLayout(this.skinContext);
		mainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT));
		mainView.setOrientation(LinearLayout.VERTICAL);
		// Inflated against mainView without attaching so it gets LinearLayout params, then
		// inserted at index 0, where setupToolbar expects to find it.
		View toolbarView = this.defaultInflater.inflate(toolbarLayout, mainView, false);
		mainView.addView(toolbarView, 0);
		return mainView;
	}

	/**
	 * Helper method to get the borderless selectable item background
	 * @return <code>Drawable</code> for borderless selectable item background
	 */
	private Drawable getSelectableBorderlessBackground()
	{
		// Resolves the borderless ripple attribute against appContext's theme rather than an
		// activity's. The drawable is read before recycle(), and each call does a fresh lookup.
		int[] attrs = new int[] { R.attr.selectableItemBackgroundBorderless };
		TypedArray ta = appContext.obtainStyledAttributes(attrs);
		Drawable drawableFromTheme = ta.getDrawable(0);
		ta.recycle();
		return drawableFromTheme;
	}

	/**
	 * Helper method to load the cached menu row identifiers
	 */
	private void loadIdentifiers()
	{
		// Resolves the six menu-row view ids by name in the skin package once per instance. A name
		// the skin lacks stays 0 in the holder, and createRowHolder skips its overflow lookup on
		// 0.
		if (!menuRowIdsResolved) {
			int a = this.defaultResources.getIdentifier("icon", "id",
					this.packageName);
			int b = this.defaultResources.getIdentifier("viewtitle", "id",
					this.packageName);
			int c = this.defaultResources.getIdentifier("action_undo", "id",
					this.packageName);
			int d = this.defaultResources.getIdentifier("numberitems", "id",
					this.packageName);
			int e = this.defaultResources.getIdentifier("action_icon", "id",
					this.packageName);
			int f = this.defaultResources.getIdentifier("ripple", "id",
					this.packageName);
			this.menuRowIds = new MenuRowIds(a, b, c, d, e, f);
			this.menuRowIdsResolved = true;
		}
	}

	/**
	 * Private helper method to get the sliding menu view
	 * from the default layout
	 * @return Default sliding menu layout
	 */
	private ListItemViews inflateSlidingMenuDefault()
	{
		// Inflated with no parent, so the root's layout params in slidingmenu are not applied; the
		// caller must attach the view itself.
		View list_item_view = this.defaultInflater.inflate(
				R.layout.slidingmenu, null, false);
		DynamicListView list_view = (DynamicListView) list_item_view
				.findViewById(R.id.slidingmenu_list);
		ImageButton edit_button = (ImageButton) list_item_view
				.findViewById(R.id.slidingmenu_edit);
		return new ListItemViews(list_item_view, list_view, edit_button);
	}

	/**
	 * Helper method to load a drawable from the skin and return it as a bitmap
	 * @param name The name of the drawable to load
	 * @return A bitmap of the drawable, or <code>null</code> if the skin has none
	 */
	private Bitmap loadDrawableBitmap(String name)
	{
		// Returns null when the skin has no drawable of that name and also when BitmapFactory
		// cannot decode it, for example an XML drawable, so callers fall back in both cases. An
		// OutOfMemoryError is not caught here; it reaches the caller.
		Bitmap bitmap = null;
		int drawableId = this.defaultResources.getIdentifier(name, "drawable", this.packageName);
		if (drawableId != 0)
			bitmap = BitmapFactory.decodeResource(this.defaultResources, drawableId);
		return bitmap;
	}

	/**
	 * Helper method to load a color resource from the skin
	 * @param name The name of the resource to load
	 * @return The color resource value, or 0 if the skin has none
	 */
	private int getColorByName(String name)
	{
		// Skin colors are resolved by name in packageName through defaultResources. The value is
		// then read through the skin context.
		int id = this.defaultResources.getIdentifier(name, "color", this.packageName);
		if (id != 0)
			return ContextCompat.getColor(this.skinContext, id);
		// 0 serves as "not found", so a real colour value of 0 looks missing to callers that test
		// for it.
		return 0;
	}

	/**
	 * Create a menu row view holder
	 * @return Menu row view holder
	 */
	private BrowserViewHolder createMenuRow(ViewGroup parent)
	{
		// Inflated against parent without attaching, so the row gets the parent's layout params
		// while the adapter stays in charge of adding it.
		View list_item_view = this.defaultInflater.inflate(R.layout.slidingmenu_row, parent, false);
		TextView titleView = (TextView)list_item_view.findViewById(R.id.viewtitle);
		ImageView create_icon = (ImageView)list_item_view.findViewById(R.id.icon);
		ImageView menu_view = (ImageView)list_item_view.findViewById(R.id.action_icon);
		TextView sizeView = (TextView)list_item_view.findViewById(R.id.numberitems);
		TextView hiddenText = (TextView)list_item_view.findViewById(R.id.action_undo);
		ImageView ripple_view = (ImageView)list_item_view.findViewById(R.id.ripple);
		// The touch listener is only attached on API 21 and later.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			ripple_view.setOnTouchListener(new BackgroundHotspotTouchListener(this));
		// Argument order: root, icon, title, undo text, item count, action icon. createRowHolder
		// passes its skin views in the same positions.
		return new BrowserViewHolder(list_item_view, create_icon, titleView, hiddenText, sizeView, menu_view);
	}

	/**
	 * Create a menu header row view holder
	 * @return Menu header row view holder
	 */
	private ItemViews createMenuHeaderRow(ViewGroup parent)
	{
		// Bundled header row with the title at viewheader and the undo text at action_undo, the
		// same ids held in the static headerIds.
		View list_item_view = this.defaultInflater.inflate(R.layout.slidingmenu_row_header, parent, false);
		TextView titleView = (TextView)list_item_view.findViewById(R.id.viewheader);
		TextView hiddenText = (TextView)list_item_view.findViewById(R.id.action_undo);
		return new ItemViews(list_item_view, titleView, hiddenText);
	}

	/**
	 * Helper method to get the sliding menu view
	 * @return The sliding menu layout
	 */
	public final ListItemViews getSlidingMenu()
	{
		// Defaults
		if (this.usingDefaultSkin)
		{
			return inflateSlidingMenuDefault();
		}

		// Not cached: each call looks up the layout and both view ids again. A skin without
		// slidingmenu gets the bundled menu.
		int layoutId = this.defaultResources.getIdentifier("slidingmenu", "layout", this.packageName);
		if (layoutId != 0)
		{
			View list_item_view = this.skinInflater.inflate(layoutId, null, false);
			// The list and edit ids are found by name in the skin package; a name the skin lacks
			// gives id 0.
			DynamicListView list_view = (DynamicListView)list_item_view.findViewById(this.defaultResources.getIdentifier("slidingmenu_list", "id", this.packageName));
			ImageButton edit_button = (ImageButton)list_item_view.findViewById(this.defaultResources.getIdentifier("slidingmenu_edit", "id", this.packageName));
			return new ListItemViews(list_item_view, list_view, edit_button);
		}

		// Last resort, just send the default
		return inflateSlidingMenuDefault();
	}

	/**
	 * Helper method to get the view ids of the sliding menu header row:
	 * the header title and the undo action.
	 * @return The header row ids, resolved once from the skin
	 */
	public final IntPair getSectionHeaderIds()
	{
		// Defaults
		if (this.usingDefaultSkin)
		{
			return headerIds;
		}

		// The first call resolves both ids and fills headerCache, which inflateHeader shares.
		// Later calls return the cached pair without new lookups.
		if (!this.headerIdsResolved)
		{
			int viewId = this.defaultResources.getIdentifier("viewheader", "id", this.packageName);
			int undoId = this.defaultResources.getIdentifier("action_undo", "id", this.packageName);
			this.headerCache = new IntPair(viewId, undoId);
			this.headerIdsResolved = true;
		}
		return this.headerCache;
	}

	/**
	 * Helper method to get the menu row icon view id
	 * @return The menu row icon view id
	 */
	public final int getIconId()
	{
		// Defaults
		if (this.usingDefaultSkin)
		{
			return R.id.icon;
		}
		// Ensures menuRowIds is filled before its icon id is read; with a skin that lacks "icon"
		// this returns 0.
		loadIdentifiers();
		return this.menuRowIds.iconId;
	}

	/**
	 * Helper method to get the list view header view with titles
	 * @return The list view titles header layout
	 */
	public final View getTitlesHeaderView()
	{
		// Defaults
		if (this.usingDefaultSkin)
		{
			// With the bundled skin skinInflater is the app's own inflater, so the R.layout id
			// resolves. Inflated with no parent.
			return this.skinInflater.inflate(R.layout.list_header_titles,
					null, false);
		}

		// A skin's own list_header_titles wins; without it the bundled layout is inflated through
		// defaultInflater.
		int layoutId = this.defaultResources.getIdentifier("list_header_titles", "layout", this.packageName);
		if (layoutId != 0)
			return this.skinInflater.inflate(layoutId, null, false);

		// Last resort, just send the default
		return this.defaultInflater.inflate(R.layout.list_header_titles,
				null, false);
	}

	/**
	 * Helper method to get the list view header view with shortcuts
	 * @return The list view shortcuts header layout
	 */
	public final View getShortcutsHeaderView()
	{
		// Defaults
		if (this.usingDefaultSkin)
		{
			return this.skinInflater.inflate(R.layout.list_header_shortcuts,
					null, false);
		}

		// Same order as getTitlesHeaderView: the skin layout if present, else the bundled one.
		int layoutId = this.defaultResources.getIdentifier("list_header_shortcuts", "layout", this.packageName);
		if (layoutId != 0)
			return this.skinInflater.inflate(layoutId, null, false);

		// Last resort, just send the default
		return this.defaultInflater.inflate(R.layout.list_header_shortcuts,
				null, false);
	}

	/**
	 * Helper method to get the song list row resource id's: line 1, line 2,
	 * play indicator, icon, duration, progress circle, menu button and selector.
	 * @return The song list row ids
	 */
	public final ListItemIds2 getSongRowIds()
	{
		// Defaults
		if (this.usingDefaultSkin)
		{
			return songRowIds;
		}

		// Eight lookups on every call, with no caching, and a new holder each time. Any name the
		// skin lacks stays 0. The order matches the static songRowIds, so callers read both the
		// same way.
		int lineIdOne = this.defaultResources.getIdentifier("line1", "id", this.packageName);
		int lineIdTwo = this.defaultResources.getIdentifier("line2", "id", this.packageName);
		int playIndicatorId = this.defaultResources.getIdentifier("play_indicator", "id", this.packageName);
		int iconId = this.defaultResources.getIdentifier("icon", "id", this.packageName);
		int durationId = this.defaultResources.getIdentifier("duration", "id", this.packageName);
		int progressId = this.defaultResources.getIdentifier("progress_circle", "id", this.packageName);
		int menuId = this.defaultResources.getIdentifier("menu", "id", this.packageName);
		int selectorId = this.defaultResources.getIdentifier("selector", "id", this.packageName);
		return new ListItemIds2(lineIdOne, lineIdTwo, playIndicatorId, iconId, durationId, progressId, menuId, selectorId);
	}

	/**
	 * Helper method to get the view ids of the list header: titles, title,
	 * subtitle, sub-subtitle, art, number, shortcuts, play all, shuffle all,
	 * shuffle all text and queue all.
	 * @return The list header ids, or the defaults if the skin has no header title
	 */
	public final HeaderIds getHeaderIds()
	{
		// Defaults
		if (this.usingDefaultSkin)
		{
			return albumIds;
		}

		// A fresh holder per call for skins that define header_title. The other ids may each be 0
		// when the skin lacks that view.
		HeaderIds ids  = new HeaderIds();
		ids.titleId = this.defaultResources.getIdentifier("header_title", "id", this.packageName);
		if (ids.titleId == 0)
		{
			// Return defaults, no new skin layout
			return albumIds;
		}
		ids.titlesId = this.defaultResources.getIdentifier("header_titles", "id", this.packageName);
		ids.subtitleId = this.defaultResources.getIdentifier("header_subtitle", "id", this.packageName);
		ids.subSubtitleId = this.defaultResources.getIdentifier("header_subsubtitle", "id", this.packageName);
		ids.artId = this.defaultResources.getIdentifier("header_art", "id", this.packageName);
		ids.numId = this.defaultResources.getIdentifier("header_num", "id", this.packageName);
		ids.shortcutsId = this.defaultResources.getIdentifier("header_shortcuts", "id", this.packageName);
		ids.playAllId = this.defaultResources.getIdentifier("header_playall", "id", this.packageName);
		ids.shuffleAllId = this.defaultResources.getIdentifier("header_shuffleall", "id", this.packageName);
		ids.shuffleAllTextId = this.defaultResources.getIdentifier("header_shufflealltext", "id", this.packageName);
		ids.queueAllId = this.defaultResources.getIdentifier("header_queueall", "id", this.packageName);
		return ids;
	}

	/**
	 * Helper method to get the primary list item color.
	 * @return The primary color
	 */
	public final int getListPrimaryColor()
	{
		// For a skin a missing colour returns 0, with no bundled fallback; compare
		// getEmptyTextColor, which falls back.
		if (this.usingDefaultSkin)
			return ContextCompat.getColor(this.appContext, R.color.list_item_primary);
		return getColorByName("list_item_primary");
	}

	/**
	 * Helper method to get the title color used in now playing.
	 * @return The title color
	 */
	public final int getNowPlayingTitleColor()
	{
		// Same two-way rule as getListPrimaryColor: a bundled R.color for the bundled skin,
		// otherwise the skin's colour or 0.
		if (this.usingDefaultSkin)
			return ContextCompat.getColor(this.appContext, R.color.nowplaying_title);
		return getColorByName("nowplaying_title");
	}

	/**
	 * Helper method to get the title shadow color used in now playing.
	 * @return The title shadow color
	 */
	public final int getNowPlayingTitleShadowColor()
	{
		if (this.usingDefaultSkin)
			return ContextCompat.getColor(this.appContext, R.color.nowplaying_title_shadow);
		return getColorByName("nowplaying_title_shadow");
	}

	/**
	 * Helper method to get the artist color used in now playing.
	 * @return The artist color
	 */
	public final int getNowPlayingArtistColor()
	{
		if (this.usingDefaultSkin)
			return ContextCompat.getColor(this.appContext, R.color.nowplaying_artist);
		return getColorByName("nowplaying_artist");
	}

	/**
	 * Helper method to get the artist shadow color used in now playing.
	 * @return The artist shadow color
	 */
	public final int getNowPlayingArtistShadowColor()
	{
		if (this.usingDefaultSkin)
			return ContextCompat.getColor(this.appContext, R.color.nowplaying_artist_shadow);
		return getColorByName("nowplaying_artist_shadow");
	}

	/**
	 * Helper method to get the app's own accent color
	 * @return The app color
	 */
	public final int getPlayerProColor()
	{
		// Reads the playerpro_color resource; getPlayerProThemeColor below follows the same two
		// steps and returns the same value.
		if (this.usingDefaultSkin)
			return ContextCompat.getColor(this.appContext, R.color.playerpro_color);
		return getColorByName("playerpro_color");
	}

	/**
	 * Helper method to get the color used for highlighting selected items
	 * @return The highlight color
	 */
	public final int getHighlightColor()
	{
		if (this.usingDefaultSkin)
			return ContextCompat.getColor(this.appContext, R.color.highlight_color);
		return getColorByName("highlight_color");
	}

	/**
	 * Helper method to get the list selector drawable
	 * @return The list selector <code>Drawable</code>
	 */
	public final Drawable getListSelector()
	{
		// For a skin without list_selector this returns null; callers must handle it.
		if (this.usingDefaultSkin)
			return ContextCompat.getDrawable(this.appContext, R.drawable.list_selector);
		return getDrawableByName("list_selector");
	}

	/**
	 * Helper method to pull together the selector drawable for list icons.
	 * @return Selector drawable for list icons
	 */
	public final Drawable getListFgIconSelector()
	{
		// Bundled path builds two layers: the app's list_fg_icon_selector at index 0 and the
		// theme's selectableItemBackground at index 1, which LayerDrawable draws on top. A skin's
		// drawable is returned alone, or null when it has none.
		if (this.usingDefaultSkin) {
			Drawable list_fg_selector = ContextCompat.getDrawable(this.appContext,
					R.drawable.list_fg_icon_selector);
			int[] attrs = new int[] { R.attr.selectableItemBackground };
			// The attribute is resolved against appContext's theme and the drawable is taken
			// before recycle().
			TypedArray ta = this.appContext.obtainStyledAttributes(attrs);
			Drawable drawableFromTheme = ta.getDrawable(0);
			ta.recycle();
			Drawable[] layers = new Drawable[2];
			layers[0] = list_fg_selector;
			layers[1] = drawableFromTheme;
			return new LayerDrawable(layers);
		}
		return getDrawableByName("list_fg_icon_selector");
	}

	/**
	 * Helper method to pull together the selector drawable for list items.
	 * @return Selector drawable for list items
	 */
	public final Drawable getListFgSelector()
	{
		// Same layering as getListFgIconSelector but with list_fg_selector; a skin gets its own
		// drawable or null.
		if (this.usingDefaultSkin)
		{
			Drawable list_fg_selector = ContextCompat.getDrawable(this.appContext,
					R.drawable.list_fg_selector);
			int[] attrs = new int[] { R.attr.selectableItemBackground };
			TypedArray ta = this.appContext.obtainStyledAttributes(attrs);
			Drawable drawableFromTheme = ta.getDrawable(0);
			ta.recycle();
			Drawable[] layers = new Drawable[2];
			layers[0] = list_fg_selector;
			layers[1] = drawableFromTheme;
			return new LayerDrawable(layers);
		}
		return getDrawableByName("list_fg_selector");
	}

	/**
	 * Helper method to get the pressed list background drawable
	 * @return The pressed list background <code>Drawable</code>
	 */
	public final Drawable getListBgPressed()
	{
		// Skin path returns null when the skin has no list_bg_pressed.
		if (this.usingDefaultSkin)
		{
			return ContextCompat.getDrawable(this.appContext, R.drawable.list_bg_pressed);
		}
		return getDrawableByName("list_bg_pressed");
	}

	/**
	 * Helper method to get the list background drawable
	 * @return The list background
	 */
	public final Drawable getListBg()
	{
		if (this.usingDefaultSkin)
		{
			return ContextCompat.getDrawable(this.appContext, R.drawable.list_bg);
		}
		// Skin path returns null when the skin has no list_bg, unlike the icon getters, which fall
		// back.
		return getDrawableByName("list_bg");
	}

	/**
	 * Helper method to get the playlist icon drawable
	 * @return The playlist icon drawable
	 */
	public final Drawable getPlaylistIcon()
	{
		// Defaults
		if (this.usingDefaultSkin)
		{
			// Unlike the list drawables above, this getter never returns null for a skin that
			// lacks the icon: the bundled icon is loaded through appContext.
			return ContextCompat.getDrawable(this.appContext, R.drawable.ic_mp_playlist_list);
		}

		// Theme skins
		Drawable drawable = getDrawableByName("ic_mp_playlist_list");
		if (drawable == null)
		{
			return ContextCompat.getDrawable(this.appContext, R.drawable.ic_mp_playlist_list);
		}
		return drawable;
	}

	/**
	 * Helper method to get the smart playlist icon drawable
	 * 
	 * @return The smart playlist icon drawable
	 */
	public final Drawable getSmartPlaylistIcon()
	{
		// Defaults
		if (this.usingDefaultSkin)
		{
			// Skin icon first, else the bundled smart-playlist icon.
			return ContextCompat.getDrawable(this.appContext, R.drawable.ic_mp_playlist_smart_list);
		}

		// Theme skins
		Drawable drawable = getDrawableByName("ic_mp_playlist_smart_list");
		if (drawable == null)
		{
			return ContextCompat.getDrawable(this.appContext, R.drawable.ic_mp_playlist_smart_list);
		}
		return drawable;
	}

	/**
	 * Helper method to get the folder bitmap for unknown folders
	 * 
	 * @return The unknown folder bitmap
	 */
	public final Bitmap getUnknownFolderBitmap()
	{
		// Defaults
		if (this.usingDefaultSkin)
		{
			// defaultResources is the app's resources for the bundled skin, so the R id decodes.
			// The bitmap is decoded at full size and an OutOfMemoryError is not caught.
			return BitmapFactory.decodeResource(this.defaultResources, R.drawable.list_folder_unknown);
		}

		// Theme skins
		Bitmap bitmap = loadDrawableBitmap("list_folder_unknown");
		// A skin without this drawable falls back to the bundled resource decoded from
		// appResources.
		if (bitmap == null)
		{
			// The bundled id is decoded through appResources, because defaultResources belongs to
			// the skin package here.
			return BitmapFactory.decodeResource(this.appResources, R.drawable.list_folder_unknown);
		}
		return bitmap;
	}

	/**
	 * Helper method to get the folder bitmap for song folders
	 * 
	 * @return The song folder bitmap
	 */
	public final Bitmap getSongFolderBitmap()
	{
		// Defaults
		if (this.usingDefaultSkin)
		{
			// Same three steps as getUnknownFolderBitmap, for list_folder_song.
			return BitmapFactory.decodeResource(this.defaultResources, R.drawable.list_folder_song);
		}

		// Theme skins
		Bitmap bitmap = loadDrawableBitmap("list_folder_song");
		if (bitmap == null)
		{
			return BitmapFactory.decodeResource(this.appResources, R.drawable.list_folder_song);
		}
		return bitmap;
	}

	/**
	 * Helper method to get the folder bitmap for music folders
	 * 
	 * @return The music folder bitmap
	 */
	public final Bitmap getMusicFolderBitmap()
	{
		// Defaults
		if (this.usingDefaultSkin)
		{
			// Same three steps, for list_folder_music.
			return BitmapFactory.decodeResource(this.defaultResources, R.drawable.list_folder_music);
		}

		// Theme skins
		Bitmap bitmap = loadDrawableBitmap("list_folder_music");
		if (bitmap == null)
		{
			return BitmapFactory.decodeResource(this.appResources, R.drawable.list_folder_music);
		}
		return bitmap;
	}

	/**
	 * Helper method to get the folder bitmap for normal folders
	 * 
	 * @return The folder bitmap
	 */
	public final Bitmap getFolderBitmap()
	{
		// Defaults
		if (this.usingDefaultSkin)
		{
			// Same three steps, for list_folder.
			return BitmapFactory.decodeResource(this.defaultResources, R.drawable.list_folder);
		}

		// Theme skins
		Bitmap bitmap = loadDrawableBitmap("list_folder");
		if (bitmap == null)
		{
			return BitmapFactory.decodeResource(this.appResources, R.drawable.list_folder);
		}
		return bitmap;
	}

	/**
	 * Helper method to get the front folder bitmap
	 * 
	 * @return The front folder bitmap
	 */
	public final Bitmap getFrontFolderBitmap()
	{
		// Defaults
		if (this.usingDefaultSkin)
		{
			// Same three steps, for list_folder_front.
			return BitmapFactory.decodeResource(this.defaultResources, R.drawable.list_folder_front);
		}

		// Theme skins
		Bitmap bitmap = loadDrawableBitmap("list_folder_front");
		if (bitmap == null)
		{
			return BitmapFactory.decodeResource(this.appResources, R.drawable.list_folder_front);
		}
		return bitmap;
	}

	/**
	 * Helper method to create a scaled bitmap of the album art placeholder
	 * icon
	 * 
	 * @param art_size Size for the art
	 * @return A bitmap already scaled to fit the grid, or <code>null</code>
	 * if scaling ran out of memory
	 */
	public final Bitmap getScaledAlbumArtPlaceholder(int art_size)
	{
		// The source bitmap is resolved first, then scaled to a square of art_size.
		Bitmap bitmap = null;
		if (this.usingDefaultSkin)
		{
			// Get drawable bitmaps
			bitmap = BitmapFactory.decodeResource(this.defaultResources, R.drawable.albumart_unknown_grid);
		} else
		{
			// Tried in order: albumart_unknown_grid, then art_unknown_grid, then the bundled
			// placeholder from appResources.
			bitmap = loadDrawableBitmap("albumart_unknown_grid");
			if (bitmap == null)
			{
				bitmap = loadDrawableBitmap("art_unknown_grid");
				if (bitmap == null)
				{
					bitmap = BitmapFactory.decodeResource(this.appResources, R.drawable.albumart_unknown_grid);
				}
			}
		}

		// Make sure that the bitmap is the right size
		if (bitmap != null && (bitmap.getWidth() != art_size || bitmap.getHeight() != art_size))
		{
			Bitmap bitmap2;
			try
			{
				bitmap2 = Bitmap.createScaledBitmap(bitmap, art_size, art_size, true);
			} catch (OutOfMemoryError e)
			{
				Log.e("SkinHelper", "OOM: width=" + bitmap.getWidth() + ",height=" + bitmap.getHeight(), e);
				bitmap2 = null;
			}
			// The source is recycled whenever a different bitmap, or null after an
			// OutOfMemoryError, replaces it. On that error the method returns null and the source
			// is gone.
			if (bitmap2 != bitmap)
				bitmap.recycle();
			bitmap = bitmap2;
		}

		return bitmap;
	}

	/**
	 * Helper method to get the album art placeholder bitmap
	 * 
	 * @param microthumb Passed on to the bitmap decoding
	 * @return The album art placeholder bitmap
	 */
	public final Bitmap getAlbumArtPlaceholder(boolean microthumb)
	{
		// Defaults
		if (this.usingDefaultSkin)
		{
			// microthumb is passed as decodeBitmap's retry flag: true allows the downsampled
			// retries, false gives one full-size attempt.
			return decodeBitmap(this.defaultResources, R.drawable.albumart_unknown, microthumb);
		}

		// Theme skins
		int drawableId = this.defaultResources.getIdentifier("albumart_unknown", "drawable", this.packageName);
		// A skin drawable named albumart_unknown is preferred; otherwise the bundled one is
		// decoded from appResources.
		if (drawableId != 0)
		{
			// The skin bitmap is decoded through defaultResources, which are the skin's resources
			// here.
			return decodeBitmap(this.defaultResources, drawableId, microthumb);
		}

		// Last resort, use defaults
		return decodeBitmap(this.appResources, R.drawable.albumart_unknown, microthumb);
	}

	/**
	 * Helper method to inflate a list item icon view
	 * @param parent The {@link android.view.ViewGroup} to attach to
	 * @param allow_edit <code>true</code> for the editable variant of the layout
	 * @return The list item icon view
	 */
	public final View createListItemIconView(ViewGroup parent, boolean allow_edit)
	{

		// Bundled: skinInflater is the app's inflater, so R.layout ids work; allow_edit picks the
		// editable row.
		if (this.usingDefaultSkin)
		{
			if (allow_edit)
				return this.skinInflater.inflate(R.layout.list_item_icon_edit, parent, false);
			return this.skinInflater.inflate(R.layout.list_item_icon, parent, false);
		}

		if (allow_edit)
		{
			// Edit variant: list_item_icon_edit_v4 is preferred over list_item_icon_edit, resolved
			// once per instance; if neither exists the bundled edit row is used.
			if (!this.iconEditLayoutResolved)
			{
				this.iconEditLayoutId = this.defaultResources.getIdentifier("list_item_icon_edit_v4", "layout",
					this.packageName);
				if (this.iconEditLayoutId == 0)
				{
					this.iconEditLayoutId = this.defaultResources.getIdentifier("list_item_icon_edit", "layout",
						this.packageName);
				}
				this.iconEditLayoutResolved = true;
			}
			if (this.iconEditLayoutId != 0)
				return this.skinInflater.inflate(this.iconEditLayoutId, parent, false);
			return this.defaultInflater.inflate(R.layout.list_item_icon_edit, parent, false);
		}

		// Plain variant with its own cache pair: list_item_icon_v4, then list_item_icon, then the
		// bundled layout through defaultInflater.
		if (!this.iconLayoutResolved) {
			this.iconLayoutId = this.defaultResources.getIdentifier("list_item_icon_v4", "layout",
					this.packageName);
			if (this.iconLayoutId == 0)
			{
			this.iconLayoutId = this.defaultResources.getIdentifier("list_item_icon",
					"layout", this.packageName);
			}
			this.iconLayoutResolved = true;
		}
		if (this.iconLayoutId != 0)
			return this.skinInflater.inflate(this.iconLayoutId, parent, false);
		return this.defaultInflater.inflate(R.layout.list_item_icon, parent, false);
	}


// Chooses the player and equalizer layouts for the current skin and screen, and looks up their view ids.
    public final NowPlayingIds setupPlayer(AppCompatActivity activity) {
        // The theme goes on first, before setupToolbar sets the content view.
        applySkinTheme(activity);
        NowPlayingIds ids;
        boolean ratingsVisible = settings.isPlayerVisibleRatings();
        // The screen size and density come from the skin resources' configuration, read at call
        // time, unlike the stored landscape field.
        Configuration config = defaultResources.getConfiguration();
        DisplayMetrics metrics = defaultResources.getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        int dpWidth = config.screenWidthDp;
        int dpHeight = config.screenHeightDp;
        // Configuration orientation 1 is ORIENTATION_PORTRAIT.
        boolean isPortrait = config.orientation == 1;

        if (usingDefaultSkin) {
            int layoutRes;
            // Each branch matches one exact size in dp and a density bucket, so a screen one dp
            // off falls through to the plain layout. Inside a branch: ratings off gives
            // audio_player, ratings on in portrait the screen-specific layout, ratings on in
            // landscape audio_player_with_ratings. Example: 411×658 dp at DENSITY_560 in portrait
            // with ratings shown gives audio_player_xxhdpi_1440x2560.
            if ((dpWidth == 411 && (dpHeight == 658 || dpHeight == 659)
                    || (dpWidth == 689 || dpWidth == 690) && dpHeight == 386)
                    && densityDpi == DisplayMetrics.DENSITY_560) {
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
                    layoutRes = R.layout.audio_player_mdpi_480x800;
                } else {
                    layoutRes = R.layout.audio_player_with_ratings;
                }
            } else {
                // Any screen not matched above gets audio_player whatever the ratings setting.
                layoutRes = R.layout.audio_player;
            }
            // true selects defaultInflater for the R.layout id; the shared playerIds instance is
            // returned.
            setupToolbar(activity, true, layoutRes);
            return playerIds;
        }

        // setStatusBarColor exists from API 21. The colour is resolved through skinContext, where
        // the skin's id belongs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = defaultResources.getIdentifier("statusbar_color", "color", packageName);
            if (color != 0) {
                int statusBarColor = ContextCompat.getColor(skinContext, color);
                activity.getWindow().setStatusBarColor(statusBarColor);
            }
        }

        String layoutName;
        // The same table as the bundled branch, but yielding layout names to look up in the skin.
        // Both tables must change together, or bundled and skin users on the same screen get
        // different layouts.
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

        // A skin that lacks the chosen layout falls back to its plain audio_player layout.
        int layoutId = defaultResources.getIdentifier(layoutName, "layout", packageName);
        if (layoutId == 0) {
            layoutId = defaultResources.getIdentifier("audio_player", "layout", packageName);
        }
        // false selects skinInflater, matching the skin layout id just resolved.
        setupToolbar(activity, false, layoutId);

        // A fresh holder per call, filled by name from the skin package. Any view the skin layout
        // lacks leaves its id at 0, which callers must treat as absent.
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
        ids.ratingsFlipperId = defaultResources.getIdentifier("mp_volume_ratings_flipper", "id", packageName);
        ids.ratingBarId = defaultResources.getIdentifier("mp_rating_bar", "id", packageName);
        ids.volumeControlId = defaultResources.getIdentifier("mp_control_vol", "id", packageName);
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

    public final EqualizerIds setupEqualizer(AppCompatActivity activity, boolean useSpLayout) {
        // The theme is applied before any content view, as in setupPlayer.
        applySkinTheme(activity);

        int layoutId;
        if (usingDefaultSkin) {
            // The bundled equalizer is set directly, without the toolbar wrapper, and the support
            // action bar, if any, is hidden. useSpLayout picks the _sp layout.
            layoutId = useSpLayout ? R.layout.eq_audio_effects_sp : R.layout.eq_audio_effects;
            activity.setContentView(layoutId);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            return equalizerIds;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = defaultResources.getIdentifier("statusbar_color", "color", packageName);
            if (color != 0) {
                int statusBarColor = ContextCompat.getColor(skinContext, color);
                activity.getWindow().setStatusBarColor(statusBarColor);
            }
        }

        String layoutName = useSpLayout ? "eq_audio_effects_sp" : "eq_audio_effects";
        layoutId = defaultResources.getIdentifier(layoutName, "layout", packageName);
        if (layoutId != 0) {
            // Inflated with no parent and cast to LinearLayout, so a skin's equalizer layout must
            // have a LinearLayout root or the cast throws.
            LinearLayout layout = (LinearLayout) skinInflater.inflate(layoutId, null);
            activity.setContentView(layout);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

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

            int[] bandIds = new int[10];
            // The names are built from a one-based band number. Example: i = 2 gives "eq_band3",
            // and the loops below append suffixes such as "_minrange" to make "eq_band3_minrange".
            for (int i = 0; i < 10; i++) {
                bandIds[i] = defaultResources.getIdentifier("eq_band" + (i + 1), "id", packageName);
            }

            int[] bandMinRangeIds = new int[10];
            for (int i = 0; i < 10; i++) {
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

            // The skin may name a spacer per band; the bundled equalizerIds has 0 in all ten of
            // these slots.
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
                bandSeekBarVIds[i] = defaultResources.getIdentifier("eq_band" + (i + 1) + "_seekbar_v", "id", packageName);
            }

            // The argument order must match the static equalizerIds, since callers read both
            // holders the same way.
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

        // A skin without the requested equalizer layout gets the bundled one and the shared ids,
        // after its status bar colour has already been applied above.
        layoutId = useSpLayout ? R.layout.eq_audio_effects_sp : R.layout.eq_audio_effects;
        activity.setContentView(layoutId);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        return equalizerIds;
    }

/*
 * Resolves layouts, drawables and colors from the selected skin package,
 * falling back to the built-in resources when the skin does not provide them.
 */
    /**
     * Applies the lockscreen layout, either from the default or the
     * skin, and returns the widget IDs for that layout.
     */
    public final AppWidgetIds applyLockscreenLayout(Activity activity,
            int displayType) {
        // isLockscreenWidgetPlus takes precedence over displayType: the large layout is used only
        // for displayType 1 with plus off. Examples: (1, false) gives lockscreen_widget_large, (1,
        // true) gives lockscreen_widget_plus, and (0, false) also gives lockscreen_widget_plus.
        boolean isPlus = settings.isLockscreenWidgetPlus();
        boolean useLarge = displayType == 1 && !isPlus;
        int fallbackLayoutId = useLarge
                ? R.layout.lockscreen_widget_large : R.layout.lockscreen_widget_plus;

        // 0 stands both for the bundled skin and for a skin that lacks the layout; both take the
        // built-in branch below.
        int skinLayoutId = 0;
        if (!usingDefaultSkin) {
            String layoutName = useLarge
                    ? "lockscreen_widget_large" : "lockscreen_widget_plus";
            skinLayoutId = defaultResources.getIdentifier(
                    layoutName, TYPE_LAYOUT, packageName);
        }

        // Built-in path. It returns the shared static lockscreenIds instead of a new object, so every
        // built-in call hands back the same instance, and a change a caller makes to it is seen by
        // later callers.
        if (skinLayoutId == 0) {
            activity.setContentView(fallbackLayoutId);

            // The bundled layout was just set, so the tab is found through the activity using the
            // shared exitTabId; the cast assumes that view is a SlidingTab.
            SlidingTab slidingTab =
                    (SlidingTab) activity.findViewById(lockscreenIds.exitTabId);

            // Built-in slider drawables load through appContext because their R.drawable ids
            // belong to the app.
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

            // The green target from the left slider is passed again as the seventh drawable of the
            // right slider, followed by the gray target.
            slidingTab.setRightSliderDrawables(silentModeLeftSound,
                    silentModeLeftMute, silentModeRight, silentModeRightMute,
                    silentModeBarLeft, silentModeBarRightMute, exitTabTarget,
                    rightTabTargetMute);
            slidingTab.setRightSliderTextAppearance(
                    R.style.TextAppearance_SlidingTabRightNormal,
                    R.style.TextAppearance_SlidingTabActive);

            return lockscreenIds;
        }

        // Skin path: a fresh holder filled by name, with 0 for anything the skin lacks.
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

        // These fields hold drawable ids from the skin package, not view ids, so they resolve only
        // against the skin's resources.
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

        // The xlarge selector is preferred; a skin that has only the large one gets that, and a
        // skin with neither leaves 0.
        appWidgetIds.pauseLargeIcon = defaultResources.getIdentifier(
                "appwidget_control_pause_xlarge_selector", TYPE_DRAWABLE,
                packageName);
        if (appWidgetIds.pauseLargeIcon == 0) {
            appWidgetIds.pauseLargeIcon = defaultResources.getIdentifier(
                    "appwidget_control_pause_large_selector", TYPE_DRAWABLE,
                    packageName);
        }
        // Same xlarge-then-large preference for the play selector.
        appWidgetIds.playLargeIcon = defaultResources.getIdentifier(
                "appwidget_control_play_xlarge_selector", TYPE_DRAWABLE,
                packageName);
        if (appWidgetIds.playLargeIcon == 0) {
            appWidgetIds.playLargeIcon = defaultResources.getIdentifier(
                    "appwidget_control_play_large_selector", TYPE_DRAWABLE,
                    packageName);
        }

        // Inflated with no parent and set up before setContentView, so the tab is found in the
        // detached view tree; the content view is set at the end.
        View view = skinInflater.inflate(skinLayoutId, null);

        SlidingTab slidingTab =
                (SlidingTab) view.findViewById(appWidgetIds.exitTabId);

        // Each slider drawable is first looked up by its built-in name in the skin. Null means the
        // skin has no such drawable, and the built-in resource is loaded through appContext.
        Drawable exitTabRightSound =
                getDrawableByName("jog_dial_unlock");
        if (exitTabRightSound == null) {
            exitTabRightSound = ContextCompat.getDrawable(appContext,
                    R.drawable.jog_dial_unlock);
        }
        Drawable exitTabRight =
                getDrawableByName("jog_tab_left_unlock");
        if (exitTabRight == null) {
            exitTabRight = ContextCompat.getDrawable(appContext,
                    R.drawable.jog_tab_left_unlock);
        }
        Drawable exitTabBarRight =
                getDrawableByName("jog_tab_bar_left_unlock");
        if (exitTabBarRight == null) {
            exitTabBarRight = ContextCompat.getDrawable(appContext,
                    R.drawable.jog_tab_bar_left_unlock);
        }
        // Target drawable order: the skin's green, blue, red and pink targets, then the app's
        // green one.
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
            exitTabTarget = ContextCompat.getDrawable(appContext,
                    R.drawable.jog_tab_target_green);
        }

        slidingTab.setLeftSliderDrawables(exitTabRightSound, exitTabRight,
                exitTabBarRight, exitTabTarget);

        // Style ids are looked up by name in the skin and passed on even when 0. The active
        // appearance found here is reused for the right slider below.
        int leftTextAppearance = defaultResources.getIdentifier(
                "TextAppearance.SlidingTabLeftNormal", TYPE_STYLE,
                packageName);
        int activeTextAppearance =
                defaultResources.getIdentifier(
                        "TextAppearance.SlidingTabActive", TYPE_STYLE,
                        packageName);
        slidingTab.setLeftSliderTextAppearance(leftTextAppearance,
                activeTextAppearance);

        Drawable silentModeLeftSound =
                getDrawableByName("jog_dial_sound_on");
        if (silentModeLeftSound == null) {
            silentModeLeftSound = ContextCompat.getDrawable(appContext,
                    R.drawable.jog_dial_sound_on);
        }

        Drawable silentModeLeftMute =
                getDrawableByName("jog_dial_sound_off");
        if (silentModeLeftMute == null) {
            silentModeLeftMute = ContextCompat.getDrawable(appContext,
                    R.drawable.jog_dial_sound_off);
        }

        Drawable silentModeRight =
                getDrawableByName("jog_tab_right_sound_on");
        if (silentModeRight == null) {
            silentModeRight = ContextCompat.getDrawable(appContext,
                    R.drawable.jog_tab_right_sound_on);
        }

        Drawable silentModeRightMute =
                getDrawableByName("jog_tab_right_sound_off");
        if (silentModeRightMute == null) {
            silentModeRightMute = ContextCompat.getDrawable(appContext,
                    R.drawable.jog_tab_right_sound_off);
        }

        Drawable silentModeBarLeft =
                getDrawableByName("jog_tab_bar_right_sound_on");
        if (silentModeBarLeft == null) {
            silentModeBarLeft = ContextCompat.getDrawable(appContext,
                    R.drawable.jog_tab_bar_right_sound_on);
        }

        Drawable silentModeBarRightMute =
                getDrawableByName("jog_tab_bar_right_sound_off");
        if (silentModeBarRightMute == null) {
            silentModeBarRightMute = ContextCompat.getDrawable(appContext,
                    R.drawable.jog_tab_bar_right_sound_off);
        }

        Drawable rightTabTargetMute =
                getDrawableByName("jog_tab_target_gray");
        if (rightTabTargetMute == null) {
            rightTabTargetMute = ContextCompat.getDrawable(appContext,
                    R.drawable.jog_tab_target_gray);
        }

        // The right slider gets the same eight-argument layout as in the built-in branch, with the
        // resolved green target reused.
        slidingTab.setRightSliderDrawables(silentModeLeftSound,
                silentModeLeftMute, silentModeRight, silentModeRightMute,
                silentModeBarLeft, silentModeBarRightMute, exitTabTarget,
                rightTabTargetMute);

        int rightTextAppearance = defaultResources.getIdentifier(
                "TextAppearance.SlidingTabRightNormal", TYPE_STYLE,
                packageName);
        slidingTab.setRightSliderTextAppearance(rightTextAppearance,
                activeTextAppearance);

        // The skin view becomes the content view only after the slider is configured; the fresh
        // holder, not the shared one, is returned.
        activity.setContentView(view);
        return appWidgetIds;
    }

    /**
     * Makes a sliding-menu row holder. A skin's slidingmenu_row is used when present; otherwise,
     * and for the bundled skin, createMenuRow builds the bundled row.
     */
    public final BrowserViewHolder createRowHolder(
            ViewGroup parent) {
        if (usingDefaultSkin) {
            return createMenuRow(parent);
        }
        // The layout lookup runs once per instance; a 0 result keeps sending later calls to the
        // bundled row.
        if (!menuRowLayoutResolved) {
            menuRowLayoutId = defaultResources.getIdentifier(
                    "slidingmenu_row", TYPE_LAYOUT, packageName);
            menuRowLayoutResolved = true;
        }
        if (menuRowLayoutId != 0) {
            View inflated = skinInflater.inflate(menuRowLayoutId, parent, false);

            // Must run before menuRowIds is read; on the first skin row it fills the id holder.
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

            // A skin that leaves this text view without a background gets the borderless ripple
            // from appContext's theme.
            if (text.getBackground() == null) {
                text.setBackgroundDrawable(getSelectableBorderlessBackground());
            }

            // An overflow id of 0 means the skin names no such view, so the lookup and its styling
            // are skipped.
            if (menuRowIds.overflowId != 0) {
                ImageView menuOverflow = (ImageView) inflated.findViewById(
                        menuRowIds.overflowId);
                if (menuOverflow.getBackground() == null) {
                    // Fall back to the theme's selectable item background
                    int[] attrs =
                            new int[]{
                                    R.attr.selectableItemBackground
                            };
                    // Resolved against appContext's theme. The drawable is read before recycle(),
                    // because the TypedArray must not be used after it is recycled.
                    TypedArray ta = appContext.obtainStyledAttributes(attrs);
                    Drawable drawableFromTheme = ta.getDrawable(0);
                    ta.recycle();
                    menuOverflow.setBackgroundDrawable(drawableFromTheme);
                }

                // The listener is attached only on API 21 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    menuOverflow.setOnTouchListener(new HotspotTouchListener(this));
                }
            }

            // Argument positions match createMenuRow: root, icon, then the header, text, subheader
            // and image views.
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
     * Only the spacing differs between skins. Example: (3, 10) gives "3/10" with the bundled skin
     * and "3 / 10" with any other skin.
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
     * with layoutId, and last the content background.
     */
    public final void applyActivityTheme(AppCompatActivity activity, int layoutId) {
        applySkinTheme(activity);

        // Only a skin's statusbar_color is applied, on API 21 and later, resolved through
        // skinContext.
        if (!usingDefaultSkin && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarColorId = defaultResources.getIdentifier(
                    "statusbar_color", TYPE_COLOR, packageName);
            if (statusBarColorId != 0) {
                int color = ContextCompat.getColor(skinContext, statusBarColorId);

                activity.getWindow().setStatusBarColor(color);
            }
        }

        // true makes setupToolbar use defaultInflater, so layoutId must be an app R.layout id even
        // when a skin is active.
        setupToolbar(activity, true, layoutId);

        // Child 0 of the content frame is the toolbar wrapper built by setupToolbar. A skin
        // without list_bg passes 0, which makes the background transparent.
        if (!usingDefaultSkin) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)
                    .setBackgroundColor(getListBackgroundColor());
        }
    }

    /**
     * The body runs only for a skin; with the bundled skin the SearchView keeps its own icons.
     */
    public final void applySearchViewIcons(SearchView searchView) {
        if (!usingDefaultSkin) {
            Drawable searchIcon = getSearchIcon();
            // search_button and search_close_btn are the AppCompat SearchView's own view ids; the
            // instanceof checks also skip a view that is absent.
            View searchButton = searchView.findViewById(R.id.search_button);
            if (searchButton instanceof ImageView) {
                ((ImageView) searchButton).setImageDrawable(searchIcon);
            }

            Drawable closeIcon;
            if (usingDefaultSkin) {
                closeIcon = ContextCompat.getDrawable(appContext,
                        R.drawable.ic_action_close);
            } else {
                // A skin's ic_action_close wins. Without it the variant follows themeMode: plain
                // for -1, 0 and 1; dark for 2, 4 and the DarkActionBar and plain colour styles;
                // light for 3, the *_Light styles and Cloudy. Example: 120 (Blue_Grey) gives
                // ic_action_close_dark.
                closeIcon = getDrawableByName("ic_action_close");
                if (closeIcon == null) {
                    // Pick the built-in icon variant that matches the theme
                    switch (themeMode) {
                        case -1:
                        case 0:
                        case 1:
                            closeIcon = ContextCompat.getDrawable(appContext,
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
                            closeIcon = ContextCompat.getDrawable(appContext,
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
                            closeIcon = ContextCompat.getDrawable(appContext,
                                    R.drawable.ic_action_close_light);
                            break;

                        default:
                            closeIcon = ContextCompat.getDrawable(appContext,
                                    R.drawable.ic_action_close);
                            break;
                    }
                    // One more plain-icon attempt if the chosen variant came back null.
                    if (closeIcon == null) {
                        closeIcon = ContextCompat.getDrawable(appContext,
                                R.drawable.ic_action_close);
                    }
                }
            }

            View closeButton = searchView.findViewById(R.id.search_close_btn);
            if (closeButton instanceof ImageView) {
                ((ImageView) closeButton).setImageDrawable(closeIcon);
            }
        }
    }

    /**
     * Mode 1 shows repeat_current, mode 2 repeat_pressed, and any other value, such as 0, the
     * repeat selector. A skin drawable of the same name replaces the bundled one.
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
                    // setImageResource resolves the bundled id through the button's own context,
                    // which holds the app's resources.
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
     * Resolves ic_action_play. Example for a skin without that drawable: themeMode 130
     * (Light_Green_Light) gives ic_action_play_light, 131 gives ic_action_play_dark, and 5 or
     * 10000 fall to the plain icon.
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
                    // -1, 0 and 1 are listed even though the default branch loads the same plain
                    // icon.
                    case -1:
                    case 0:
                    case 1:
                        drawable = ContextCompat.getDrawable(appContext,
                                R.drawable.ic_action_play);
                        break;

                    // Dark variants: 2, 4, and the second and third value of every triple from 101
                    // to 162, that is the Light_DarkActionBar and plain colour styles.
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
                        drawable = ContextCompat.getDrawable(appContext,
                                R.drawable.ic_action_play_dark);
                        break;

                    // Light variants: 3, the first value of every triple from 100 to 160 (the
                    // *_Light styles) and the Cloudy modes 10001 to 10004.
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
                        drawable = ContextCompat.getDrawable(appContext,
                                R.drawable.ic_action_play_light);
                        break;

                    default:
                        drawable = ContextCompat.getDrawable(appContext,
                                R.drawable.ic_action_play);
                        break;
                }
                // A variant that loads as null gives one more try with the plain bundled icon.
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(appContext,
                            R.drawable.ic_action_play);
                }
            }
        }
        return drawable;
    }

    /**
     * Same lookup as getPlayIcon for ic_action_shuffle. Example: themeMode 102 (Red) with no skin
     * icon gives ic_action_shuffle_dark.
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
                        drawable = ContextCompat.getDrawable(appContext,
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
                        drawable = ContextCompat.getDrawable(appContext,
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
                        drawable = ContextCompat.getDrawable(appContext,
                                R.drawable.ic_action_shuffle_light);
                        break;

                    default:
                        drawable = ContextCompat.getDrawable(appContext,
                                R.drawable.ic_action_shuffle);
                        break;
                }
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(appContext,
                            R.drawable.ic_action_shuffle);
                }
            }
        }
        return drawable;
    }

    /**
     * Same lookup for ic_action_browsetracks. Example: themeMode 10002 gives
     * ic_action_browsetracks_light.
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
                        drawable = ContextCompat.getDrawable(appContext,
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
                        drawable = ContextCompat.getDrawable(appContext,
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
                        drawable = ContextCompat.getDrawable(appContext,
                                R.drawable.ic_action_browsetracks_light);
                        break;

                    default:
                        drawable = ContextCompat.getDrawable(appContext,
                                R.drawable.ic_action_browsetracks);
                        break;
                }
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(appContext,
                            R.drawable.ic_action_browsetracks);
                }
            }
        }
        return drawable;
    }



    /**
     * Get add playlist icon.
     *
     * @return Drawable
     */
    public final Drawable getAddPlaylistIcon() {

        // The bundled skin returns the plain icon straight away, with no variant selection.
        if (usingDefaultSkin) {
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_add_plist);
        }

        Drawable result =
                getDrawableByName("ic_action_add_plist");
        // Same dark and light lists as getPlayIcon; here -1, 0 and 1 share the default branch.
        // Example: themeMode 157 (Black_Light) gives ic_action_add_plist_light.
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
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_add_plist_dark);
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
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_add_plist_light);
                    break;

                case -1:
                case 0:
                case 1:
                default:
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_add_plist);
                    break;
            }
            if (result == null) {
                result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_add_plist);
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

        if (usingDefaultSkin) {
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_fav);
        }

        Drawable result =
                getDrawableByName("ic_action_fav");
        // Same table for ic_action_fav. Example: themeMode 4 gives ic_action_fav_dark.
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
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_fav_dark);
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
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_fav_light);
                    break;

                case -1:
                case 0:
                case 1:
                default:
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_fav);
                    break;
            }
            if (result == null) {
                result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_fav);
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

        if (usingDefaultSkin) {
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_albuminfo);
        }

        Drawable result =
                getDrawableByName("ic_action_albuminfo");
        // Same table for ic_action_albuminfo. Example: themeMode 148 (Lime_Light) gives
        // ic_action_albuminfo_light.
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
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_albuminfo_dark);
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
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_albuminfo_light);
                    break;

                case -1:
                case 0:
                case 1:
                default:
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_albuminfo);
                    break;
            }
            if (result == null) {
                result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_albuminfo);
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

        // Resolves the ic_action_albuminfo family, the same names as getAlbumInfoIcon, so the two
        // return matching icons for every skin and theme.
        if (usingDefaultSkin) {
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_albuminfo);
        }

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
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_albuminfo_dark);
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
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_albuminfo_light);
                    break;

                case -1:
                case 0:
                case 1:
                default:
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_albuminfo);
                    break;
            }
            if (result == null) {
                result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_albuminfo);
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

        if (usingDefaultSkin) {
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_manageartwork);
        }

        Drawable result =
                getDrawableByName("ic_action_manageartwork");
        // Here 2, 4 and 3 have their own cases, but they load the same dark and light variants as
        // the grouped lists below, so the result matches the other getters' tables.
        if (result == null) {
            // Fall back to the built-in icon matching the theme mode
            switch (themeMode) {

                case 2:
                case 4:
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_manageartwork_dark);
                    break;

                case 3:
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_manageartwork_light);
                    break;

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
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_manageartwork_dark);
                    break;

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
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_manageartwork_light);
                    break;

                case -1:
                case 0:
                case 1:
                default:
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_manageartwork);
                    break;
            }
            if (result == null) {
                result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_manageartwork);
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

        if (usingDefaultSkin) {
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_edit);
        }

        Drawable result =
                getDrawableByName("ic_action_edit");
        // Same table for ic_action_edit. Example: themeMode 111 (Green) gives ic_action_edit_dark.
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
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_edit_dark);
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
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_edit_light);
                    break;

                case -1:
                case 0:
                case 1:
                default:
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_edit);
                    break;
            }
            if (result == null) {
                result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_edit);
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

        if (usingDefaultSkin) {
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_search);
        }

        Drawable result =
                getDrawableByName("ic_action_search");
        // Same table for ic_action_search; applySearchViewIcons sets this icon on the SearchView
        // for skins.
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
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_search_dark);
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
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_search_light);
                    break;

                case -1:
                case 0:
                case 1:
                default:
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_search);
                    break;
            }
            if (result == null) {
                result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_search);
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

        if (usingDefaultSkin) {
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_share);
        }

        Drawable result =
                getDrawableByName("ic_action_share");
        // Same table for ic_action_share. Example: themeMode 6 is not listed and falls to the
        // plain icon.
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
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_share_dark);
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
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_share_light);
                    break;

                case -1:
                case 0:
                case 1:
                default:
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_share);
                    break;
            }
            if (result == null) {
                result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_share);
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

        if (usingDefaultSkin) {
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_useasringtone);
        }

        Drawable result =
                getDrawableByName("ic_action_useasringtone");
        // Same table for ic_action_useasringtone. Example: themeMode 139 (Purple_Light) gives the
        // _light variant.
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
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_useasringtone_dark);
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
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_useasringtone_light);
                    break;

                case -1:
                case 0:
                case 1:
                default:
                    result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_useasringtone);
                    break;
            }
            if (result == null) {
                result = ContextCompat.getDrawable(appContext, R.drawable.ic_action_useasringtone);
            }
        }
        return result;
    }


/**
 * Every getter here resolves its icon in the same order. The default skin loads from appContext,
 * and only its plain icon is used. Any other skin tries its own resource by name first, then a
 * theme variant from appContext, then the plain icon. The themeMode table is repeated in each
 * getter, so a change to it must be copied to all of them or icons will disagree.
 */
    public final Drawable getViewLyricsIcon() {
        // This path returns straight away, so a null here is passed to the caller without trying
        // appContext.
        if (usingDefaultSkin) {
            // If we are using the skin that comes with the app load it from there.
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_viewlyrics);
        }
        // If not, check if the skin has it and if not load from the appContext.
        Drawable d = getDrawableByName("ic_action_viewlyrics");
        // Example for a skin without ic_action_viewlyrics: themeMode 126 (Indigo) gives
        // ic_action_viewlyrics_dark, and 124 gives the _light variant.
        if (d == null) {
            // Pick the dark or light variant for the current theme, else the plain icon.
            switch (themeMode) {
                case 2: case 4:
                case 101: case 102: case 104: case 105: case 107: case 108: case 110:
                case 111: case 113: case 114: case 116: case 117: case 119: case 120:
                case 122: case 123: case 125: case 126: case 128: case 129: case 131:
                case 132: case 134: case 135: case 137: case 138: case 140: case 141:
                case 143: case 144: case 146: case 147: case 149: case 150: case 152:
                case 153: case 155: case 156: case 158: case 159: case 161: case 162:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_viewlyrics_dark);
                    break;
                case 3:
                case 100: case 103: case 106: case 109: case 112: case 115: case 118:
                case 121: case 124: case 127: case 130: case 133: case 136: case 139:
                case 142: case 145: case 148: case 151: case 154: case 157: case 160:
                case 10001: case 10002: case 10003: case 10004:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_viewlyrics_light);
                    break;
                default:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_viewlyrics);
                    break;
            }
            if (d == null) {
                d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_viewlyrics);
            }
        }
        return d;
    }

    /**
     * Resolves ic_action_viewdetails. Example: themeMode 104 (Deep_Purple_Light_DarkActionBar)
     * without a skin icon gives ic_action_viewdetails_dark.
     */
    public final Drawable getViewDetailsIcon() {
        if (usingDefaultSkin) {
            // If we are using the skin that comes with the app load it from there.
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_viewdetails);
        }
        // If not, check if the skin has it and if not load from the appContext.
        Drawable d = getDrawableByName("ic_action_viewdetails");
        if (d == null) {
            switch (themeMode) {
                case 2: case 4:
                case 101: case 102: case 104: case 105: case 107: case 108: case 110:
                case 111: case 113: case 114: case 116: case 117: case 119: case 120:
                case 122: case 123: case 125: case 126: case 128: case 129: case 131:
                case 132: case 134: case 135: case 137: case 138: case 140: case 141:
                case 143: case 144: case 146: case 147: case 149: case 150: case 152:
                case 153: case 155: case 156: case 158: case 159: case 161: case 162:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_viewdetails_dark);
                    break;
                case 3:
                case 100: case 103: case 106: case 109: case 112: case 115: case 118:
                case 121: case 124: case 127: case 130: case 133: case 136: case 139:
                case 142: case 145: case 148: case 151: case 154: case 157: case 160:
                case 10001: case 10002: case 10003: case 10004:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_viewdetails_light);
                    break;
                default:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_viewdetails);
                    break;
            }
            if (d == null) {
                d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_viewdetails);
            }
        }
        return d;
    }


    /**
     * Resolves the ic_action_delete family. Example: themeMode 10003 gives ic_action_delete_light.
     */
    public final Drawable getDeleteActionIcon() {
        if (usingDefaultSkin) {
            // If we are using the skin that comes with the app load it from there.
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_delete);
        }
        // If not, check if the skin has it and if not load from the appContext.
        Drawable d = getDrawableByName("ic_action_delete");
        if (d == null) {
            switch (themeMode) {
                case 2: case 4:
                case 101: case 102: case 104: case 105: case 107: case 108: case 110:
                case 111: case 113: case 114: case 116: case 117: case 119: case 120:
                case 122: case 123: case 125: case 126: case 128: case 129: case 131:
                case 132: case 134: case 135: case 137: case 138: case 140: case 141:
                case 143: case 144: case 146: case 147: case 149: case 150: case 152:
                case 153: case 155: case 156: case 158: case 159: case 161: case 162:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_delete_dark);
                    break;
                case 3:
                case 100: case 103: case 106: case 109: case 112: case 115: case 118:
                case 121: case 124: case 127: case 130: case 133: case 136: case 139:
                case 142: case 145: case 148: case 151: case 154: case 157: case 160:
                case 10001: case 10002: case 10003: case 10004:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_delete_light);
                    break;
                default:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_delete);
                    break;
            }
            if (d == null) {
                d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_delete);
            }
        }
        return d;
    }

    /**
     * Resolves the ic_menu_delete family, separate from the ic_action_delete names above.
     */
    public final Drawable getMenuDeleteIcon() {
        if (usingDefaultSkin) {
            // If we are using the skin that comes with the app load it from there.
            return ContextCompat.getDrawable(appContext, R.drawable.ic_menu_delete);
        }
        // If not, check if the skin has it and if not load from the appContext.
        Drawable d = getDrawableByName("ic_menu_delete");
        if (d == null) {
            switch (themeMode) {
                case 2: case 4:
                case 101: case 102: case 104: case 105: case 107: case 108: case 110:
                case 111: case 113: case 114: case 116: case 117: case 119: case 120:
                case 122: case 123: case 125: case 126: case 128: case 129: case 131:
                case 132: case 134: case 135: case 137: case 138: case 140: case 141:
                case 143: case 144: case 146: case 147: case 149: case 150: case 152:
                case 153: case 155: case 156: case 158: case 159: case 161: case 162:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_delete_dark);
                    break;
                case 3:
                case 100: case 103: case 106: case 109: case 112: case 115: case 118:
                case 121: case 124: case 127: case 130: case 133: case 136: case 139:
                case 142: case 145: case 148: case 151: case 154: case 157: case 160:
                case 10001: case 10002: case 10003: case 10004:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_delete_light);
                    break;
                default:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_delete);
                    break;
            }
            if (d == null) {
                d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_delete);
            }
        }
        return d;
    }

    /**
     * Resolves ic_menu_sort. Example: themeMode 0 with no skin icon gives the plain icon through
     * the default branch.
     */
    public final Drawable getSortIcon() {
        if (usingDefaultSkin) {
            // If we are using the skin that comes with the app load it from there.
            return ContextCompat.getDrawable(appContext, R.drawable.ic_menu_sort);
        }
        // If not, check if the skin has it and if not load from the appContext.
        Drawable d = getDrawableByName("ic_menu_sort");
        if (d == null) {
            switch (themeMode) {
                case 2: case 4:
                case 101: case 102: case 104: case 105: case 107: case 108: case 110:
                case 111: case 113: case 114: case 116: case 117: case 119: case 120:
                case 122: case 123: case 125: case 126: case 128: case 129: case 131:
                case 132: case 134: case 135: case 137: case 138: case 140: case 141:
                case 143: case 144: case 146: case 147: case 149: case 150: case 152:
                case 153: case 155: case 156: case 158: case 159: case 161: case 162:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_sort_dark);
                    break;
                case 3:
                case 100: case 103: case 106: case 109: case 112: case 115: case 118:
                case 121: case 124: case 127: case 130: case 133: case 136: case 139:
                case 142: case 145: case 148: case 151: case 154: case 157: case 160:
                case 10001: case 10002: case 10003: case 10004:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_sort_light);
                    break;
                default:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_sort);
                    break;
            }
            if (d == null) {
                d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_sort);
            }
        }
        return d;
    }

    /**
     * Resolves ic_menu_shuffle, a separate family from getShuffleIcon's ic_action_shuffle.
     */
    public final Drawable getShuffleAllIcon() {
        if (usingDefaultSkin) {
            // If we are using the skin that comes with the app load it from there.
            return ContextCompat.getDrawable(appContext, R.drawable.ic_menu_shuffle);
        }
        // If not, check if the skin has it and if not load from the appContext.
        Drawable d = getDrawableByName("ic_menu_shuffle");
        if (d == null) {
            switch (themeMode) {
                case 2: case 4:
                case 101: case 102: case 104: case 105: case 107: case 108: case 110:
                case 111: case 113: case 114: case 116: case 117: case 119: case 120:
                case 122: case 123: case 125: case 126: case 128: case 129: case 131:
                case 132: case 134: case 135: case 137: case 138: case 140: case 141:
                case 143: case 144: case 146: case 147: case 149: case 150: case 152:
                case 153: case 155: case 156: case 158: case 159: case 161: case 162:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_shuffle_dark);
                    break;
                case 3:
                case 100: case 103: case 106: case 109: case 112: case 115: case 118:
                case 121: case 124: case 127: case 130: case 133: case 136: case 139:
                case 142: case 145: case 148: case 151: case 154: case 157: case 160:
                case 10001: case 10002: case 10003: case 10004:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_shuffle_light);
                    break;
                default:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_shuffle);
                    break;
            }
            if (d == null) {
                d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_shuffle);
            }
        }
        return d;
    }
    
    /**
     * Resolves ic_menu_play_clip. Example: themeMode 153 (Orange) gives the _dark variant.
     */
    public final Drawable getPlayClipIcon() {
        if (usingDefaultSkin) {
            // If we are using the skin that comes with the app load it from there.
            return ContextCompat.getDrawable(appContext, R.drawable.ic_menu_play_clip);
        }
        // If not, check if the skin has it and if not load from the appContext.
        Drawable d = getDrawableByName("ic_menu_play_clip");
        if (d == null) {
            switch (themeMode) {
                case 2: case 4:
                case 101: case 102: case 104: case 105: case 107: case 108: case 110:
                case 111: case 113: case 114: case 116: case 117: case 119: case 120:
                case 122: case 123: case 125: case 126: case 128: case 129: case 131:
                case 132: case 134: case 135: case 137: case 138: case 140: case 141:
                case 143: case 144: case 146: case 147: case 149: case 150: case 152:
                case 153: case 155: case 156: case 158: case 159: case 161: case 162:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_play_clip_dark);
                    break;
                case 3:
                case 100: case 103: case 106: case 109: case 112: case 115: case 118:
                case 121: case 124: case 127: case 130: case 133: case 136: case 139:
                case 142: case 145: case 148: case 151: case 154: case 157: case 160:
                case 10001: case 10002: case 10003: case 10004:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_play_clip_light);
                    break;
                default:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_play_clip);
                    break;
            }
            if (d == null) {
                d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_play_clip);
            }
        }
        return d;
    }

    /**
     * Resolves ic_action_eq. Example: themeMode 2 gives ic_action_eq_dark and 3 gives
     * ic_action_eq_light.
     */
    public final Drawable getEqIcon() {
        if (usingDefaultSkin) {
            // If we are using the skin that comes with the app load it from there.
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_eq);
        }
        // If not, check if the skin has it and if not load from the appContext.
        Drawable d = getDrawableByName("ic_action_eq");
        if (d == null) {
            switch (themeMode) {
                case 2: case 4:
                case 101: case 102: case 104: case 105: case 107: case 108: case 110:
                case 111: case 113: case 114: case 116: case 117: case 119: case 120:
                case 122: case 123: case 125: case 126: case 128: case 129: case 131:
                case 132: case 134: case 135: case 137: case 138: case 140: case 141:
                case 143: case 144: case 146: case 147: case 149: case 150: case 152:
                case 153: case 155: case 156: case 158: case 159: case 161: case 162:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_eq_dark);
                    break;
                case 3:
                case 100: case 103: case 106: case 109: case 112: case 115: case 118:
                case 121: case 124: case 127: case 130: case 133: case 136: case 139:
                case 142: case 145: case 148: case 151: case 154: case 157: case 160:
                case 10001: case 10002: case 10003: case 10004:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_eq_light);
                    break;
                default:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_eq);
                    break;
            }
            if (d == null) {
                d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_eq);
            }
        }
        return d;
    }

    /**
     * Resolves ic_menu_search, separate from getSearchIcon's ic_action_search names.
     */
    public final Drawable getSearchMenuIcon() {

        if (usingDefaultSkin) {
            // If we are using the skin that comes with the app load it from there.
            return ContextCompat.getDrawable(appContext, R.drawable.ic_menu_search);
        }
        // If not, check if the skin has it and if not load from the appContext.
        Drawable d = getDrawableByName("ic_menu_search");
        if (d == null) {
            switch (themeMode) {
                case 2: case 4:
                case 101: case 102: case 104: case 105: case 107: case 108: case 110:
                case 111: case 113: case 114: case 116: case 117: case 119: case 120:
                case 122: case 123: case 125: case 126: case 128: case 129: case 131:
                case 132: case 134: case 135: case 137: case 138: case 140: case 141:
                case 143: case 144: case 146: case 147: case 149: case 150: case 152:
                case 153: case 155: case 156: case 158: case 159: case 161: case 162:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_search_dark);
                    break;
                case 3:
                case 100: case 103: case 106: case 109: case 112: case 115: case 118:
                case 121: case 124: case 127: case 130: case 133: case 136: case 139:
                case 142: case 145: case 148: case 151: case 154: case 157: case 160:
                case 10001: case 10002: case 10003: case 10004:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_search_light);
                    break;
                default:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_search);
                    break;
            }
            if (d == null) {
                d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_search);
            }
        }
        return d;
    }


/**
 * Resolves icons and bitmaps for the active skin. With the default skin, resources come straight
 * from appContext or defaultResources. Otherwise a drawable with the skin's own name is tried
 * first, then the built-in resource is read through appContext or appResources.
 */
    public final Drawable getQuitMenuIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_quit);
        } else {
            // A skin's ic_menu_quit wins; otherwise the variant follows the same dark and light
            // lists used by the icon getters above.
            drawable = getDrawableByName("ic_menu_quit");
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
                        drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_quit_dark);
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
                        drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_quit_light);
                        break;
                    case -1:
                    case 0:
                    case 1:
                    default:
                        drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_quit);
                        break;
                }
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_quit);
                }
            }
        }
        return drawable;
    }

    public final Drawable getPartyShuffleMenuIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_party_shuffle);
        } else {
            // Same lookup for ic_menu_party_shuffle. Example: themeMode 136 (Brown_Light) gives
            // the _light variant.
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
                        drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_party_shuffle_dark);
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
                        drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_party_shuffle_light);
                        break;
                    case -1:
                    case 0:
                    case 1:
                    default:
                        drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_party_shuffle);
                        break;
                }
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_party_shuffle);
                }
            }
        }
        return drawable;
    }

    public final Drawable getSleepTimerMenuIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_sleeptimer);
        } else {
            // Same lookup for ic_menu_sleeptimer.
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
                        drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_sleeptimer_dark);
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
                        drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_sleeptimer_light);
                        break;
                    case -1:
                    case 0:
                    case 1:
                    default:
                        drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_sleeptimer);
                        break;
                }
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_sleeptimer);
                }
            }
        }
        return drawable;
    }

    public final Drawable getPreferencesMenuIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_preferences);
        } else {
            // Same lookup for ic_menu_preferences. Example: themeMode 10000 is not listed and gets
            // the plain icon.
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
                        drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_preferences_dark);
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
                        drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_preferences_light);
                        break;
                    case -1:
                    case 0:
                    case 1:
                    default:
                        drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_preferences);
                        break;
                }
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_preferences);
                }
            }
        }
        return drawable;
    }

    public final Drawable getSaveMenuIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_save);
        } else {
            // Same lookup for ic_menu_save.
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
                        drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_save_dark);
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
                        drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_save_light);
                        break;
                    case -1:
                    case 0:
                    case 1:
                    default:
                        drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_save);
                        break;
                }
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_save);
                }
            }
        }
        return drawable;
    }

    public final Bitmap getFolderBackBitmap() {
        Bitmap bitmap;
        if (usingDefaultSkin) {
            // Decoded at full size; an OutOfMemoryError is not caught here, unlike
            // getPickartFailedBitmap below.
            bitmap = BitmapFactory.decodeResource(defaultResources, R.drawable.list_folder_back);
        } else {
            bitmap = loadDrawableBitmap("list_folder_back");
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(appResources, R.drawable.list_folder_back);
            }
        }
        return bitmap;
    }

    public final Bitmap getPickartFailedBitmap() {
        // Each decode attempt catches OutOfMemoryError separately and logs it, so a failed skin
        // decode still lets the bundled decode run, and a total failure returns null.
        Bitmap bitmap = null;
        if (usingDefaultSkin) {
            try {
                bitmap = BitmapFactory.decodeResource(defaultResources, R.drawable.pickart_failed);
            } catch (OutOfMemoryError e) {
                Log.e("SkinHelper", "Failed to load bitmap: ", e);
            }
        } else {
            try {
                // loadDrawableBitmap lets an OutOfMemoryError through, which is why it is wrapped
                // here.
                bitmap = loadDrawableBitmap("pickart_failed");
            } catch (OutOfMemoryError e) {
                Log.e("SkinHelper", "Failed to load bitmap: ", e);
            }
            if (bitmap == null) {
                try {
                    bitmap = BitmapFactory.decodeResource(appResources, R.drawable.pickart_failed);
                } catch (OutOfMemoryError e) {
                    Log.e("SkinHelper", "Failed to load bitmap: ", e);
                }
            }
        }
        return bitmap;
    }

    /**
     * Same order as getFolderBackBitmap: defaultResources for the default skin, otherwise the
     * skin's "mp_seekbar_touch", then appResources. An OutOfMemoryError propagates to the caller.
     */
    public final Bitmap getSeekbarTouchBitmap() {
        Bitmap bitmap;
        if (usingDefaultSkin) {
            bitmap = BitmapFactory.decodeResource(defaultResources, R.drawable.mp_seekbar_touch);
        } else {
            bitmap = loadDrawableBitmap("mp_seekbar_touch");
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(appResources, R.drawable.mp_seekbar_touch);
            }
        }
        return bitmap;
    }

    /**
     * Browsing icons have no theme variants. A non-default skin's named drawable wins, otherwise
     * the built-in one is read through appContext. The browsing getters below follow the same two
     * steps, except getComposerBrowsingIcon.
     */
    public final Drawable getAlbumBrowsingIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_browsing_album);
        } else {
            drawable = getDrawableByName("ic_browsing_album");
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_browsing_album);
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
                drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_browsing_artist);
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
                drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_browsing_songs);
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
                drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_browsing_folder);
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
                drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_browsing_genre);
            }
        }
        return drawable;
    }

    /**
     * The skin is tried for ic_browsing_composer, then for its ic_browsing_artist; only when both
     * are missing is the app's composer icon loaded.
     */
    public final Drawable getComposerBrowsingIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_browsing_composer);
        } else {
            drawable = getDrawableByName("ic_browsing_composer");
            if (drawable == null) {
                drawable = getDrawableByName("ic_browsing_artist");
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_browsing_composer);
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
                drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_browsing_video);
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
                drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_browsing_playlist);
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
                drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_browsing_search);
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
                drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_nowplaying);
            }
        }
        return drawable;
    }

    /**
     * View icons follow the same two-step lookup as the browsing icons: the skin's "ic_sm_views_*"
     * drawable, else the built-in one through appContext. No themeMode variants apply.
     */
    public final Drawable getSearchViewIcon() {
        Drawable drawable;
        if (usingDefaultSkin) {
            drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_sm_views_search);
        } else {
            drawable = getDrawableByName("ic_sm_views_search");
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_sm_views_search);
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
                drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_sm_views_album);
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
                drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_sm_views_artist);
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
                drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_sm_views_composer);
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
                drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_sm_views_genre);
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
                drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_sm_views_playlist);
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
                drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_sm_views_folder);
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
                drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_sm_views_song);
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
                drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_sm_views_video);
            }
        }
        return drawable;
    }

    /**
     * Its table differs from the other icon getters. Light: -1, 0, 1, 2, 4, the first of each
     * triple from 100 to 154, and Cloudy. Dark: 3, the other triple values, and 157 and 160.
     * Example: themeMode 2 gives ic_action_add_light, and 160 gives ic_action_add_dark.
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
                        drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_action_add_light);
                        break;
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
                        drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_action_add_dark);
                        break;
                    default:
                        drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_action_add);
                        break;
                }
                if (drawable == null) {
                    drawable = ContextCompat.getDrawable(appContext, R.drawable.ic_action_add);
                }
            }
        }
        return drawable;
    }



    public final Drawable getPlayNextIcon() {
        if (this.usingDefaultSkin) {
            return ContextCompat.getDrawable(appContext, R.drawable.ic_action_playnext);
        } else {
            // The skin's drawable is returned at once when present, so the switch runs only for
            // the fallback.
            Drawable d = getDrawableByName("ic_action_playnext");
            if (d != null) return d;
            // No skin resource: pick the built-in variant matching the theme
            switch (this.themeMode) {
                case 100: case 103: case 106: case 109: case 112: case 115: case 118: case 121: case 124: case 127:
                case 130: case 133: case 136: case 139: case 142: case 145: case 148: case 151: case 154: case 157:
                case 160:
                case 10001: case 10002: case 10003: case 10004:
                case 3:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_playnext_light);
                    break;
                case 101: case 102: case 104: case 105: case 107: case 108: case 110: case 111: case 113: case 114:
                case 116: case 117: case 119: case 120: case 122: case 123: case 125: case 126: case 128: case 129:
                case 131: case 132: case 134: case 135: case 137: case 138: case 140: case 141: case 143: case 144:
                case 146: case 147: case 149: case 150: case 152: case 153: case 155: case 156: case 158: case 159:
                case 161: case 162:
                case 2: case 4:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_playnext_dark);
                    break;
                case 0: case 1: case -1:
                default:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_playnext);
                    break;
            }
            if (d == null) {
                d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_playnext);
            }
            return d;
        }
    }

    public final Drawable getCastIcon() {
        if (this.usingDefaultSkin) {
            // The bundled skin gets the dark media-route button tinted with the default app
            // colour.
            Drawable d = ContextCompat.getDrawable(appContext, R.drawable.mr_button_dark);
            DrawableCompat.setTint(d, appResources.getColor(R.color.playerprodefault_color));
            return d;
        } else {
            Drawable d = getDrawableByName("ic_action_cast");
            if (d != null) return d;
            // For a skin without ic_action_cast: light themes get mr_button_light, dark themes and
            // 10000 get mr_button_dark untinted, and -1, 0, 1 and unlisted values get the tinted
            // dark button.
            switch (this.themeMode) {
                case 100: case 103: case 106: case 109: case 112: case 115: case 118: case 121: case 124: case 127:
                case 130: case 133: case 136: case 139: case 142: case 145: case 148: case 151: case 154: case 157:
                case 160:
                case 10001: case 10002: case 10003: case 10004:
                case 3:
                    d = ContextCompat.getDrawable(appContext, R.drawable.mr_button_light);
                    break;
                case 101: case 102: case 104: case 105: case 107: case 108: case 110: case 111: case 113: case 114:
                case 116: case 117: case 119: case 120: case 122: case 123: case 125: case 126: case 128: case 129:
                case 131: case 132: case 134: case 135: case 137: case 138: case 140: case 141: case 143: case 144:
                case 146: case 147: case 149: case 150: case 152: case 153: case 155: case 156: case 158: case 159:
                case 161: case 162:
                case 2: case 4:
                case 10000:
                    d = ContextCompat.getDrawable(appContext, R.drawable.mr_button_dark);
                    break;
                case 0: case 1: case -1:
                default:
                    d = ContextCompat.getDrawable(appContext, R.drawable.mr_button_dark);
                    DrawableCompat.setTint(d, appResources.getColor(R.color.playerprodefault_color));
                    break;
            }
            // The last attempt again tints the dark button, matching the default branch.
            if (d == null) {
                d = ContextCompat.getDrawable(appContext, R.drawable.mr_button_dark);
                DrawableCompat.setTint(d, appResources.getColor(R.color.playerprodefault_color));
            }
            return d;
        }
    }

    /**
     * Same structure as getPlayNextIcon for the ic_action_enqueue family.
     */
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
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_enqueue_light);
                    break;
                case 101: case 102: case 104: case 105: case 107: case 108: case 110: case 111: case 113: case 114:
                case 116: case 117: case 119: case 120: case 122: case 123: case 125: case 126: case 128: case 129:
                case 131: case 132: case 134: case 135: case 137: case 138: case 140: case 141: case 143: case 144:
                case 146: case 147: case 149: case 150: case 152: case 153: case 155: case 156: case 158: case 159:
                case 161: case 162:
                case 2: case 4:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_enqueue_dark);
                    break;
                case 0: case 1: case -1:
                default:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_enqueue);
                    break;
            }
            if (d == null) {
                d = ContextCompat.getDrawable(appContext, R.drawable.ic_action_enqueue);
            }
            return d;
        }
    }

    /**
     * Picks one of three app colours by themeMode and ignores the skin's own colours. Here 4
     * counts as light together with 3, while the icon getters treat 4 as dark. 0, 1 and -1 get the
     * default colour, and any unlisted value, such as 5 or 10000, the dark one.
     */
    public final int getThemeColor() {
        switch (this.themeMode) {
            case 100: case 103: case 106: case 109: case 112: case 115: case 118: case 121: case 124: case 127:
            case 130: case 133: case 136: case 139: case 142: case 145: case 148: case 151: case 154: case 157:
            case 160:
            case 10001: case 10002: case 10003: case 10004:
            case 3: case 4:
                return ContextCompat.getColor(appContext, R.color.playerprolight_color);
            case 101: case 102: case 104: case 105: case 107: case 108: case 110: case 111: case 113: case 114:
            case 116: case 117: case 119: case 120: case 122: case 123: case 125: case 126: case 128: case 129:
            case 131: case 132: case 134: case 135: case 137: case 138: case 140: case 141: case 143: case 144:
            case 146: case 147: case 149: case 150: case 152: case 153: case 155: case 156: case 158: case 159:
            case 161: case 162:
            case 2:
                return ContextCompat.getColor(appContext, R.color.playerprodark_color);
            case 0: case 1: case -1:
                return ContextCompat.getColor(appContext, R.color.playerprodefault_color);
            default:
                return ContextCompat.getColor(appContext, R.color.playerprodark_color);
        }
    }

    /**
     * Source order for a skin: artistart_unknown_grid, then art_unknown_grid, then the bundled
     * artistart_unknown_grid.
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
                    bitmap = BitmapFactory.decodeResource(appResources, R.drawable.artistart_unknown_grid);
            }
        }
        // Scaled to a size×size square when either side differs. If scaling hits an
        // OutOfMemoryError, the source is still recycled and null is returned.
        if (bitmap != null && (bitmap.getWidth() != size || bitmap.getHeight() != size)) {
            Bitmap scaled = null;
            try {
                scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
            } catch (OutOfMemoryError e) {
                Log.e("SkinHelper", "OOM: width=" + bitmap.getWidth() + ",height=" + bitmap.getHeight(), e);
            }
            if (scaled != bitmap) bitmap.recycle();
            return scaled;
        }
        return bitmap;
    }

    /**
     * Bundled skin, or a skin without slidingmenu_row_header, gets the bundled header row.
     */
    public final ItemViews inflateHeader(ViewGroup parent) {
        if (usingDefaultSkin) return createMenuHeaderRow(parent);
        // Look up the skin's header layout once and remember the result
        if (!menuHeaderLayoutResolved) {
            menuHeaderLayoutId = defaultResources.getIdentifier("slidingmenu_row_header", "layout", packageName);
            menuHeaderLayoutResolved = true;
        }
        if (menuHeaderLayoutId != 0) {
            View view = skinInflater.inflate(menuHeaderLayoutId, parent, false);
            int id1, id2;
            // Fills the same headerCache as getSectionHeaderIds when it has not run yet, so the
            // two always agree on the pair.
            if (!headerIdsResolved) {
                id1 = defaultResources.getIdentifier("viewheader", "id", packageName);
                id2 = defaultResources.getIdentifier("action_undo", "id", packageName);
                headerCache = new IntPair(id1, id2);
                headerIdsResolved = true;
            }
            TextView line1 = (TextView) view.findViewById(headerCache.first);
            TextView line2 = (TextView) view.findViewById(headerCache.second);
            // The undo view gets the borderless ripple when the skin layout gives it no
            // background.
            if (line2.getBackground() == null)
                line2.setBackgroundDrawable(getSelectableBorderlessBackground());
            return new ItemViews(view, line1, line2);
        }
        return createMenuHeaderRow(parent);
    }

    public final void applyToolbarTheme(AppCompatActivity activity) {
        // The flag exists only from API 21. Clearing it lets the platform draw the system bars
        // itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The flag exists only from API 21 on. Clearing it lets the platform draw the bars
            // itself.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        applySkinTheme(activity);
        // The app's video layout is used for every skin; only the toolbar's popup theme and the
        // bar background vary.
        activity.setContentView(R.layout.video);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.pptoolbar);
        // Popup theme by themeMode: 2 dark, 3 and 4 light, the plain colour styles (102, 105, ...
        // 162) the AppCompat dark overlay, 10000 pure black, the Light and Light_DarkActionBar
        // styles and Cloudy the AppCompat light overlay, and everything else the default popup.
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
        bar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        // Alpha 204 of 255 makes the bar black at about 80 percent opacity, since 204 / 255 = 0.8.
        ColorDrawable bg = new ColorDrawable(Color.BLACK);
        bg.setAlpha(204);
        bar.setBackgroundDrawable(bg);
    }

    /**
     * Mode 0 shows the shuffle selector; mode 2 and every other value show the pressed image. A
     * skin drawable of the same name replaces each bundled one.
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

    public final Drawable getClearPlaylistIcon() {
        if (this.usingDefaultSkin) {
            return ContextCompat.getDrawable(appContext, R.drawable.ic_menu_clear_playlist);
        } else {
            // The skin's ic_menu_clear_playlist is returned at once; the switch is only the
            // fallback, using the same lists as getPlayNextIcon.
            Drawable d = getDrawableByName("ic_menu_clear_playlist");
            if (d != null) return d;
            switch (themeMode) {
                case 100: case 103: case 106: case 109: case 112: case 115: case 118: case 121: case 124: case 127:
                case 130: case 133: case 136: case 139: case 142: case 145: case 148: case 151: case 154: case 157:
                case 160:
                case 10001: case 10002: case 10003: case 10004:
                case 3:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_clear_playlist_light);
                    break;
                case 101: case 102: case 104: case 105: case 107: case 108: case 110: case 111: case 113: case 114:
                case 116: case 117: case 119: case 120: case 122: case 123: case 125: case 126: case 128: case 129:
                case 131: case 132: case 134: case 135: case 137: case 138: case 140: case 141: case 143: case 144:
                case 146: case 147: case 149: case 150: case 152: case 153: case 155: case 156: case 158: case 159:
                case 161: case 162:
                case 2: case 4:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_clear_playlist_dark);
                    break;
                case 0: case 1: case -1:
                default:
                    d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_clear_playlist);
                    break;
            }
            if (d == null) {
                d = ContextCompat.getDrawable(appContext, R.drawable.ic_menu_clear_playlist);
            }
            return d;
        }
    }

    /**
     * Settings icons: the skin's ic_settings_* drawable if present, otherwise the app's, with no
     * theme variants. The getters down to getLookFeelIcon follow the same rule.
     */
    public final Drawable getRateIcon() {
        if (usingDefaultSkin) return ContextCompat.getDrawable(appContext, R.drawable.ic_settings_rate);
        Drawable d = getDrawableByName("ic_settings_rate");
        return d == null ? ContextCompat.getDrawable(appContext, R.drawable.ic_settings_rate) : d;
    }

    public final Drawable getAdvancedIcon() {
        if (usingDefaultSkin) return ContextCompat.getDrawable(appContext, R.drawable.ic_settings_advanced);
        Drawable d = getDrawableByName("ic_settings_advanced");
        return d == null ? ContextCompat.getDrawable(appContext, R.drawable.ic_settings_advanced) : d;
    }

    public final Drawable getAudioIcon() {
        if (usingDefaultSkin) return ContextCompat.getDrawable(appContext, R.drawable.ic_settings_audio);
        Drawable d = getDrawableByName("ic_settings_audio");
        return d == null ? ContextCompat.getDrawable(appContext, R.drawable.ic_settings_audio) : d;
    }

    public final Drawable getBrowsersIcon() {
        if (usingDefaultSkin) return ContextCompat.getDrawable(appContext, R.drawable.ic_settings_browsers);
        Drawable d = getDrawableByName("ic_settings_browsers");
        return d == null ? ContextCompat.getDrawable(appContext, R.drawable.ic_settings_browsers) : d;
    }

    public final Drawable getHeadsetIcon() {
        if (usingDefaultSkin) return ContextCompat.getDrawable(appContext, R.drawable.ic_settings_headset);
        Drawable d = getDrawableByName("ic_settings_headset");
        return d == null ? ContextCompat.getDrawable(appContext, R.drawable.ic_settings_headset) : d;
    }

    public final Drawable getHelpIcon() {
        if (usingDefaultSkin) return ContextCompat.getDrawable(appContext, R.drawable.ic_settings_help);
        Drawable d = getDrawableByName("ic_settings_help");
        return d == null ? ContextCompat.getDrawable(appContext, R.drawable.ic_settings_help) : d;
    }

    public final Drawable getFaqIcon() {
        if (usingDefaultSkin) return ContextCompat.getDrawable(appContext, R.drawable.ic_settings_faq);
        Drawable d = getDrawableByName("ic_settings_faq");
        return d == null ? ContextCompat.getDrawable(appContext, R.drawable.ic_settings_faq) : d;
    }

    public final Drawable getForumIcon() {
        if (usingDefaultSkin) return ContextCompat.getDrawable(appContext, R.drawable.ic_settings_forum);
        Drawable d = getDrawableByName("ic_settings_forum");
        return d == null ? ContextCompat.getDrawable(appContext, R.drawable.ic_settings_forum) : d;
    }

    public final Drawable getTranslateIcon() {
        if (usingDefaultSkin) return ContextCompat.getDrawable(appContext, R.drawable.ic_settings_translate);
        Drawable d = getDrawableByName("ic_settings_translate");
        return d == null ? ContextCompat.getDrawable(appContext, R.drawable.ic_settings_translate) : d;
    }

    public final Drawable getLockscreenIcon() {
        if (usingDefaultSkin) return ContextCompat.getDrawable(appContext, R.drawable.ic_settings_lockscreen);
        Drawable d = getDrawableByName("ic_settings_lockscreen");
        return d == null ? ContextCompat.getDrawable(appContext, R.drawable.ic_settings_lockscreen) : d;
    }

    public final Drawable getLookFeelIcon() {
        if (usingDefaultSkin) return ContextCompat.getDrawable(appContext, R.drawable.ic_settings_lookfeel);
        Drawable d = getDrawableByName("ic_settings_lookfeel");
        return d == null ? ContextCompat.getDrawable(appContext, R.drawable.ic_settings_lookfeel) : d;
    }

// This file holds the final section of the skin helper class. That section supplies the
// icons, colours, drawables, bitmaps, toolbar setups and inflated row layouts used by the
// list, grid and now-playing screens, choosing between the skin and the default resources.
    public final Drawable getMusicLibraryIcon() {
        Drawable playlistDrawable;
        if (this.usingDefaultSkin) {
            playlistDrawable = ContextCompat.getDrawable(this.appContext,
                    R.drawable.ic_settings_musiclibrary);
        } else {
            // Each skin icon getter follows this pattern: look the drawable up by name in the
            // skin, and fall back to the built-in resource through appContext when the skin lacks
            // it.
            playlistDrawable = this.getDrawableByName("ic_settings_musiclibrary");
            if (playlistDrawable == null) {
                playlistDrawable = ContextCompat.getDrawable(this.appContext,
                        R.drawable.ic_settings_musiclibrary);
            }
        }
        return playlistDrawable;
    }
    
    /**
     * Same two steps for ic_settings_shaker.
     */
    public final Drawable getShakerIcon() {
        Drawable shakerDrawable;
        if (this.usingDefaultSkin) {
            shakerDrawable = ContextCompat.getDrawable(this.appContext,
                    R.drawable.ic_settings_shaker);
        } else {
            shakerDrawable = this.getDrawableByName("ic_settings_shaker");
            if (shakerDrawable == null) {
                shakerDrawable = ContextCompat.getDrawable(this.appContext,
                        R.drawable.ic_settings_shaker);
            }
        }
        return shakerDrawable;
    }

    /**
     * Like getListFgSelector, the bundled skin gets a two-layer drawable with the theme's
     * selectableItemBackground above grid_item_selector. A skin gets its own drawable, or the
     * plain bundled one without the ripple layer.
     */
    public final Drawable getGridItemSelector() {
        Drawable gridSelectorDrawable;
        if (this.usingDefaultSkin) {
            gridSelectorDrawable = ContextCompat.getDrawable(this.appContext,
                    R.drawable.grid_item_selector);
            final int[] md = {R.attr.selectableItemBackground};
            final TypedArray array = this.appContext.obtainStyledAttributes(md);
            final Drawable selectableBackground = array.getDrawable(0);
            array.recycle();
            gridSelectorDrawable = new LayerDrawable(new Drawable[]{gridSelectorDrawable, selectableBackground});
        } else {
            gridSelectorDrawable = this.getDrawableByName("grid_item_selector");
            if (gridSelectorDrawable == null) {
                gridSelectorDrawable = ContextCompat.getDrawable(this.appContext,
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
            // A new holder per call, with ids in the order line1, play_indicator, icon, menu,
            // selector, matching the static listIds; a name the skin lacks gives 0.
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
            // Unlike getListPrimaryColor, a missing skin colour falls back to the bundled
            // emptytext colour, so this never returns the 0 of "not found".
            if (emptyTextColor == 0) {
                emptyTextColor = ContextCompat.getColor(this.appContext,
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
            // Same fallback as getEmptyTextColor for emptysubtext.
            emptySubtextColor = this.getColorByName("emptysubtext");
            if (emptySubtextColor == 0) {
                emptySubtextColor = ContextCompat.getColor(this.appContext,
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
                flagDrawable = ContextCompat.getDrawable(this.appContext,
                        R.drawable.ic_flag);
            }
        }
        return flagDrawable;
    }

    /**
     * Bundled skin: 12 in landscape, 0 in portrait. For a skin, a display_reflection bool set to
     * false means no reflection in portrait. Otherwise the player art setting must be normal or
     * padded. Any case that is not cut off returns the skin's display_reflection_size, or 12.
     */
    public final int getReflectionSize() {
        if (this.usingDefaultSkin) {
            if (this.landscape) {
                return 12;
            } else {
                return 0;
            }
        }
        final int reflectionId = defaultResources.getIdentifier("display_reflection", "bool", packageName);
        // The bool only counts when present and false. An absent bool or a true value takes the
        // art-mode branch instead.
        if (reflectionId != 0 && !defaultResources.getBoolean(reflectionId)) {
            // Reflection disabled by the skin: only shown in landscape
            if (!this.landscape) {
                return 0;
            }
        } else {
            final String playerArtMode = settings.getPlayerArt();
            // Example: a skin with display_reflection true, art mode "player_art_normal" and
            // display_reflection_size 20 returns 20; any other art mode returns 0.
            if (!"player_art_normal".equals(playerArtMode) && !"player_art_padded".equals(playerArtMode)) {
                return 0;
            }
        }
        return getSkinInteger("display_reflection_size");
    }
    
    public final boolean isNotPaddedArt() {
        // A null art setting counts as not padded, because equals is called on the constant.
        return !"player_art_padded".equals(this.settings.getPlayerArt());
    }
    
    public final boolean isPaddedArt() {
        // True only in portrait, using the orientation captured at construction.
        return !this.landscape && "player_art_padded".equals(this.settings.getPlayerArt());
    }
    
    /**
     * Source order for a skin: composerart_unknown_grid, artistart_unknown_grid, art_unknown_grid,
     * then the bundled artist art. The bundled skin uses artistart_unknown_grid directly.
     */
    public final Bitmap getUnknownGridArt(final int width) {
        Bitmap scaledBitmap = null;
        Bitmap originalBitmap;
        if (this.usingDefaultSkin) {
            originalBitmap = BitmapFactory.decodeResource(this.defaultResources,
                    R.drawable.artistart_unknown_grid);
        } else {
            originalBitmap = loadDrawableBitmap("composerart_unknown_grid");
            if (originalBitmap == null) {
                originalBitmap = loadDrawableBitmap("artistart_unknown_grid");
                if (originalBitmap == null) {
                    originalBitmap = loadDrawableBitmap("art_unknown_grid");
                    if (originalBitmap == null) {
                        originalBitmap = BitmapFactory.decodeResource(this.appResources, R.drawable.artistart_unknown_grid);
                    }
                }
            }
        }
        // Scaled to width×width when either side differs. On an OutOfMemoryError the source is
        // recycled and null is returned.
        if (originalBitmap != null && (originalBitmap.getWidth() != width || originalBitmap.getHeight() != width)) {
            try {
                scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, width, width, true);
            } catch (OutOfMemoryError error) {
                Log.e("SkinHelper", "OOM: width=" + originalBitmap.getWidth() + ",height=" + originalBitmap.getHeight(), error);
            }
            if (scaledBitmap != originalBitmap) {
                originalBitmap.recycle();
            }
        } else {
            scaledBitmap = originalBitmap;
        }
        return scaledBitmap;
    }
    
    /**
     * Same as createListItemIconView with the non-editable row.
     */
    public final View inflateListItem(final ViewGroup viewGroup) {
        return createListItemIconView(viewGroup, false);
    }

    public final ToolbarViews setupBrowsingActivity(final AppCompatActivity activity) {
        applySkinTheme(activity);
        // The status bar colour is applied for a skin before the toolbar and content are set.
        if (!this.usingDefaultSkin && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int statusBarColorId = defaultResources.getIdentifier("statusbar_color", "color", packageName);
            if (statusBarColorId != 0) {
                final int color = ContextCompat.getColor(this.skinContext, statusBarColorId);
                activity.getWindow().setStatusBarColor(color);
            }
        }
        // Every themeMode from 100 up, including 10000 to 10004, gets the material browsing
        // layout. Passing true means these must be app layouts even for a skin.
        setupToolbar(activity, true, this.themeMode >= 100 ? R.layout.browsing_material_layout : R.layout.browsing_layout);
        // These ids come from R because the layout inflated above is the app's, whatever skin is
        // active.
        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.pptoolbar);
        final View nowplaying = activity.findViewById(R.id.nowplaying);
        final ImageView thumbart = (ImageView) nowplaying.findViewById(R.id.nowplaying_thumbart);
        final TextView title = (TextView) nowplaying.findViewById(R.id.nowplaying_title);
        final TextView artist = (TextView) nowplaying.findViewById(R.id.nowplaying_artist);
        final ImageButton pause = (ImageButton) nowplaying.findViewById(R.id.nowplaying_pause);
        final View artContainer = nowplaying.findViewById(R.id.nowplaying_art_container);
        final ImageView art1 = (ImageView) nowplaying.findViewById(R.id.nowplaying_art1);
        final ImageView art2 = (ImageView) nowplaying.findViewById(R.id.nowplaying_art2);
        // A skin repaints the app layout: list background on the wrapper, the now-playing frame
        // background removed, art container background, title and artist colours with shadows, and
        // the pause button image.
        if (!this.usingDefaultSkin) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).setBackgroundColor(getListBackgroundColor());
            Drawable pauseBg = null;
            nowplaying.setBackgroundDrawable(null);
            final Drawable artContainerBg = this.usingDefaultSkin ? null : getDrawableByName("nowplaying_bg_selector");
            if (artContainerBg != null) {
                artContainer.setBackgroundDrawable(artContainerBg);
            }
            title.setTextColor(getNowPlayingTitleColor());
            // Shadow radius 1.1 and vertical offset 1.1 with no horizontal offset, using the
            // skin's shadow colours, which are 0 when the skin lacks them.
            title.setShadowLayer(1.1F, 0.0F, 1.1F, getNowPlayingTitleShadowColor());
            artist.setTextColor(getNowPlayingArtistColor());
            artist.setShadowLayer(1.1F, 0.0F, 1.1F, getNowPlayingArtistShadowColor());
            pause.setImageDrawable(getPauseSelector());
            if (!this.usingDefaultSkin) {
                pauseBg = getDrawableByName("nowplaying_pause_bg");
            }
            // An AnimationDrawable pause background is not applied; any other skin drawable is.
            if (pauseBg != null && !(pauseBg instanceof AnimationDrawable)) {
                pause.setBackgroundDrawable(pauseBg);
            }
        }
        return new ToolbarViews(toolbar, nowplaying, thumbart, title, artist, pause, artContainer, art1, art2);
    }

    public final boolean isLightTheme() {
        // The light themes applySkinTheme sets: 3 and 4, every third value from 100 through 160
        // (100, 103, ... 160, the *_Light ones) and 10001 to 10004 (Cloudy). Every other value
        // counts as dark.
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

    /**
     * Same result as getListBackgroundColor; the bundled colour is read through appContext.
     */
    public final int getListBgColor() {
        if (this.usingDefaultSkin) {
            return ContextCompat.getColor(this.appContext, R.color.list_bg);
        }
        return getColorByName("list_bg");
    }

    public final View inflateListHeader(final ViewGroup group) {
        // The bundled list_item_header is the starting point, replaced only when a skin layout of
        // that name is found.
        int layoutId = R.layout.list_item_header;
        LayoutInflater inflater;
        if (this.usingDefaultSkin) {
            inflater = defaultInflater;
        } else {
            // The layout id is looked up by name only once per instance. An id of 0 means the skin
            // has no such layout, so the built-in layout is inflated through defaultInflater instead.
            if (!headerLayoutResolved) {
                headerLayoutId = defaultResources.getIdentifier("list_item_header", "layout", packageName);
                headerLayoutResolved = true;
            }
            if (headerLayoutId != 0) {
                inflater = skinInflater;
                layoutId = headerLayoutId;
            } else {
                inflater = defaultInflater;
            }
        }
        return inflater.inflate(layoutId, group, false);
    }

    /**
     * Always uses the plain browsing layout. The returned holder has only the toolbar and
     * now-playing views; the other seven slots are null.
     */
    public final ToolbarViews setupSimpleBrowsingActivity(final AppCompatActivity activity) {
        applySkinTheme(activity);
        if (!this.usingDefaultSkin && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int statusBarColorId = defaultResources.getIdentifier("statusbar_color", "color", packageName);
            if (statusBarColorId != 0) {
                final int color = ContextCompat.getColor(this.skinContext, statusBarColorId);
                activity.getWindow().setStatusBarColor(color);
            }
        }
        setupToolbar(activity, true, R.layout.browsing_layout);
        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.pptoolbar);
        final View nowplaying = activity.findViewById(R.id.nowplaying);
        if (!this.usingDefaultSkin) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).setBackgroundColor(getListBackgroundColor());
        }
        return new ToolbarViews(toolbar, nowplaying, null, null, null, null, null, null, null);
    }

    /**
     * Same OutOfMemoryError handling as getPickartFailedBitmap, followed by scaling to a size×size
     * square.
     */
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
            try {
                originalBitmap = loadDrawableBitmap("pickart_failed");
            } catch (OutOfMemoryError error) {
                Log.e("SkinHelper", "Failed to load bitmap: ", error);
                originalBitmap = null;
            }
            if (originalBitmap == null) {
                try {
                    originalBitmap = BitmapFactory.decodeResource(appResources, R.drawable.pickart_failed);
                } catch (OutOfMemoryError error) {
                    Log.e("SkinHelper", "Failed to load bitmap: ", error);
                }
            }
        }
        Bitmap scaledBitmap;
        // On a scaling error the source is recycled and null is returned; when the source already
        // has the requested size it is returned unchanged.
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
        // Bundled list_item_icon_progress by default. A skin's list_item_icon_progress_v4 is
        // preferred over list_item_icon_progress, and the result is cached in the progress pair.
        int layoutId = R.layout.list_item_icon_progress;
        LayoutInflater inflater;
        if (this.usingDefaultSkin) {
            inflater = defaultInflater;
        } else {
            if (!progressLayoutResolved) {
                progressLayoutId = defaultResources.getIdentifier("list_item_icon_progress_v4", "layout", packageName);
                if (progressLayoutId == 0) {
                    progressLayoutId = defaultResources.getIdentifier("list_item_icon_progress", "layout", packageName);
                }
                progressLayoutResolved = true;
            }
            if (progressLayoutId != 0) {
                inflater = skinInflater;
                layoutId = progressLayoutId;
            } else {
                inflater = defaultInflater;
            }
        }
        return inflater.inflate(layoutId, group, false);
    }

    /**
     * Same two steps and same resource names as getPlayerProColor.
     */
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
            // then "grid_item_common", then the built-in layout through defaultInflater.
            if (!gridLayoutResolved) {
                gridLayoutId = defaultResources.getIdentifier("grid_item_common_v4", "layout", packageName);
                if (gridLayoutId == 0) {
                    gridLayoutId = defaultResources.getIdentifier("grid_item_common", "layout", packageName);
                }
                gridLayoutResolved = true;
            }
            if (gridLayoutId != 0) {
                inflater = skinInflater;
                layoutId = gridLayoutId;
            } else {
                inflater = defaultInflater;
            }
        }
        return inflater.inflate(layoutId, group, false);
    }

    // White when it contrasts enough with the list background, black otherwise
    public final int getContrastingTextColor() {
        // calculateContrast needs an opaque background, so alpha is forced to 255. Example: a
        // white list background gives contrast 1.0, below 3.0, so black is returned. A skin
        // without list_bg yields 0, which becomes opaque black, contrast 21, so white is returned.
        if (ColorUtils.calculateContrast(Color.WHITE, ColorUtils.setAlphaComponent(getListBgColor(), 255)) >= 3.0) {
            return Color.WHITE;
        }
        return Color.BLACK;
    }

    public final Drawable getTourIcon() {
        // Builds a tour badge: a circle filled with the app colour and a centred icon, light or
        // dark by contrast with white.
        final ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        // The circle's intrinsic size comes from the built-in dimension in appResources, for
        // every skin.
        final int size = appResources.getDimensionPixelSize(R.dimen.taptarget_tour_dimen);
        // The circle's intrinsic size follows the dimension, so the LayerDrawable reports that
        // size.
        circle.setIntrinsicWidth(size);
        circle.setIntrinsicHeight(size);
        final int color = getPlayerProColor();
        circle.getPaint().setColor(color);
        final int iconId;
        // Same 3.0 threshold as getContrastingTextColor: enough contrast with white selects the
        // _dark icon resource, otherwise the _light one.
        if (ColorUtils.calculateContrast(Color.WHITE, ColorUtils.setAlphaComponent(color, 255)) >= 3.0) {
            iconId = R.drawable.ic_action_tour_dark;
        } else {
            iconId = R.drawable.ic_action_tour_light;
        }
        final Drawable icon = ContextCompat.getDrawable(appContext, iconId);
        final LayerDrawable layers = new LayerDrawable(new Drawable[]{circle, icon});
        // setLayerGravity exists from API 23. Older versions centre the icon with equal insets
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layers.setLayerGravity(1, Gravity.CENTER);
        } else {
            // Example: a 48 px circle and a 24 px icon give an inset of (48 - 24) / 2 = 12 px on
            // each side.
            final int inset = (size - icon.getIntrinsicWidth()) / 2;
            layers.setLayerInset(1, inset, inset, inset, inset);
        }
        return layers;
    }
    
    /**
     * Skin indicator_ic_mp_playing_list if present, otherwise the bundled one.
     */
    public final Drawable getPlayingListIndicator() {
        Drawable indicatorDrawable;
        if (this.usingDefaultSkin) {
            indicatorDrawable = ContextCompat.getDrawable(this.appContext,
                    R.drawable.indicator_ic_mp_playing_list);
        } else {
            indicatorDrawable = getDrawableByName("indicator_ic_mp_playing_list");
            if (indicatorDrawable == null) {
                indicatorDrawable = ContextCompat.getDrawable(this.appContext,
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
                hideTrueDrawable = ContextCompat.getDrawable(this.appContext,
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
                hideFalseDrawable = ContextCompat.getDrawable(this.appContext,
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
                deleteDrawable = ContextCompat.getDrawable(this.appContext,
                        R.drawable.slidingmenu_edit_delete);
            }
        }
        return deleteDrawable;
    }
    
    /**
     * The sliding-menu row background: the skin's selector if present, otherwise the bundled one.
     */
    public final Drawable getRowBgSelector() {
        Drawable rowBgDrawable;
        if (this.usingDefaultSkin) {
            rowBgDrawable = ContextCompat.getDrawable(appContext,
                    R.drawable.slidingmenu_row_bg_selector);
        } else {
            rowBgDrawable = getDrawableByName("slidingmenu_row_bg_selector");
            if (rowBgDrawable == null) {
                rowBgDrawable = ContextCompat.getDrawable(appContext,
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
                rowBgSelectedDrawable = ContextCompat.getDrawable(this.appContext,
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
                pauseDrawable = ContextCompat.getDrawable(appContext,
                        R.drawable.nowplaying_pause_selector);
            }
        }
        return pauseDrawable;
    }
    
    /**
     * Both drawables are cast to AnimationDrawable, so a skin's mp_control_bg must be one or the
     * cast throws.
     */
    public final AnimationDrawable getControlBgAnimation() {
        AnimationDrawable bgAnim;
        if (this.usingDefaultSkin) {
            bgAnim = (AnimationDrawable) ContextCompat
                    .getDrawable(this.appContext, R.drawable.mp_control_bg);
        } else {
            bgAnim = (AnimationDrawable) getDrawableByName("mp_control_bg");
            if (bgAnim == null) {
                bgAnim = (AnimationDrawable) ContextCompat
                        .getDrawable(this.appContext, R.drawable.mp_control_bg);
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
                indicatorDrawable = ContextCompat.getDrawable(this.appContext,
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
                moveDrawable = ContextCompat.getDrawable(this.appContext,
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
                albumListArt = BitmapFactory.decodeResource(appResources,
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
                artistListArt = BitmapFactory.decodeResource(appResources,
                        R.drawable.artistart_unknown_list);
            }
        }
        return artistListArt;
    }
    
    /**
     * Composer art falls back to the skin's artist art before the bundled artist list art; the
     * bundled skin uses artist art directly.
     */
    public final Bitmap getComposerUnknownListArt() {
        Bitmap composerListArt;
        if (this.usingDefaultSkin) {
            composerListArt = BitmapFactory.decodeResource(defaultResources,
                    R.drawable.artistart_unknown_list);
        } else {
            composerListArt = loadDrawableBitmap("composerart_unknown_list");
            if (composerListArt == null) {
                composerListArt = loadDrawableBitmap("artistart_unknown_list");
                if (composerListArt == null) {
                    composerListArt = BitmapFactory.decodeResource(appResources,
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
                videoListArt = BitmapFactory.decodeResource(appResources,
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
                nowPlayingArt = BitmapFactory.decodeResource(appResources,
                        R.drawable.albumart_unknown_nowplaying);
            }
        }
        return nowPlayingArt;
    }
    
    public final Bitmap getNowPlayingArt() {
        // One full-size decode with no downsampled retries.
        return getAlbumArtPlaceholder(false);
    }
    
    public final Drawable getAlbumUnknownArt() {
        // An OutOfMemoryError while loading returns null instead of propagating.
        try {
            Drawable unknownDrawable;
            if (this.usingDefaultSkin) {
                unknownDrawable = ContextCompat.getDrawable(this.appContext,
                        R.drawable.albumart_unknown);
            } else {
                unknownDrawable = getDrawableByName("albumart_unknown");
                if (unknownDrawable == null) {
                    unknownDrawable = ContextCompat.getDrawable(this.appContext,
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
                // A skin bitmap decodes through defaultResources, the skin's resources; without
                // one the bundled bitmap decodes through appResources. Memory errors return null.
                final int resId = defaultResources.getIdentifier(
                        "artistart_unknown", "drawable", packageName);
                if (resId != 0) {
                    unknownArt = BitmapFactory.decodeResource(defaultResources, resId);
                } else {
                    unknownArt = BitmapFactory.decodeResource(appResources,
                            R.drawable.artistart_unknown);
                }
            }
            return unknownArt;
        } catch (OutOfMemoryError error) {
            return null;
        }
    }

    // Members other areas call (grouped here)

    // The help overlays: circle, text and target colours, and the target's icon

    public final int getHelpOuterCircleColor() {
        if (this.usingDefaultSkin)
            return ContextCompat.getColor(this.appContext, R.color.browse_help_outer_circle);
        // The skin names these colours help_*, while the bundled ones are browse_help_*. A skin
        // without one returns 0.
        return getColorByName("help_outer_circle");
    }

    public final int getHelpTargetCircleColor() {
        if (this.usingDefaultSkin)
            return ContextCompat.getColor(this.appContext, R.color.browse_help_target_circle);
        return getColorByName("help_target_circle");
    }

    public final int getHelpTitleColor() {
        if (this.usingDefaultSkin)
            return ContextCompat.getColor(this.appContext, R.color.browse_help_title);
        return getColorByName("help_title");
    }

    public final int getHelpDescriptionColor() {
        if (this.usingDefaultSkin)
            return ContextCompat.getColor(this.appContext, R.color.browse_help_description);
        return getColorByName("help_description");
    }

    public final Drawable getHelpTargetIcon() {
        // A skin's help_target drawable wins; the bundled skin, and a skin without one, get
        // browse_help_target.
        Drawable icon = this.usingDefaultSkin ? null : getDrawableByName("help_target");
        return icon != null ? icon : ContextCompat.getDrawable(this.appContext, R.drawable.browse_help_target);
    }

    // Members the track and folder browsers call

    /** A song row's selection mark: its selected state shows it checked. */
    public final Drawable getCheckmarkBackground() {
        // The bundled skin skips the lookup; a skin without list_check_song also gets the bundled
        // drawable.
        Drawable d = this.usingDefaultSkin ? null : getDrawableByName("list_check_song");
        return d != null ? d : ContextCompat.getDrawable(this.appContext, R.drawable.list_check_song);
    }

    /** The selection mark of an album, artist or folder row: its selected state shows it checked. */
    public final Drawable getFolderCheckmark() {
        // Same rule as getCheckmarkBackground, with the list_check_folder drawable.
        Drawable d = this.usingDefaultSkin ? null : getDrawableByName("list_check_folder");
        return d != null ? d : ContextCompat.getDrawable(this.appContext, R.drawable.list_check_folder);
    }
}
