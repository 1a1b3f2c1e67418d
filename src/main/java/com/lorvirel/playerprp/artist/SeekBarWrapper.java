package com.lorvirel.playerprp.artist;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Click handler of the info screen's "powered by" credit: opens the site the info comes from
 * (Last.fm, which LastFmClient asks).
 */
final class SeekBarWrapper implements View.OnClickListener {
    final ArtistGetInfoActivity activity;

    SeekBarWrapper(ArtistGetInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.last.fm")));
    }
}
