package com.lorvirel.playerprp.skin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;

/**
 * Helper class for skins
 */
public final class SkinHelper {

	public static HeaderIds albumIds = new HeaderIds((byte) 0);

	public static NowPlayingIds nowPlayingIds = new NowPlayingIds((byte) 0);

	public static TrackItemIds gridIds = new TrackItemIds(R.id.line1, R.id.line2, 0, R.id.icon, R.id.duration,
			R.id.progress_circle, R.id.menu, R.id.selector);

	public static ListItemIds listIds = new ListItemIds(R.id.line1, 0, R.id.icon, R.id.menu, R.id.selector);

	public static AppWidgetIds appWidgetIds = new AppWidgetIds((byte) 0);

	public static IntPair headerIds = new IntPair(R.id.viewheader, R.id.action_undo);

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
	private MenuRowIds menuRowIds;
	private boolean headerCacheLoaded;
	private IntPair headerCache;
	private boolean secondIntCached;
	private int cachedSecondInt;
	private boolean thirdIntCached;
	private final LayoutInflater.Factory layoutFactory = new SkinViewFactory(this);
	private final String packageName;
	private final boolean usingDefaultSkin;
	private final Context appContext;
	private final Context skinContext;
	private LayoutInflater skinInflater;
	private LayoutInflater defaultInflater;
	private Resources skinResources;
	private Resources appResources;
	private PlayerProSettings settings;
	private boolean landscape;
	private final int themeMode;

	public SkinHelper(Context context, PlayerProSettings settings) {
		this(context, settings, settings.getCurrentSkin());
	}

	private SkinHelper(Context context, PlayerProSettings settings, String packageName) {
		Context skinContext;
		boolean usingDefaultSkin = packageName.equals("ppo");
		if (usingDefaultSkin) {
			skinContext = context;
		} else {
			try {
				skinContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY
						| Context.CONTEXT_INCLUDE_CODE);
			} catch (Exception ex) {
				skinContext = context;
				Log.e("SkinHelper", "Failed to load context: ", ex);
				settings.setPrefSkin("ppo");
				settings.flush();
				packageName = "ppo";
				usingDefaultSkin = true;
			}
		}

		if (!usingDefaultSkin) {
			int versionCode = 0;
			Resources res = skinContext.getResources();
			int id = res.getIdentifier("skin_version_code", "integer", packageName);
			if (id != 0) {
				versionCode = res.getInteger(id);
			}
			if (versionCode <= 2) {
				settings.setPrefSkin("ppo");
				settings.flush();
				packageName = "ppo";
				skinContext = context;
				usingDefaultSkin = true;
			}
		}

		this.packageName = packageName;
		this.usingDefaultSkin = usingDefaultSkin;
		this.appContext = context;
		this.skinContext = skinContext;
		skinInflater = (LayoutInflater) this.skinContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (!this.usingDefaultSkin) {
			skinInflater.setFactory(layoutFactory);
		}
		defaultInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		skinResources = this.skinContext.getResources();
		appResources = context.getResources();
		this.settings = settings;
		this.landscape = skinResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		if (!this.usingDefaultSkin) {
			int id = skinResources.getIdentifier("skin_theme", "integer", this.packageName);
			this.themeMode = id != 0 ? skinResources.getInteger(id) : -1;
		} else {
			this.themeMode = -1;
		}
	}

	private int getSkinInteger(String variableName) {
		int id = skinResources.getIdentifier(variableName, "integer", packageName);
		return id != 0 ? skinResources.getInteger(id) : 12;
	}

	private static Bitmap decodeBitmap(Resources res, int id, boolean retry) {
		Bitmap b = null;
		try {
			b = BitmapFactory.decodeResource(res, id);
		} catch (OutOfMemoryError oome) {
		}
		if (b != null || !retry) {
			return b;
		}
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
		options.inSampleSize = 16;
		try {
			b = BitmapFactory.decodeResource(res, id, options);
		} catch (OutOfMemoryError oome) {
		}
		return b;
	}

	private void applySkinTheme(Activity activity) {
		int theme;
		switch (themeMode) {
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
		default:
			theme = R.style.PlayerPro_NoTitle;
			break;
		}
		activity.setTheme(theme);
	}

	private void setupToolbar(final AppCompatActivity activity, boolean default_skin, int layoutId) {
		ViewGroup toolbarWrapper = createToolbarLayout();
		LayoutInflater inflater = default_skin ? defaultInflater : skinInflater;
		ViewGroup content = (ViewGroup) inflater.inflate(layoutId, toolbarWrapper, false);
		ViewGroup.LayoutParams contentLayoutParams = content.getLayoutParams();
		contentLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		contentLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		toolbarWrapper.addView(content, 1);
		activity.setContentView(toolbarWrapper);

		Toolbar toolbar = (Toolbar) toolbarWrapper.getChildAt(0);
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

		activity.setSupportActionBar(toolbar);
		final ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_USE_LOGO
		        | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

		if (!usingDefaultSkin) {
			Drawable background = getDrawableByName("actionbar_bg");
			if (background != null) {
				actionBar.setBackgroundDrawable(background);
			}
		}
	}

	private Drawable getDrawableByName(String name) {
		int identifier = skinResources.getIdentifier(name, "drawable", packageName);
		return identifier != 0 ? ContextCompat.getDrawable(skinContext, identifier) : null;
	}

	private int getListBackgroundColor() {
		if (usingDefaultSkin) {
			return ContextCompat.getColor(skinContext, R.color.list_bg);
		} else {
			return getColorByName("list_bg");
		}
	}

	private Drawable getOverflowIcon() {
		if (usingDefaultSkin) {
			return ContextCompat.getDrawable(skinContext, R.drawable.ic_action_overflow);
		}
		Drawable overflow = getDrawableByName("ic_action_overflow");
		if (overflow == null) {
			int overflowId = R.drawable.ic_action_overflow;
			switch (themeMode) {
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
			overflow = ContextCompat.getDrawable(appContext, overflowId);
		}
		return overflow;
	}
}
