package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Stand-in for the crop-change hook of the cropper the app was written against: the served
 * com.edmodo:cropper 1.0.1 has no listener, so this view tells one whenever the crop window can
 * have moved (a new image, a touch, a rotation, a new aspect ratio or a new layout).
 */
public class CropChangeImageView extends CropImageView {

    /** Told after each change of the crop window. */
    public interface OnCropChangeListener {
        void onCropChange();
    }

    private OnCropChangeListener listener;
    private boolean hasImage;

    public CropChangeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCropChangeListener(OnCropChangeListener listener) {
        this.listener = listener;
    }

    private void changed() {
        // the window has a size only once there is an image to crop
        if (listener != null && hasImage) {
            listener.onCropChange();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        hasImage = bitmap != null;
        changed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        changed();
        return handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        changed();
    }

    @Override
    public void setAspectRatio(int x, int y) {
        super.setAspectRatio(x, y);
        changed();
    }

    @Override
    public void setFixedAspectRatio(boolean fixed) {
        super.setFixedAspectRatio(fixed);
        changed();
    }

    @Override
    public void rotateImage(int degrees) {
        super.rotateImage(degrees);
        changed();
    }
}
