package com.lorvirel.playerprp.skin;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;

public final class SkinHelper {

	/**
	 * These static defaults are shared by every instance and by all callers that read them.
	 */
	public static ItemIds itemIds = new ItemIds((byte) 0);
	public static ViewIds viewIds = new ViewIds((byte) 0);
	/**
	 * The third id, the play indicator, is 0 in the default row ids.
	 */
	public static ListItemIds2 songRowIds = new ListItemIds2(R.id.line1, R.id.line2, 0, R.id.icon, R.id.duration,
			R.id.progress_circle, R.id.menu, R.id.selector);
	public static HeaderIds albumIds = new HeaderIds((byte) 0);
	public static IntPair headerIds = new IntPair(R.id.viewheader, R.id.action_undo);
	/**
	 * layoutIds is left null by this class.
	 */
	public static LayoutIds layoutIds;

	private final int themeMode;
	private final Context appContext;
	private final Context skinContext;
	private final String packageName;
	private final boolean usingDefaultSkin;
	private PlayerProSettings settings;
	private final LayoutInflater.Factory layoutFactory = new SkinViewFactory(this);
	private boolean landscape;
	private boolean cachedFlagZ;
	private int cachedIntA;
	private boolean cachedFlagB;
	private int cachedIntC;
	private boolean cachedFlagD;
	private int cachedIntE;
	private boolean cachedFlagF;
	private int cachedIntG;
	private boolean cachedFlagH;
	private int cachedIntI;
	private boolean cachedFlagR;
	private int cachedIntS;
	private boolean cachedFlagT;
	private boolean artResolved;
	private IntPair headerCache;
	private MenuRowIds menuRowIds;
	private LayoutInflater defaultInflater;
	private LayoutInflater skinInflater;
	private Resources defaultResources;
	private Resources skinResources;

