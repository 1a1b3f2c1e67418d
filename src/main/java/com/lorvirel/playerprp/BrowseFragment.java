package com.lorvirel.playerprp;

/**
 * Contract for fragments in the browsing content area. The activity uses it to sync titles, search
 * hint, filter and playback state.
 */
public interface BrowseFragment {

  /** Obtains the ActionBar titles and subtitle for this fragment. */
  String[] getTitles();

  /** Obtains the resource Id of the search box hint for this fragment. */
  int getTitleResId();

  /** Passes the current playback state to the fragment. */
  void playTracks(int queuePosition, long trackId,
      long albumId, long artistId, String currentFilterText);

  void setFilter(String text);

  void refresh();

  boolean isLoading();
}
