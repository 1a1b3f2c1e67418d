/*
 * Binds a cursor of genres (id and name columns) into square grid cells. Each cell gets a title,
 * cached artwork or the placeholder, a selection checkmark and a per-cell popup menu. The
 * multi-select state is a list of position/id pairs that the click listeners and
 * ActionModeCallback read and toggle. A fast-scroll section index is built from the name column in
 * swapCursor when enabled. Cursors must arrive through swapCursor.
 */
package com.lorvirel.playerprp.genre;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.MediaStore;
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

/*package pkg*/ final class GenreAdapter extends SimpleCursorAdapter implements SectionIndexer {

	/**
	 * Both column indexes are resolved from each non-null cursor in swapCursor; bindView reads
	 * them.
	 */
	private int idColumnIndex;
	private int nameColumnIndex;
	private final String unknownGenreName;

	private CursorSectionIndexer sectionIndex;
	private final String alphabet;

	/**
	 * Insertion order is kept, so getFirstSelectedPosition returns the oldest entry still
	 * selected. A toggle removes a matching entry or else appends a new one.
	 */
	private final ArrayList/*<IndexedId>*/ selectedItems;
	/**
	 * PopupMenuClickListener reads this directly to block the row popup while selecting.
	 */
	boolean multiSelectMode;
	private final ListItemIds viewIds;

	final GenreGridFragment fragment;

	/**
	 * Column width from ArtworkHelper2; newView uses it as both width and height, making each cell
	 * square.
	 */
	private int artworkSize;

	/**
	 * Read only in swapCursor, so enableSectionIndex takes effect on the next non-null cursor.
	 */
	private boolean indexingEnabled;

	GenreAdapter(GenreGridFragment fragment, String[] from, int[] to) {
		super(fragment.activity, R.layout.grid_item_common, null, from, to);
		this.fragment = fragment;
		unknownGenreName = fragment.activity.getString(R.string.unknown_genre_name);
		alphabet = fragment.activity.getString(R.string.fast_scroll_alphabet);
		viewIds = fragment.skinHelper.getListIds();
		artworkSize = ArtworkHelper2.getColumnWidth(fragment.activity);
		selectedItems = new ArrayList();
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		View convertView = fragment.skinHelper.inflateGridItem(parent);
		View realView = convertView;
		ViewGroup.LayoutParams lp = realView.getLayoutParams();
		lp.width = artworkSize;
		lp.height = artworkSize;
		ArtViewHolder holder = new ArtViewHolder();
		realView.setTag(holder);
		holder.title = (TextView)realView.findViewById(viewIds.titleId);
		holder.title.setWidth(fragment.artSize);
		// If the skin has no icon view (id 0), the lookup is skipped. Otherwise the icon is
		// hidden, and the holder field is then pointed at the art view.
		holder.secondaryIcon = (ImageView)((viewIds.iconId != 0) ? realView.findViewById(viewIds.iconId) : null);
		if (holder.secondaryIcon != null) {
			holder.secondaryIcon.setVisibility(View.GONE);
		}
		holder.secondaryIcon = (ImageView)realView.findViewById(viewIds.artId);
		holder.badge = (ImageView)realView.findViewById(viewIds.menuId);
		// One listener per cell, reused when the view is recycled; bindView rewrites its row
		// fields on each bind.
		ItemMenuClickListener itemHolder = new ItemMenuClickListener(fragment);
		holder.artInfo = itemHolder;
		PopupMenu popup = new PopupMenu(context, holder.badge, Gravity.END);
		popup.setOnMenuItemClickListener(itemHolder);
		holder.badge.setOnClickListener(new PopupMenuClickListener(this, popup, itemHolder));
		holder.checkmark = (ImageView)realView.findViewById(viewIds.checkmarkId);
		holder.checkmark.setBackgroundDrawable(fragment.skinHelper.getGridItemSelector());
		if (Build.VERSION.SDK_INT >= 21) {
			holder.checkmark.setOnTouchListener(new TouchHotspotListener(this));
		}
		holder.placeholderArt = fragment.defaultArt;
		return convertView;
	}

	@Override
	public final void changeCursor(Cursor cursor) {
		// Always throws, so any cursor change has to go through swapCursor, where the columns and
		// section index are set up.
		throw new RuntimeException();
	}

	@Override
	public final void bindView(View convertView, Context context, Cursor cursor) {
		ArtViewHolder holder = (ArtViewHolder)convertView.getTag();
		int position = cursor.getPosition();
		String genreName = cursor.getString(nameColumnIndex);
		boolean unknownGenre = MusicUtils.isUnknown(genreName);
		// Unknown genres show the localized name and the placeholder, with no cache lookup or
		// download.
		String displayName = unknownGenre ? unknownGenreName : genreName;
		holder.title.setText(displayName);
		long genreId = cursor.getLong(idColumnIndex);
        holder.artGenreId = genreId;
		if (!unknownGenre) {
            ArtworkResult artResult = ArtworkCache.getTrackLargeArtwork(context, Long.valueOf(genreId),
                genreName, fragment.artSize, fragment.artSize);
            Drawable cachedResult = artResult.drawable;
			// On a cache miss the placeholder is shown. A download is queued only when the result
			// says a fetch is needed and auto-download is on.
			if (cachedResult == null) {
				holder.secondaryIcon.setImageDrawable(fragment.defaultArt);
                if (artResult.needsFetch) {
                    if (fragment.autoDownloadArt) {
                        ArtworkService.enqueueGenre(genreId, genreName, fragment.showArt);
                    }
                }
			} else {
				holder.secondaryIcon.setImageDrawable(cachedResult);
			}
		} else {
			holder.secondaryIcon.setImageDrawable(fragment.defaultArt);
		}
		if (multiSelectMode) {
			// Selection is matched on the pair of cursor position and genre id, the same pair the
			// click listeners toggle.
			if (selectedItems.contains(new IndexedId(position, genreId))) {
				holder.checkmark.setSelected(true);
			} else {
				holder.checkmark.setSelected(false);
			}
			// The row menu button is disabled while selecting, so its popup cannot act on a single
			// row.
			holder.badge.setEnabled(false);
			holder.badge.setClickable(false);
		} else {
			holder.checkmark.setSelected(false);
			holder.badge.setEnabled(true);
			holder.badge.setClickable(true);
		}
		// Recycled views keep their listener, so the current row is copied in here for the popup
		// to act on.
		ItemMenuClickListener itemHolder = holder.artInfo;
		itemHolder.genreId = genreId;
		itemHolder.position = position;
		itemHolder.genre = genreName;
		itemHolder.unknownGenre = unknownGenre;
	}

	public final void setSelectionMode(boolean inMultiSelect) {
		if (inMultiSelect) {
			multiSelectMode = true;
		} else {
			// Leaving selection mode empties the list and redraws only if anything was selected;
			// entering it does not redraw.
			multiSelectMode = false;
			boolean changed;
			changed = selectedItems.size() > 0;
			selectedItems.clear();
			if (changed) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * The ids array must be at least as long as positions. Example: with (2,7) selected, positions
	 * [2,5] and ids [7,9] remove (2,7) and add (5,9), then the grid redraws once.
	 */
	public final void toggleSelections(int[] positions, long[] ids) {
		for (int i = 0; i < positions.length; ++i) {
			IndexedId id = new IndexedId(positions[i], ids[i]);
			if (!selectedItems.remove(id)) {
				selectedItems.add(id);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns true when the pair is now selected. It does not redraw, so the caller refreshes the
	 * view.
	 */
	public final boolean toggleSelection(int index, long id) {
		IndexedId indexedId = new IndexedId(index, id);
		if (!selectedItems.remove(indexedId)) {
			selectedItems.add(indexedId);
			return true;
		}
		return false;
	}

	@Override
	public final Cursor swapCursor(Cursor cursor) {
		// A null cursor (loader reset) keeps the old column indexes and section index.
		// getColumnIndexOrThrow throws IllegalArgumentException if the id or name column is
		// absent.
		if (cursor != null) {
			idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID);
			nameColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
			// Preload the sort index if possible.
            if (indexingEnabled) {
				if (sectionIndex != null) {
					sectionIndex.setCursor(cursor);
				} else {
					sectionIndex = new CursorSectionIndexer(cursor, nameColumnIndex, alphabet);
				}
			} else {
				sectionIndex = null;
			}
		}
		return super.swapCursor(cursor);
	}

	public final void enableSectionIndex() {
		indexingEnabled = true;
	}

	public final boolean isSelectionMode() {
		return multiSelectMode;
	}

	public final int getSelectedCount() {
		return selectedItems.size();
	}

	public final long[] getSelectedIds() {
		long[] ids = new long[selectedItems.size()];
		for (int i = 0; i < ids.length; ++i) {
			IndexedId id = (IndexedId)selectedItems.get(i);
			ids[i] = id.id;
		}
		return ids;
	}

	public final int[] getSelectedPositions() {
		int[] positions = new int[selectedItems.size()];
		for (int i = 0; i < positions.length; ++i) {
			IndexedId id = (IndexedId)selectedItems.get(i);
			positions[i] = id.index;
		}
		return positions;
	}

	/**
	 * Throws IndexOutOfBoundsException on an empty selection; ActionModeCallback calls it only
	 * when the count is 1.
	 */
	public final int getFirstSelectedPosition() {
		IndexedId id = (IndexedId)selectedItems.get(0);
		return id.index;
	}

	@Override
	public final int getPositionForSection(int section) {
		if (sectionIndex != null) {
			return sectionIndex.getPositionForSection(section);
		}
		return 0;
	}

	@Override
	public final int getSectionForPosition(int position) {
		if (sectionIndex != null) {
			return sectionIndex.getSectionForPosition(position);
		}
		return 0;
	}

	@Override
	public final Object[] getSections() {
		if (sectionIndex != null) {
			Object[] sections = sectionIndex.getSections();
			if (sections != null) {
				return sections;
			}
		}
		// Without an index, a single blank section is returned so fast scroll still gets a
		// non-empty array.
		return new String[] { " " };
	}
}
