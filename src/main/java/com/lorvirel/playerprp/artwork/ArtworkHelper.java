package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.model.ArtworkCatalog;
import com.lorvirel.playerprp.artwork.model.ImageInfo;
import com.lorvirel.playerprp.artwork.model.ImageSize;
import com.lorvirel.playerprp.artwork.model.ImageSizeMap;
import com.lorvirel.playerprp.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

/**
 * ArtworkHelper class for loading artist artwork images from the disk cache
 * or the web.
 */
public final class ArtworkHelper {

    private static MessageDigest md5Digest = null;
    private static final LruCache artistIdCache = new LruCache(600);
    private static final LruCache nameCache = new LruCache(100);
    private static final Object digestLock = new Object();

    static {
        try {
            // If MD5 is unavailable, md5Digest stays null and getArtworkKey falls back to the
            // name's hashCode.
            md5Digest = MessageDigest.getInstance("MD5");
        } catch(NoSuchAlgorithmException e){
            Log.e("ArtworkHelper", "MD5 algorithm not found: ", e);
        }
    }

    /**
     * Loads the artwork image of the given artist. If the image doesn't
     * exist in the disk cache then null is returned.
     * 
     * @param artistId The id of the artist, or null or a negative value for a composer.
     * @param artistName The artist name.
     * @param size The image size to load.
     * @return The bitmap loaded or null if the image wasn't found.
     */
    public static Bitmap loadArtwork(Long artistId, String artistName, ImageSize size) {
        // Passing -1 bounds means only the unsized file is read.
        Bitmap artworkImage = loadArtworkScaled(artistId, artistName, size, -1, -1, null);
        // The blank marker is compared by identity, so an empty cached file looks the same to this
        // caller as no file at all.
        return artworkImage == ArtworkHelper2.blankBitmap ? null : artworkImage;
    }

    /**
     * Loads the maximum image that fits within the given maxWidth and maxHeight.
     * If the image doesn't exist in the disk cache then null is returned.
     *
     * @param artistId The id of the artist, or null or a negative value for a composer.
     * @param artistName The artist name.
     * @param size The image size to load.
     * @param maxWidth The maximum width of the returned image.
     * @param maxHeight The maximum height of the returned image.
     * @return The bitmap loaded or null if a matching image cannot be loaded.
     */
    public static Bitmap loadArtworkSized(Long artistId, String artistName, ImageSize size, int maxWidth, int maxHeight) {
        Bitmap artworkImage = loadArtworkScaled(artistId, artistName, size, maxWidth, maxHeight, null);
        return artworkImage == ArtworkHelper2.blankBitmap ? null : artworkImage;
    }

    /**
     * Loads the maximum image that fits within the given maxWidth and maxHeight.
     * An empty cached file yields a blank bitmap.
     * 
     * @param artistId The id of the artist, or null or a negative value for a composer.
     * @param artistName The artist name. If null then null is returned.
     * @param size The image size to load.
     * @param maxWidth The maximum width of the returned image.
     * @param maxHeight The maximum height of the returned image.
     * @return The bitmap loaded, a blank bitmap if the cached file is empty, or null if
     * no cached file exists.
     */
    public static Bitmap loadArtworkScaled(Long artistId, String artistName, ImageSize size,
            int maxWidth, int maxHeight, BitmapFactory.Options options) {

        Bitmap artworkImage = null;
        if (null == artistName) {
            return null;
        }

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File artistDir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Artists");
            if (!artistDir.exists()) {
                return null;
            }
            // Shared name stem: prefix + 32-char key + ".". The size and optional "w.h" follow it,
            // e.g. "...large.300.300.ppo" for maxWidth = maxHeight = 300.
            String artworkName = (new StringBuilder(getKeyPrefix(artistId)))
                .append(getArtworkKey(artistId, artistName)).append(".").toString();
            // The size-specific file is only tried when both bounds are positive. With -1/-1 only
            // the base file, e.g. "playerpro.artist.<key>.large.ppo", is considered.
            if (maxWidth > 0 && maxHeight > 0) {
                String sizeStr = size.toString().toLowerCase();
                File artworkFile = new File(artistDir, artworkName + sizeStr + "." +
                        maxWidth + "." + maxHeight + ".ppo");
                // A hit on the size-specific file is returned as is, even if decoding gives null.
                // The base file isn't tried in that case.
                if (artworkFile.exists()) {
                    long length = artworkFile.length();
                    if (length > 0) {
                        // This should already be sized correctly
                        artworkImage = BitmapHelper.decodeFile(artworkFile, options);
                    } else {
                        // A zero-length file marks "looked up, nothing found". It yields the
                        // shared blank bitmap so callers can tell it apart from a null "never
                        // fetched".
                        artworkImage = ArtworkHelper2.blankBitmap;
                    }
                    return artworkImage;
                }
            }
            String sizeStr = size.toString().toLowerCase();
            File artworkFile = new File(artistDir, artworkName + sizeStr + ".ppo");
            if (artworkFile.exists()) {
                long length = artworkFile.length();
                if (length > 0) {
                    // Load the artwork downsized.
                    artworkImage = BitmapHelper.decodeSampledFile(artworkFile, -1, -1,
                        maxWidth, maxHeight, options);
                } else {
                    artworkImage = ArtworkHelper2.blankBitmap;
                }
            }
        }

