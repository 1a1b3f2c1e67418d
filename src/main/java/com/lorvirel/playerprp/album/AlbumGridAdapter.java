/*
 * Binds the rows of an album cursor to square grid cells and keeps the grid's multi-selection.
 * swapCursor must see each cursor before any bind, because it caches the column indexes that
 * bindView reads and builds or drops the fast-scroll section index. newView builds one
 * AlbumViewHolder per cell and wires its popup menu. bindView refills that holder from the current
 * row each time, so every per-row value is rewritten on each bind. Selection is stored as
 * (position, id) pairs that the fragment toggles and the action-mode code reads back through the
 * getSelected methods.
 */
package com.lorvirel.playerprp.album;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.Audio.AudioColumns;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorvirel.playerprp.CursorSectionIndexer;
import com.lorvirel.playerprp.IndexedId;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;
import com.lorvirel.playerprp.artwork.ArtworkResult;
import com.lorvirel.playerprp.artwork.ArtworkService;
import com.lorvirel.playerprp.skin.ListItemIds;

import java.util.ArrayList;

final class AlbumGridAdapter extends SimpleCursorAdapter implements SectionIndexer {
    private final String unknownAlbumName;
    private final Drawable defaultArt;
    private final String alphabet;
    private final ListItemIds viewIds;
    /**
     * Holds IndexedId entries in the order they were selected. contains and remove test with
     * equals, so a freshly built IndexedId matches a stored one only if that class compares by
     * value.
     */
    private final ArrayList selectedItems;
    final AlbumGridFragment fragment;
    /**
     * Package-visible so AlbumMenuClickListener can read it directly. While true, bindView shows
     * checkmarks and disables each cell's menu badge.
     */
    boolean selectionMode;
    private boolean sectionsEnabled;
    /**
     * This index and the five below it are filled by swapCursor and keep the values from the last
     * non-null cursor. bindView reads them without checking.
     */
    private int idColumn;
    private int albumColumn;
    private int artistColumn;
    private int numSongsColumn;
    private int minYearColumn;
    private int maxYearColumn;
    private int itemSize;
    private CursorSectionIndexer sectionIndexer;

    public AlbumGridAdapter(AlbumGridFragment controller, String[] from, int[] to) {
        super(controller.activity, R.layout.grid_item_common, null, from, to);
        fragment = controller;
        unknownAlbumName = controller.activity.getString(R.string.unknown_album_name);
        alphabet = controller.activity.getString(R.string.fast_scroll_alphabet);
    	defaultArt = controller.iconProvider.getPlayingGridIndicator();
    	viewIds = controller.iconProvider.getListIds();
    	itemSize = ArtworkHelper2.getColumnWidth(controller.activity);
		selectedItems = new ArrayList();
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = fragment.iconProvider.inflateGridItem(parent);

        // Set explicit grid item size
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Width and height both take the column width found in the constructor, so cells are
        // square. The title is then limited to the fragment's art size.
        params.width = itemSize;
        params.height = itemSize;

        AlbumViewHolder holder = new AlbumViewHolder();
        holder.title = (TextView) v.findViewById(viewIds.titleId);
        holder.title.setWidth(fragment.artSize);
        // A zero iconId means the skin has no separate playing-indicator view. icon then stays
        // null, and bindView puts the indicator beside the title instead.
        holder.icon = (viewIds.iconId != 0) ? 
        		(ImageView) v.findViewById(viewIds.iconId) :
        		null;
        if (holder.icon != null) {
        	// This icon shows the playing indicator from iconProvider, not album art. It starts
        	// hidden until bindView finds the playing album.
        	holder.icon.setImageDrawable(defaultArt);
        	holder.icon.setVisibility(View.GONE);
        }
        holder.secondaryIcon = (ImageView) v.findViewById(viewIds.artId);
        holder.badge = (ImageView) v.findViewById(viewIds.menuId);
        // Each cell gets its own menu handler and popup. The handler is shared with the click
        // listener, so the menu always acts on whatever row bindView last wrote into it.
        AlbumMenuHandler menuHandler = new AlbumMenuHandler(fragment);
        holder.menuHandler = menuHandler;
        PopupMenu popupMenu = new PopupMenu(context, holder.badge, Gravity.END);
        popupMenu.setOnMenuItemClickListener(menuHandler);
        holder.badge.setOnClickListener(new AlbumMenuClickListener(this, popupMenu, menuHandler));
        holder.checkmark = (ImageView) v.findViewById(viewIds.checkmarkId);
        holder.checkmark.setBackgroundDrawable(fragment.iconProvider.getGridItemSelector());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        	// Coordinate the ripple effect with the touch location
			holder.checkmark.setOnTouchListener(new HotspotTouchListener(this));
		}
        // Takes the fragment's placeholder as it is at creation. AlbumArtLoadTask falls back to
        // this field when nothing loads.
        holder.defaultArt = fragment.defaultArt;

