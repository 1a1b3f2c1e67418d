/*
 * Builds and shows the first help overlay on the activity. It reads the title and text strings,
 * computes a square tap target from dimension resources, styles the overlay with colors and an
 * icon from the activity's icon provider, and stores the shown overlay as the current tutorial.
 * Tapping the target hands control to BrowsingHelpDoneListener, which continues the tip sequence.
 */
package com.lorvirel.playerprp;

import android.graphics.Rect;
import android.graphics.Typeface;

import com.lorvirel.playerprp.help.HelpOverlay;
import com.lorvirel.playerprp.help.HelpOverlayBuilder;

final class BrowsingHelpTipRunnable implements Runnable {
    final BrowsingActivity activity;

    BrowsingHelpTipRunnable(BrowsingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String helpPpoTitle = activity.getString(R.string.help_ppo_title);
        String helpPpoContent = activity.getString(R.string.help_ppo_content);

        int left = activity.getResources().getDimensionPixelSize(R.dimen.taptarget_margin_left);
        int top = activity.getResources().getDimensionPixelSize(R.dimen.taptarget_margin_top);
        int size = activity.getResources().getDimensionPixelSize(R.dimen.taptarget_dimen);
        // The target is a square of side size anchored at the margins; for example left 16, top 24
        // and size 48 give Rect(16, 24, 64, 72).
        int right = left + size;
        int bottom = size + top;
        Rect helpRect = new Rect(left, top, right, bottom);

        HelpOverlayBuilder helpBuilder = HelpOverlayBuilder.forBounds(helpRect, helpPpoTitle, helpPpoContent);
        // Saving the result lets other listeners, such as the drawer-open one, see that a tutorial
        // is running.
        activity.currentTutorial = HelpOverlay.show(activity, helpBuilder.outerCircleColor(activity.iconProvider.getHelpOuterCircleColor())
                .applyOuterCircleColor()
                .targetCircleColor(activity.iconProvider.getHelpTargetCircleColor())
                .applyTargetCircleColor()
                .titleTextColor(activity.iconProvider.getHelpTitleColor())
                .applyTitleTextColor()
                .descriptionTextColor(activity.iconProvider.getHelpDescriptionColor())
                .applyDescriptionTextColor()
                .textTypeface(Typeface.SANS_SERIF)
                .drawShadow()
                .cancelable()
                .tintTarget()
                .icon(activity.iconProvider.getHelpTargetIcon())
                .transparentTarget(false)
                .targetRadius(35), new BrowsingHelpDoneListener(this));
    }
}
