/*
 * Binds track rows from a cursor into list item views, showing title, duration, an artist or album
 * subtitle, a now-playing marker and selection state. Cursors enter only through swapCursor, which
 * resolves the column indexes and retargets or rebuilds the fast-scroll section indexer that the
 * SectionIndexer methods read. Multi-select state is a list of IndexedId (position, id) pairs
 * toggled by the fragment and read back as parallel id and position arrays; bindView consults it
 * while selectionActive is set. An optional position map lets a displayed row bind a different
 * cursor row.
 */
package com.lorvirel.playerprp.track;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.MediaStore;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorvirel.playerprp.CursorSectionIndexer;
import com.lorvirel.playerprp.IndexedId;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;

import java.util.ArrayList;

final class TrackListAdapter2 extends android.support.v4.widget.SimpleCursorAdapter implements SectionIndexer {
	private final int textColorNormal;
	private final int textColorHighlight;
	private final String unknownAlbumText;
	private final String unknownArtistText;
	private final String alphabet;
	private final boolean useAlbumFallback;
	private final Drawable playingDrawable;
	private final Drawable defaultDrawable;
	private final StringBuilder textBuilder;
	/**
	 * IndexedId entries in the order they were selected; membership relies on IndexedId equality
	 * through ArrayList.remove and contains.
	 */
	private final ArrayList selectedItems;
	/**
	 * Maps a displayed cursor position to the cursor row to bind instead; cleared on every
	 * swapCursor and by clearPositionMapping.
	 */
	private final SparseIntArray positionMap;
	private boolean sectionsEnabled;
	private CursorSectionIndexer sectionIndexer;
	/**
	 * Column indexes set by swapCursor for the current cursor; a null cursor leaves the previous
	 * values in place.
	 */
	private int	titleColumn;
	private int	artistColumn;
	private int	durationColumn;
	private int	audioIdColumn;
	private int	albumColumn;
	final TrackListFragment fragment;
	boolean selectionActive;

	public TrackListAdapter2(TrackListFragment fragment, int layout, String[] from, int[] to) {
		super(fragment.activity, layout, null, from, to);
		this.fragment = fragment;

		unknownArtistText = fragment.activity.getString(R.string.unknown_artist_name);
		unknownAlbumText = fragment.activity.getString(R.string.unknown_album_name);
		alphabet = fragment.activity.getString(R.string.fast_scroll_alphabet);

		// Show the album instead of the artist as subtitle
		useAlbumFallback = (fragment.albumId == null && fragment.artistId != null) || fragment.favoriteType == -2;
		playingDrawable = fragment.iconProvider.getPlayingListIndicator();
		textColorNormal = fragment.iconProvider.getListPrimaryColor();
		textColorHighlight = fragment.iconProvider.getHighlightColor();
		// Default drawable in edit mode
		defaultDrawable = fragment.editMode ? fragment.iconProvider.getMoveIcon() : null;
		textBuilder = new StringBuilder();
		selectedItems = new ArrayList();
		positionMap = new SparseIntArray();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View convertView = fragment.iconProvider.createListItemIconView(parent, fragment.editMode);
		TrackViewHolder2 holder = new TrackViewHolder2();

		holder.selectedBackground = fragment.iconProvider.getListBgPressed();
		holder.normalBackground = fragment.iconProvider.getListSelector();

		holder.secondaryIcon = (ImageView) convertView.findViewById(fragment.listStyle.secondaryIconId);

		// Default drawable in edit mode
		if (fragment.editMode) {
			holder.secondaryIcon.setImageDrawable(defaultDrawable);
		} else if (holder.secondaryIcon != null) {
			holder.secondaryIcon.setVisibility(View.GONE);
		}

		holder.title = (TextView) convertView.findViewById(fragment.listStyle.titleId);
		holder.subtitle = (TextView) convertView.findViewById(fragment.listStyle.subtitleId);
		holder.duration = (TextView) convertView.findViewById(fragment.listStyle.durationId);

		if (fragment.listStyle.iconId != 0) {
			holder.icon = (ImageView) convertView.findViewById(fragment.listStyle.iconId);
		}
		// The playing indicator is set once here and only toggled visible in bindView; layouts
		// without an icon view get it as a title compound drawable instead.
		if (holder.icon != null) {
			holder.icon.setImageDrawable(playingDrawable);
			holder.icon.setVisibility(View.GONE);
		}

		// Reused for each bind so the title and subtitle are copied without new strings; charArray
		// starts at 200 chars and grows in bindView when a subtitle is longer.
		holder.charBuffer = new CharArrayBuffer(100);
		holder.charArray = new char[200];
		holder.badge = (ImageView) convertView.findViewById(fragment.listStyle.badgeId);

		// One popup menu per row view, anchored on the badge; its listeners share the holder, so
		// they act on whatever row that holder was last bound to.
		PopupMenu menu = new PopupMenu(context, holder.badge);
		menu.setOnMenuItemClickListener(new TrackMenuItemClickListener(this, holder));

		holder.badge.setOnClickListener(new TrackMenuClickListener(this, menu, holder));

		holder.checkmark = (ImageView) convertView.findViewById(fragment.listStyle.checkmarkId);
		if (holder.checkmark != null) {
			holder.checkmark.setBackgroundDrawable(fragment.iconProvider.getCheckmarkBackground());
			if (Build.VERSION.SDK_INT >= 21) {
				holder.checkmark.setOnTouchListener(new CheckmarkTouchListener(this));
			}
		}

		convertView.setTag(holder);

		return convertView;
	}

