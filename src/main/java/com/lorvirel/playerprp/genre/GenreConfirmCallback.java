package com.lorvirel.playerprp.genre;

import com.lorvirel.playerprp.ResultCallback;

/*package pkg*/ final class GenreConfirmCallback implements ResultCallback {
	private final String genre;
	private final long genreId;
	final GenreGridFragment fragment;

	GenreConfirmCallback(GenreGridFragment ggf, String genre, long genreId) {
		this.fragment = ggf;
		this.genre = genre;
		this.genreId = genreId;
	}

	@Override
	public final void onResult(Object result) {
		// The result must be a Boolean; null or another type throws. True draws the genre's fetched
		// picture again and reports it.
		if ((Boolean)result) {
			GenreGridFragment.reloadGenreArt(fragment, genre, genreId);
			GenreGridFragment.showArtSuccessToast(fragment);
		} else {
			GenreGridFragment.showArtFailureToast(fragment);
		}
	}
}
