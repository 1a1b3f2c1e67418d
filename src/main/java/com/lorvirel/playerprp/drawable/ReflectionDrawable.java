/*
 * Renders a bitmap in one of two layouts fixed at construction. Scale-to-fit fills the whole area
 * inside the shadow inset, cropping the source where needed, and the reflection takes the height
 * the image leaves. The other layout fits the image and its reflection entirely inside that area
 * and centres them. Both read positions only from the bounds stored by setBounds. Each draw blits
 * the image, draws a one-pixel separator line, reuses or rebuilds the reflection bitmap, and then
 * draws the shadow around everything.
 */
package com.lorvirel.playerprp.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lorvirel.playerprp.R;

/**
 * Draws a bitmap with a mirrored, fading reflection below it and an optional
 * shadow around it. The reflection bitmap is cached until the bounds change.
 */
public final class ReflectionDrawable extends Drawable {
    private final Bitmap bitmap;

    /**
     * The minimum reflection height, as a percentage of the source image height; zero or less
     * turns the reflection off.
     */
    private final int reflectionPercent;
    private final boolean scaleToFit;
    private Drawable shadow;
    /**
     * Half the shadow drawable's minimum width. The image is inset by this much on every side so
     * the shadow can surround it; it stays 0 without a shadow.
     */
    private int shadowInset;

    /**
     * Valid only for the bounds recorded in the cached fields below; both layouts use the same
     * cache.
     */
    private Bitmap reflectionBitmap;
    private int cachedLeft;
    private int cachedTop;
    private int cachedRight;
    private int cachedBottom;

    private int left;
    private int top;
    private int right;
    private int bottom;

