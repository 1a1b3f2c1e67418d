/*
 * Dispatches artwork messages for a QueryListFragment on the handler's thread. Codes 15527 to
 * 15529 act on album artwork and 15530 to 15532 on artist artwork, each reading its ids from the
 * Intent carried in msg.obj. The clear codes drop the cached artwork, reload, then show a notice,
 * while plain update codes only reload. ArtworkUpdateReceiver posts 15529, 15532 and 15533.
 */
package com.lorvirel.playerprp.track;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprp.artwork.ArtworkCache;

/**
 * Handles the artwork messages of QueryListFragment.
 */
final class ArtworkMessageHandler
		extends Handler
{
	final QueryListFragment owner;
	
	
	/**
	 * The constructor for ArtworkMessageHandler.
	 * 
	 * @param owner the owner
	 */
	ArtworkMessageHandler(QueryListFragment owner)
	{
		this.owner = owner;
	}


	/**
	 * Handles each incoming message.
	 * 
	 * @param msg the message
	 */
	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 15527:
		{
			// A missing albumid extra yields -1, which is still passed on to the cache and reload
			// calls.
			long id = ((Intent)msg.obj).getLongExtra("albumid", -1);
			// Removing the entry first means the reload runs after the cached artwork is gone.
			ArtworkCache.removeAlbumArtwork(Long.valueOf(id));
			QueryListFragment.reloadAlbumArt(owner, id);
			QueryListFragment.showAlbumArtCleared(owner);
			break;
		}

		case 15528:
		{
			long id = ((Intent)msg.obj).getLongExtra("albumid", -1);
			QueryListFragment.reloadAlbumArt(owner, id);
			QueryListFragment.showAlbumArtSuccess(owner);
		}
			break;

		case 15529:
		{
			long id = ((Intent)msg.obj).getLongExtra("albumid", -1);
			QueryListFragment.reloadAlbumArt(owner, id);
		}
			break;

		case 15530:
		{
			Intent intent = (Intent)msg.obj;
			String name = intent.getStringExtra("artist");
			long id = intent.getLongExtra("artistid", -1);
			ArtworkCache.deleteLongArtwork(Long.valueOf(id), name);
			QueryListFragment.reloadArtistArt(owner, name, id);
			QueryListFragment.showArtistArtCleared(owner);
		}
			break;

		case 15531:
		{
			Intent intent = (Intent)msg.obj;
			String name = intent.getStringExtra("artist");
			long id = intent.getLongExtra("artistid", -1);
			QueryListFragment.reloadArtistArt(owner, name, id);
			QueryListFragment.showArtistArtSuccess(owner);
		}
			break;

		case 15532:
		{
			Intent intent = (Intent)msg.obj;
			String name = intent.getStringExtra("artist");
			long id = intent.getLongExtra("artistid", -1);
			QueryListFragment.reloadArtistArt(owner, name, id);
		}
			break;
			
		case 15533:
		{
			// Refreshes rows only while a selection is pending; otherwise this message does
			// nothing.
			if (owner.selectionPending)
			{
				owner.adapter.notifyDataSetChanged();
			}
		}
			break;
		}
	}
}