        return artworkImage;
    }

    /**
     * Loads the maximum image that fits within the given maxWidth and maxHeight,
     * looked up by name only.
     *
     * @param artistName The artist name. If null then null will be returned.
     * @param size The image size to load.
     * @param maxWidth The maximum width of the returned image.
     * @param maxHeight The maximum height of the returned image.
     * @param options The Bitmap options to use.
     * @return The bitmap loaded, a blank bitmap if the cached file is empty, or null if
     * no cached file exists.
     */
    public static Bitmap loadArtworkByName(String artistName, ImageSize size,
            int maxWidth, int maxHeight, BitmapFactory.Options options) {
        // A null id selects the composer prefix, so only name-keyed files are read.
        return loadArtworkScaled(null, artistName, size, maxWidth, maxHeight, options);
    }

    /**
     * Finds the artwork file of the given artist.
     *
     * @param artistId The id of the artist.
     * @param artistName The artist name.
     * @param size The image size to load.
     * @return The artwork file or null if the file wasn't found or can't be accessed.
     */
    public static File findArtworkFile(long artistId, String artistName, ImageSize size) {
        // A null name is accepted when the id is non-negative, and a negative id when the name is
        // non-null.
        if (null != artistName || artistId >= 0) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File artistDir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Artists");
                String artworkKey = getArtworkKey(artistId, artistName);
                if (artistDir.exists() && null != artworkKey) {
                    StringBuilder fileBuilder = new StringBuilder(
                            getKeyPrefix(artistId)).append(artworkKey)
                            .append(".").append(size.toString().toLowerCase()).append(".ppo");
                    File artworkFile = new File(artistDir, fileBuilder.toString());
                    // Empty placeholder files count as absent here, so hasArtwork is false for an
                    // artist whose fetch found nothing.
                    if (artworkFile.exists() && artworkFile.length() > 0) {
                        return artworkFile;
                    }
                }
            }
        }

        return null;
    }

    /**
     * The file name prefix used for saving artwork: the artist prefix when a valid id is
     * given, the composer prefix otherwise.
     *
     * @param artistId The id of the artist.
     * @return The prefix segment to be placed before the key.
     */
    private static String getKeyPrefix(Long artistId) {
        // Artist and composer entries for the same hash never share a file name, because the
        // prefixes differ.
        return (artistId == null || artistId < 0) ? "playerpro.composer." : "playerpro.artist.";
    }

    /**
     * Clears all the caches maintained internally to compute cache keys.
     */
    public static void clearCaches() {
        // Clear internally cached artist ids
        artistIdCache.evictAll();
        nameCache.evictAll();
    }

    /**
     * Checks whether an artist image exists for the given artist id and artist name.
     *
     * @param artistId The id of the artist.
     * @param artistName The artist name.
     * @return True if an artist image exists or false otherwise.
     */
    public static boolean hasArtwork(long artistId, String artistName) {
        return null != findArtworkFile(artistId, artistName, ImageSize.LARGE);
    }

    /**
     * Fetches artist art from online. If found this will be saved to cache.
     * 
     * @param context The context used to retrieve resources.
     * @param artistId The ID of the artist.
     * @param artistName The name of the artist.
     * @return True if artwork was found and stored. When none is found, empty
     * placeholder files are written instead.
     */
    public static boolean fetchArtistArt(Context context, long artistId, String artistName) {
        boolean found = false;
        try {
            ArtworkCatalog images = LastFmClient.getInstance().getArtistInfo(artistName);
            if (null != images) {
                // The ORIGINAL image is stored under the LARGE size; both ORIGINAL and SQUARE are
                // required before anything is written.
                ImageInfo largeImage = images.getImage(ImageSize.ORIGINAL);
                ImageInfo squareImage = images.getImage(ImageSize.SQUARE);
                if (null != largeImage && null != squareImage) {
                    ImageSizeMap imageSet = new ImageSizeMap();
                    imageSet.putImage(ImageSize.LARGE, largeImage);
                    imageSet.putImage(ImageSize.SQUARE, squareImage);
                    found = writeArtworkFromSet(context, artistId, artistName, imageSet);
                }
            }


            // Names starting with "http" are never split. "A/B" is split on "/"; only if that
            // gives one part is "A, B" split on ",". Each part is trimmed before the lookup.
            if (!found && !artistName.startsWith("http")) {
                // Didn't find it, so let's search for each artist separately.
                String[] artists = artistName.split("/");
                if (artists.length == 1) {
                    // Didn't work, let's try splitting by ","
                    artists = artistName.split(",");
                }
                if (artists.length > 1) {
                    // Search for each artist separately.
                    for (String artist : artists) {
                        images = LastFmClient.getInstance().getArtistInfo(artist.trim());
                        if (null != images) {
                            ImageInfo largeImage = images.getImage(ImageSize.ORIGINAL);
                            ImageInfo squareImage = images.getImage(ImageSize.SQUARE);
                            if (null != largeImage && null != squareImage) {
                                ImageSizeMap imageSet = new ImageSizeMap();
                                imageSet.putImage(ImageSize.LARGE, largeImage);
                                imageSet.putImage(ImageSize.SQUARE, squareImage);
                                // Artwork found for one part is still saved under the key of the
                                // full artistName, so it is found for the combined name.
                                found = writeArtworkFromSet(context, artistId, artistName, imageSet);
                            }
                        }
                        // The first part with complete artwork wins; later parts aren't queried.
                        if (found) {
                            // Break out of the loop ...
                            break;
                        }
                    }
                }
            }

            if (found) {
                return found;
            }

            // Nothing found: leave empty placeholder files for each cached size.
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File artistDir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Artists");
                if (!artistDir.exists() && !artistDir.mkdirs()) {
                    return found;
                }

                String artworkName = (new StringBuilder(getKeyPrefix(artistId))).append(
                        getArtworkKey(artistId, artistName)).append(".").toString();
                StringBuilder builder = new StringBuilder();

                builder.append(artworkName).append(ImageSize.LARGE.toString().toLowerCase()).append(".ppo");
                File largeImage = new File(artistDir, builder.toString());
                // Files that already exist, including any left by a partial write, are kept as
                // they are.
                if (!largeImage.exists()) {
                    try {
                        largeImage.createNewFile();
                    } catch (Exception ignored) {
                        // ignore
                    }
                }

                builder.delete(0, builder.length());
                builder.append(artworkName).append(ImageSize.SQUARE.toString().toLowerCase()).append(".ppo");
                File squareImage = new File(artistDir, builder.toString());
                if (!squareImage.exists()) {
                    try {
                        squareImage.createNewFile();
                    } catch (Exception ignored) {
                        // ignore
                    }
                }

                // The grid bounds and list dimension must be the same values writeArtworkFiles
                // uses for its derived files, or the placeholders won't match the names loaders
                // ask for.
                int[] gridBounds = ArtworkHelper2.getGridSizeBounds(context);
                int defaultSize = context.getResources().getDimensionPixelSize(R.dimen.default_list_dimen);

                builder.delete(0, builder.length());
                builder.append(artworkName).append(ImageSize.LARGE.toString().toLowerCase())
                        .append(".").append(gridBounds[0]).append(".").append(gridBounds[0]).append(".ppo");
                File largeSizeImage = new File(artistDir, builder.toString());
                if (!largeSizeImage.exists()) {
                    try {
                        largeSizeImage.createNewFile();
                    } catch (Exception ignored) {
                        // ignore
                    }
                }

                builder.delete(0, builder.length());
                builder.append(artworkName).append(ImageSize.LARGE.toString().toLowerCase())
                        .append(".").append(gridBounds[1]).append(".").append(gridBounds[1]).append(".ppo");
                File largeSizeMaxImage = new File(artistDir, builder.toString());
                if (!largeSizeMaxImage.exists()) {
                    try {
                        largeSizeMaxImage.createNewFile();
                    } catch (Exception ignored) {
                        // ignore
                    }
                }

                builder.delete(0, builder.length());
                builder.append(artworkName).append(ImageSize.SQUARE.toString().toLowerCase())
                        .append(".").append(defaultSize).append(".").append(defaultSize).append(".ppo");
                File squareSizeImage = new File(artistDir, builder.toString());
                if (!squareSizeImage.exists()) {
                    try {
                        squareSizeImage.createNewFile();
                    } catch (Exception ignored) {
                        // ignore
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ArtworkHelper", "loadArtistArt: artist=" + artistName, e);
            return false;
        }
        return found;
    }

    /**
     * Writes the given downloaded resources as artist artwork entries to disk.
     *
     * @param context The context used to retrieve resources.
     * @param artistId The ID of the artist.
     * @param artistName The name of the artist.
     * @param imageSet A group of ImageInfo objects representing information about the
     *                 images for a given artist, or null.
     * @param sourceArtworkFile The downloaded artist artwork file or null.
     * @param sourceData The downloaded artist artwork data.
     * @return True if the operation succeeded or false otherwise.
     */
    private static boolean writeArtworkFiles(Context context, long artistId, String artistName,
            ImageSizeMap imageSet, File sourceArtworkFile,
            byte[] sourceData) {

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File artistDir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Artists");
            if (!artistDir.exists() && !artistDir.mkdirs()) {
                return false;
            }
            String artworkName = (new StringBuilder(getKeyPrefix(artistId))).append(
                    getArtworkKey(artistId, artistName)).append(".").toString();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 holds no alpha and uses half the memory of ARGB_8888. The files are written
            // as JPEG, which has no alpha anyway.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;

            StringBuilder builder = new StringBuilder();
            builder.append(artworkName).append(ImageSize.LARGE.toString().toLowerCase()).append(".ppo");
            File largeImage = new File(artistDir, builder.toString());
            builder.delete(0, builder.length());
            builder.append(artworkName).append(ImageSize.SQUARE.toString().toLowerCase()).append(".ppo");
            File squareImage = new File(artistDir, builder.toString());

            if (null != imageSet) {

                ImageInfo largeImageInfo = imageSet.getImage(ImageSize.LARGE);
                if (null == largeImageInfo) {
                    // A large image is required.
                    return false;
                }

                ImageInfo squareImageInfo = imageSet.getImage(ImageSize.SQUARE);
                if (null == squareImageInfo) {
                    // Just add the large image in its place ...
                    imageSet.putImage(ImageSize.SQUARE, largeImageInfo);
                }

                // Download each available size to its own file.
                Set<ImageSize> sizes = imageSet.getSizes();
                for (ImageSize size : sizes) {
                    ImageInfo imageInfo = imageSet.getImage(size);
                    if (null != imageInfo) {
                        builder.delete(0, builder.length());
                        builder.append(artworkName).append(size.toString().toLowerCase())
                            .append(".ppo");
                        File sizeImage = new File(artistDir, builder.toString());
                        ArtworkHelper2.downloadFile(sizeImage, imageInfo.getUrl());
                    }
                }

                if (!largeImage.exists()) {
                    return false;
                }

                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(largeImage.getAbsolutePath(), opt);
                // BitmapFactory reports -1 dimensions when it can't read the header. The
                // undecodable download is removed so it isn't served as artwork.
                if (opt.outWidth == -1 || opt.outHeight == -1) {
                    largeImage.delete();
                    return false;
                }

                // Maximum dimension of the stored large image
                int defaultSize = ArtworkHelper2.getDefaultArtworkSize(context);
                // Only images exceeding the default size on either side are resampled and
                // re-encoded. Smaller ones are kept byte for byte as downloaded.
                if (opt.outWidth > defaultSize || opt.outHeight > defaultSize) {
                    Bitmap resized = BitmapHelper.decodeSampledFile(largeImage,
                            opt.outWidth, opt.outHeight, defaultSize, defaultSize, opt);
                    if (null != resized) {
                        // A bitmap reporting no config is copied to RGB_565 before compressing.
                        // The original is recycled only when a distinct copy came back.
                        if (resized.getConfig() == null) {
                            Bitmap convertedBitmap = resized.copy(Bitmap.Config.RGB_565, false);
                            if (convertedBitmap != null && convertedBitmap != resized) {
                                resized.recycle();
                                resized = convertedBitmap;
                            }
                        }
                    } else {
                        // Couldn't decode the large image? Return
                        largeImage.delete();
                        return false;
                    }
                    boolean result = false;
                    BufferedOutputStream fos = null;
                    try {
                        // This overwrites the file just decoded. Decoding must finish before this
                        // stream opens, because opening it truncates the file.
                        fos = new BufferedOutputStream(new FileOutputStream(largeImage),
                                32768);
                        // JPEG quality 75. A failed compress deletes the large file so no
                        // truncated image remains.
                        result = resized.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                    } catch (Exception err) {
                        Log.e("ArtworkHelper", "Failed to create a resized large copy of bitmap for artist: " + artistName);
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Exception e) {
                                // Ignore
                            }
                        }
                    }
                    resized.recycle();

                    if (!result) {
                        largeImage.delete();
                        return false;
                    }
                }
            } else {
                boolean result;
                opt.inJustDecodeBounds = true;
                if (null != sourceArtworkFile) {
                    BitmapFactory.decodeFile(sourceArtworkFile.getAbsolutePath(), opt);
                } else {
                    // Bounds of in-memory data come from the byte array itself; only the header is
                    // read while inJustDecodeBounds is true.
                    BitmapFactory.decodeByteArray(sourceData, 0, sourceData.length, opt);
                }
                if (opt.outWidth == -1 || opt.outHeight == -1) {
                    return false;
                }

                int defaultSize = ArtworkHelper2.getDefaultArtworkSize(context);
                if (opt.outWidth > defaultSize || opt.outHeight > defaultSize) {
                    Bitmap resized;
                    if (null != sourceArtworkFile) {
                        resized = BitmapHelper.decodeSampledFile(sourceArtworkFile,
                                opt.outWidth, opt.outHeight, defaultSize, defaultSize, opt);
                    } else {
                        resized = BitmapHelper.decodeBytesSampledAlt(sourceData,
                                opt.outWidth, opt.outHeight, defaultSize, defaultSize, opt);
                    }
                    if (null != resized) {
                        if (resized.getConfig() == null) {
                            Bitmap convertedBitmap = resized.copy(Bitmap.Config.RGB_565, false);
                            if (convertedBitmap != null && convertedBitmap != resized) {
                                resized.recycle();
                                resized = convertedBitmap;
                            }
                        }
                    } else {
                        return false;
                    }
                    result = false;
                    BufferedOutputStream fos = null;
                    try {
                        fos = new BufferedOutputStream(new FileOutputStream(largeImage),
                                32768);
                        result = resized.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                    } catch (Exception err) {
                        Log.e("ArtworkHelper", "Failed to create a resized large copy of bitmap for artist: " + artistName);
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Exception e) {
                                // Ignore
                            }
                        }
                    }
                    resized.recycle();
                    if (!result) {
                        largeImage.delete();
                        return false;
                    }
                } else {
                    // Fits within the default size: the source is stored unchanged as the large
                    // file.
                    if (null != sourceArtworkFile) {
                        if (!FileUtils.copyFile(sourceArtworkFile, largeImage)) {
                            return false;
                        }
                    } else {
                        result = false;
                        BufferedOutputStream out = null;
                        try {
                            final BufferedOutputStream pendingOut =
                                    new BufferedOutputStream(new FileOutputStream(largeImage),
                                            32768);
                            out = pendingOut;
                            out.write(sourceData);
                            out.flush();
                            result = true;
                        } catch (final Exception e) {
                            Log.e("ArtworkHelper", "Failed to create a resized square copy of bitmap for artist: " + artistName);
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (Exception e) {
                                    // Ignore
                                }
                            }
                        }
                        if (!result) {
                            largeImage.delete();
                            return false;
                        }
                    }
                }
                // On this path the square file is a byte copy of the large file, not a separate
                // image.
                if (!FileUtils.copyFile(largeImage, squareImage)) {
                    // Without a square copy, the large image is used for the square thumbnail below.
                    squareImage.delete();
                }
            }

            // Save resized copies of the large image and a list-sized square copy.
            int[] gridBounds = ArtworkHelper2.getGridSizeBounds(context);
            int defaultSize = context.getResources().getDimensionPixelSize(R.dimen.default_list_dimen);
            Bitmap largeBitmap;
            if (largeImage.exists()) {
                largeBitmap = BitmapHelper.decodeSampledFile(largeImage, -1, -1,
                        gridBounds[1], gridBounds[1], opt);
                if (null != largeBitmap) {
                    builder.delete(0, builder.length());
                    builder.append(artworkName).append(ImageSize.LARGE.toString().toLowerCase())
                            .append(".").append(gridBounds[1]).append(".").append(gridBounds[1]).append(".ppo");
                    File largeSizeImage = new File(artistDir, builder.toString());
                    boolean result = false;
                    BufferedOutputStream fos = null;
                    try {
                        fos = new BufferedOutputStream(new FileOutputStream(largeSizeImage),
                                32768);
                        result = largeBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                    } catch (Exception err) {
                        Log.e("ArtworkHelper", "Failed to create a resized large copy of bitmap for artist: " + artistName);
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Exception e) {
                                // Ignore
                            }
                        }
                    }
                    largeBitmap.recycle();
                    // On failure, the files written so far for this artist are deleted, so loaders
                    // don't see a large file without its derived sizes.
                    if (!result) {
                        largeSizeImage.delete();
                        largeImage.delete();
                        squareImage.delete();
                        return false;
                    }

                    // The second size is sampled again from the large file, not from the bitmap
                    // just recycled.
                    largeBitmap = BitmapHelper.decodeSampledFile(largeImage, -1, -1,
                                gridBounds[0], gridBounds[0], opt);
                    if (null != largeBitmap) {
                        builder.delete(0, builder.length());
                        builder.append(artworkName).append(ImageSize.LARGE.toString().toLowerCase())
                                .append(".").append(gridBounds[0]).append(".").append(gridBounds[0]).append(".ppo");
                        File largeSizeImageSmall = new File(artistDir, builder.toString());
                        result = false;
                        fos = null;
                        try {
                            fos = new BufferedOutputStream(new FileOutputStream(largeSizeImageSmall),
                                    32768);
                            result = largeBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                        } catch (Exception err) {
                            Log.e("ArtworkHelper", "Failed to create a resized large copy of bitmap for artist: " + artistName);
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (Exception e) {
                                    // Ignore
                                }
                            }
                        }
                        largeBitmap.recycle();
                        if (!result) {
                            largeSizeImage.delete();
                            largeImage.delete();
                            squareImage.delete();
                            largeSizeImageSmall.delete();
                            return false;
                        }

                        // The square file can be missing when the copy above failed; the large
                        // file then supplies the square thumbnail.
                        File inputFile = squareImage;
                        if (!inputFile.exists()) {
                            inputFile = largeImage;
                        }
                        Bitmap squareBitmap = BitmapHelper.decodeSampledFile(inputFile, -1, -1,
                                defaultSize, defaultSize, opt);
                        if (null != squareBitmap) {
                            builder.delete(0, builder.length());
                            builder.append(artworkName).append(ImageSize.SQUARE.toString().toLowerCase())
                                    .append(".").append(defaultSize).append(".").append(defaultSize).append(".ppo");
                            File squareSizeImage = new File(artistDir, builder.toString());
                            result = false;
                            fos = null;
                            try {
                                fos = new BufferedOutputStream(new FileOutputStream(squareSizeImage),
                                        32768);
                                result = squareBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                            } catch (Exception err) {
                                Log.e("ArtworkHelper", "Failed to create a resized square copy of bitmap for artist: " + artistName);
                            } finally {
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (Exception e) {
                                        // Ignore
                                    }
                                }
                            }
                            squareBitmap.recycle();
                            if (!result) {
                                largeImage.delete();
                                squareImage.delete();
                                largeSizeImage.delete();
                                largeSizeImageSmall.delete();
                                squareSizeImage.delete();
                                return false;
                            }
                            return true;
                        } else {
                            largeImage.delete();
                            squareImage.delete();
                            largeSizeImage.delete();
                            largeSizeImageSmall.delete();
                            return false;
                        }
                    } else {
                        largeImage.delete();
                        squareImage.delete();
                        largeSizeImage.delete();
                        return false;
                    }
                } else {
                    largeImage.delete();
                    squareImage.delete();
                    return false;
                }
            }

            // Reached only when no large file exists after writing.
            return false;
        }
        return false;
    }

    /**
     * Saves downloaded artwork from a set of ImageInfo objects to local storage.
     *
     * @param context The context used to retrieve resources.
     * @param artistId The ID of the artist.
     * @param artistName The name of the artist.
     * @param imageSet A group of ImageInfo objects representing information about the
     *                 images for a given artist.
     * @return True if the operation succeeded or false otherwise.
     */
    static boolean writeArtworkFromSet(Context context, long artistId, String artistName,
            ImageSizeMap imageSet) {
        return writeArtworkFiles(context, artistId, artistName, imageSet, null, null);
    }

    /**
     * Saves downloaded artwork from a downloaded file to local storage.
     *
     * @param context The context used to retrieve resources.
     * @param artistId The ID of the artist.
     * @param artistName The name of the artist.
     * @param downloadedFile The downloaded artist artwork file.
     * @return True if the operation succeeded or false otherwise.
     */
    static boolean writeArtworkFromFile(Context context, long artistId, String artistName,
            File downloadedFile) {
        return writeArtworkFiles(context, artistId, artistName, null, downloadedFile, null);
    }

    /**
     * Saves artwork from image data, such as a picture embedded in a track, to local storage.
     */
    static boolean writeArtworkFromBytes(Context context, long artistId, String artistName, byte[] data) {
        return writeArtworkFiles(context, artistId, artistName, null, null, data);
    }

    /**
     * Saves downloaded artwork from a downloaded stream of data to local storage.
     *
     * @param context The context used to retrieve resources.
     * @param artistId The ID of the artist.
     * @param artistName The name of the artist.
     * @param downloadedStream The input stream containing the downloaded artwork.
     * @return True if the operation succeeded or false otherwise.
     */
    static boolean writeArtworkFromStream(Context context, long artistId,
            String artistName, InputStream downloadedStream) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File cache = new File(Environment.getExternalStorageDirectory(),
                    "/Android/data/com.lorvirel.playerprp/cache/");
            // The temporary copy lives in the app's cache directory on external storage, not in
            // the artwork directory.
            if (!cache.exists() && !cache.mkdirs()) {
                return false;
            }

            File tempFile = null;
            try {
                // If the temp file can't be created the method returns false without reading the
                // stream.
                tempFile = File.createTempFile("playerpro.tmp.", ".ppo", cache);
            } catch (IOException ignored) {
                // ignore
            }
            if (tempFile != null) {
                try {
                    if (ArtworkHelper2.copyStreamToFile(tempFile, downloadedStream)) {
                        return writeArtworkFromFile(context, artistId, artistName, tempFile);
                    }
                } finally {
                    // The temp file is deleted whether or not saving succeeded, since the large
                    // file is produced by copying or re-encoding it, never by keeping it.
                    tempFile.delete();
                }
            }
        }
        return false;
    }

    /**
     * Fetches an image for the given artist name, stored without an artist id.
     * 
     * @param context The context used to retrieve resources.
     * @param artistName The artist name of the image.
     * @return True if the artwork was fetched successfully.
     */
    public static boolean fetchArtistArtByName(Context context, String artistName) {
        // An id of -1 stores the result under the composer prefix and the name-based key.
        return fetchArtistArt(context, -1, artistName);
    }

    /**
     * Deletes the artist artwork for the given artist ID, leaving empty placeholder files.
     * 
     * @param artistId The artist id.
     * @param artistName The name of the artist.
     * @return True if every matching file was deleted or there was nothing to delete; false
     * if storage isn't mounted or a deletion failed.
     */
    public static boolean deleteArtwork(Long artistId, String artistName) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File artistDir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Artists");
            if (!artistDir.exists()) {
                // Nothing stored yet counts as a successful delete.
                return true;
            }
            // The trailing "." after the key keeps the match to this key's files only, covering
            // every size variant.
            String artworkName = getKeyPrefix(artistId) + getArtworkKey(artistId, artistName) + ".";
            File[] artworks = artistDir.listFiles(new PrefixFilenameFilter(artworkName));
            // listFiles returns null on an I/O error, which is also reported as true.
            if (artworks != null) {
                boolean result = true;
                for (int i = 0; i < artworks.length; i++) {
                    if (!artworks[i].delete()) {
                        result = false;
                    }
                    try {
                        // Recreating each file empty leaves a placeholder, so loaders return the
                        // blank bitmap and hasArtwork reports false for this artist.
                        artworks[i].createNewFile(); // Leave an empty placeholder file.
                    } catch (Exception ignored) {
                        // Fail silently when failure occurs.
                    }
                }
                return result;
            }
            return true;
        }
        return false;
    }

    /**
     * Checks whether an artist image exists for the given artist name.
     *
     * @param artistName The artist name.
     * @return True if an artist image exists or false otherwise.
     */
    public static boolean hasArtworkByName(String artistName) {
        // An id of -1 selects the composer prefix and the name-keyed lookup.
        return null != findArtworkFile(-1, artistName, ImageSize.LARGE);
    }

    /**
     * Returns a hashed key of the given artist name.
     *
     * @param artistId The id of the artist, used as cache key when valid.
     * @param artistName The name of the item to hash.
     * @return The id of the image as generated by hashing, or null if the name is null and
     * no key is cached for the id.
     */
    public static String getArtworkKey(Long artistId, String artistName) {
        String artworkKey = null;
        // Null or negative ids, the composer case, are keyed by name. A valid id is looked up by
        // id, yet its hash below is still computed from artistName.
        if (null == artistId || artistId < 0) {
            if (null != artistName) {
                artworkKey = (String)nameCache.get(artistName);
                if (artworkKey != null) {
                    return artworkKey;
                }
            }
        } else {
            artworkKey = (String)artistIdCache.get(artistId);
            if (artworkKey != null) {
                return artworkKey;
            }
        }
        if (null == artistName) {
            return null;
        }

        byte[] hash = null;
        // MessageDigest keeps state between update() and digest(), and digest() resets it, so the
        // one shared instance is used only while holding digestLock, with both calls made under
        // the same lock.
        synchronized (digestLock) {
            if (md5Digest != null) {
                md5Digest.update(artistName.getBytes());
                hash = md5Digest.digest();
            }
        }
        if (hash != null) {
            //BigInteger is capable of handling sizes that don't fit into a long.
            artworkKey = new BigInteger(1, hash).toString(16);
            // Zero pad if needed
            int padding = 32 - artworkKey.length();
            if (padding > 0) {
                StringBuilder sb = new StringBuilder();
                while (padding > 0) {
                    sb.append("0");
                    --padding;
                }
                artworkKey = sb.append(artworkKey).toString();
            }
            // The key is stored by id only for a non-negative id. Otherwise it is stored by name,
            // matching the lookup branches above.
            if (artistId != null && artistId >= 0) {
                artistIdCache.put(artistId, artworkKey);
            } else {
                nameCache.put(artistName, artworkKey);
            }
        }

        // Fallback when MD5 couldn't be obtained: the decimal String.hashCode of the name, which
        // may start with '-'. It isn't stored in either cache, so it is recomputed on each call.
        return null != artworkKey ? artworkKey : String.valueOf(artistName.hashCode());
    }

}
