package com.lorvirel.playerprp.track;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;

final class TrackQueryHandler
		extends AsyncQueryHandler
{
	final MusicPicker picker;
	
	
	/**
	 * The constructor for TrackQueryHandler.
	 * 
	 * @param picker the picker object
	 * @param context the context to use
	 */
	public TrackQueryHandler(MusicPicker picker, Context context)
	{
		super(context.getContentResolver());
		this.picker = picker;
	}
	
	
	/**
	 * Called when the track query has completed. Hands the cursor to the
	 * adapter and restores the saved list state and focus, if any. If the
	 * picker is finishing, the cursor is closed instead.
	 */
	@Override
	protected final void onQueryComplete(int token, Object cookie, Cursor cursor)
	{
		// A finishing picker never hands the cursor to the adapter, so it is closed here instead.
		if (!picker.isFinishing())
		{
			// Lifting suppression lets an empty result show the empty view.
			picker.adapter.setSuppressEmpty(false);
			picker.adapter.changeCursor(cursor);
			if (picker.listState != null)
			{
				picker.listView.onRestoreInstanceState(picker.listState);
				if (picker.listHasFocus)
				{
					picker.listView.requestFocus();
				}
				// Saved state is applied once. Clearing it stops later queries from restoring it
				// again.
				picker.listHasFocus = false;
				picker.listState = null;
			}
		}
		else if (cursor != null)
		{
			cursor.close();
		}
	}
}
