/*
 * Finds, stores and removes cover images for albums, kept as JPEG files under PlayerPro/Albums on
 * external storage and named "playerpro.album." plus a key, with ".ppo" for the main image and
 * ".W.H.ppo" for resized copies. A key is either an MD5 of one track path (getAlbumHash) or an MD5
 * of the album's folder and name (resolveAlbumKey). The fetch methods try the embedded picture,
 * then an image in the album folder, then iTunes and Last.fm search results, and save the first
 * that works through saveAlbumArt, which writes the main file and four sized copies. When
 * everything fails, zero-length files are written under the same names; the readers return
 * ArtworkHelper2.blankBitmap for them so the album is not searched again. Three static LRU caches
 * hold keys and lookup results, and clearCaches empties them.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprp.ItemSource;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.model.Artwork;
import com.lorvirel.playerprp.artwork.model.ImageSize;
import com.lorvirel.playerprp.utils.DistanceMeasure;
import com.lorvirel.playerprp.utils.DistanceMeasureAdapter;
import com.lorvirel.playerprp.utils.LevenshteinSimilarity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * All fields and methods are static, so every caller shares the same three caches and the one
 * MessageDigest.
 */
public final class AlbumArtHelper {

    /**
     * Maps an album id to the key from resolveAlbumKey, at most 600 entries; once filled, it
     * decides the file name for that album id.
     */
    private static final android.support.v4.util.LruCache pathCache = new android.support.v4.util.LruCache(600);

    /**
     * Maps an album id to the Boolean from MediaArtUtils.getAlbumTitle(path) == null. It is keyed
     * by album id although it is computed from a path, so the first path checked for an album
     * decides the answer for every path of that album.
     */
    private static final android.support.v4.util.LruCache existsCache = new android.support.v4.util.LruCache(600);

    /**
     * Column order matters: resolveAlbumKey reads index 0 as the album name and index 1 as the
     * file path.
     */
    private static final String[] projection = new String[] {
        "album", "_data"
    };

    /**
     * Maps a track path to its MD5 key or to the "^_^known^_^" marker, at most 100 entries.
     */
    private static final android.support.v4.util.LruCache hashCache = new android.support.v4.util.LruCache(100);

    private static final Object digestLock = new Object();