	public void setPositionMapping(int position, int index) {
		positionMap.put(position, index);
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// Every call throws. Cursors must come through swapCursor, which refreshes the column
		// indexes and the section indexer.
		throw new RuntimeException("Never call changeCursor()");
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		TrackViewHolder2 holder = (TrackViewHolder2) view.getTag();
		int position = cursor.getPosition();
		// A mapped position redirects binding to another cursor row, and holder.position takes the
		// mapped value. Example: after setPositionMapping(3, 7), the row shown at 3 displays
		// cursor row 7 and its menu acts on position 7.
		int indexedPosition = positionMap.get(position, -1);
		if (indexedPosition != -1) {
			cursor.moveToPosition(indexedPosition);
			position = indexedPosition;
		}
		long audioId = cursor.getLong(audioIdColumn);

		// A row counts as selected only when both its position and audio id match a stored pair;
		// with selection off every row shows the normal background and an unchecked mark.
		if (selectionActive) {
			if (selectedItems.contains(new IndexedId(position, audioId))) {
				view.setBackgroundDrawable(holder.selectedBackground);
				if (holder.checkmark != null) {
					holder.checkmark.setSelected(true);
				}
			} else {
				view.setBackgroundDrawable(holder.normalBackground);
				if (holder.checkmark != null) {
					holder.checkmark.setSelected(false);
				}
			}
		} else {
			view.setBackgroundDrawable(holder.normalBackground);
			if (holder.checkmark != null) {
				holder.checkmark.setSelected(false);
			}
		}

		cursor.copyStringToBuffer(titleColumn, holder.charBuffer);
		holder.title.setText(holder.charBuffer.data, 0, holder.charBuffer.sizeCopied);

		// DURATION is divided by 1000 into seconds: 125000 gives 125 for formatDuration, while
		// anything under 1000 gives 0 and an empty label.
		int duration = cursor.getInt(durationColumn) / 1000;
		if (duration == 0) {
			holder.duration.setText("");
		} else {
			holder.duration.setText(MusicUtils.formatDuration(context, duration));
		}

		String artist;
		int	length;

		textBuilder.delete(0, textBuilder.length());
		if (useAlbumFallback) {
			artist = cursor.getString(albumColumn);
			if (MusicUtils.isUnknown(artist)) {
				textBuilder.append(unknownAlbumText);
				// hasArtist ends true only when both album and artist read as unknown; a known
				// subtitle value sets it false. The popup menu builder receives it.
				holder.hasArtist = MusicUtils.isUnknown(cursor.getString(artistColumn));
			}
			else {
				textBuilder.append(artist);
				holder.hasArtist = false;
			}
		} else {
			artist = cursor.getString(artistColumn);
			if (MusicUtils.isUnknown(artist)) {
				textBuilder.append(unknownArtistText);
				holder.hasArtist = MusicUtils.isUnknown(cursor.getString(albumColumn));
			}
			else {
				textBuilder.append(artist);
				holder.hasArtist = false;
			}
		}
		length = textBuilder.length();
		// Example: a 250-char subtitle replaces the 200-char array with one of 250, which later
		// rows reuse.
		if (holder.charArray.length < length) {
			holder.charArray = new char[length];
		}
		textBuilder.getChars(0, length, holder.charArray, 0);

		holder.subtitle.setText(holder.charArray, 0, length);
		holder.audioId = audioId;
		holder.position = position;

		ImageView icon = holder.icon;
		boolean isPlaying = false;
		// On the now-playing list the marker follows the queue position, so only one row is marked
		// even if the same audio id occurs twice; other lists match by audio id.
		if ((fragment.isNowPlaying && position == fragment.queuePosition) ||
				(!fragment.isNowPlaying && audioId == fragment.nowPlayingTrackId)) {
			isPlaying = true;
		}
		if (isPlaying) {
			if (icon != null) {
				icon.setVisibility(View.VISIBLE);
			} else {
				holder.title.setCompoundDrawablesWithIntrinsicBounds(playingDrawable, null, null, null);
				if (Build.VERSION.SDK_INT >= 17) {
					holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(playingDrawable, null, null, null);
				}
			}
			holder.title.setTextColor(textColorHighlight);
		} else {
			if (icon != null) {
				icon.setVisibility(View.GONE);
			} else {
				holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				if (Build.VERSION.SDK_INT >= 17) {
					holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
				}
			}
			holder.title.setTextColor(textColorNormal);
		}
	}

