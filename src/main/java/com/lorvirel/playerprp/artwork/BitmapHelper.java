/*
 * Decodes images from files or byte arrays into bitmaps bounded by a target size, and scales or
 * layers bitmaps already in memory. The sampled decode methods lead into decodeInternal, which
 * reads the source size in a bounds-only pass when it is not supplied. It then picks a
 * power-of-two sample size from that size, decodes with it and optionally rescales to the target
 * box. Caller-supplied BitmapFactory.Options are reused, and their sample, bounds and dither
 * fields are overwritten. Out-of-memory errors in the decode paths and in scaleToFit are logged
 * and turned into a null result.
 */
package com.lorvirel.playerprp.artwork;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Log;

import java.io.File;

public final class BitmapHelper {

    /**
     * Shrinks a bitmap larger than max on either side so its longer side becomes max, keeping the
     * aspect ratio: 800x600 with max 400 gives scale min(0.5, 0.667) = 0.5 and 400x300. A bitmap
     * already within max, or null, comes back as is; out of memory gives null. The source bitmap
     * is not recycled.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int max) {
        if (bitmap != null && (bitmap.getHeight() > max || bitmap.getWidth() > max)) {
            try {
                float scale = Math.min((float) max / bitmap.getWidth(),
                        (float) max / bitmap.getHeight());

                int height = (int) (bitmap.getHeight() * scale);
                int width = (int) (bitmap.getWidth() * scale);

                return Bitmap.createScaledBitmap(bitmap, width, height, true);
            } catch (OutOfMemoryError ome) {
                Log.e("BitmapHelper", "width=" + bitmap.getWidth() + ",height=" + bitmap.getHeight() + "max size=" + max);
                return null;
            }
        }
        return bitmap;
    }

    /**
     * Draws bmp2 over bmp1 at the origin onto a new ARGB_8888 bitmap the size of bmp1, so any part
     * of bmp2 beyond that is cut off. With a null bmp2 the same bmp1 object is returned, not a
     * copy.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        if (bmp2 != null) {
            Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bmp1, 0, 0, null);
            canvas.drawBitmap(bmp2, 0, 0, null);
            return bmOverlay;

        } else {
            return bmp1;
        }
    }

    public static Bitmap overlayTinted(Bitmap bmp1, Bitmap bmp2, int color, boolean notnight) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        // SRC_IN keeps each pixel's alpha and replaces its colour with color, so a bitmap drawn
        // with this paint becomes a one-colour silhouette.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

        Canvas canvas = new Canvas(bmOverlay);
        // When notnight is true, only the top layer is tinted and the base is drawn as is;
        // otherwise the base is tinted and the top layer drawn as is.
        if (notnight) {
            canvas.drawBitmap(bmp1, 0, 0, null);
        } else {
            canvas.drawBitmap(bmp1, 0, 0, paint);
        }
        if (bmp2 != null) {
            if (notnight) {
                canvas.drawBitmap(bmp2, 0, 0, paint);
            } else {
                canvas.drawBitmap(bmp2, 0, 0, null);
            }
        }
        return bmOverlay;
    }

    public static Bitmap decodeSampledFile(File file, int width, int height, int maxWidth, int maxHeight,
                                           BitmapFactory.Options opts) {
        // Fits the image inside the box: ditherOnly and keepAspectRatio are both false.
        return decodeSampledFileExact(file, width, height, maxWidth, maxHeight, false, opts);
    }

    public static Bitmap decodeSampledFileExact(File file, int width, int height, int maxWidth, int maxHeight,
                                                boolean ditherOnly, BitmapFactory.Options opts) {
        // With ditherOnly true the decoded image is stretched to exactly maxWidth by maxHeight
        // instead of keeping its aspect ratio.
        return decodeInternal(null, file, width, height, maxWidth, maxHeight, ditherOnly, true, false, opts);
    }

    public static Bitmap decodeFileScaled(File file, int maxWidth, int maxHeight, BitmapFactory.Options opts) {
        // Passing -1 for the source size forces the bounds-only pass; keepAspectRatio true scales
        // by the larger ratio, so the result covers the box.
        return decodeInternal(null, file, -1, -1, maxWidth, maxHeight, false, true, true, opts);
    }

    public static Bitmap decodeFile(File file, BitmapFactory.Options opts) {
        try {
            // Try to decode to a bitmap
            if (opts != null) {
                // BitmapFactory treats an inSampleSize of 0 like 1, i.e. full size, and clearing
                // inJustDecodeBounds undoes any earlier bounds-only use of the same options.
                opts.inSampleSize = 0;
                opts.inJustDecodeBounds = false;
                // Dithering is turned on only for RGB_565, where colour depth is reduced.
                if (opts.inPreferredConfig == Bitmap.Config.RGB_565) {
                    opts.inDither = true;
                } else {
                    opts.inDither = false;
                }
                return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            } else {
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        } catch (OutOfMemoryError ome) {
            Log.e("BitmapHelper", "OOM readBitmapFromFile(): ", ome);
            return null;
        }
    }

    public static Bitmap decodeBytesSampled(byte[] data, int width, int height, int maxWidth, int maxHeight,
                                            BitmapFactory.Options opts) {
        return decodeInternal(data, null, width, height, maxWidth, maxHeight, false, true, false, opts);
    }

    public static Bitmap decodeBytes(byte[] data, int maxWidth, int maxHeight, boolean scale) {
        // The source size is read from the bytes, scale decides whether the sampled bitmap is
        // rescaled to the box, and fresh default options are used.
        return decodeInternal(data, null, -1, -1, maxWidth, maxHeight, false, scale, false, null);
    }

    private static Bitmap decodeInternal(byte[] data, File file, int width, int height,
                                         int maxWidth, int maxHeight, boolean ditherOnly,
                                         boolean doScaling, boolean keepAspectRatio,
                                         BitmapFactory.Options opts) {
        Bitmap b = null;
        String filePath = null;
        if (file != null) {
            filePath = file.getAbsolutePath();
        }

        if (opts != null) {
            // Reused options are reset so that sample size or bounds-only settings from earlier
            // use do not carry into this decode.
            opts.inSampleSize = 0;
            opts.inJustDecodeBounds = false;
            opts.inDither = true;

        } else {
            opts = new BitmapFactory.Options();
        }

        // Decode based on a given width and height
        if (maxWidth > 0 && maxHeight > 0) {

            // Find the correct scale value. It should be a power of 2.
            int scale = 1, w = width, h = height;

            // Try to get dimensions without bitmap allocation
            if (w == -1 || h == -1) {
                // Either dimension being -1 means unknown; the bounds-only decode fills outWidth
                // and outHeight without allocating pixels.
                opts.inDither = false;
                opts.inJustDecodeBounds = true;

                if (filePath != null) {
                    BitmapFactory.decodeFile(filePath, opts);

                } else if (data != null) {
                    BitmapFactory.decodeByteArray(data, 0, data.length, opts);

                } else {
                    // Reached when neither a file nor bytes were given.
                    throw new IllegalArgumentException("Source file is null");
                }
                w = opts.outWidth;
                h = opts.outHeight;
            }

            // A failed bounds pass leaves -1 in outWidth or outHeight, which ends in a null
            // result.
            if (w != -1 && h != -1) {

                int widthTmp = w, heightTmp = h;

                int sampleSize = 1;
                // Halves while both halved sides stay at or above the box, so the sampled size
                // never drops below the target. Example: 1000x800 into 200x200 halves to 500x400,
                // then 250x200, then stops since 125 < 200, giving sample size 4 and 250x200.
                while (true) {
                    if (widthTmp >> 1 < maxWidth || heightTmp >> 1 < maxHeight) {
                        break;
                    }
                    widthTmp >>= 1;
                    heightTmp >>= 1;
                    sampleSize <<= 1;
                }
                scale = sampleSize;

                // Decode the image with the correct scale value
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = scale;

                // inDither also acts as a flag: true only when the sampled size equals the box
                // exactly, which also skips the rescale below.
                if (widthTmp == maxWidth && heightTmp == maxHeight) {
                    opts.inDither = true;
                } else {
                    opts.inDither = false;
                }

                try {
                    if (filePath != null) {
                        b = BitmapFactory.decodeFile(filePath, opts);

                    } else if (data != null) {
                        b = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

                    } else {
                        throw new IllegalArgumentException("Source file is null");
                    }
                } catch (OutOfMemoryError oom) {
                    Log.e("BitmapHelper", "OOM 2: width=" + w + ",height=" + h, oom);
                }

                // Rescale to the requested size unless the sampled size already matches it
                if (b != null && doScaling && !opts.inDither) {

                    int scaledWidth = maxWidth, scaledHeight = maxHeight;

                    // These are the decoded size as reported in opts by the decode above.
                    int origWidth = opts.outWidth;
                    int origHeight = opts.outHeight;

                    if (!ditherOnly) {
                        float widthRatio = maxWidth * 1.0f / origWidth;
                        float heightRatio = maxHeight * 1.0f / origHeight;

                        // Without keepAspectRatio the smaller ratio wins and the image fits inside
                        // the box; with it the larger ratio wins and the image covers the box.
                        // Continuing the example, 250x200 into 200x200 gives ratios 0.8 and 1.0,
                        // so the fit case keeps width 200 and sets height floor(200 x 0.8) = 160.
                        if (!keepAspectRatio ? !(widthRatio < heightRatio) : widthRatio < heightRatio) {
                            scaledWidth = (int) Math.floor(origWidth * heightRatio);
                        } else {
                            scaledHeight = (int) Math.floor(origHeight * widthRatio);
                        }
                        // A very small ratio can floor a side to 0, which createScaledBitmap
                        // cannot take, so the decoded bitmap is freed and null returned.
                        if (scaledWidth <= 0 || scaledHeight <= 0) {
                            b.recycle();
                            return null;
                        }
                    }

                    Bitmap tempbitmap = null;
                    try {
                        tempbitmap = Bitmap.createScaledBitmap(b, scaledWidth, scaledHeight, true);
                    } catch (OutOfMemoryError oom) {
                        Log.e("BitmapHelper", "OOM 3: width=" + origWidth + ",height=" + origHeight, oom);
                        b.recycle();
                        return null;
                    }
                    // createScaledBitmap may return the same object when the size is unchanged;
                    // the old bitmap is recycled only when a new one was made.
                    if (tempbitmap != b) {
                        b.recycle();
                        b = tempbitmap;
                    }
                }

            } else {
                b = null;
            }
        } else {
            // No width / height values given - just decode in default configuration
            try {
                if (filePath != null) {
                    b = BitmapFactory.decodeFile(filePath, opts);

                } else if (data != null) {
                    b = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

                } else {
                    throw new IllegalArgumentException("Source file is null");
                }
            } catch (OutOfMemoryError oom) {
                b = null;
                Log.e("BitmapHelper", "OOM 1: width=" + width + ",height=" + height, oom);
            }
        }

        return b;
    }

    /**
     * Makes the same decodeInternal call as decodeBytesSampled.
     */
    public static Bitmap decodeBytesSampledAlt(byte[] data, int width, int height, int maxWidth, int maxHeight,
                                               BitmapFactory.Options opts) {
        return decodeInternal(data, null, width, height, maxWidth, maxHeight, false, true, false, opts);
    }
}
