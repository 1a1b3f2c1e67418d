package com.lorvirel.playerprp.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Forwards artwork update and clear broadcasts to the owner's message handler.
 */
final class ArtworkUpdateReceiver
		extends BroadcastReceiver
{
	final QueryListFragment owner;
	
	
	/**
	 * The constructor for ArtworkUpdateReceiver.
	 * 
	 * @param owner the owner
	 */
	ArtworkUpdateReceiver(QueryListFragment owner)
	{
		this.owner = owner;
	}


	/**
	 * Called when album or artist artwork is updated or cleared.
	 * 
	 * @param context the context
	 * @param intent the intent
	 */
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		Handler h = owner.messageHandler;
		// message codes handled by ArtworkMessageHandler
		if ("com.lorvirel.playerprp.albumartupdate".equals(action))
		{
			// Handled as case 15529, which reads "albumid" from the attached intent. Case 15532
			// reads "artist" and "artistid" the same way.
			Message m = h.obtainMessage(15529);
			m.obj = intent;
			owner.messageHandler.sendMessage(m);
		}
		else if ("com.lorvirel.playerprp.artistartupdate".equals(action))
		{
			Message m = h.obtainMessage(15532);
			m.obj = intent;
			owner.messageHandler.sendMessage(m);
		}
		else if ("com.lorvirel.playerprp.albumartclear".equals(action) ||
				"com.lorvirel.playerprp.artistartclear".equals(action))
		{
			// Clear actions attach no intent. Case 15533 only refreshes the list while a selection
			// is pending. Unmatched actions are ignored.
			owner.messageHandler.sendEmptyMessage(15533);
		}
	}
}
