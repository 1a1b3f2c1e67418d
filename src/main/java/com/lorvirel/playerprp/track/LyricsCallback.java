package com.lorvirel.playerprp.track;

import com.lorvirel.playerprp.ResultCallback;

/**
 * Delivers a fetch result only while it is still the pending callback in the activity's
 * lyricsSlot.
 */
final class LyricsCallback implements ResultCallback
{
	private DisplayLyricsActivity activity;
	
	
	/**
	 * The constructor for LyricsCallback.
	 * 
	 * @param activity the activity object
	 */
	public LyricsCallback(DisplayLyricsActivity activity)
	{
		this.activity = activity;
	}
	
	
	/**
	 * Sets the activity.
	 * 
	 * @param activity the activity object
	 */
	public final void setActivity(DisplayLyricsActivity activity)
	{
		this.activity = activity;
	}
	
	
	/**
	 * Called when the fetch task returns the results.
	 */
	@Override
	public final void onResult(Object result)
	{
		LyricsInfo info = (LyricsInfo)result;
		// Clearing the slot before the call drops any later result from this callback. A null
		// activity also drops the result.
		if ((activity != null) && (activity.lyricsSlot.callback == this))
		{
			activity.lyricsSlot.callback = null;
			activity.onLyricsLoaded(info);
		}
	}
}