	/**
	 * Inner helper method to create the toolbar layout for the current theme
	 * @return Vertical layout holding the inflated toolbar
	 */
	private ViewGroup createToolbarLayout()
	{
		// Create toolbar
		int theme;
		// This is the fallback layout for any themeMode not matched below.
		int toolbarLayout = R.layout.toolbar;
		switch (themeMode)
		{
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
			// Material theme modes 100 to 162 pick a toolbar by themeMode % 3: 100 gives 1
			// (light), 101 gives 2 (light with dark action bar), 102 gives 0 (material). Modes
			// outside every case and this range keep R.layout.toolbar from the initial assignment.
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
		// The container uses the skin context, while the toolbar inside it is inflated through
		// defaultInflater.
		LinearLayout mainView = new LinearLayout(this.skinContext);
		mainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT));
		mainView.setOrientation(LinearLayout.VERTICAL);
		// Inflating against mainView without attaching lets the toolbar's root layout params be
		// built for a LinearLayout. The view is then added at index 0 so it sits at the top of the
		// vertical layout.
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
		int[] attrs = new int[] { R.attr.selectableItemBackgroundBorderless };
		// Attributes are read from the skin context's theme.
		TypedArray ta = skinContext.obtainStyledAttributes(attrs);
		Drawable drawableFromTheme = ta.getDrawable(0);
		// The TypedArray is recycled once the drawable has been read; the drawable it returned
		// stays usable.
		ta.recycle();
		return drawableFromTheme;
	}

	/**
	 * Helper method to load the cached menu row identifiers
	 */
	private void loadIdentifiers()
	{
		// The six row ids are looked up once per instance. menuRowIds stays null until this has
		// run, so every reader must call this first.
		if (!cachedFlagT) {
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
			// Any name the package lacks is stored as id 0.
			this.menuRowIds = new MenuRowIds(a, b, c, d, e, f);
			this.cachedFlagT = true;
		}
	}

	/**
	 * Private helper method to get the sliding menu view
	 * from the default layout
	 * @return Default sliding menu layout
	 */
	private ListItemViews inflateSlidingMenuDefault()
	{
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
		Bitmap bitmap = null;
		int drawableId = this.defaultResources.getIdentifier(name, "drawable", this.packageName);
		// getIdentifier returns 0 when the name is absent. 0 is never a valid resource id, so null
		// is returned without decoding.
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
		// then read through the application context.
		int id = this.defaultResources.getIdentifier(name, "color", this.packageName);
		if (id != 0)
			return ContextCompat.getColor(this.appContext, id);
		// A color the skin lacks comes back as 0, the same int as fully transparent black, so
		// callers cannot tell the two apart.
		return 0;
	}

	/**
	 * Create a menu row view holder
	 * @return Menu row view holder
	 */
	private BrowserViewHolder createMenuRow(ViewGroup parent)
	{
		View list_item_view = this.defaultInflater.inflate(R.layout.slidingmenu_row, parent, false);
		TextView titleView = (TextView)list_item_view.findViewById(R.id.viewtitle);
		ImageView create_icon = (ImageView)list_item_view.findViewById(R.id.icon);
		ImageView menu_view = (ImageView)list_item_view.findViewById(R.id.action_icon);
		TextView sizeView = (TextView)list_item_view.findViewById(R.id.numberitems);
		TextView hiddenText = (TextView)list_item_view.findViewById(R.id.action_undo);
		ImageView ripple_view = (ImageView)list_item_view.findViewById(R.id.ripple);
		// The touch listener is attached only on API 21 and later; on older versions the ripple
		// view gets none.
		if (android.os.Build.VERSION.SDK_INT >= 21)
			ripple_view.setOnTouchListener(new BackgroundHotspotTouchListener(this));
		return new BrowserViewHolder(list_item_view, create_icon, titleView, hiddenText, sizeView, menu_view);
	}

	/**
	 * Create a menu header row view holder
	 * @return Menu header row view holder
	 */
	private ItemViews createMenuHeaderRow(ViewGroup parent)
	{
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

		// The skin's sliding menu layout and its two child ids are looked up by name in
		// packageName. If the layout is absent, the bundled one is used instead.
		int layoutId = this.defaultResources.getIdentifier("slidingmenu", "layout", this.packageName);
		if (layoutId != 0)
		{
			View list_item_view = this.skinInflater.inflate(layoutId, null, false);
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
			// The shared static pair is returned to every caller.
			return headerIds;
		}

		// The header ids are resolved on the first call only. Every later call returns the same
		// IntPair instance, even if the names were absent and came back as 0.
		if (!this.artResolved)
		{
			int viewId = this.defaultResources.getIdentifier("viewheader", "id", this.packageName);
			int undoId = this.defaultResources.getIdentifier("action_undo", "id", this.packageName);
			this.headerCache = new IntPair(viewId, undoId);
			this.artResolved = true;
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
		// Resolves the row ids on first use; menuRowIds is null before that.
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
			// On the default skin the bundled layout is inflated through skinInflater. The
			// fallback below uses defaultInflater.
			return this.skinInflater.inflate(R.layout.list_header_titles,
					null, false);
		}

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

		// Not cached: every call does eight lookups and builds a new ListItemIds2. Any id the skin
		// lacks is 0.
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

		// A fresh instance is built per call; the static albumIds is returned only for the default
		// skin or a skin without a header title.
		HeaderIds ids  = new HeaderIds();
		ids.titleId = this.defaultResources.getIdentifier("header_title", "id", this.packageName);
		// header_title serves as the marker for a skin header layout. Without it, the full default
		// set is returned and no other name is looked up. With it, each remaining id may still be
		// 0 on its own.
		if (ids.titleId == 0)
		{
			// Return defaults, no new skin layout
			return albumIds;
		}
		ids.titlesId = this.defaultResources.getIdentifier("header_titles", "id", this.packageName);
		ids.subtitleId = this.defaultResources.getIdentifier("header_subtitle", "id", this.packageName);
		ids.subsubtitleId = this.defaultResources.getIdentifier("header_subsubtitle", "id", this.packageName);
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
		if (this.usingDefaultSkin) {
			Drawable list_fg_selector = ContextCompat.getDrawable(this.appContext,
					R.drawable.list_fg_icon_selector);
			// Two layers: the bundled icon selector at index 0 is drawn first, and the theme's
			// selectableItemBackground at index 1 is drawn over it.
			int[] attrs = new int[] { R.attr.selectableItemBackground };
			// The theme attribute is read from the application context here, not the skin context.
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
		if (this.usingDefaultSkin)
		{
			Drawable list_fg_selector = ContextCompat.getDrawable(this.appContext,
					R.drawable.list_fg_selector);
			// Same layering as the icon selector: the bundled list selector is at the bottom and
			// the theme's selectableItemBackground is on top.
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
			return ContextCompat.getDrawable(this.appContext, R.drawable.ic_mp_playlist_list);
		}

		// Theme skins
		Drawable drawable = getDrawableByName("ic_mp_playlist_list");
		// When the skin has no drawable of this name, the bundled one is loaded through the skin
		// context.
		if (drawable == null)
		{
			return ContextCompat.getDrawable(this.skinContext, R.drawable.ic_mp_playlist_list);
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
			return ContextCompat.getDrawable(this.appContext, R.drawable.ic_mp_playlist_smart_list);
		}

		// Theme skins
		Drawable drawable = getDrawableByName("ic_mp_playlist_smart_list");
		// Same fallback as the playlist icon: the bundled smart playlist drawable is loaded
		// through the skin context.
		if (drawable == null)
		{
			return ContextCompat.getDrawable(this.skinContext, R.drawable.ic_mp_playlist_smart_list);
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
			return BitmapFactory.decodeResource(this.defaultResources, R.drawable.list_folder_unknown);
		}

		// Theme skins
		Bitmap bitmap = loadDrawableBitmap("list_folder_unknown");
		// A skin without this drawable falls back to the bundled resource decoded from
		// skinResources.
		if (bitmap == null)
		{
			return BitmapFactory.decodeResource(this.skinResources, R.drawable.list_folder_unknown);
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
			return BitmapFactory.decodeResource(this.defaultResources, R.drawable.list_folder_song);
		}

		// Theme skins
		Bitmap bitmap = loadDrawableBitmap("list_folder_song");
		if (bitmap == null)
		{
			return BitmapFactory.decodeResource(this.skinResources, R.drawable.list_folder_song);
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
			return BitmapFactory.decodeResource(this.defaultResources, R.drawable.list_folder_music);
		}

		// Theme skins
		Bitmap bitmap = loadDrawableBitmap("list_folder_music");
		if (bitmap == null)
		{
			return BitmapFactory.decodeResource(this.skinResources, R.drawable.list_folder_music);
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
			return BitmapFactory.decodeResource(this.defaultResources, R.drawable.list_folder);
		}

		// Theme skins
		Bitmap bitmap = loadDrawableBitmap("list_folder");
		if (bitmap == null)
		{
			return BitmapFactory.decodeResource(this.skinResources, R.drawable.list_folder);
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
			return BitmapFactory.decodeResource(this.defaultResources, R.drawable.list_folder_front);
		}

		// Theme skins
		Bitmap bitmap = loadDrawableBitmap("list_folder_front");
		if (bitmap == null)
		{
			return BitmapFactory.decodeResource(this.skinResources, R.drawable.list_folder_front);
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
		Bitmap bitmap = null;
		if (this.usingDefaultSkin)
		{
			// Get drawable bitmaps
			bitmap = BitmapFactory.decodeResource(this.defaultResources, R.drawable.albumart_unknown_grid);
		} else
		{
			// Tried in order: albumart_unknown_grid, then art_unknown_grid, then the bundled
			// placeholder from skinResources.
			bitmap = loadDrawableBitmap("albumart_unknown_grid");
			if (bitmap == null)
			{
				bitmap = loadDrawableBitmap("art_unknown_grid");
				if (bitmap == null)
				{
					bitmap = BitmapFactory.decodeResource(this.skinResources, R.drawable.albumart_unknown_grid);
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
			// createScaledBitmap can hand back its own input, so the source is recycled only when
			// a distinct result came back. After an OutOfMemoryError the result is null, so the
			// source is recycled and null is returned.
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
			return decodeBitmap(this.defaultResources, R.drawable.albumart_unknown, microthumb);
		}

		// Theme skins
		int drawableId = this.defaultResources.getIdentifier("albumart_unknown", "drawable", this.packageName);
		// A skin drawable named albumart_unknown is preferred; otherwise the bundled one is
		// decoded from skinResources.
		if (drawableId != 0)
		{
			return decodeBitmap(this.defaultResources, drawableId, microthumb);
		}

		// Last resort, use defaults
		return decodeBitmap(this.skinResources, R.drawable.albumart_unknown, microthumb);
	}

	/**
	 * Helper method to inflate a list item icon view
	 * @param parent The {@link android.view.ViewGroup} to attach to
	 * @param allow_edit <code>true</code> for the editable variant of the layout
	 * @return The list item icon view
	 */
	public final View createListItemIconView(ViewGroup parent, boolean allow_edit)
	{

		if (this.usingDefaultSkin)
		{
			if (allow_edit)
				return this.skinInflater.inflate(R.layout.list_item_icon_edit, parent, false);
			return this.skinInflater.inflate(R.layout.list_item_icon, parent, false);
		}

		if (allow_edit)
		{
			// The edit layout id is resolved once per instance. The _v4 name is preferred, then
			// the plain name. A 0 result is cached too, so a skin without either name always gets
			// the bundled edit layout.
			if (!this.cachedFlagZ)
			{
				this.cachedIntA = this.defaultResources.getIdentifier("list_item_icon_edit_v4", "layout",
					this.packageName);
				if (this.cachedIntA == 0)
				{
					this.cachedIntA = this.defaultResources.getIdentifier("list_item_icon_edit", "layout",
						this.packageName);
				}
				this.cachedFlagZ = true;
			}
			// Skin layouts go through skinInflater; the bundled fallback goes through
			// defaultInflater.
			if (this.cachedIntA != 0)
				return this.skinInflater.inflate(this.cachedIntA, parent, false);
			return this.defaultInflater.inflate(R.layout.list_item_icon_edit, parent, false);
		}

		// The same one-time lookup as the edit variant, with its own flag and id:
		// list_item_icon_v4 first, then list_item_icon. A cached 0 means the bundled layout every
		// time.
		if (!this.cachedFlagB) {
			this.cachedIntC = this.defaultResources.getIdentifier("list_item_icon_v4", "layout",
					this.packageName);
			if (this.cachedIntC == 0)
			{
			this.cachedIntC = this.defaultResources.getIdentifier("list_item_icon",
					"layout", this.packageName);
			}
			this.cachedFlagB = true;
		}
		if (this.cachedIntC != 0)
			return this.skinInflater.inflate(this.cachedIntC, parent, false);
		return this.defaultInflater.inflate(R.layout.list_item_icon, parent, false);
	}

}
