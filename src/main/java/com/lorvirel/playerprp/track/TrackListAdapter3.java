package com.lorvirel.playerprp.track;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorvirel.playerprp.CursorSectionIndexer;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.skin.ListItemIds2;

/**
 * Custom list adapter to support "now playing" indicator.
 */
final class TrackListAdapter3
		extends SimpleCursorAdapter
		implements SectionIndexer
{
	final MusicPicker picker;
	private final StringBuilder subtitleBuilder = new StringBuilder();
	/**
	 * Starts true, so isEmpty reports false until TrackQueryHandler delivers the first result and
	 * the empty view stays hidden while loading.
	 */
	private boolean suppressEmpty = true;
	private final String unknownArtist;
	private final String unknownAlbum;
	private final Drawable placeholderArt;
	private final int textColor;
	private final int playingTextColor;
	private ListItemIds2 layoutIds;
	
	private CursorSectionIndexer sectionIndexer;
	/**
	 * The sort mode the current sectionIndexer was built for, compared with picker.sortMode in
	 * changeCursor.
	 */
	private int sortMode;
	// cursor column indices
	private int titleColumn;
	private int artistColumn;
	private int albumColumn;
	private int durationColumn;
	/**
	 * Set in changeCursor. Each is -1 when the cursor lacks that column.
	 */
	private int idColumn;
	
	
	/**
	 * The constructor for TrackListAdapter3.
	 * 
	 * @param picker the picker object
	 * @param context the context to use
	 * @param from the cursor columns to bind
	 * @param to the view ids to bind the columns to
	 */
	TrackListAdapter3(MusicPicker picker, Context context, String[] from, int[] to)
	{
		// No cursor yet. changeCursor supplies it and the column indices.
		super(context, R.layout.list_item_icon, null, from, to);
		this.picker = picker;
		this.unknownArtist = context.getString(R.string.unknown_artist_name);
		this.unknownAlbum = context.getString(R.string.unknown_album_name);
		// Skin drawables, colours and ids are read once here and kept for the adapter's lifetime.
		this.placeholderArt = this.picker.skin.getPlayingListIndicator();
		this.textColor = this.picker.skin.getListPrimaryColor();
		this.playingTextColor = this.picker.skin.getHighlightColor();
		this.layoutIds = this.picker.skin.getSongRowIds();
	}


	/**
	 * Runs the track query filtered by the given constraint.
	 * 
	 * @param constraint The constraint for this query.
	 * @return Returns the cursor that matches the constraint.
	 */
	@Override
	public final Cursor runQueryOnBackgroundThread(CharSequence constraint)
	{
		// Runs on the filter's worker thread. The constraint must not be null.
		Cursor cursor = this.picker.queryTracks(true, constraint.toString());
		return cursor;
	}
	

	/**
	 * Constructs the new view for a row.
	 * 
	 * @param context The context to use
	 * @param cursor The cursor to query
	 * @param parent The parent view group
	 * @return The view for the row
	 */
	@Override
	public final View newView(final Context context, final Cursor cursor, final ViewGroup parent)
	{
		View view = this.picker.skin.inflateListItem(parent);
		TrackViewHolder3 holder = new TrackViewHolder3(this);
		
		holder.playingBackground = this.picker.skin.getListBgPressed();
		holder.normalBackground = this.picker.skin.getListSelector();

		holder.secondaryIcon = (ImageView)view.findViewById(layoutIds.secondaryIconId);
		// Icons start hidden. bindView only toggles the playing icon.
		holder.secondaryIcon.setVisibility(View.GONE);
		
		holder.badge = (ImageView)view.findViewById(layoutIds.badgeId);
		holder.badge.setVisibility(View.GONE);
		
		holder.title = (TextView)view.findViewById(layoutIds.titleId);
    	holder.subtitle = (TextView)view.findViewById(layoutIds.subtitleId);
		holder.duration = (TextView)view.findViewById(layoutIds.durationId);
		ViewGroup.LayoutParams layoutParams = holder.duration.getLayoutParams();
		if (layoutParams instanceof ViewGroup.MarginLayoutParams)
		{
			((ViewGroup.MarginLayoutParams)layoutParams).rightMargin =
					picker.getResources().getDimensionPixelSize(R.dimen.text_padding);
		}
		// An id of 0 means the skin has no separate playing icon, and bindView then puts the
		// indicator on the title instead.
		holder.icon = (layoutIds.iconId != 0)
				? (ImageView)view.findViewById(layoutIds.iconId) : null;
		if (holder.icon != null)
		{
			holder.icon.setImageDrawable(this.placeholderArt);
			holder.icon.setVisibility(View.GONE);
		}
		holder.checkmark = (ImageView)view.findViewById(layoutIds.checkmarkId);
		// Skins need not provide the action button.
		if (holder.checkmark != null)
		{
			holder.checkmark.setBackgroundDrawable(this.picker.skin.getCheckmarkBackground());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				holder.checkmark.setOnTouchListener(new CheckmarkTouchListener(this));
			}
		}

		// These are starting sizes only. bindView grows detailBuffer when a subtitle is longer.
		holder.titleBuffer = new CharArrayBuffer(100);
		holder.detailBuffer = new char[200];
		
		view.setTag(holder);
		return view;
	}
	

	/**
	 * @param cursor The cursor to bind.
	 */
	@Override
	public final void changeCursor(Cursor cursor)
	{
		// super.changeCursor closes the old cursor, so picker.cursor is updated right after and
		// never points at a closed one.
		super.changeCursor(cursor);
		picker.cursor = cursor;
		
		// Get column indices
		if (cursor != null)
		{
			this.idColumn = cursor.getColumnIndex(BaseColumns._ID);
			this.titleColumn = cursor.getColumnIndex(Media.TITLE);
			this.artistColumn = cursor.getColumnIndex(Media.ARTIST);
			this.albumColumn = cursor.getColumnIndex(Media.ALBUM);
			this.durationColumn = cursor.getColumnIndex(Media.DURATION);

			// The indexer is reused only when the sort mode is unchanged.
			if (this.sortMode == picker.sortMode && this.sectionIndexer != null)
			{
				this.sectionIndexer.setCursor(cursor);
			}
			else
			{
				// Create a new section indexer if there is none or the sort order changed;
				// sort modes 2 and 3 index by album and artist, all others by title
				this.sortMode = picker.sortMode;
				int sectionColumn = titleColumn;
				switch (this.sortMode)
				{
				case 2:
					sectionColumn = albumColumn;
					break;
					
				case 3:
					sectionColumn = artistColumn;
					break;
				}
				this.sectionIndexer = new CursorSectionIndexer(cursor, sectionColumn,
						picker.getResources().getString(R.string.fast_scroll_alphabet));
			}
		}

		// The progress-to-list fade runs only for the first cursor. Later cursors just swap the
		// data.
		if (!picker.listShown)
		{
			picker.listShown = true;
			// A null or empty first cursor leaves the empty view's visibility unchanged.
			if (picker.cursor != null && picker.cursor.getCount() > 0)
			{
				picker.emptyView.setVisibility(View.GONE);
			}
			picker.progressContainer.startAnimation(AnimationUtils.loadAnimation(picker, android.R.anim.fade_out));
			picker.progressContainer.setVisibility(View.GONE);
			picker.listContainer.startAnimation(AnimationUtils.loadAnimation(picker, android.R.anim.fade_in));
			picker.listContainer.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * Updates an existing row with new data.
	 * 
	 * @param view The existing view to update
	 * @param context The context to use
	 * @param cursor The cursor to query
	 */
	@Override
	public final void bindView(View view, Context context, Cursor cursor)
	{
		TrackViewHolder3 holder = (TrackViewHolder3)view.getTag();
		cursor.copyStringToBuffer(titleColumn, holder.titleBuffer);
		holder.title.setText(holder.titleBuffer.data, 0, holder.titleBuffer.sizeCopied);
		// Duration is in milliseconds and truncated: 59999 ms gives 59 s, and anything under 1000
		// ms gives a blank label.
		int secs = cursor.getInt(durationColumn) / 1000;
		if (secs == 0)
		{
			holder.duration.setText("");
		}
		else
		{
			holder.duration.setText(MusicUtils.formatDuration(context, secs));
		}

		// One builder serves every row, and each bind clears it first.
		StringBuilder subtitleBuilder = this.subtitleBuilder;
		subtitleBuilder.delete(0, subtitleBuilder.length());
		
		String name = cursor.getString(albumColumn);
		// The subtitle reads "Album - Artist", with unknown names replaced by localized
		// placeholders.
		subtitleBuilder.append((MusicUtils.isUnknown(name)) ? unknownAlbum : name);
		subtitleBuilder.append(" - ");
		name = cursor.getString(artistColumn);
		subtitleBuilder.append((MusicUtils.isUnknown(name)) ? unknownArtist : name);
		int detailLength = subtitleBuilder.length();
		// The buffer only grows: a 250-char subtitle replaces the 200-char array with one of 250,
		// which is kept for later rows.
		if (holder.detailBuffer.length < detailLength)
		{
			holder.detailBuffer = new char[detailLength];
		}
		subtitleBuilder.getChars(0, detailLength, holder.detailBuffer, 0);
		holder.subtitle.setText(holder.detailBuffer, 0, detailLength);

		long id = cursor.getLong(idColumn);
        // The background follows the selected track, while the indicator below follows the playing
        // one. The two can differ.
        boolean selected = (id == picker.selectedId);
        view.setBackgroundDrawable(selected ? holder.playingBackground : holder.normalBackground);
		
        // check if this is the currently playing track, and update the indicator accordingly
		ImageView playingIcon = holder.icon;
		if (id == picker.playingId)
		{
			if (playingIcon != null)
			{
				playingIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.title.setCompoundDrawablesWithIntrinsicBounds(this.placeholderArt,
						null, null, null);
				// On API 17+ the start-relative drawable is set as well, so the icon follows the
				// layout direction.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(
							this.placeholderArt, null, null, null);
				}
			}
			holder.title.setTextColor(this.playingTextColor);
		}
		else
		{
			if (playingIcon != null)
			{
				playingIcon.setVisibility(View.GONE);
			}
			else
			{
				// Recycled views may still carry the indicator from a row that was playing, so
				// both drawable sets are cleared.
				holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
							null, null, null);
				}
			}
			holder.title.setTextColor(this.textColor);
		}
	}
	

	public final void setSuppressEmpty(boolean suppress)
	{
		this.suppressEmpty = suppress;
	}
	

	/**
	 * @param section the index of a particular section
	 * @return the position of that section within the cursor, or 0 if there
     *         is no cursor.
	 */
	@Override
	public final int getPositionForSection(int section)
	{
		// A non-null cursor means changeCursor has already built sectionIndexer.
		if (this.getCursor() == null) return 0;
		return this.sectionIndexer.getPositionForSection(section);
	}
	

	/**
	 * Always returns 0.
	 * 
	 * @param position the position whose section is desired
	 * @return int the section index this position belongs to
	 */
	@Override
	public final int getSectionForPosition(int position)
	{
		return 0;
	}
	

	/**
	 * Returns the sections of the section indexer, or an empty array if there
	 * are none.
	 * 
	 * @return Object[] the list of objects associated to each section
	 */
	@Override
	public final Object[] getSections()
	{
		if (this.sectionIndexer != null)
		{
			Object[] sections = this.sectionIndexer.getSections();
			// Never returns null, so callers need no null check.
			return (sections == null) ? new String[0] : sections;
		}
		return new String[0];
	}
	
	
	/**
	 * Returns whether the list is empty. While empty results are suppressed,
	 * the list is never reported as empty.
	 * 
	 * @return boolean True if the list is empty and should be hidden, false otherwise.
	 */
	@Override
	public final boolean isEmpty()
	{
		return !this.suppressEmpty && super.isEmpty();
	}
}
