package com.lorvirel.playerprp.track;

import android.database.CharArrayBuffer;
import android.graphics.drawable.Drawable;

import com.lorvirel.playerprp.ListItemViewHolder;

final class TrackViewHolder3
		extends ListItemViewHolder
{
	/**
	 * Holds the adapter that created this holder.
	 */
	final TrackListAdapter3 picker;
	Drawable playingBackground;
	Drawable normalBackground;
	CharArrayBuffer titleBuffer;
	/**
	 * Belongs to one row. bindView may replace it with a larger array.
	 */
	char[] detailBuffer;
	
	
	/**
	 * The constructor for TrackViewHolder3.
	 * 
	 * @param picker the adapter that owns this holder
	 */
	TrackViewHolder3(TrackListAdapter3 picker)
	{
		super();
		this.picker = picker;
	}
}
