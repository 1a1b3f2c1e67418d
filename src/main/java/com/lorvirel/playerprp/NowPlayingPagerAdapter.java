/*
 * Feeds the now-playing pager with AlbumArtFragments whose arguments carry the audio id, the ID3
 * preference and the art display mode. The page count comes only from setPageCount, and
 * getItemPosition returning POSITION_NONE makes the pager recreate every page on each data change.
 */
package com.lorvirel.playerprp;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * An adapter that represents the available "Now Playing" pages.
 */
final class NowPlayingPagerAdapter extends FragmentStatePagerAdapter {
	final MediaPlaybackActivity activity;
	/**
	 * Zero until setPageCount is called, so no pages appear before that.
	 */
	private int pageCount;

	public NowPlayingPagerAdapter(MediaPlaybackActivity activity, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.activity = activity;
	}

	public final void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	@Override
	public final int getCount() {
		return pageCount;
	}

	@Override
	public final Fragment getItem(final int position) {
		// The current page index turns adapter positions into relative pages. Only pages -1, 0 and 1 get an id
		// from the service; all others get -1.
		final int pos = position - activity.currentPageIndex;
		long audioId = -1L;
		// Without a bound service every page gets -1 and so shows unknown art.
		if (activity.playbackService != null) {
			try {
				if (pos == 0) {
					audioId = activity.playbackService.getAudioId();
				} else if (pos == 1) {
					audioId = activity.playbackService.getNextAudioId();
				} else if (pos == -1) {
					audioId = activity.playbackService.getPreviousAudioId();
				}
			} catch (RemoteException ex) {
				// A failed remote call falls back to -1, the fragment's no-track value.
				audioId = -1L;
			}
		}
		final Bundle bundle = new Bundle();
		bundle.putLong("audioid", audioId);
		bundle.putBoolean("preferid3", activity.showAlbumArt);
		bundle.putString("playerartdisplay", activity.playerArtMode);
		final AlbumArtFragment fragment = new AlbumArtFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public final int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
