/*
 * Reads artwork and album titles embedded in local media files through MediaMetadataRetriever.
 * Each retriever is released before returning, and any failure is logged and becomes null.
 */
package com.lorvirel.playerprp.artwork;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

public final class MediaArtUtils {

    /**
     * Returns null when the file has no embedded picture or cannot be read; otherwise decoding
     * goes to BitmapHelper.decodeBytes with the requested size and quality flag.
     */
    public static Bitmap decodeEmbeddedBitmap(String path, int width, int height, boolean favorQuality) {
        byte[] raw = extractEmbeddedPicture(path);
        if (raw != null) {
            return BitmapHelper.decodeBytes(raw, width, height, favorQuality);
        }
        return null;
    }

    public static String getAlbumTitle(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            String album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            mmr.release();
            return album;
        } catch (Exception ex) {
            Log.e("MediaScanner", "Failed to retrieve metadata: " + path);
            releaseQuietly(mmr);
        }
        return null;
    }

    public static byte[] extractEmbeddedPicture(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            // getEmbeddedPicture returns null for a file without a picture, and that null is
            // passed on unchanged.
            byte[] embeddedPicture = mmr.getEmbeddedPicture();
            mmr.release();
            return embeddedPicture;
        } catch (Exception ex) {
            Log.e("MediaScanner", "Failed to retrieve picture: " + path);
            releaseQuietly(mmr);
        }
        return null;
    }

    /**
     * Swallows errors from release so that the failure paths still reach their null return.
     */
    private static void releaseQuietly(MediaMetadataRetriever mmr) {
        try {
            mmr.release();
        } catch (Exception ignored) {
        }
    }

}
