/*
 * Dispatches activity messages by code. Two codes step the drawer indicator through a fade, one in
 * each direction, and a third shows the pack update fragment while the activity is still active.
 */
package com.lorvirel.playerprp;

import android.os.Handler;
import android.os.Message;

final class BrowsingMessageHandler extends Handler {
    final BrowsingActivity activity;

    BrowsingMessageHandler(BrowsingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // Animates the drawer indicator in steps of a tenth until the count runs out
            case 36214:
                // msg.obj holds the remaining step count. For example, obj 5 gives count 4 and
                // alpha 0.6, and the decremented count is passed to postFadeStep until it reaches
                // 0, where alpha is 1.0.
                int count = ((Integer) msg.obj).intValue() - 1;
                float alpha = 1.0f - (count * 0.1f);
                // Clamping keeps alpha within 0 to 1; for example obj 0 gives count -1 and alpha
                // 1.1, which is cut to 1.0.
                if (alpha > 1.0f) {
                    alpha = 1.0f;
                }
                if (alpha < 0.0f) {
                    alpha = 0.0f;
                }
                activity.drawerHelper.onDrawerSlide(activity.slidingMenu, alpha);
                if (count > 0) {
                    BrowsingActivity.postFadeStep(activity, 36214, count);
                    return;
                }
                return;
            case 36215:
                count = ((Integer) msg.obj).intValue() - 1;
                // This case mirrors the one above: obj 5 gives count 4 and alpha 0.4, so alpha
                // falls toward 0.0 as the count runs down.
                alpha = count * 0.1f;
                if (alpha > 1.0f) {
                    alpha = 1.0f;
                }
                if (alpha < 0.0f) {
                    alpha = 0.0f;
                }
                activity.drawerHelper.onDrawerSlide(activity.slidingMenu, alpha);
                if (count > 0) {
                    BrowsingActivity.postFadeStep(activity, 36215, count);
                    return;
                }
                return;
            case 36217:
                // When the activity is paused or finishing, the message is dropped and not
                // retried.
                if (!activity.isPaused && !activity.isFinishing()) {
                    activity.showPackUpdateFragment();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
