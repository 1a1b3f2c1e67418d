/*
 * Callback interface for media items that are added, changed, renamed from one media type to
 * another, or removed, each given by a media type string and an id; it extends MediaScanListener.
 */
package com.lorvirel.playerprp;

public interface MediaChangeListener extends MediaScanListener {

    public void onItemAdded(String mediaType, long id);

    public void onItemChanged(String mediaType, long id);

    public void onItemRenamed(String mediaTypeFrom, String mediaTypeTo, long id);

    public void onItemRemoved(String mediaType, long id);
}