    /**
     * One shared digest that every hash call reuses; it is used only while holding digestLock, and
     * it stays null when MD5 is unavailable, in which case the hash helpers fall back to
     * String.hashCode.
     */
    private static MessageDigest digest;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            Log.e("AlbumArtHelper", "MD5 algorithm not found: ", ex);
        }
    }

    /**
     * A zero-length cache file gives blankBitmap; this wrapper turns it into null so callers see
     * "no art" either way.
     */
    public static Bitmap getAlbumArt(Context context, Long albumId, int w, int h) {
        Bitmap b = AlbumArtHelper.findAlbumArt(context, null, albumId, w, h, false, null);
        if (b == ArtworkHelper2.blankBitmap) {
            b = null;
        }
        return b;
    }

    /**
     * Unlike the other wrappers, this one passes blankBitmap through unchanged, so callers can
     * tell a recorded "no art" apart from a missing file.
     */
    public static Bitmap getAlbumArtWithOptions(Context context, Long albumId, int w, int h,
            BitmapFactory.Options options) {
        return AlbumArtHelper.findAlbumArt(context, null, albumId, w, h, false, options);
    }

    /**
     * Width and height of -1 skip the sized-file lookup, so only the main ".ppo" file is read.
     */
    public static Bitmap getAlbumArtByPath(Context context, String path, Long albumId) {
        Bitmap b = AlbumArtHelper.findAlbumArt(context, path, albumId, -1, -1, false, null);
        if (b == ArtworkHelper2.blankBitmap) {
            b = null;
        }
        return b;
    }

    public static Bitmap getAlbumArtSized(Context context, String path, Long albumId, int w, int h) {
        Bitmap b = AlbumArtHelper.findAlbumArt(context, path, albumId, w, h, false, null);
        if (b == ArtworkHelper2.blankBitmap) {
            b = null;
        }
        return b;
    }

    /**
     * With cachedonly true and a path given, only the per-path hash files are read; no media store
     * query is made.
     */
    public static Bitmap getCachedAlbumArt(Context context, String path, Long albumId, int w, int h,
            boolean cachedonly) {
        Bitmap b = AlbumArtHelper.findAlbumArt(context, path, albumId, w, h, cachedonly, null);
        if (b == ArtworkHelper2.blankBitmap) {
            b = null;
        }
        return b;
    }

    /**
     * Lookup order: per-path hash files first, then the album-key files. At each key the exact
     * ".w.h.ppo" copy is tried before the main ".ppo" file. It returns null when storage is not
     * mounted, when the album folder is missing or when no file exists, and it returns blankBitmap
     * for a zero-length file.
     */
    public static Bitmap findAlbumArt(Context context, String path, Long albumId, int w, int h,
            boolean cachedonly, BitmapFactory.Options options) {

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }

        // The folder is never created here, so reading art on a device that has never saved any
        // returns null at once.
        File folder = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Albums");
        if (!folder.exists()) {
            return null;
        }

        if (path != null) {
            // getAlbumHash gives a key only when the existsCache flag for this album is true, so
            // for most paths this falls through to the album key.
            String hash = AlbumArtHelper.getAlbumHash(path, albumId);
            if (hash != null) {
                String filename = "playerpro.album." + hash;

                // For example, w=200, h=200 and key K look for "playerpro.album.K.200.200.ppo"; a
                // non-positive size skips this and goes straight to the main file.
                if (w > 0 && h > 0) {
                    Bitmap b = AlbumArtHelper.loadSizedBitmap(folder, filename, w, h, options);
                    if (b != null) {
                        return b;
                    }
                }

                Bitmap b = AlbumArtHelper.loadFullBitmap(folder, filename, w, h, options);
                if (b != null) {
                    return b;
                }
            }

            // Stops before resolveAlbumKey, which may query the media store.
            if (cachedonly) {
                return null;
            }
        }

        // Passing null folder and album means the key comes from pathCache or, on a miss, from the
        // media store row for this album id.
        String key = AlbumArtHelper.resolveAlbumKey(context, null, null, albumId);
        if (key == null) {
            return null;
        }

        String filename = "playerpro.album." + key;

        if (w > 0 && h > 0) {
            Bitmap b = AlbumArtHelper.loadSizedBitmap(folder, filename, w, h, options);
            if (b != null) {
                return b;
            }
        }

        return AlbumArtHelper.loadFullBitmap(folder, filename, w, h, options);
    }

    /**
     * Three outcomes: null when no file exists, blankBitmap for a zero-length marker file,
     * otherwise the decoded image.
     */
    private static Bitmap loadSizedBitmap(File folder, String filename, int w, int h,
            BitmapFactory.Options options) {
        File f = new File(folder, filename + "." + w + "." + h + ".ppo");
        if (f.exists()) {
            if (f.length() > 0) {
                return BitmapHelper.decodeFile(f, options);
            }
            return ArtworkHelper2.blankBitmap;
        }
        return null;
    }

    /**
     * Builds one search term from whichever names are present: "artist album" when both are given,
     * "artist artist" with only an artist, "album album" with only an album, and null with
     * neither. The getInstance calls' results are not used; the search itself is a static call.
     */
    static ItemSource searchArtwork(String album, String artist, int size, String country) {
        String term;
        if (album != null && artist != null) {
            GoogleArtSearcher.getInstance();
            term = artist + " " + album;
        } else if (album == null && artist != null) {
            GoogleArtSearcher.getInstance();
            term = artist + " artist";
        } else {
            if (album == null) {
                return null;
            }
            GoogleArtSearcher.getInstance();
            term = album + " album";
        }
        return GoogleArtSearcher.searchGoogleArt(term, size, country);
    }

    /**
     * Gives the main ".ppo" file for the album key, or null.
     */
    public static File getAlbumArtFile(Context context, Long albumId) {
        return AlbumArtHelper.findAlbumArtFile(context, null, null, null, albumId);
    }

    /**
     * Returns only a non-empty main ".ppo" file, so the zero-length markers written by
     * fetchAlbumArtWithFallbacks and refreshCachedFiles count as "no file". The per-path hash is
     * checked first, then the album key.
     */
    public static File findAlbumArtFile(Context context, String path, String folder,
            String album, Long albumId) {

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }

        File folderFile = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Albums");
        if (!folderFile.exists()) {
            return null;
        }

        // With a null path getAlbumHash returns null and this step is skipped.
        String hash = AlbumArtHelper.getAlbumHash(path, albumId);
        if (hash != null) {
            File f = new File(folderFile, "playerpro.album." + hash + ".ppo");
            if (f.exists() && f.length() > 0) {
                return f;
            }
        }

        // The folder is taken from the path only when an album name is also given; with album
        // null, resolveAlbumKey queries the media store anyway and sets both values itself.
        if (path != null && folder == null && album != null) {
            int ix = path.lastIndexOf('/');
            if (ix != -1) {
                folder = path.substring(0, ix + 1);
            }
        }

        // An explicit folder or album given here only matters if pathCache has no key for albumId
        // yet.
        String key = AlbumArtHelper.resolveAlbumKey(context, folder, album, albumId);
        if (key == null) {
            return null;
        }

        File f = new File(folderFile, "playerpro.album." + key + ".ppo");
        if (f.exists() && f.length() > 0) {
            return f;
        }

        return null;
    }

    public static String resolveAlbumKey(Context context, String folder, String album, Long albumId) {
        // Once a key is stored for this album id, it wins over the arguments. Later calls ignore
        // folder and album until clearCaches runs.
        Object obj = AlbumArtHelper.pathCache.get(albumId);
        String key;
        if (obj == null) {
            // folder here keeps its trailing slash, as the media store branch below
            // builds it. Callers that derive the folder themselves keep the slash too, so both
            // routes give the same key.
            if (folder == null || album == null) {
                // Any missing part is filled from the first media store row for this album id;
                // values passed in are kept.
                Cursor cursor = null;
                key = null;
                try {
                    cursor = MusicUtils.query(
                            context,
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            AlbumArtHelper.projection,
                            "album_id=" + albumId,
                            null,
                            null);
                } catch (Exception ex) {
                    Log.e("AlbumArtHelper",
                            "Failed to get path/album from the mediastore: ",
                            ex);
                }
                // A failed query or an album with no rows returns null without caching, so the
                // next call tries the media store again.
                if (cursor == null) {
                    return key;
                }
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return key;
                }
                if (album == null) {
                    album = cursor.getString(0);
                }
                if (folder == null) {
                    String fullPath = cursor.getString(1);
                    if (fullPath != null) {
                        int ix = fullPath.lastIndexOf('/');
                        if (ix != -1) {
                            // For example "/sdcard/Music/A/01.mp3" becomes "/sdcard/Music/A/".
                            fullPath = fullPath.substring(0, ix + 1);
                        }
                    }
                    folder = fullPath;
                }
                cursor.close();
            }
            // If the folder or album is still null (for example a null column), md5PairHex returns
            // an empty string, which is cached and returned; callers check only for null, so they
            // go on and use that key.
            key = AlbumArtHelper.md5PairHex(folder, album);
            AlbumArtHelper.pathCache.put(albumId, key);
        } else {
            key = (String) obj;
        }

        return key;
    }

    /**
     * Hashes the default-charset bytes of the path into 32 hex characters; a null value gives an
     * empty string.
     */
    private static String md5Hex(String value) {
        if (value == null) {
            return "";
        }

        byte[] digestBytes = null;
        // digest() also resets the digest, so each call starts from a clean state; the lock keeps
        // two threads from mixing their updates.
        synchronized (digestLock) {
            if (digest != null) {
                digest.update(value.getBytes());
                digestBytes = digest.digest();
            }
        }

        if (digestBytes != null) {
            return toHex(digestBytes);
        }

        // Fallback when MD5 is missing: the decimal hashCode, which can be negative, for example
        // "-123", and differs in length from an MD5 key.
        return String.valueOf(value.hashCode());
    }

    /**
     * Feeding first then second into one digest is the same as hashing their concatenation, so the
     * fallback below hashes first+second for consistency. Order matters: (folder, album) and
     * (album, folder) give different keys.
     */
    private static String md5PairHex(String first, String second) {
        if (first == null || second == null) {
            return "";
        }

        byte[] digestBytes = null;
        synchronized (digestLock) {
            if (digest != null) {
                digest.update(first.getBytes());
                digest.update(second.getBytes());
                digestBytes = digest.digest();
            }
        }

        if (digestBytes != null) {
            return toHex(digestBytes);
        }

        return String.valueOf(new StringBuilder(first).append(second).toString().hashCode());
    }

    /**
     * BigInteger with signum 1 reads the bytes as a positive number, and toString(16) drops
     * leading zeros. The loop pads back to 32 characters, the length of a 16-byte MD5; for example
     * a digest starting 0x00 0x0f gives 29 digits and gets 3 zeros in front.
     */
    private static String toHex(byte[] bytes) {
        String hex = new BigInteger(1, bytes).toString(16);
        int padding = 32 - hex.length();
        if (padding > 0) {
            StringBuilder sb = new StringBuilder();
            while (padding > 0) {
                sb.append("0");
                padding--;
            }
            sb.append(hex);
            hex = sb.toString();
        }
        return hex;
    }

    /**
     * Must run after library or art changes, because resolveAlbumKey and getAlbumHash otherwise
     * keep returning keys and flags computed earlier.
     */
    public static void clearCaches() {
        AlbumArtHelper.pathCache.evictAll();
        AlbumArtHelper.hashCache.evictAll();
        AlbumArtHelper.existsCache.evictAll();
    }

    /**
     * Picks the best remote candidate and saves it, returning true only when saveAlbumArtFromPath
     * stored a file. A null source or an empty item list returns false.
     */
    private static boolean fetchAlbumArtWithFallbacksHelper(Context context, ItemSource albumArt,
            String path, String folder, String album, long albumId, String artistName,
            String numberOfTracks, String year) {
        boolean remoteFetched = false;
        if (albumArt != null) {
            List<Artwork> matchedArtwork = albumArt.getItems();
            if (matchedArtwork.size() > 0) {
                // An unparsable or null track count stays 0, so the track difference becomes the
                // candidate's own track count.
                int numOfTracks = 0;
                if (numberOfTracks != null) {
                    try {
                        numOfTracks = Integer.parseInt(numberOfTracks);
                    } catch (NumberFormatException ex) {
                        Log.e("AlbumArtHelper", "Failed to parse numTracks: ", ex);
                    }
                }

                // Walk through all the artworks we found and try to find the best match
                // We do this by looking at the album name and/or artist name similarity with
                // what we have in the tags and that is returned by the remote service and by trying
                // to match the number of tracks.
                int bestArtworkMatchWithYear = -1;
                double matchWithYearScore = 0;
                int matchWithYearNumTracks = 0;
                int bestArtworkMatch = -1;
                double matchScore = 0;
                int matchNumTracks = 0;

                LevenshteinSimilarity s = new LevenshteinSimilarity();
                DistanceMeasure calc = new DistanceMeasureAdapter(s);
                // Each candidate joins one of two disjoint pools: those whose year equals the
                // given year, and all others. Within a pool a higher comparedScore wins, and a tie
                // goes to the smaller track difference. For example, with numOfTracks 10 and two
                // candidates scoring 1.6 with 12 and 10 tracks, the differences are 2 and 0, so
                // the second wins.
                for (int i = 0; i < matchedArtwork.size(); i++) {
                    Artwork art = matchedArtwork.get(i);
                    // With both album and artist null, every candidate scores 0, and only year and
                    // track count separate them.
                    double comparedScore = 0;

                    if (album != null && artistName != null) {
                        double albumScore = calc.distance(album, art.getName());
                        double artistScore = calc.distance(artistName, art.getArtistName());
                        comparedScore = albumScore + artistScore;
                    } else if (album != null) {
                        double albumScore = calc.distance(album, art.getName());
                        comparedScore = albumScore;
                    } else if (artistName != null) {
                        double artistScore = calc.distance(artistName, art.getArtistName());
                        comparedScore = artistScore;
                    }

                    // Absolute difference, so 2 tracks too many and 2 too few count the same.
                    int numOfTracksScore = Math.abs(art.getCount() - numOfTracks);

                    if (year != null && year.equals(art.getYear())) {
                        if (bestArtworkMatchWithYear == -1
                                || comparedScore > matchWithYearScore
                                || (comparedScore == matchWithYearScore
                                        && numOfTracksScore < matchWithYearNumTracks)) {
                            matchWithYearNumTracks = numOfTracksScore;
                            matchWithYearScore = comparedScore;
                            bestArtworkMatchWithYear = i;
                        }
                    } else if (bestArtworkMatch == -1
                            || comparedScore > matchScore
                            || (comparedScore == matchScore
                                    && numOfTracksScore < matchNumTracks)) {
                        matchNumTracks = numOfTracksScore;
                        matchScore = comparedScore;
                        bestArtworkMatch = i;
                    }
                }

                // If we found a cover with the year matching, then store it but if we can't store
                // it then we try the best match without any "year" considerations.
                // If year wasn't specified then bestArtworkMatch is never equal to
                // bestArtworkMatchWithYear.
                if (bestArtworkMatchWithYear != -1) {
                    // The original-size image URL is downloaded; a failed download or save lets
                    // the non-year pool have its turn.
                    Artwork artwork = matchedArtwork.get(bestArtworkMatchWithYear);

                    remoteFetched = AlbumArtHelper.saveAlbumArtFromPath(
                            context, path, folder, album, albumId,
                            artwork.getImage(ImageSize.ORIGINAL).getUrl());
                }
                if (!remoteFetched && bestArtworkMatch >= 0
                        && bestArtworkMatch != bestArtworkMatchWithYear) {
                    Artwork artwork = matchedArtwork.get(bestArtworkMatch);

                    remoteFetched = AlbumArtHelper.saveAlbumArtFromPath(
                            context, path, folder, album, albumId,
                            artwork.getImage(ImageSize.ORIGINAL).getUrl());
                }
            }
        }
        return remoteFetched;
    }

    /**
     * Copies the stream into a temp file under the app's cache folder, then saves it like a local
     * file with no folder hint. It returns false when storage is not mounted, the cache folder
     * can't be made or the temp file can't be created.
     */
    public static boolean saveAlbumArtStream(Context context, String path,
            String album, long albumId, InputStream bytes) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        File tempFolder = new File(Environment.getExternalStorageDirectory(),
                "/Android/data/com.lorvirel.playerprp/cache/");
        if (!tempFolder.exists() && !tempFolder.mkdirs()) {
            return false;
        }
        File tempFile = null;

        try {
            tempFile = File.createTempFile("playerpro.tmp.", ".ppo", tempFolder);
        } catch (IOException ex) {
        }

        boolean b = false;
        if (tempFile != null) {
            try {
                boolean downloaded = ArtworkHelper2.copyStreamToFile(tempFile, bytes);
                if (downloaded) {
                    b = saveAlbumArtFile(context, path, null, album, albumId,
                            tempFile);
                }
            } finally {
                // The temp file is removed whether or not the copy and save worked; saveAlbumArt
                // has finished with it by then.
                tempFile.delete();
            }
        }

        return b;
    }

    public static boolean saveAlbumArtFile(Context context, String path,
            String filePath, String album, long albumId, File inputFile) {
        return saveAlbumArt(context, path, filePath, album, albumId, inputFile, null);
    }

    /**
     * Writes the main ".ppo" image, then copies at the two grid sizes, the list size and the thumb
     * size. It returns true only when all five files were written. Any failure after the main file
     * deletes the files written so far, so art is never left half-saved. Exactly one of inputFile
     * or inputBytes is expected; with neither, the method returns false.
     */
    private static boolean saveAlbumArt(Context context, String path,
            String filePath, String album, long albumId, File inputFile, byte[] inputBytes) {

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }

        File sdRoot = Environment.getExternalStorageDirectory();
        File folder = new File(sdRoot, "/PlayerPro/Albums");

        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }

        // A per-path hash, when getAlbumHash gives one, wins over the album key, matching the
        // lookup order in findAlbumArt and findAlbumArtFile.
        String albumKey = path == null
            ? null
            : AlbumArtHelper.getAlbumHash(path, Long.valueOf(albumId));
        if (albumKey == null) {
            // filePath is used as the folder here; when it is missing, the folder is derived from
            // path only if album is also known.
            String mediaStorePath = filePath;
            if (path != null && mediaStorePath == null && album != null) {
                int ix = path.lastIndexOf('/');
                if (ix != -1) {
                    mediaStorePath = path.substring(0, ix + 1);
                }
            }
            albumKey = AlbumArtHelper.resolveAlbumKey(
                    context, mediaStorePath, album, Long.valueOf(albumId));
        }

        if (albumKey == null) {
            return false;
        }

        InputStream inputStream = null;
        Bitmap b = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();

        // RGB_565 keeps no alpha and uses two bytes per pixel, so transparent areas of a PNG cover
        // lose their transparency in the saved copies.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        if (inputFile != null || inputBytes != null) {
            int bitmapWidth, bitmapHeight;

            // A bounds-only decode reads the size without loading pixels; outWidth or outHeight of
            // -1 means the data could not be decoded as an image, and nothing is written.
            opts.inJustDecodeBounds = true;
            if (inputFile != null) {
                BitmapFactory.decodeFile(inputFile.getAbsolutePath(), opts);
            } else {
                BitmapFactory.decodeByteArray(inputBytes, 0, inputBytes.length, opts);
            }
            bitmapWidth = opts.outWidth;
            bitmapHeight = opts.outHeight;

            if (bitmapWidth == -1 || bitmapHeight == -1) {
                return false;
            }

            int maxSize = ArtworkHelper2.getDefaultArtworkSize(context);

            // Only images larger than the default artwork size on either side are re-encoded. For
            // example, with a size of 600, a 1200x900 cover is sampled down and saved as JPEG,
            // while a 500x500 cover skips this block and is copied byte for byte below.
            if (bitmapWidth > maxSize || bitmapHeight > maxSize) {
                if (inputFile != null) {
                    b = BitmapHelper.decodeSampledFile(
                            inputFile, bitmapWidth, bitmapHeight, maxSize, maxSize, opts);
                } else {
                    b = BitmapHelper.decodeBytesSampled(
                            inputBytes, bitmapWidth, bitmapHeight, maxSize, maxSize, opts);
                }

                if (b == null) {
                    return false;
                }

                // A decoded bitmap with a null config is copied into RGB_565 before compressing,
                // and the original is recycled only when copy returned a different object.
                if (b.getConfig() == null) {
                    Bitmap bTmp = b.copy(Bitmap.Config.RGB_565, false);
                    if (bTmp != null && bTmp != b) {
                        b.recycle();
                        b = bTmp;
                    }
                }
            }
        }

        // No bitmap means the source is small enough, or no source was given; the raw file or
        // bytes are then streamed out unchanged.
        if (b == null) {
            try {
                if (inputFile != null) {
                    inputStream = new BufferedInputStream(new FileInputStream(inputFile), 32768);
                } else if (inputBytes != null) {
                        inputStream = new ByteArrayInputStream(inputBytes);
                } else {
                    // Turned into a logged false return by the catch below.
                    throw new IllegalArgumentException("No source");
                }
            } catch (Exception ex) {
                Log.e("AlbumArtHelper", "Failed to create input stream for album art: ", ex);
                return false;
            }
        }

        String filename = "playerpro.album." + albumKey;
        StringBuilder sb = new StringBuilder();
        sb.append(filename).append(".ppo");
        File destination = new File(folder, sb.toString());

        boolean success = false;
        BufferedOutputStream output = null;

        try {
            output = new BufferedOutputStream(new FileOutputStream(destination), 32768);
            // The two branches are exclusive: a stream means a verbatim copy, otherwise the
            // sampled bitmap is compressed and then recycled.
            if (inputStream != null) {
                byte[] data = new byte[32768];
                int bytesRead;

                while ((bytesRead = inputStream.read(data, 0, data.length)) != -1) {
                    output.write(data, 0, bytesRead);
                }

                output.flush();
            } else {
                b.compress(Bitmap.CompressFormat.JPEG, 75, output);
                b.recycle();
            }

            success = true;
        } catch (Exception ex) {
            Log.e("AlbumArtHelper", "Failed to update/create album art: ", ex);
            success = false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ignored) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }

        // An output failure returns false and may leave a partly written main file behind; only
        // the sized-copy failures below delete it.
        if (!success) {
            return false;
        }

        // gridArtSize[1] names the first sized copy and gridArtSize[0] the second; both use the
        // same number for width and height, which is what loadSizedBitmap looks up when asked for
        // that square size.
        int gridArtSize[] = ArtworkHelper2.getGridSizeBounds(context);
        Resources resources = context.getResources();
        int listDimen = resources.getDimensionPixelSize(R.dimen.default_list_dimen);
        int thumbDimen = resources.getDimensionPixelSize(R.dimen.default_thumb_dimen);

        if (destination.exists()) {
            // Decodes the main file just written, rather than the source, so every copy derives
            // from the same stored JPEG.
            Bitmap originalSized = BitmapHelper.decodeSampledFileExact(
                    destination, -1, -1, gridArtSize[1], gridArtSize[1], false, opts);
            if (originalSized != null) {
                sb.delete(0, sb.length());
                sb.append(filename).append(".").append(gridArtSize[1]).append(".")
                        .append(gridArtSize[1]).append(".ppo");

                File gridFile = new File(folder, sb.toString());
                BufferedOutputStream gridOutput = null;
                // compress returns false when it can't encode, so success tracks both a thrown
                // exception and a false result.
                success = true;

                try {
                    gridOutput = new BufferedOutputStream(new FileOutputStream(gridFile), 32768);
                    success = originalSized.compress(Bitmap.CompressFormat.JPEG, 75, gridOutput);
                } catch (Exception ex) {
                    Log.e("AlbumArtHelper",
                            "Failed to create a grid copy of bitmap for album: " + album);
                    success = false;
                } finally {
                    if (gridOutput != null) {
                        try {
                            gridOutput.close();
                        } catch (Exception ignored) {
                        }
                    }
                }

                originalSized.recycle();

                if (!success) {
                    gridFile.delete();
                    destination.delete();
                    return false;
                }

                // This second decode feeds both the list copy and the list and thumb scaling
                // below, so it is recycled only after the thumb step.
                Bitmap listSized = BitmapHelper.decodeSampledFileExact(
                        destination, -1, -1, gridArtSize[0], gridArtSize[0], false, opts);
                if (listSized != null) {
                    sb.delete(0, sb.length());
                    sb.append(filename).append(".").append(gridArtSize[0]).append(".")
                        .append(gridArtSize[0]).append(".ppo");

                    File listFile = new File(folder, sb.toString());
                    BufferedOutputStream listOutput = null;
                    success = true;

                    try {
                        listOutput = new BufferedOutputStream(new FileOutputStream(listFile), 32768);
                        success = listSized.compress(Bitmap.CompressFormat.JPEG, 75, listOutput);
                    } catch (Exception ex) {
                        Log.e("AlbumArtHelper",
                                "Failed to create a grid copy of bitmap for album: " + album);
                        success = false;
                    } finally {
                        if (listOutput != null) {
                            try {
                                listOutput.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    if (!success) {
                        listSized.recycle();
                        listFile.delete();
                        gridFile.delete();
                        destination.delete();
                        return false;
                    }

                    // The scale fits the image inside a listDimen square and keeps its aspect
                    // ratio. For example, with listDimen 100 and a 400x200 image, the scale is
                    // min(0.25, 0.5) = 0.25, giving 100x50; floor means a side can round down by
                    // one pixel.
                    float scale = Math.min(
                            ((float)listDimen) / listSized.getWidth(),
                            ((float)listDimen) / listSized.getHeight());
                    Bitmap listFixedSized = Bitmap.createScaledBitmap(
                            listSized,
                            (int)Math.floor(listSized.getWidth() * scale),
                            (int)Math.floor(listSized.getHeight() * scale),
                            true);

                    if (listFixedSized != null) {
                        sb.delete(0, sb.length());
                        sb.append(filename).append(".").append(listDimen).append(".")
                                .append(listDimen).append(".ppo");

                        File listFixedFile = new File(folder, sb.toString());
                        BufferedOutputStream listFixedOutput = null;
                        success = true;

                        try {
                            listFixedOutput = new BufferedOutputStream(new FileOutputStream(listFixedFile), 32768);
                            success = listFixedSized.compress(Bitmap.CompressFormat.JPEG, 75, listFixedOutput);
                        } catch (Exception ex) {
                            Log.e("AlbumArtHelper",
                                    "Failed to create a resized list copy of bitmap for album: " + album);
                            success = false;
                        } finally {
                            if (listFixedOutput != null) {
                                try {
                                    listFixedOutput.close();
                                } catch (Exception ignored) {
                                }
                            }
                        }

                        listFixedSized.recycle();

                        if (!success) {
                            listSized.recycle();
                            listFixedFile.delete();
                            listFile.delete();
                            gridFile.delete();
                            destination.delete();
                            return false;
                        }

                        // The thumb scales from the same list-size bitmap, not from the list-fixed
                        // copy, so its quality does not depend on that earlier downscale.
                        scale = Math.min(
                                ((float)thumbDimen) / listSized.getWidth(),
                                ((float)thumbDimen) / listSized.getHeight());
                        Bitmap thumbFileSized = Bitmap.createScaledBitmap(
                                listSized,
                                (int) Math.floor(listSized.getWidth() * scale),
                                (int) Math.floor(listSized.getHeight() * scale),
                                true);

                        if (thumbFileSized != null) {
                            sb.delete(0, sb.length());
                            sb.append(filename).append(".").append(thumbDimen).append(".")
                                    .append(thumbDimen).append(".ppo");

                            File thumbFile = new File(folder, sb.toString());
                            BufferedOutputStream thumbOutput = null;
                            success = true;

                            try {
                                thumbOutput = new BufferedOutputStream(
                                        new FileOutputStream(thumbFile), 32768);
                                success = thumbFileSized.compress(
                                        Bitmap.CompressFormat.JPEG, 75, thumbOutput);
                            } catch (Exception ex) {
                                Log.e("AlbumArtHelper",
                                        "Failed to create a resized list copy of bitmap for album: "
                                                + album);
                                success = false;
                            } finally {
                                if (thumbOutput != null) {
                                    try {
                                        thumbOutput.close();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }

                            thumbFileSized.recycle();

                            if (!success) {
                                listSized.recycle();
                                thumbFile.delete();
                                listFixedFile.delete();
                                listFile.delete();
                                gridFile.delete();
                                destination.delete();
                                return false;
                            }

                            // The only success exit of this method: all five files are written.
                            listSized.recycle();
                            return true;
                        }

                        listSized.recycle();
                        listFixedFile.delete();
                        listFile.delete();
                        gridFile.delete();
                        destination.delete();
                        return false;
                    }

                    listSized.recycle();
                    listFile.delete();
                    gridFile.delete();
                    destination.delete();
                    return false;
                }

                // A failed second decode undoes the grid copy and the main file, so no partial set
                // stays behind.
                gridFile.delete();
                destination.delete();
                return false;
            }

            // The main file decoded to nothing, so it is removed and the method returns false.
            destination.delete();
        }

        return false;
    }

    /**
     * Downloads the URL into a temp file and saves it as local art, keeping the filePath folder
     * hint; the temp file is always deleted afterwards.
     */
    private static boolean saveAlbumArtFromPath(Context context, String path,
            String filePath, String album, long albumId, String url) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }

        File tempFolder = new File(Environment.getExternalStorageDirectory(),
                "/Android/data/com.lorvirel.playerprp/cache/");
        if (!tempFolder.exists() && !tempFolder.mkdirs()) {
            return false;
        }
        File tempFile = null;

        try {
            tempFile = File.createTempFile("playerpro.tmp.", ".ppo", tempFolder);
        } catch (IOException ex) {
        }

        boolean b = false;
        if (tempFile != null) {
            try {
                boolean downloaded = ArtworkHelper2.downloadFileWithOverwrite(tempFile, url, true);
                if (downloaded) {
                    b = saveAlbumArtFile(context, path, filePath, album, albumId,
                            tempFile);
                }
            } finally {
                tempFile.delete();
            }
        }

        return b;
    }

    public static boolean saveAlbumArtBytes(Context context, String path,
                String filePath, String album, long albumId, byte[] bytes) {
        return saveAlbumArt(context, path, filePath, album, albumId, null, bytes);
    }

    /**
     * Tries the iTunes search first and Last.fm only when nothing from iTunes could be saved. Any
     * exception from either search or save is logged and gives false.
     */
    public static boolean fetchAlbumArt(Context context, String path,
            String countryCode, String folder, String album, long albumId,
            String artist, String numTracks, String year) {
        boolean bl = false;
        try {
            // The default artwork size is passed to the iTunes search as the requested image size.
            int artworkSize = ArtworkHelper2.getDefaultArtworkSize(context);
            ITunesArtService.getInstance();
            ItemSource albumArt = ITunesArtService.searchArtwork(artist, album, countryCode, artworkSize);
            bl = fetchAlbumArtWithFallbacksHelper(
                    context, albumArt, path, folder, album, albumId, artist, numTracks, year);

            if (!bl) {
                LastFmClient.getInstance();
                albumArt = LastFmClient.searchAlbums(artist, album);
                bl = fetchAlbumArtWithFallbacksHelper(
                        context, albumArt, path, folder, album, albumId, artist, numTracks, year);
            }

        } catch (Exception e) {
            Log.e("AlbumArtHelper", "loadAlbumArt: album=" + album + ",artist=" + artist, e);
        }
        return bl;
    }

    /**
     * Sources are tried in this order: a picture embedded in the audio file, an image in the album
     * folder, then remote search when allowRemote is true. If all fail, zero-length marker files
     * are written so later reads get blankBitmap and skip the search. It returns true only when a
     * real image was saved.
     */
    public static boolean fetchAlbumArtWithFallbacks(Context context, String path,
            String countryCode, String folder, String album, long albumId,
            String artist, String numTracks, String year, boolean allowRemote) {
        boolean b = false;
        String filePath = null;

        // Without a path, the first media store row for the album provides a file to read the
        // embedded picture from and a folder to scan.
        if (path != null) {
            filePath = path;
        } else {
            Cursor cursor = MusicUtils.query(
                    context,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] {"_data"},
                    "album_id=" + String.valueOf(albumId),
                    null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(0);
                }
                cursor.close();
            }
        }
        if (filePath != null) {
            if (folder == null) {
                // The derived folder keeps its trailing slash, as resolveAlbumKey expects.
                int ix = filePath.lastIndexOf('/');
                if (ix != -1) {
                    folder = filePath.substring(0, ix + 1);
                }
            }
            byte[] bytes = MediaArtUtils.extractEmbeddedPicture(filePath);
            if (bytes != null) {
                // The original path, which may be null, is passed on, so a null path keeps the
                // save on the album key rather than a per-path hash.
                b = saveAlbumArtBytes(context, path, folder, album, albumId, bytes);
            }
        }

        // If either name is missing, both are replaced by the album table values, so a given
        // artist is overwritten when only the album was unknown.
        if ((album == null || artist == null)) {
            Cursor cursor = MusicUtils.query(
                    context,
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[] {
                        MediaStore.Audio.Albums._ID,
                        MediaStore.Audio.AlbumColumns.ARTIST,
                        MediaStore.Audio.AlbumColumns.ALBUM
                    },
                    MediaStore.Audio.Albums._ID + "=" + String.valueOf(albumId),
                    null,
                    MediaStore.Audio.AlbumColumns.ALBUM_KEY);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    artist = cursor.getString(1);
                    album = cursor.getString(2);
                }
                cursor.close();
            }
        }

        // The media store's unknown placeholder is treated like no name at all, so it is never
        // used in a file match or a remote search term.
        if (MediaStore.UNKNOWN_STRING.equals(album)) {
            album = null;
        }
        if (MediaStore.UNKNOWN_STRING.equals(artist)) {
            artist = null;
        }

        if (!b && folder != null && !MusicUtils.isUnknown(album)) {
            // Lists the albums whose music files sit directly in this folder: the first LIKE
            // pattern matches the folder's files and the second excludes anything in a subfolder.
            // Albums with an empty name are dropped.
            Cursor albumcursor = MusicUtils.query(
                    context,
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[] {
                        MediaStore.Audio.Albums.ALBUM
                    },
                    "_id IN (SELECT DISTINCT "
                            + MediaStore.Audio.Media.ALBUM_ID
                            + " FROM audio_meta"
                            + " WHERE "
                            + MediaStore.Audio.Media.DATA
                            + " LIKE ? ESCAPE '\\'"
                            + " AND "
                            + MediaStore.Audio.Media.DATA
                            + " NOT LIKE ? ESCAPE '\\'"
                            + " AND "
                            + MediaStore.Audio.Media.IS_MUSIC
                            + "=1) AND " + MediaStore.Audio.AlbumColumns.ALBUM + " != ''",
                    new String[] {
                            MusicUtils.escapeLike(folder) + "%",
                            MusicUtils.escapeLike(folder) + "%/%"
                    },
                    null);
            if (albumcursor != null) {
                int rowCount = albumcursor.getCount();
                if (rowCount > 0) {
                    boolean oneAlbum = true;
                    int i = 0;
                    String currentAlbum = null;

                    albumcursor.moveToFirst();
                    // oneAlbum stays true only while each row's name equals the previous row's
                    // name, ignoring case; for example "Abbey Road" followed by "abbey road" still
                    // counts as one album. The loop stops at the first difference.
                    while (i < rowCount) {
                        String albumName = albumcursor.getString(0);
                        oneAlbum = oneAlbum
                                && (currentAlbum == null || currentAlbum
                                        .equalsIgnoreCase(albumName));
                        if (!oneAlbum) {
                            break;
                        }
                        i++;
                        albumcursor.moveToNext();
                        currentAlbum = albumName;
                    }
                    // A missing or unreadable folder makes list return null, and the folder scan
                    // is skipped.
                    String[] files = new File(folder).list();
                    if (files != null) {
                        File coverFile = null;
                        // Starts above every weight, so the first generic image found always
                        // replaces it.
                        int coverWeight = 1000;
                        String lowerAlbum = album.toLowerCase();
                        String match1 = lowerAlbum + ".jpg";
                        String match2 = lowerAlbum + ".jpeg";
                        String match3 = lowerAlbum + ".png";
                        // Lower weight means a better cover candidate
                        for (i = files.length - 1; i >= 0; i--) {
                            String filename = files[i].toLowerCase();
                            // "folder.jpg", "folder.jpeg" and an image named after the album are
                            // taken even when the folder holds several albums.
                            if (filename.equals("folder.jpg")
                                    || filename.equals("folder.jpeg")
                                    || filename.equals(match1)
                                    || filename.equals(match2)
                                    || filename.equals(match3)) {
                                coverFile = new File(folder, files[i]);
                                break;
                            }
                            // Generic names such as albumart*.jpg or any .jpg and .png file are
                            // used only when the folder holds a single album, because such a file
                            // can't be tied to one album otherwise.
                            if (oneAlbum && (filename.equals("albumart.jpg")
                                || filename.equals("albumart.jpeg"))) {
                                coverFile = new File(folder, files[i]);
                                break;
                            }

                            // Weights from best to worst: 1 for albumart*large.jpg/jpeg, 2 for any
                            // .jpg/.jpeg containing "albumart", 3 for any other .jpg/.jpeg, 4 for
                            // any .png.
                            if (oneAlbum && filename.startsWith("albumart")
                                    && (filename.endsWith("large.jpg") || filename.endsWith("large.jpeg"))
                                    && coverWeight > 1) {
                                coverWeight = 1;
                                coverFile = new File(folder, files[i]);
                            } else if (oneAlbum && filename.contains("albumart")
                                    && (filename.endsWith(".jpg") || filename.endsWith(".jpeg"))
                                    && coverWeight > 2) {
                                coverWeight = 2;
                                coverFile = new File(folder, files[i]);
                            } else if (oneAlbum && (filename.endsWith(".jpg") || filename.endsWith(".jpeg"))
                                    && coverWeight > 3) {
                                coverWeight = 3;
                                coverFile = new File(folder, files[i]);
                            } else if (oneAlbum && filename.endsWith(".png") && coverWeight > 4) {
                                coverWeight = 4;
                                coverFile = new File(folder, files[i]);
                            }
                        }
                        if (coverFile != null && coverFile.exists()) {
                            // The folder here is passed as filePath, so the album key uses the
                            // same folder string as the search.
                            b = saveAlbumArtFile(context, path, folder, album, albumId,
                                    coverFile);
                        }
                    }
                }
                albumcursor.close();
            }
        }

        if ((!b && allowRemote)) {
            b = fetchAlbumArt(context, path, countryCode, folder, album,
                    albumId, artist, numTracks, year);
        }

        // Marks the album as searched: each zero-length file makes loadFullBitmap and
        // loadSizedBitmap return blankBitmap and makes findAlbumArtFile return null. Files that
        // already exist, possibly with real art, are left untouched.
        if (!b && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File folderFile = new File(Environment.getExternalStorageDirectory(),
                    "/PlayerPro/Albums");
            if (folderFile.exists() || folderFile.mkdirs()) {
                // The key is from the album's folder and name, not a per-path hash, so readers
                // find the markers only when getAlbumHash gives no hash for the path.
                String key = AlbumArtHelper.resolveAlbumKey(context, folder, album, albumId);
                if (key != null) {
                    String filename = "playerpro.album." + key;

                    File f = new File(folderFile, filename + ".ppo");
                    if (!f.exists()) {
                        try {
                            f.createNewFile();
                        } catch (Exception ex) {
                        }
                    }

                    int gridArtSize[] = ArtworkHelper2.getGridSizeBounds(context);
                    Resources resources = context.getResources();
                    int listDimen = resources.getDimensionPixelSize(R.dimen.default_list_dimen);
                    int thumbDimen = resources.getDimensionPixelSize(R.dimen.default_thumb_dimen);
                    StringBuilder sb = new StringBuilder();

                    // The marker names match the file names saveAlbumArt writes, so the same
                    // readers pick them up.
                    sb.append(filename).append(".").append(gridArtSize[0]).append(".")
                            .append(gridArtSize[0]).append(".ppo");
                    f = new File(folderFile, sb.toString());
                    if (!f.exists()) {
                        try {
                            f.createNewFile();
                        } catch (Exception ex) {
                        }
                    }

                    sb.delete(0, sb.length());
                    sb.append(filename).append(".").append(gridArtSize[1]).append(".")
                            .append(gridArtSize[1]).append(".ppo");
                    f = new File(folderFile, sb.toString());
                    if (!f.exists()) {
                        try {
                            f.createNewFile();
                        } catch (Exception ex) {
                        }
                    }

                    sb.delete(0, sb.length());
                    sb.append(filename).append(".").append(listDimen).append(".").append(listDimen)
                            .append(".ppo");
                    f = new File(folderFile, sb.toString());
                    if (!f.exists()) {
                        try {
                            f.createNewFile();
                        } catch (Exception ex) {
                        }
                    }

                    sb.delete(0, sb.length());
                    sb.append(filename).append(".").append(thumbDimen).append(".")
                            .append(thumbDimen)
                            .append(".ppo");
                    f = new File(folderFile, sb.toString());
                    if (!f.exists()) {
                        try {
                            f.createNewFile();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }
        return b;
    }

    /**
     * Replaces every file the filter accepts with an empty file, which turns saved art back into
     * "searched, no art" markers. It returns false when nothing matched or the folder can't be
     * listed.
     */
    private static boolean refreshCachedFiles(File folderFile, String filterString) {
        File[] files = folderFile.listFiles(new PrefixFilenameFilter(filterString));
        if (files != null && files.length > 0) {
            boolean ret = true;

            for (int i = 0; i < files.length; i++) {
                // A failed delete makes the result false, but the remaining files are still
                // deleted and recreated empty.
                ret = files[i].delete() && ret;
                try {
                    files[i].createNewFile();
                } catch (Exception ex) {
                    // ignore
                }
            }

            return ret;
        }

        return false;
    }

    /**
     * Reports the cached getAlbumTitle(fullpath) == null flag for the album id; it doesn't look at
     * any saved image file. The first path checked fixes the answer until clearCaches.
     */
    public static boolean hasAlbumArt(String fullpath, Long albumId) {
        Boolean value = (Boolean) existsCache.get(albumId);
        if (value != null) {
            return value.booleanValue();
        }
        value = Boolean.valueOf(MediaArtUtils.getAlbumTitle(fullpath) == null);
        existsCache.put(albumId, value);
        return value.booleanValue();
    }

    /**
     * Decodes the main file to fit w by h; -1 sizes are passed on unchanged, as getAlbumArtByPath
     * does.
     */
    private static Bitmap loadFullBitmap(File folder, String filename, int w, int h,
            BitmapFactory.Options options) {
        File f = new File(folder, filename + ".ppo");
        if (f.exists()) {
            if (f.length() > 0) {
                return BitmapHelper.decodeSampledFileExact(f, -1, -1, w, h, false, options);
            }
            return ArtworkHelper2.blankBitmap;
        }
        return null;
    }

    /**
     * Returns an MD5 of the path when the album's existsCache flag is true, and null otherwise.
     * Both outcomes are cached per path, so MediaArtUtils is consulted at most once per album id
     * until clearCaches runs.
     */
    private static String getAlbumHash(String path, Long albumId) {
        if (path != null) {
            String s = (String) hashCache.get(path);
            if (s != null) {
                // "^_^known^_^" marks paths that have no hash of their own
                if (s != "^_^known^_^") {
                    return s;
                }
            } else {
                // The flag is shared with hasAlbumArt through existsCache, so whichever runs first
                // for an album id sets it for both.
                Boolean value = (Boolean) existsCache.get(albumId);
                if (value == null) {
                    value = Boolean.valueOf(MediaArtUtils.getAlbumTitle(path) == null);
                    existsCache.put(albumId, value);
                }
                if (value.booleanValue()) {
                    s = AlbumArtHelper.md5Hex(path);
                    hashCache.put(path, s);
                    return s;
                } else {
                    // Cached so repeat calls for this path return null without reading the flag
                    // again.
                    hashCache.put(path, "^_^known^_^");
                }
            }
        }

        return null;
    }

    public static boolean hasAlbumArtForId(Context context, Long albumId) {
        return AlbumArtHelper.findAlbumArtFile(context, null, null, null, albumId) != null;
    }

    /**
     * Zero-length files replace the art instead of it being removed, so the album stays marked as
     * searched. A missing album folder counts as nothing to delete and returns true.
     */
    public static boolean deleteAlbumArt(Context context, String path, Long albumId) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }

        File folderFile = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Albums");
        if (!folderFile.exists()) {
            return true;
        }

        if (path != null) {
            String albumHash = getAlbumHash(path, albumId);
            // If the per-path files can't be refreshed or don't exist, the album-key files are
            // tried next.
            if (albumHash != null
                    && refreshCachedFiles(folderFile, "playerpro.album." + albumHash + ".")) {
                return true;
            }
        }

        // With a media store miss there is no key, and false is returned.
        String key = AlbumArtHelper.resolveAlbumKey(context, null, null, albumId);
        if (key == null) {
            return false;
        }

        return refreshCachedFiles(folderFile, "playerpro.album." + key + ".");
    }

    /**
     * The album name lets findAlbumArtFile derive the folder from path when no key is cached yet.
     */
    public static boolean hasAlbumArtFile(
            Context context, String path, String album, Long albumId) {
        return AlbumArtHelper.findAlbumArtFile(context, path, null, album, albumId) != null;
    }

}
