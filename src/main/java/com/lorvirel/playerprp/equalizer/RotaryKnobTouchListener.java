/*
 * Turns touch drags on a knob image into an effect strength from 0 to 1000 over a 270-degree arc
 * between 45 and 315 degrees. Each move computes the finger's angle around the view center, adds
 * its change since touch-down to baseAngle, clamps the result, updates the dial drawable level and
 * sends throttled strength values to the model. Strength below 10 disables the effect with a short
 * vibration, strength above 10 enables it, and release always sends the final value.
 */
package com.lorvirel.playerprp.equalizer;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class RotaryKnobTouchListener implements View.OnTouchListener {
    private ImageView knobView;
    private Drawable dial;
    private Vibrator vibrator;
    private AudioEffect model;
    private boolean enabled;
    private int degrees;
    private double baseAngle;
    private double startAngle;

    private double lastAngle;
    private double rotation;
    private double touchAngle;
    private int sentLevel;
    private int level;
    private long lastSendTime;

    // Knob center and touch offset from it
    private float centerX;
    private float centerY;
    private float offsetX;
    private float offsetY;

    public RotaryKnobTouchListener(ImageView knobView, AudioEffect model, Vibrator vibrator) {
        this.model = model;
        this.sentLevel = model.getStrength();
        this.lastSendTime = SystemClock.elapsedRealtime();
        // Example: strength 500 gives 135 degrees, a base angle of 180 and a dial level of 135 *
        // 10000 / 360 = 3750.
        this.degrees = this.sentLevel * 270 / 1000;
        this.baseAngle = this.degrees + 45;
        // mutate() gives this view its own drawable state, so setting its level does not change
        // other users of the same drawable.
        this.dial = knobView.getDrawable().mutate();
        this.knobView = knobView;
        this.knobView.setPressed(false);
        this.dial.setLevel(this.degrees * 10000 / 360);
        this.enabled = model.isEnabled();
        this.vibrator = vibrator;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            centerY = (v.getBottom() - v.getTop()) / 2.0f;
            centerX = (v.getRight() - v.getLeft()) / 2.0f;
            offsetY = y - centerX;
            offsetX = centerY - x;
            // The atan2 result is shifted into 0 to 360. A NaN lastAngle marks that no move has
            // been seen yet, so the first move skips unwrapping.
            startAngle = (Math.toDegrees(Math.atan2(offsetX, offsetY)) + 360.0) % 360.0;
            lastAngle = Double.NaN;
            this.knobView.setPressed(true);
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            offsetY = y - centerX;
            offsetX = centerY - x;
            touchAngle = (Math.toDegrees(Math.atan2(offsetX, offsetY)) + 360.0) % 360.0;
            if (touchAngle != lastAngle || action == MotionEvent.ACTION_UP) {
                if (!Double.isNaN(lastAngle)) {
                    // Normalize to find the shortest route to the new angle
                    while (touchAngle - lastAngle > 270.0) {
                        touchAngle -= 360.0;
                    }
                    while (touchAngle - lastAngle < -270.0) {
                        touchAngle += 360.0;
                    }
                }
                rotation = baseAngle + touchAngle - startAngle;
                // At a limit, the base and start are reset to the current touch, so turning back
                // moves the knob at once instead of first unwinding the overshoot.
                if (rotation > 315.0) {
                    // Knob has reached maximum angle and cannot go any further
                    baseAngle = 315.0;
                    startAngle = touchAngle;
                    rotation = 315.0;
                } else if (rotation < 45.0) {
                    // Knob has reached minimum angle and cannot go any further
                    baseAngle = 45.0;
                    startAngle = touchAngle;
                    rotation = 45.0;
                }
                if (rotation >= 45.0 || rotation <= 315.0 || action == MotionEvent.ACTION_UP) {
                    degrees = Double.valueOf(rotation).intValue() - 45;
                    dial.setLevel(degrees * 10000 / 360);
                    // Example: rotation 180 gives degrees 135 and level 135 * 1000 / 270 = 500.
                    level = degrees * 1000 / 270;
                    long currentTime = SystemClock.elapsedRealtime();
                    if (action == MotionEvent.ACTION_UP
                            || (Math.abs(sentLevel - level) > 10 && currentTime - lastSendTime > 500)) {
                        model.setStrength((short)level);
                        sentLevel = level;
                        lastSendTime = currentTime;
                        if (level < 10 && enabled) {
                            enabled = false;
                            model.setEnabled(false);
                            vibrator.vibrate(20);
                        } else if (level > 10 && !enabled) {
                            enabled = true;
                            model.setEnabled(true);
                        }
                    }
                }
                lastAngle = touchAngle;
                if (action == MotionEvent.ACTION_UP) {
                    // Keep the final rotation as the base for the next drag
                    baseAngle = rotation;
                    knobView.setPressed(false);
                }
            }
        }
        return true;
    }
}