        // Set the holder as the tag
        v.setTag(holder);

        return v;
    }

    @Override
	public final void changeCursor(Cursor cursor) {
        // Any call throws, so cursors must arrive through swapCursor, which also refreshes the
        // cached column indexes.
        throw new RuntimeException();
    }

    @Override
    public final void bindView(View v, Context context, Cursor cursor) {
        AlbumViewHolder holder = (AlbumViewHolder) v.getTag();

        String name = cursor.getString(albumColumn);
        boolean unknown = MusicUtils.isUnknown(name);
        holder.title.setText(unknown ? unknownAlbumName : name);

        String artist = cursor.getString(artistColumn);
        boolean unknownArtist = MusicUtils.isUnknown(artist);

        // Stored on the holder so that an AlbumArtLoadTask finishing later can tell whether the
        // cell has been reused for another album.
        long albumid = cursor.getLong(idColumn);
        holder.albumId = albumid;
		// Unknown albums never consult the artwork cache. A cache miss shows the placeholder, and
		// if the cache reports needsFetch, the row's song count and year range are queued together
		// with the names.
		if (!unknown) {
			ArtworkResult artworkResult = ArtworkCache.getAlbumArtwork(
					context, Long.valueOf(albumid), fragment.artSize, fragment.artSize);
			Drawable d = artworkResult.drawable;

			if (d == null) {
				holder.secondaryIcon.setImageDrawable(fragment.defaultArt);
				if (artworkResult.needsFetch) {
					String numsongs = cursor.getString(numSongsColumn);
					String minyear = cursor.getString(minYearColumn);
					String maxyear = cursor.getString(maxYearColumn);
					ArtworkService.queueAlbumDetails(albumid, name, artist, numsongs, minyear, maxyear);
				}
			} else {
				holder.secondaryIcon.setImageDrawable(d);
			}
		} else {
			// use default
			holder.secondaryIcon.setImageDrawable(fragment.defaultArt);
		}

        // A row counts as selected only if its cursor position and its id both match an entry. For
        // example, an entry for (3, 42) marks a cell only while album 42 sits at row 3.
        if (selectionMode) {
	        int position = cursor.getPosition();
			if (selectedItems.contains(new IndexedId(position, albumid))) {
				holder.checkmark.setSelected(true);
			} else {
				holder.checkmark.setSelected(false);
			}
			// the item menu is disabled while selecting
			holder.badge.setEnabled(false);
			holder.badge.setClickable(false);
		} else {
			holder.checkmark.setSelected(false);
			holder.badge.setEnabled(true);
			holder.badge.setClickable(true);
		}

        // The handler moves with the recycled cell, so all six fields are overwritten on every
        // bind. Otherwise the popup would act on the album that the cell showed before.
        holder.menuHandler.albumId = albumid;
        holder.menuHandler.position = cursor.getPosition();
        holder.menuHandler.albumName = name;
        holder.menuHandler.isUnknownAlbum = unknown;
        holder.menuHandler.artistName = artist;
        holder.menuHandler.isUnknownArtist = unknownArtist;
		// The indicator is set or cleared on every bind, because a recycled cell may still carry
		// it from another album.
		if (fragment.playingAlbumId == albumid) {
			if (holder.icon != null) {
				// separate view for the playing indicator
				holder.icon.setVisibility(View.VISIBLE);
			} else {
				// playing indicator shown inline with the title
				holder.title.setCompoundDrawablesWithIntrinsicBounds(defaultArt, null, null, null);
				// From API 17 the relative call also sets the start drawable, so right-to-left
				// layouts place the indicator at the start as well.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
	            	holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(defaultArt, null, null, null);
	            }
			}
		} else {
			if (holder.icon != null) {
				holder.icon.setVisibility(View.GONE);
			} else {
				holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
	            	holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
	            }
			}
		}
    }

    public final void setSectionsEnabled(boolean sectionsEnabled) {
		this.sectionsEnabled = sectionsEnabled;
	}

	/**
	 * positions and ids are parallel arrays, and ids must have at least as many entries as
	 * positions. Each pair is removed if present and added otherwise, and the grid is redrawn once
	 * after the whole batch.
	 */
	public final void toggleSelections(int[] positions, long[] ids) {
		for (int i = 0; i < positions.length; i++) {
			IndexedId newKey = new IndexedId(positions[i], ids[i]);
			if (!selectedItems.remove(newKey)) {
				selectedItems.add(newKey);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns true when the pair was added (now selected) and false when it was removed. Unlike
	 * toggleSelections, it does not call notifyDataSetChanged.
	 */
	public final boolean toggleSelection(int position, long id) {
		IndexedId newKey = new IndexedId(position, id);
		if (!selectedItems.remove(newKey)) {
			selectedItems.add(newKey);
			return true;
		} else {
			return false;
		}
	}

	@Override
    public final Cursor swapCursor(Cursor c) {
        // A null cursor leaves the cached indexes and the section indexer as they were and is only
        // passed on to the superclass.
        if (c != null) {
            idColumn = c.getColumnIndexOrThrow(AudioColumns._ID);
            albumColumn = c.getColumnIndexOrThrow(AudioColumns.ALBUM);
            artistColumn = c.getColumnIndexOrThrow(AudioColumns.ARTIST);
            numSongsColumn = c.getColumnIndexOrThrow(AlbumColumns.NUMBER_OF_SONGS);
            minYearColumn = c.getColumnIndexOrThrow(AlbumColumns.FIRST_YEAR);
            maxYearColumn = c.getColumnIndexOrThrow(AlbumColumns.LAST_YEAR);
			// An existing indexer is pointed at the new cursor rather than rebuilt. Sections that
			// are disabled at this moment drop it, so setSectionsEnabled only takes effect at the
			// next swap.
			if (sectionsEnabled) {
	            if (sectionIndexer != null) {
	            	sectionIndexer.setCursor(c);
	            } else {
	                sectionIndexer = new CursorSectionIndexer(c, albumColumn, alphabet);
	            }
            } else {
                sectionIndexer = null;
            }
        }
        return super.swapCursor(c);
    }

	/**
	 * Called by the controller when selection mode is started/stopped.
	 */
	public final void setSelectionMode(boolean selectionMode) {
    	// Entering selection mode does not redraw anything. Leaving it clears every pair and
    	// redraws only if something had been selected, so leaving with nothing selected skips
    	// notifyDataSetChanged.
    	if (selectionMode) {
    		this.selectionMode = true;
    	} else {
    		this.selectionMode = false;
        	boolean hadSelection = selectedItems.size() > 0;
        	selectedItems.clear();
        	if (hadSelection) {
        		notifyDataSetChanged();
        	}
    	}
    }

	/**
	 * Returns whether selection mode is active.
	 * @return true if in selection mode.
	 */
    public final boolean isSelectionMode() {
		return this.selectionMode;
	}

	/**
     * Returns the number of selected items.
     * @return Number of selected items.
     */
	public final int getSelectedCount() {
		return selectedItems.size();
	}

    /**
     * Returns the IDs of selected items.
     * @return long[] containing IDs of selected items.
     */
	public final long[] getSelectedIds() {
		// Entries come out in selection order, so index i here matches index i of
		// getSelectedPositions.
		long[] ret = new long[selectedItems.size()];
	    for (int i = 0; i < selectedItems.size(); i++) {
	    	ret[i] = ((IndexedId)selectedItems.get(i)).id;
	    }
	    return ret;
    }

	public final int[] getSelectedPositions() {
		int[] ret = new int[selectedItems.size()];
	    for (int i = 0; i < selectedItems.size(); i++) {
	    	ret[i] = ((IndexedId)selectedItems.get(i)).index;
	    }
	    return ret;
	}

	/**
	 * Throws IndexOutOfBoundsException when nothing is selected. AlbumActionModeCallback calls it
	 * only when exactly one item is selected.
	 */
	public final int getFirstSelectedPosition() {
		return ((IndexedId) selectedItems.get(0)).index;
	}

	@Override
    public final int getPositionForSection(int section) {
        // Without an indexer, every section maps to row 0 and every row maps to section 0.
        if (sectionIndexer != null) {
			return sectionIndexer.getPositionForSection(section);
        } else {
        	return 0;
        }
    }

	@Override
    public final int getSectionForPosition(int position) {
        if (sectionIndexer != null) {
            return sectionIndexer.getSectionForPosition(position);
        } else {
        	return 0;
        }
    }

	@Override
    public final Object[] getSections() {
        if (sectionIndexer != null) {
        	Object[] sections = sectionIndexer.getSections();
        	// A null array from the indexer is replaced by the same one-entry blank array used
        	// when sections are off, so fast scroll always receives a non-empty array.
        	if (sections != null) {
        		return sections;
        	} else {
        		return new String[] { " " };
        	}
        } else {
            return new String[] { " " };
        }
    }
}
