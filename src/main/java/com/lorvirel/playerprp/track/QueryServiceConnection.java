package com.lorvirel.playerprp.track;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MediaPlaybackServiceStub;
import com.lorvirel.playerprp.MusicUtils;

final class QueryServiceConnection
		implements ServiceConnection
{
	final QueryBrowserActivity activity;
	
	
	/**
	 * The constructor for QueryServiceConnection.
	 * 
	 * @param activity the activity object
	 */
	QueryServiceConnection(QueryBrowserActivity activity)
	{
		this.activity = activity;
	}
	

	/**
	 * Called asynchronously when the service is connected.
	 * 
	 * @param classname the service's class name
	 * @param obj the service
	 */
	@Override
	public final void onServiceConnected(ComponentName classname, IBinder obj)
	{
		// With trackIds set, plays them all; otherwise halts playback. The activity finishes in
		// both cases, even when halt throws.
		if (activity.trackIds != null)
		{
			MusicUtils.shuffleAll(activity, activity.trackIds);
		}
		else
		{
			IPlaybackService service = MediaPlaybackServiceStub.asInterface(obj);
			try
			{
				service.play();
			}
			catch (Exception e)
			{
				Log.e("QueryBrowserActivity", "Failed to play: ", e);
			}
		}
		activity.finish();
	}
	

	/**
	 * Called asynchronously when the service is disconnected.
	 * 
	 * @param classname the service's class name
	 */
	@Override
	public final void onServiceDisconnected(ComponentName classname)
	{
		// Losing the service also ends the activity.
		activity.finish();
	}
}
