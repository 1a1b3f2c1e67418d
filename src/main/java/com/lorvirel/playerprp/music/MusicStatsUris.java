package com.lorvirel.playerprp.music;

import android.net.Uri;

/**
 * Fixed URIs for the musicstats table. The first path segment selects which volume database is
 * used.
 */
public final class MusicStatsUris {

  /**
   * {@link Uri} of the music statistics on the internal volume.
   */
  public static final Uri INTERNAL_URI = Uri
      .parse("content://com.lorvirel.playerprp/internal/musicstats");

  /**
   * {@link Uri} of the music statistics on the external volume.
   */
  public static final Uri EXTERNAL_URI = Uri
      .parse("content://com.lorvirel.playerprp/external/musicstats");

}
