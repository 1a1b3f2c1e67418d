/*
 * Feeds a sliding menu list with a favorites header and its favorite rows, plus a browsers header
 * and its tab rows, with a setting choosing which group comes first. buildMenuItems makes the rows
 * from the favorites cache and the browserTabs list, selecting at most one row; the constructor,
 * reloadItems and leaving edit mode all rebuild through it. Edit mode needs setListView first; it
 * adds disabled tab rows and turns on drag and swipe, while toggles and swaps write the tab order
 * and enabled tabs back to the settings. Each new selection is saved as home tab and home
 * favorite.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.DismissableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.lorvirel.playerprp.favorites.ArtworkCache;
import com.lorvirel.playerprp.favorites.FavoriteItem;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.SkinHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * DismissableManager lets only favorite rows be swiped away, and UndoAdapter supplies the undo row
 * shown after a swipe.
 */
public final class SlidingMenuAdapter extends com.nhaarman.listviewanimations.ArrayAdapter
	implements DismissableManager, UndoAdapter {
	private static final String TAG = "SMAdapter";

	private final Context context;
	private final Resources resources;
	private final SkinHelper skin;
	private final PlayerProSettings settings;
	private final ArtworkCache favorites;
	private final Bitmap artwork;
	/**
	 * Starts a drag only from the row child whose id is the skin's icon id; it is installed on the
	 * list view when edit mode is turned on.
	 */
	private final TouchViewDraggableManager dragManager;
	
	/**
	 * Ids of the enabled browser tabs in menu order; read by buildMenuItems and indexOfBrowserTab,
	 * refilled by saveBrowsers and reloadItems.
	 */
	private final ArrayList browserTabs;
	
	/**
	 * Must be set through setListView before setEditMode, or before toggleItem on a favorite row,
	 * since both call into it.
	 */
	private DynamicListView listView;
	private int selectedBrowserTab;
	/**
	 * Holds a favorite id, not a list position: it is compared with getFavoriteId, and becomes -1
	 * once a browser tab is selected.
	 */
	private int selectedFavoritePosition;
	/**
	 * Only ever grows, so tab rows get fresh ids on every rebuild and the disabled rows added in
	 * edit mode never reuse an id.
	 */
	private int nextItemId;
	private boolean editMode;
	
	public SlidingMenuAdapter(Context context, PlayerProSettings settings, ArtworkCache favs, 
			SkinHelper skin, int favoritePosition, int browserTab) {
		this.context = context;
		this.favorites = favs;
		this.settings = settings;
		this.skin = skin;
		this.resources = context.getResources();
		this.selectedFavoritePosition = favoritePosition;
		this.selectedBrowserTab = browserTab;
		this.browserTabs = settings.getTabs();
		this.artwork = this.skin.getAlbumUnknownNowPlayingArt();
		this.dragManager = new TouchViewDraggableManager(skin.getIconId());
		// Ids of browser tab items start right after the browsers header id
		this.nextItemId = 7511321;
		
		// Rows are built last, after every field that buildMenuItems reads has been set.
		addAll(buildMenuItems());
	}
	
	/**
	 * Favorite rows get ids counting up from 6511321; with browsers first, the browsers header is
	 * inserted at 0 and each tab at the next index after it, otherwise the header and tabs are
	 * appended after the favorites.
	 */
	private List buildMenuItems() {
		ArrayList items = new ArrayList();
		
		boolean browsersFirst = settings.isShowBrowsersFirst();
		
		// Add favorites
		items.add(new HeaderItem(6511320, resources.getString(R.string
				.slidingmenu_favorites)));
		FavoriteItem[] favoriteItems = favorites.getEntries();
		boolean hasSelection = false;
		for (int i=0; i < favoriteItems.length; i++){
			
			// Only the first favorite whose id matches is selected, and because favorites are
			// checked before tabs, a match here also keeps every tab unselected.
			boolean isSelected = !hasSelection && (favoriteItems[i].getFavoriteId() == selectedFavoritePosition);
			hasSelection |= isSelected;

			items.add(new FavoritesItem(6511321 + i, favoriteItems[i], isSelected));
		}
		// Add browsers
		
		int browserIndex = (settings.isShowBrowsersFirst()) ? 0 : items.size();
		items.add(browserIndex, new HeaderItem(7511320, 
				resources.getString(R.string.slidingmenu_browsers)));

		BrowserTabItem tabItem = null;
		for (int i=0; i < browserTabs.size(); i++) {
			switch ((Integer) browserTabs.get(i)) {
				case R.id.albumtab: {
					boolean isSelected = !hasSelection && (R.id.albumtab == selectedBrowserTab);
					hasSelection |= isSelected;
					
					// Example with browsers first: the header sits at 0, so the first tab goes to
					// 1 and the second to 2, pushing the favorites down.
					if (browsersFirst) {
						browserIndex++;
					} else {
						browserIndex = items.size();
					}
					tabItem = new BrowserTabItem(nextItemId, R.id.albumtab, 
							resources.getString(R.string.albums_menu), 
							skin.getAlbumViewIcon(), isSelected, true);
					break;}
				case R.id.artisttab: {
					boolean isSelected = !hasSelection && (R.id.artisttab == selectedBrowserTab);
					hasSelection |= isSelected;
					
					if (browsersFirst) {
						browserIndex++;
					} else {
						browserIndex = items.size();
					}
					tabItem = new BrowserTabItem(nextItemId, R.id.artisttab, 
							resources.getString(R.string.browse_menu), 
							skin.getArtistViewIcon(), isSelected, true);
					break;}
				case R.id.foldertab: {
					boolean isSelected = !hasSelection && (R.id.foldertab == selectedBrowserTab);
					hasSelection |= isSelected;
					
					if (browsersFirst) {
						browserIndex++;
					} else {
						browserIndex = items.size();
					}
					tabItem = new BrowserTabItem(nextItemId, R.id.foldertab, 
							resources.getString(R.string.folders_menu), 
							skin.getFolderViewIcon(), isSelected, true);
					break;}
				case R.id.songtab: {
					boolean isSelected = !hasSelection && (R.id.songtab == selectedBrowserTab);
					hasSelection |= isSelected;
					
					if (browsersFirst) {
						browserIndex++;
					} else {
						browserIndex = items.size();
					}
					tabItem = new BrowserTabItem(nextItemId, R.id.songtab, 
							resources.getString(R.string.tracks_menu), 
							skin.getSongViewIcon(), isSelected, true);
					break;}
				case R.id.playlisttab: {
					boolean isSelected = !hasSelection && (R.id.playlisttab == selectedBrowserTab);
					hasSelection |= isSelected;
					
					if (browsersFirst) {
						browserIndex++;
					} else {
						browserIndex = items.size();
					}
					tabItem = new BrowserTabItem(nextItemId, R.id.playlisttab, 
							resources.getString(R.string.playlists_menu), 
							skin.getPlaylistViewIcon(), isSelected, true);
					break;}
				case R.id.genretab: {
					boolean isSelected = !hasSelection && (R.id.genretab == selectedBrowserTab);
					hasSelection |= isSelected;
					
					if (browsersFirst) {
						browserIndex++;
					} else {
						browserIndex = items.size();
					}
					tabItem = new BrowserTabItem(nextItemId, R.id.genretab, 
							resources.getString(R.string.genres_menu), 
							skin.getGenreViewIcon(), isSelected, true);
					break;}
				case R.id.composertab: {
					boolean isSelected = !hasSelection && (R.id.composertab == selectedBrowserTab);
					hasSelection |= isSelected;
					
					if (browsersFirst) {
						browserIndex++;
					} else {
						browserIndex = items.size();
					}
					tabItem = new BrowserTabItem(nextItemId, R.id.composertab, 
							resources.getString(R.string.composers_menu), 
							skin.getComposerViewIcon(), isSelected, true);
					break;}
				case R.id.videotab: {
					boolean isSelected = !hasSelection && (R.id.videotab == selectedBrowserTab);
					hasSelection |= isSelected;
					
					if (browsersFirst) {
						browserIndex++;
					} else {
						browserIndex = items.size();
					}
					tabItem = new BrowserTabItem(nextItemId, R.id.videotab, 
							resources.getString(R.string.videos_title), 
							skin.getVideoViewIcon(), isSelected, true);
					break;}
				case R.id.searchtab: {
					boolean isSelected = !hasSelection && (R.id.searchtab == selectedBrowserTab);
					hasSelection |= isSelected;
					
					if (browsersFirst) {
						browserIndex++;
					} else {
						browserIndex = items.size();
					}
					tabItem = new BrowserTabItem(nextItemId, R.id.searchtab, 
							resources.getString(R.string.search_menu), 
							skin.getSearchViewIcon(), isSelected, true);
					break;}
				// An unknown tab id gives no row and uses up no item id.
				default: 
					tabItem = null;
			}
			if (tabItem != null) {
				items.add(browserIndex, tabItem);
				nextItemId++;
			}
		}

		return items;
	}
	
	/**
	 * Refills browserTabs from the enabled tab rows in their current list order and stores it; in
	 * edit mode the order of all tab rows, disabled ones too, is also stored through setTabsAll,
	 * which setEditMode reads back.
	 */
	private void saveBrowsers() {
		if (editMode) {
			// In edit mode, store the order of all tabs as well as the enabled ones
			ArrayList tabs = new ArrayList();
			browserTabs.clear();
			final int size = this.getCount();
			for (int i = 0; i < size; i++) {
				// Every row, headers included, is cast to BrowserItem, so each row in this adapter
				// must implement it.
				BrowserItem item = (BrowserItem) this.getItem(i);
				if (item.getType() == ItemType.BROWSER_ITEM) {
					Integer tab = item.getTabId();
					tabs.add(tab);
					if (item.isEnabled()) {
						browserTabs.add(tab);
					}
				}
			}
			settings.setTabsAll(tabs);
		} else {
			browserTabs.clear();
			final int size = this.getCount();
			for (int i=0; i< size; i++) {
				BrowserItem item = (BrowserItem) this.getItem(i);
				if ((item.getType() == ItemType.BROWSER_ITEM) && item.isEnabled()) {
					browserTabs.add(item.getTabId());
				}
			}
		}
		settings.setTabs(browserTabs);
	}
	
	/**
	 * Index in the enabled list, or -1 when the tab is disabled or absent; the int is boxed, so
	 * indexOf matches by value.
	 */
	private int indexOfBrowserTab(int tabId) {
		return browserTabs.indexOf(tabId);
	}
	
	// Required implementations
	/** The undo view's part that undoes: the title view its item's getTitleView gives. */
	@Override
	public final View getUndoClickView(View convertView) {
		// Header rows answer with their subtitle view; any other row's tag is cast to
		// ItemViewHolder.
		Object views = convertView.getTag();
		return views instanceof HeaderViews ? ((HeaderViews) views).subtitleView
				: ((ItemViewHolder) views).titleView;
	}
	@Override
	public final View getUndoView(int position, View convertView, ViewGroup parent){
		BrowserItem item = (BrowserItem) getItem(position);
		// Unlike getView, this passes false for edit mode and true for the final flag.
		return item.getView(context, settings, skin, parent, 
				convertView, artwork, false, true);
	}

	/**
	 * Reloads the menu items
	 */
	public final void reloadItems () {
		// browserTabs is refilled before the rebuild because buildMenuItems reads it.
		browserTabs.clear();
		browserTabs.addAll(settings.getTabs());
		clear();
		addAll(buildMenuItems());
	}
	
	/**
	 * Swaps the items, then saves the new browser order or swaps the favorite entries
	 */
	@Override
	public final void swapItems(int positionOne, int positionTwo) {
		// The swap happens first, so the reads below see the rows at their new positions; a mixed
		// pair stays swapped in the list and is only logged.
		super.swapItems(positionOne, positionTwo);
		
		BrowserItem tab1 = (BrowserItem) getItem(positionOne);
		BrowserItem tab2 = (BrowserItem) getItem(positionTwo);
		
		if ((tab1.getType() == ItemType.BROWSER_ITEM) && (tab2.getType() == ItemType.BROWSER_ITEM)) {
			// The browser order is saved from the whole list, not just from the two moved rows.
			saveBrowsers();
		} else if ((tab1.getType() == ItemType.FAVORITES_ITEM) && (tab2.getType() == ItemType.FAVORITES_ITEM)) {
			FavoritesItem fav1 = (FavoritesItem) tab1;
			FavoritesItem fav2 = (FavoritesItem) tab2;
			// The cache entries are swapped too, so the cache follows the new list order.
			favorites.swapEntries(fav1.getItem(), fav2.getItem());
		} else {
			Log.e(TAG, "Trying to swap items that are inconsinstent");
		}
	}

	public final void setListView(DynamicListView listView) {
		this.listView = listView;
	}
	
	/**
	 * Entering edit mode turns on drag, swipe undo and this adapter as the dismiss gate, then
	 * inserts a disabled row for each saved tab that is not enabled; leaving it turns these off
	 * and rebuilds from the enabled tabs only, which drops those rows.
	 */
	public final void setEditMode (boolean editMode) {
		this.editMode = editMode;
		if (this.editMode) {
			listView.enableDragAndDrop();
			listView.setDraggableManager(dragManager);
			listView.enableSimpleSwipeUndo();
			listView.setDismissableManager(this);
			
			List allTabs = settings.getTabsAll();
			ArrayList tabsToAdd = new ArrayList();
			
			// First tab slot: 1, right after the browsers header, when browsers come first;
			// otherwise the favorites header, the favorites and the browsers header come first, so
			// 3 favorites give 5.
			int index = (settings.isShowBrowsersFirst()) ? 1 : (favorites.getCount() + 2);
			// Tracks the last enabled tab seen, so a disabled tab lands just after it; consecutive
			// disabled tabs get the same position.
			int offset = 0;
			
			for (int i=0; i<allTabs.size(); i++) {
				BrowserTabItem tab = null;
				
				int currentIndex;
				
				switch ((Integer)allTabs.get(i)) { 
					case R.id.albumtab:
						currentIndex = indexOfBrowserTab(R.id.albumtab);
						if (currentIndex == -1) {
							tab = new BrowserTabItem(nextItemId, R.id.albumtab, 
									resources.getString(R.string.albums_menu), 
									skin.getAlbumViewIcon(), false, false);
							
							tabsToAdd.add(new Pair(index + offset, tab));
							nextItemId ++;
						} else {
							// Example, browsers first, enabled [album, song], all [album, artist,
							// song, video]: album sets offset 1, artist goes to 2, song sets
							// offset 2, video goes to 3; each position refers to the list before
							// any insert.
							offset = currentIndex + 1;
						}
						break;  
					case R.id.artisttab:
						currentIndex = indexOfBrowserTab(R.id.artisttab);
						if (currentIndex == -1) {
							tab = new BrowserTabItem(nextItemId, R.id.artisttab, 
									resources.getString(R.string.browse_menu), 
									skin.getArtistViewIcon(), false, false);
							tabsToAdd.add(new Pair(index + offset, tab));
							nextItemId ++;
						} else {
							offset = currentIndex + 1;
						}
						break; 
					case R.id.composertab:
						currentIndex = indexOfBrowserTab(R.id.composertab);
						if (currentIndex == -1) {
							tab = new BrowserTabItem(nextItemId, R.id.composertab, 
									resources.getString(R.string.composers_menu), 
									skin.getComposerViewIcon(), false, false);
							tabsToAdd.add(new Pair(index + offset, tab));
							nextItemId ++;
						} else {
							offset = currentIndex + 1;
						}
						break; 
					case R.id.foldertab:
						currentIndex = indexOfBrowserTab(R.id.foldertab);
						if (currentIndex == -1) {
							tab = new BrowserTabItem(nextItemId, R.id.foldertab, 
									resources.getString(R.string.folders_menu), 
									skin.getFolderViewIcon(), false, false);
							tabsToAdd.add(new Pair(index + offset, tab));
							nextItemId ++;
						} else {
							offset = currentIndex + 1;
						}
						break; 
					case R.id.genretab:
						currentIndex = indexOfBrowserTab(R.id.genretab);
						if (currentIndex == -1) {
							tab = new BrowserTabItem(nextItemId, R.id.genretab, 
									resources.getString(R.string.genres_menu), 
									skin.getGenreViewIcon(), false, false);
							tabsToAdd.add(new Pair(index + offset, tab));
							nextItemId ++;
						} else {
							offset = currentIndex + 1;
						}
						break; 
					case R.id.playlisttab:
						currentIndex = indexOfBrowserTab(R.id.playlisttab);
						if (currentIndex == -1) {
							tab = new BrowserTabItem(nextItemId, R.id.playlisttab, 
									resources.getString(R.string.playlists_menu), 
									skin.getPlaylistViewIcon(), false, false);
							tabsToAdd.add(new Pair(index + offset, tab));
							nextItemId ++;
						} else {
							offset = currentIndex + 1;
						}
						break; 
					case R.id.songtab:
						currentIndex = indexOfBrowserTab(R.id.songtab);
						if (currentIndex == -1) {
							tab = new BrowserTabItem(nextItemId, R.id.songtab, 
									resources.getString(R.string.tracks_menu), 
									skin.getSongViewIcon(), false, false);
							
							tabsToAdd.add(new Pair(index + offset, tab));
							nextItemId ++;
						} else {
							offset = currentIndex + 1;
						}
						break; 
					case R.id.videotab:
						currentIndex = indexOfBrowserTab(R.id.videotab);
						if (currentIndex == -1) {
							tab = new BrowserTabItem(nextItemId, R.id.videotab, 
									resources.getString(R.string.videos_title), 
									skin.getVideoViewIcon(), false, false);
							
							tabsToAdd.add(new Pair(index + offset, tab));
							nextItemId ++;
						} else {
							offset = currentIndex + 1;
						}
						break; 
					case R.id.searchtab:
						currentIndex = indexOfBrowserTab(R.id.searchtab);
						if (currentIndex == -1) {
							tab = new BrowserTabItem(nextItemId, R.id.searchtab, 
									resources.getString(R.string.search_menu), 
									skin.getSearchViewIcon(), false, false);
							
							tabsToAdd.add(new Pair(index + offset, tab));
							nextItemId ++;
						} else {
							offset = currentIndex + 1;
						}
						break; 
				}	
			}

			if (tabsToAdd.size() > 0) {
				listView.insert(tabsToAdd);
			} else {
				// With nothing to insert, the rows are still redrawn so getView renders them with
				// editMode set.
				notifyDataSetChanged();
			}
			
		} else {
			listView.disableDragAndDrop();
			listView.disableSwipeToDismiss();

			// Rebuilding from browserTabs drops the disabled rows that edit mode added.
			clear();
			addAll(buildMenuItems());
		}
	}
	
	/**
	 * Negative positions are refused; only browser tab and favorite rows can be swapped.
	 */
	public final boolean isSwappable(int position) {
		if (position < 0) {
			return false;
		}
		ItemType type = ((BrowserItem) getItem(position)).getType();
		return (type == ItemType.BROWSER_ITEM) || (type == ItemType.FAVORITES_ITEM);
	}
	
	@Override
	public final boolean isDismissable(long id, int position) {
		ItemType type = ((BrowserItem) getItem(position)).getType();
		return (type == ItemType.FAVORITES_ITEM);
	}
	
	/**
	 * A swap is allowed only between two rows of the same swappable type, so a tab never trades
	 * places with a favorite or a header.
	 */
	public final boolean canSwap(int positionOne, int positionTwo) {
		boolean result = false;
			
		if ((positionOne >= 0) && (positionTwo >= 0)) {
			ItemType typeOne = ((BrowserItem) getItem(positionOne)).getType();
			ItemType typeTwo = ((BrowserItem) getItem(positionTwo)).getType();
			
			result = (typeOne == typeTwo) &&
					((typeOne == ItemType.BROWSER_ITEM) || 
					 (typeOne == ItemType.FAVORITES_ITEM));
		}
		return result;
	}
	
	/**
	 * Only rows carrying the clicked row's item id are selected and all others are cleared; an
	 * already selected row returns early with nothing saved.
	 */
	public final void selectItem(int position) {
		BrowserItem item = (BrowserItem) getItem(position);
		if (item.isSelected()) {
			return;
		}
		
		int itemId = item.getItemId();
		
		// Selecting a favorite keeps the previously selected browser tab.
		int size = getCount();
		for (int i=0; i < size; i++) {
			BrowserItem other = (BrowserItem) getItem(i);
			if (other.getItemId() == itemId) {
				other.setSelected(true);
				if (other.getType() == ItemType.BROWSER_ITEM) {
					selectedBrowserTab = other.getTabId();
					// Choosing a tab replaces any favorite choice, so -1 is saved as home
					// favorite.
					selectedFavoritePosition = -1;
				} else if (other.getType() == ItemType.FAVORITES_ITEM) {
					// Example: picking the favorite with id 4 saves home favorite 4 and keeps the
					// previous home tab.
					selectedFavoritePosition = ((FavoritesItem) other).getItem().getFavoriteId();
				} else {
					continue;
				}
			} else {
				other.setSelected(false);
			}
		}
		
		settings.setHomeTab(selectedBrowserTab);
		settings.setHomeFavorite(selectedFavoritePosition);
		
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the removed row, or null plus a log entry when the row is not a favorite; the entry
	 * leaves the cache before the row leaves the list.
	 */
	public final BrowserItem removeFavorite(int position){
		BrowserItem result = null;
		BrowserItem item = (BrowserItem) this.getItem(position);
		if (item.getType() == ItemType.FAVORITES_ITEM) {
			FavoritesItem fav = (FavoritesItem) item;
			favorites.removeEntry(fav.getItem());
			remove(item);
			result = item;
		} else {
			Log.e(TAG, "Trying to remove item of type: " + item.getType());
		}
		return result;
	}
	
	public final void toggleItem(int position){
		BrowserItem item = (BrowserItem) getItem(position);
		if (item.getType() == ItemType.BROWSER_ITEM) {
			BrowserItem tab = (BrowserItem) getItem(position);
			if (tab.isEnabled()) {
				// Disabling is refused when this is the only enabled tab, so at least one browser
				// tab stays on.
				int count = 0;
				int totalEntries = getCount();
				for (int i=0; i < totalEntries; i++) {
					BrowserItem entry = (BrowserItem) getItem(i);
					if ((entry.getType() == ItemType.BROWSER_ITEM) && entry.isEnabled()) {
						count++;
					}
				}
				if (count == 1) {
					return;
				}
			}
			tab.setEnabled(!tab.isEnabled());
			saveBrowsers();
			notifyDataSetChanged();
		} else if (item.getType() == ItemType.FAVORITES_ITEM) {
			// Favorite rows are not toggled but dismissed through the list view.
			listView.dismiss(position);
		} else {
			Log.e(TAG, "Toggle action not supported for: " + item.getType());
		}
	}
	
	/**
	 * Selects the first row whose tab id matches; with no match nothing changes.
	 */
	public final void selectById(int tabId) {
		int count = getCount();
		for (int i = 0; i<count; i++) {
			BrowserItem item = (BrowserItem) getItem(i);
			if (item.getTabId() == tabId) {
				selectItem(i);
				break;
			}
		}
	}
	
	
	// Adapter implementation
	@Override
	public final long getItemId(int position) {
		// Ids come from the rows rather than positions, which hasStableIds relies on so moved rows
		// keep their identity.
		BrowserItem item = (BrowserItem) getItem(position);
        return item.getItemId();
	}
	
	@Override
	public final boolean hasStableIds() {
		return true;
	}
	
	@Override
	public final int getItemViewType(int position) {
		BrowserItem item = (BrowserItem) getItem(position);
        // The ordinal is always below getViewTypeCount, because that count is the number of enum
        // values.
        return item.getType().ordinal();
	}
	
	@Override
	public final int getViewTypeCount() {
		return ItemType.values().length;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		BrowserItem item = (BrowserItem) getItem(position);
		return item.getView(context, settings, skin, parent, 
				convertView, artwork, editMode, false);
	}
}
