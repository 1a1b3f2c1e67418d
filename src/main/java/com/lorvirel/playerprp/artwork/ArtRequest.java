package com.lorvirel.playerprp.artwork;

/**
 * What ArtworkLoader loads for the track that plays: its album, artist and file. A size above 0
 * asks for art of that size; embeddedFirst tries the file's own picture before the album art;
 * preferLarge makes the loader load again even when the album has not changed.
 */
public final class ArtRequest {
    public final long albumId;
    public final long artistId;
    public final String artistName;
    public final String path;
    public final int size;
    public final boolean embeddedFirst;
    public final boolean preferLarge;

    public ArtRequest(long albumId, String path, boolean embeddedFirst) {
        this(albumId, -1L, null, path, embeddedFirst);
    }

    public ArtRequest(long albumId, long artistId, String artistName, String path, boolean embeddedFirst) {
        this(albumId, artistId, artistName, path, embeddedFirst, -1, false);
    }

    public ArtRequest(long albumId, long artistId, String artistName, String path, boolean embeddedFirst,
            int size, boolean preferLarge) {
        this.albumId = albumId;
        this.artistId = artistId;
        this.artistName = artistName;
        this.path = path;
        this.embeddedFirst = embeddedFirst;
        this.size = size;
        this.preferLarge = preferLarge;
    }
}
