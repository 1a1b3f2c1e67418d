/*
 * Wraps another Drawable and, on each draw, scales it uniformly so it covers the whole target
 * area, places it by gravity and offsets, and lets any overflow run past the edges. setBounds
 * records only the target size, and draw prefers that size over the canvas size. With grayscale
 * on, a cached colour filter desaturates and darkens the wrapped drawable.
 */
package com.lorvirel.playerprp.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

public final class GravityDrawable extends Drawable {
    private final Drawable drawable;
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    private int bottomInset;
    private final boolean grayscale;
    private ColorFilter colorFilter;
    private final int gravity;

    public GravityDrawable(Drawable d) {
        this.drawable = d;
        this.grayscale = false;
        // -1 means no size is known yet, so draw uses the canvas dimensions until setBounds runs.
        this.width = -1;
        this.height = -1;
        this.offsetX = 0;
        this.offsetY = 0;
        this.gravity = Gravity.CENTER;
    }

    public GravityDrawable(Drawable d, boolean grayscale) {
        this.drawable = d;
        this.grayscale = grayscale;
        this.width = -1;
        this.height = -1;
        this.offsetX = 0;
        this.offsetY = 0;
        this.gravity = Gravity.CENTER;
    }

    @Override
    public void draw(Canvas canvas) {
        int left;
        int top;
        int right;
        int bottom;

        int dw = this.drawable.getIntrinsicWidth();
        int dh = this.drawable.getIntrinsicHeight();
        int viewWidth = this.width > 0 ? this.width : canvas.getWidth();
        int viewHeight = this.height > 0 ? this.height : canvas.getHeight();
        float sw = viewWidth;
        float sh = viewHeight;

        // The larger of the two ratios makes the scaled drawable at least as wide and as tall as
        // the view. Example: a 200x100 view and a 50x50 drawable give max(4, 2) = 4, so the result
        // is 200x200 and overflows vertically by 100.
        float scale = Math.max(sw / dw, sh / dh);
        if (this.gravity == Gravity.TOP) {
            left = (int)((sw - dw * scale) / 2) + this.offsetX;
            right = (int)((sw + dw * scale) / 2) + this.offsetX;
            int scaledHeight = (int)(dh * scale);
            // Keeps the top edge at offsetY while the scaled image still reaches bottomInset past
            // the view's bottom; otherwise pins its bottom edge to viewHeight plus bottomInset.
            if (this.offsetY + scaledHeight - viewHeight >= this.bottomInset) {
                top = this.offsetY;
                bottom = scaledHeight + this.offsetY;
            } else {
                top = viewHeight - scaledHeight + this.bottomInset;
                bottom = viewHeight + this.bottomInset;
            }
        } else if (this.gravity == Gravity.BOTTOM) {
            left = (int)((sw - dw * scale) / 2) + this.offsetX;
            right = (int)((sw + dw * scale) / 2) + this.offsetX;
            bottom = viewHeight + this.offsetY;
            top = viewHeight - (int)(dh * scale) + this.offsetY;
        } else {
            left = (int)((sw - dw * scale) / 2) + this.offsetX;
            right = (int)((sw + dw * scale) / 2) + this.offsetX;
            float scaledHeight = dh * scale;
            // Centres vertically. In the 200x100 example, top = (100 - 200) / 2 = -50 and bottom =
            // 150.
            top = (int)((sh - scaledHeight) / 2);
            bottom = (int)((sh + scaledHeight) / 2);
            // If shifting by offsetY would leave the bottom edge above the view's bottom, the
            // image is pinned to the bottom instead, so no gap opens below it.
            if ((bottom - viewHeight + this.offsetY) < 0) {
                top = viewHeight - (int)scaledHeight;
                bottom = viewHeight;
            } else {
                top += this.offsetY;
                bottom += this.offsetY;
            }
        }

        this.drawable.setBounds(left, top, right, bottom);
        this.drawable.setFilterBitmap(true);
        if (this.grayscale) {
            // Built on the first grayscale draw and reused afterwards. Saturation 0 makes the
            // image gray, then the post-concatenated scale multiplies red, green and blue by 0.3
            // and leaves alpha unchanged.
            if (this.colorFilter == null) {
                ColorMatrix mx = new ColorMatrix();
                mx.setSaturation(0);
                ColorMatrix mx2 = new ColorMatrix();
                float lightness = 0.3f;
                mx2.setScale(lightness, lightness, lightness, 1);
                mx.postConcat(mx2);

                this.colorFilter = new ColorMatrixColorFilter(mx);
            }
            // Reapplied on every draw, so while grayscale is on it replaces any filter passed in
            // through setColorFilter.
            this.drawable.setColorFilter(this.colorFilter);
        }
        this.drawable.draw(canvas);
    }

    @Override
    public int getOpacity() {
        return this.drawable.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        this.drawable.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        // A zero or negative width or height makes draw fall back to the canvas size, because draw
        // only uses positive values.
        this.width = right - left;
        this.height = bottom - top;
    }

    @Override
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        this.drawable.setColorFilter(color, mode);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.drawable.setColorFilter(cf);
    }
}