    public ReflectionDrawable(Resources resources, Bitmap bitmap,
            int reflectionPercent, boolean scaleToFit, boolean shadow) {
        this.bitmap = bitmap;
        this.reflectionPercent = reflectionPercent;
        this.scaleToFit = scaleToFit;
        if (shadow) {
            // The shadow is loaded only when requested; otherwise it stays null and no shadow is
            // drawn.
            this.shadow = resources.getDrawable(R.drawable.shadow);
            this.shadowInset = this.shadow.getMinimumWidth() / 2;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        float scale;
        Paint paint;
        Bitmap bmp;
        Matrix mtx;
        Canvas c;
        Paint p;
        int sx;
        int ex;
        int sy;
        int ey;
        Rect src;
        Rect dst;
        int w;
        int h;

        boolean calculatedReflection;
        if (this.scaleToFit) {
            int viewWidth = this.right - this.left - 2 * this.shadowInset;
            int viewHeight = this.bottom - this.top - 2 * this.shadowInset;
            int imageWidth = this.bitmap.getWidth();
            int imageHeight = this.bitmap.getHeight();
            int height;
            float constrainedPercentage;
            // R is how much taller the view is than the width-scaled image, as a percentage of the
            // image height. Example: a 200x300 view and a 100x100 bitmap give 100 * 300 * 100 /
            // (100 * 200) - 100 = 50, which lies between a 30 percent minimum and 100, so the
            // image is not clamped and the reflection is 50 source rows tall.
            if (this.reflectionPercent > 0) {
                // imageHeight * 1.R = viewHeight
                float R = 100f * ((float)viewHeight) * imageWidth
                        / (imageHeight * viewWidth) - 100f;

                // Set when the percentage had to be clamped.
                if (R < this.reflectionPercent) {
                    // The view is too short for the minimum reflection, so the reflection is
                    // raised to the minimum and the image is later cropped to make room.
                    R = this.reflectionPercent;
                    calculatedReflection = true;
                } else if (R > 100f) {
                    R = 100f;
                    calculatedReflection = true;
                } else {
                    calculatedReflection = false;
                }

                height = (int)(imageHeight * R / 100f);
                constrainedPercentage = R;
            } else {
                // With no reflection, the clamped path below scales the image to cover the whole
                // area, and nothing is mirrored.
                calculatedReflection = true;
                height = 0;
                constrainedPercentage = 0;
            }

            if (calculatedReflection) {
                // In the clamped case the scale makes image plus reflection cover the area, which
                // may crop. Otherwise the width alone sets the scale, 200 / 100 = 2 in the
                // example.
                scale = Math.max((float)viewWidth / (float)imageWidth,
                        (float)viewHeight / (float)(imageHeight + height));
            } else {
                scale = (float)viewWidth / (float)imageWidth;
            }

            // Figure out the heights of the image and the reflection.
            int bottomHeight = Math.min((int)((float)(imageHeight) * scale + 0.5f),
                    (int)((1 - this.reflectionPercent / 100f) * viewHeight));
            // The reflection gets whatever height the image leaves. Example: bottomHeight =
            // min((int)(100 * 2 + 0.5) = 200, (int)(0.7 * 300) = 210) = 200, so reflectionHeight =
            // 100. The second bound reserves at least the minimum percentage of the view for the
            // reflection.
            int reflectionHeight = viewHeight - bottomHeight;

            paint = new Paint();
            paint.setDither(true);
            paint.setFilterBitmap(true);

            // Figure out the source bitmap bounds for the top region being
            // rendered, centred in the bitmap.
            w = calculatedReflection ? (int)(viewWidth / scale) : imageWidth;
            // When clamped, w, h and the reflection height below become source sizes that map onto
            // the destination at this scale, so the bitmap is cropped rather than stretched.
            // Otherwise the whole bitmap is used, 0..100 in both directions in the example.
            h = calculatedReflection ? (int)(bottomHeight / scale) : imageHeight;
            if (calculatedReflection) {
                height = (int)(reflectionHeight / scale);
            }

            sx = (imageWidth - w) / 2;
            ex = (imageWidth + w) / 2;
            sy = (imageHeight - h) / 2;
            ey = (imageHeight + h) / 2;
            src = new Rect(sx, sy, ex, ey);

            // Figure out where we render it.
            int dstLeft = this.left + this.shadowInset;
            int dstTop = this.top + this.shadowInset;
            int dstRight = this.right - this.shadowInset;
            // The image destination ends where the reflection strip begins, reflectionHeight above
            // the inner bottom edge; this is 200 in the example.
            int dstBottom = this.bottom - reflectionHeight - this.shadowInset;
            dst = new Rect(dstLeft, dstTop, dstRight, dstBottom);

            // Blit the top portion of the bitmap.
            canvas.drawBitmap(this.bitmap, src, dst, paint);
            // From here the flag means a reflection was drawn, and the shadow then grows by one
            // row for the separator line.
            calculatedReflection = false;
            if (constrainedPercentage > 0.0f) {
                // Draw the line above the reflection to separate the top
                // part.
                paint.setAlpha(150);
                // The one-pixel line sits directly under the image, at y = 200 in the example, and
                // the reflection starts one pixel below it.
                int lineTop = dstTop + bottomHeight;
                canvas.drawRect(dstLeft, lineTop, dstRight, lineTop + 1, paint);
                paint.setAlpha(255);

                // If we don't have a bitmap to use, go create one.
                bmp = this.reflectionBitmap;
                // The bitmap field and all settings are final, so the bounds are the only input
                // that forces a rebuild.
                if (bmp == null || this.cachedLeft != this.left
                        || this.cachedTop != this.top
                        || this.cachedRight != this.right
                        || this.cachedBottom != this.bottom) {
                    mtx = new Matrix();
                    // A vertical flip, so the rows nearest the image's bottom edge appear at the
                    // top of the reflection.
                    mtx.preScale(1.0f, -1.0f);

                    if (height <= 0) {
                        height = 1;
                    }
                    // Mirrors the bottom rows of the crop, 50..100 in the example. A height of at
                    // least one row and a width of at least one column are forced because
                    // createBitmap rejects empty sizes, and the start row is clamped to stay
                    // inside the bitmap.
                    bmp = Bitmap.createBitmap(this.bitmap, sx, Math.max(0, ey - height),
                            Math.max(1, ex - sx), height, mtx, false);
                    // The DST_IN fade needs an alpha channel, so other configs are copied to a
                    // mutable ARGB_8888 bitmap. If the copy runs out of memory the uncopied bitmap
                    // is kept, and the old bitmap is recycled only when a copy replaced it.
                    if (bmp.getConfig() != Bitmap.Config.ARGB_8888) {
                        Bitmap swp = bmp;
                        try {
                            bmp = swp.copy(Bitmap.Config.ARGB_8888, true);
                        } catch (OutOfMemoryError e) {
                            Log.e("ReflectionDrawable", "Failed to created ARGB_8888 bitmap");
                            bmp = swp;
                        }
                        if (swp != bmp) swp.recycle();
                    }

                    c = new Canvas(bmp);

                    p = new Paint();
                    // The gradient goes from partly opaque white at the top to fully transparent
                    // at the bottom. With DST_IN only its alpha counts, scaling each pixel's alpha
                    // so the reflection fades out downwards.
                    p.setShader(new LinearGradient(0.0f, 0.0f,
                            0.0f, bmp.getHeight(), 0xC8FFFFFF, 0x00FFFFFF,
                            Shader.TileMode.CLAMP));
                    p.setXfermode(new PorterDuffXfermode(
                            PorterDuff.Mode.DST_IN));
                    c.drawRect(0.0f, 0.0f, bmp.getWidth(),
                            bmp.getHeight(), p);

                    this.reflectionBitmap = bmp;

                    // Cache where we put it so we know if we need to recreate
                    // it.
                    this.cachedLeft = this.left;
                    this.cachedTop = this.top;
                    this.cachedRight = this.right;
                    this.cachedBottom = this.bottom;
                }

                src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
                // Stretches the reflection from one pixel below the line to the inner bottom edge,
                // rows 201..300 in the example.
                dst = new Rect(dstLeft, lineTop + 1, dstRight, this.bottom - this.shadowInset);
                canvas.drawBitmap(bmp, src, dst, paint);
                calculatedReflection = true;
            }

            // The shadow covers the image, the separator row when a reflection was drawn and the
            // reflection strip, grown by shadowInset on every side back to the outer bounds.
            if (this.shadow != null) {
                // Figure out where we should render the shadow.
                dst = new Rect(dstLeft - this.shadowInset, dstTop - this.shadowInset,
                        dstRight + this.shadowInset,
                        dstBottom + this.shadowInset + (calculatedReflection ? 1 : 0) + reflectionHeight);
                this.shadow.setBounds(dst);
                this.shadow.draw(canvas);
            }
        } else {
            // Fit layout: image and reflection are scaled together to fit inside the inner area,
            // then centred, without cropping.
            int width = this.right - this.left - 2 * this.shadowInset;
            int height = this.bottom - this.top - 2 * this.shadowInset;
            Paint paint2;
            int reflectionHeight;
            float percentage;

            int originalWidth = this.bitmap.getWidth();
            int originalHeight = this.bitmap.getHeight();
            // The same percentage as R in scale-to-fit, capped at 100 and floored at the minimum.
            // Example: a 200x300 area and a 100x100 bitmap give 50, so the reflection is 50 source
            // rows, and at least one row is kept while a reflection is on.
            if (this.reflectionPercent > 0) {
                percentage = Math.min((float)(height * 100d * originalWidth
                        / (originalHeight * width)) - 100f, 100f);
                if (percentage < this.reflectionPercent) {
                    percentage = this.reflectionPercent;
                }
                reflectionHeight = (int)(originalHeight * percentage / 100f);
                if (reflectionHeight == 0)
                    reflectionHeight = 1;
            } else {
                percentage = 0f;
                reflectionHeight = 0;
            }

            // Calculate how much we need to scale it.
            scale = Math.min((float)width / originalWidth,
                    (float)height / (originalHeight + reflectionHeight));
            
            // Scaled image width, image height (w2) and reflection height (w3). The example's
            // scale, min(200 / 100, 300 / 150) = 2, gives 200, 200 and 100.
            w = (int)(originalWidth * scale);
            int w2 = (int)(originalHeight * scale);
            int w3 = (int)(reflectionHeight * scale);
            paint2 = new Paint();
            paint2.setDither(true);
            paint2.setFilterBitmap(true);

            // Calculate the top and bottom positions.
            sy = this.top + (height - (w2 + w3)) / 2 + this.shadowInset;
            // sy and ey are destination coordinates here, not source rows. In the example sy = 0 +
            // (300 - 300) / 2 = 0 and ey = 200.
            ey = sy + w2;

            // Find the X starts to center it.
            sx = this.left + (width - w) / 2 + this.shadowInset;
            ex = sx + w;

            // Figure out how much we are going to render.
            src = new Rect(0, 0, originalWidth, originalHeight);
            dst = new Rect(sx, sy, ex, ey);

            // Blit the top portion of the bitmap.
            canvas.drawBitmap(this.bitmap, src, dst, paint2);

            calculatedReflection = false;
            // Draws the separator and the cached or rebuilt reflection as in scale-to-fit, but
            // mirrors the bottom reflectionHeight rows of the whole bitmap and draws them w3
            // pixels tall.
            if (percentage > 0f) {
                paint2.setAlpha(150);
                canvas.drawRect(sx, ey,
                        ex, ey + 1, paint2);
                paint2.setAlpha(255);

                bmp = this.reflectionBitmap;
                if (bmp == null || 
                        cachedLeft != this.left || 
                        cachedTop != this.top || 
                        cachedRight != this.right ||
                        cachedBottom != this.bottom) {

                    mtx = new Matrix();
                    mtx.preScale(1.0f, -1.0f);

                    bmp = Bitmap.createBitmap(this.bitmap, 0,
                            originalHeight - reflectionHeight,
                            originalWidth, reflectionHeight, mtx, false);
                    if (bmp.getConfig() != Bitmap.Config.ARGB_8888) {
                        Bitmap swp = bmp;
                        try {
                            bmp = swp.copy(Bitmap.Config.ARGB_8888, true);
                        } catch (OutOfMemoryError e) {
                            Log.e("ReflectionDrawable", "Failed to created ARGB_8888 bitmap");
                            bmp = swp;
                        }
                        if (swp != bmp) swp.recycle();
                    }
                    
                    c = new Canvas(bmp);
                    p = new Paint();
                    p.setShader(new LinearGradient(0.0f, 0.0f,
                            0.0f, bmp.getHeight(), 0xC8FFFFFF, 0x00FFFFFF,
                            Shader.TileMode.CLAMP));
                    p.setXfermode(new PorterDuffXfermode(
                            PorterDuff.Mode.DST_IN));
                    c.drawRect(0.0f, 0.0f, bmp.getWidth(), bmp
                            .getHeight(), p);

                    this.reflectionBitmap = bmp;
                    // Cache where we put it so we know if we need to recreate
                    // it.
                    cachedLeft = this.left;
                    cachedTop = this.top;
                    cachedRight = this.right;
                    cachedBottom = this.bottom;
                }
                calculatedReflection = true;
                src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
                dst = new Rect(sx, ey + 1, ex, ey + 1 + w3);
                canvas.drawBitmap(bmp, src, dst, paint2);
            }
            if (this.shadow != null) {
                dst = new Rect(sx - this.shadowInset, sy - this.shadowInset, ex
                        + this.shadowInset, ey + this.shadowInset + (calculatedReflection ? 1 : 0) + w3);
                this.shadow.setBounds(dst);
                this.shadow.draw(canvas);
            }
        }
    }

    /** Alpha is ignored. */
    @Override
    public void setAlpha(int alpha) {
    }

    /** Color filters are ignored. */
    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    /**
     * Always translucent, because the reflection fades to transparency and parts of the bounds are
     * left undrawn.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Stores the bounds that draw reads. Different bounds make the next draw with a reflection
     * rebuild the cached reflection bitmap.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
