/*
 * Touch listener for the player's control buttons that plays a press animation and applies shuffle
 * and repeat changes. On ACTION_DOWN (0) it replaces the contents of controlsLayout with one
 * ImageView, sized to seekAnimation and centred on the touched button, and rewinds the animation
 * to its first frame. On ACTION_UP (1) it toggles shuffle or cycles repeat, depending on which
 * button was touched. It then posts AnimationStarter to the overlay, so the animation runs on the
 * UI thread after the event. It always returns false, so the touch is not consumed and the
 * button's own handling still runs.
 */
package com.lorvirel.playerprp;

import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class ButtonTouchListener implements View.OnTouchListener {
    final MediaPlaybackActivity activity;

    ButtonTouchListener(MediaPlaybackActivity playbackActivity) {
        activity = playbackActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == 0) {
            // Place the press animation centred over the touched button
            if (activity.controlsLayout != null) {
                // Clearing first keeps at most one overlay, so getChildAt(0) on release finds the
                // one added here.
                activity.controlsLayout.removeAllViews();
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(android.widget.ImageView.ScaleType.CENTER);
                android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(activity.seekAnimation.getIntrinsicWidth(), activity.seekAnimation.getIntrinsicHeight());
                // The left margin is the button's horizontal centre minus half the drawable width.
                // For example, left 100, right 200 and width 40 give (300 - 40) / 2 = 130. The top
                // margin is worked out the same way.
                params.setMargins((view.getLeft() + view.getRight() - activity.seekAnimation.getIntrinsicWidth()) / 2, (view.getTop() + view.getBottom() - activity.seekAnimation.getIntrinsicHeight()) / 2, 0, 0);
                imageView.setLayoutParams(params);
                activity.controlsLayout.addView(imageView);
                imageView.setImageDrawable(activity.seekAnimation);
                // Stopping and selecting frame 0 makes every press start the animation from its
                // first frame, even if the last run never finished.
                activity.seekAnimation.stop();
                activity.seekAnimation.selectDrawable(0);
            }
        } else if (event.getAction() == 1) {
            if (view == activity.shuffleButton) {
                activity.toggleShuffle();
                if (activity.playbackService != null) {
                    try {
                        // After shuffle is toggled, repeat is also cycled when the service reports
                        // repeat mode 0. A RemoteException skips this step silently.
                        if (activity.playbackService.getRepeatMode() == 0) {
                            MediaPlaybackActivity.cycleRepeat(activity);
                        }
                    } catch (RemoteException e) {
                    }
                }
            } else if (view == activity.repeatButton) {
                MediaPlaybackActivity.cycleRepeat(activity);
            }
            if (activity.controlsLayout != null) {
                // This is the overlay added on ACTION_DOWN. It is null if no press set one up, and
                // then nothing is animated.
                ImageView child = (ImageView) activity.controlsLayout.getChildAt(0);
                if (child != null) {
                    child.post(new AnimationStarter(this));
                }
            }
        }
        return false;
    }
}