	public void setSectionsEnabled(boolean enabled) {
		sectionsEnabled = enabled;
	}

	public void toggleSelections(int[] positions, long[] ids) {

		// positions and ids are parallel arrays of equal length; each pair is removed if present,
		// otherwise added, and one notifyDataSetChanged then redraws.
		for (int i = 0; i < positions.length; i++) { 
			IndexedId item = new IndexedId(positions[i], ids[i]);
			if (!selectedItems.remove(item)) {
				selectedItems.add(item);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Toggles one pair without calling notifyDataSetChanged; returns true when the pair is now
	 * selected.
	 */
	public boolean toggleSelection(int position, long id) {

		IndexedId item = new IndexedId(position, id);
		if (!selectedItems.remove(item)) {
			selectedItems.add(item);
			// Selected
			return true;
		}
		// Unselected
		return false;
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {

		// The old mapping refers to the old cursor's rows, so it is dropped even when newCursor is
		// null.
		positionMap.clear();

		if (newCursor != null) {
			titleColumn = newCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE);
			artistColumn = newCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST);
			durationColumn = newCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION);
			albumColumn = newCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM);
			// Playlist member cursors carry AUDIO_ID for the track; other cursors fall back to
			// _ID, and if that is missing too the IllegalArgumentException propagates.
			try {
				audioIdColumn = newCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
			} catch (IllegalArgumentException ex) {
				audioIdColumn = newCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
			}

			if (sectionsEnabled) {
				// Preserve the section indexer if we already have one
				if (sectionIndexer != null) {
					sectionIndexer.setCursor(newCursor);
				} else {
					sectionIndexer = new CursorSectionIndexer(newCursor, titleColumn, alphabet);
				}
			} else {
				sectionIndexer = null;
			}
		}

		// The column indexes must be ready before super.swapCursor notifies observers of the new
		// data.
		return super.swapCursor(newCursor);
	}

	public void setSelectionActive(boolean active) {

		// Turning selection on keeps any existing entries and does not redraw; turning it off
		// clears them and redraws only if there were any.
		if (active) {
			selectionActive = true;
			return;
		}
		selectionActive = false;
		boolean hadSelection = selectedItems.size() > 0;
		selectedItems.clear();

		if (hadSelection) {
			notifyDataSetChanged();
		}
	}

	public boolean isSelectionActive() {
		return selectionActive;
	}

	public int getSelectedCount() {
		return selectedItems.size();
	}

	public long[] getSelectedIds() {

		long result[] = new long[selectedItems.size()];
		for (int i = 0; i < selectedItems.size(); i++) {
			result[i] = ((IndexedId) selectedItems.get(i)).id;
		}
		return result;
	}

	public int[] getSelectedPositions() {

		int[] result = new int[selectedItems.size()];
		for (int i = 0; i < selectedItems.size(); i++) {
			result[i] = ((IndexedId) selectedItems.get(i)).index;
		}
		return result;
	}

	public int getFirstSelectedPosition() {

		// Needs at least one selected item; with an empty selection get(0) throws
		// IndexOutOfBoundsException.
		return ((IndexedId) selectedItems.get(0)).index;
	}

	public int getPositionForSection(int section) {

		return (sectionIndexer != null) ? sectionIndexer.getPositionForSection(section) : 0;
	}

	public int getSectionForPosition(int position) {

		return (sectionIndexer != null) ? sectionIndexer.getSectionForPosition(position) : 0;
	}

	public Object[] getSections() {

		Object[] sections = (sectionIndexer != null) ? sectionIndexer.getSections() : new String[] {" "};
		if (sections == null) {
			sections = new String[] {" "};
		}
		return sections;
	}

	public void clearPositionMapping() {

		positionMap.clear();
	}

	@Override
	public void notifyDataSetChanged() {

		super.notifyDataSetChanged();
	}
}
