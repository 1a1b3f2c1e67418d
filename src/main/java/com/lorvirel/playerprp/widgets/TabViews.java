/*
 * Builds one sliding tab's state icon, icon and label inside a parent view, positions them for the
 * edge the tab sits on, and moves them with view animations. layoutViews must run first: it stores
 * the edge and tabEdge, which animateHide, showTab and animateIn use to pick an axis and compute
 * offsets, and it sizes everything from the icon's background and the state icon's drawable.
 * setState sets the pressed and active looks and records the state so refreshState can reapply it.
 * getIconWidth and getIconHeight return the sizes set by measureViews.
 */
package com.lorvirel.playerprp.widgets;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Container to hold and format SlidingTab views.
 */
final class TabViews {

    /**
     * Icon to display on the tab.
     */
    final ImageView icon;
    /**
     * Text label to display on the tab.
     */
    final TextView label;
    /**
     * Optional state view to display on the tab.
     */
    private final ImageView stateIcon;

    private final boolean vertical;

    /**
     * Parent coordinate stored by layoutViews: its left, right, top or bottom argument for edge 0,
     * 1, 2 or any other value, against which hide and show offsets are measured.
     */
    private int tabEdge;
    // Edge: 0 left, 1 right, 2 top, anything else bottom; none until laid out.
    private int edge = 4;
    /**
     * Text appearance resources for the label; 0 means none is set, and setState and showTab then
     * leave the label's appearance unchanged.
     */
    private int normalTextAppearance;
    private int activeTextAppearance;
    /**
     * Last state passed to setState, reapplied by refreshState.
     */
    private int state = 0;

    /**
     * The label starts right-aligned and the state icon invisible; layoutViews later changes the
     * label's gravity for the two side edges.
     */
    TabViews(ViewGroup parent, boolean vertical) {
        this.vertical = vertical;

        icon = new ImageView(parent.getContext());
        icon.setScaleType(ImageView.ScaleType.CENTER);
        icon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        label = new TextView(parent.getContext());
        label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        label.setGravity(Gravity.RIGHT);

        stateIcon = new ImageView(parent.getContext());
        stateIcon.setScaleType(ImageView.ScaleType.CENTER);
        stateIcon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        stateIcon.setVisibility(View.INVISIBLE);

        // Views are added to container in state render order.
        parent.addView(stateIcon);
        parent.addView(icon);
        parent.addView(label);
    }

    /**
     * Animate the tab off screen.
     */
    final void animateHide() {
        int dx = 0;
        int dy = 0;

        // Edges 0 and 1 slide along x, all others along y, so the default edge 4 before any layout
        // counts as vertical.
        boolean horizontalAnimation = edge == 0 ||
                edge == 1;

        // With tabEdge 0 and the icon at x 0 to 80, edge 0 gives dx -80, moving the icon's right
        // side onto the edge; edge 1 with tabEdge 300 and the icon at 220 to 300 gives dx 80,
        // moving its left side there.
        if (horizontalAnimation) {
            if (edge == 0) {
                dx = tabEdge - icon.getRight();
            } else {
                dx = tabEdge - icon.getLeft();
            }
        }
        if (!horizontalAnimation) {
            if (edge == 2) {
                dy = tabEdge - icon.getBottom();
            } else {
                dy = tabEdge - icon.getTop();
            }
        }

        Animation anim = new TranslateAnimation(0, dx, 0, dy);

        anim.setDuration(250);
        // Fill-after keeps the views drawn at the hidden offset once the 250 ms run ends, since
        // the translation does not move their layout.
        anim.setFillAfter(true);

        icon.startAnimation(anim);
        label.startAnimation(anim);
        stateIcon.setVisibility(View.INVISIBLE);
    }

    final void setIconResource(int iconId) {
        this.icon.setImageResource(iconId);
    }

    /**
     * Sets the default text appearances for tab text. These are restored when
     * a tab is no longer focused.
     *
     * @param normalTextAppearanceResId
     *         Appearance to use when the tab is not focused.
     * @param activeTextAppearanceResId
     *         Appearance to use when the tab is focused.
     */
    final void setTextAppearances(int normalTextAppearanceResId,
                                  int activeTextAppearanceResId) {
        this.normalTextAppearance = normalTextAppearanceResId;
        this.activeTextAppearance = activeTextAppearanceResId;
    }

    /**
     * Positions the three views in the parent's local space, sized from the intrinsic size of the
     * icon's background (the tab) and of the state icon's drawable, so both must be set first.
     * Example with width 300, height 90, tab 80 by 60 and state 40 by 40: edge 0 puts the icon at
     * x 0 to 80, y 15 to 75, the label at x -300 to 0 just outside the left side, and the state
     * icon at x 200 to 240, y 25 to 65; edge 1 mirrors this with icon 220 to 300, label 300 to 600
     * and state icon 59 to 99, as the float third of 300 truncates to 99.
     */
    final void layoutViews(int left, int top, int right, int bottom, int edge) {
        this.edge = edge;

        Drawable tabBg = this.icon.getBackground();
        Drawable stateBg = this.stateIcon.getDrawable();
        int tabWidth = tabBg.getIntrinsicWidth();
        int tabHeight = tabBg.getIntrinsicHeight();
        int stateWidth = stateBg.getIntrinsicWidth();
        int stateHeight = stateBg.getIntrinsicHeight();
        int width = right - left;
        int height = bottom - top;

        int statePortraitStartX = (int) (width * 0.6666667f) - stateWidth +
                tabWidth / 2;
        int statePortraitStopX = statePortraitStartX + stateWidth;
        int stateLandscapeStartY = (int) (height * 0.6666667f) +
                tabHeight / 2 - stateHeight;

        int portraitTabStartX = (width - tabWidth) / 2;
        int portraitTabStopX = portraitTabStartX + tabWidth;
        int landscapeTabStartY = (height - tabHeight) / 2;
        int landscapeTabStopY = (height + tabHeight) / 2;

        int statePortraitStartY = (int) (height * 0.3333333f) - tabHeight /
                2;
        int statePortraitStopY = statePortraitStartY + stateHeight;

        int stateLandscapeStartX = (width - stateWidth) / 2;
        int stateLandscapeStopX = (width + stateWidth) / 2;
        int stateLandscapeStopY = stateLandscapeStartY + stateHeight;

        if (edge == 0 || edge == 1) {
            int stateCenterStartY = (height - stateHeight) / 2;
            int stateCenterStopY = stateCenterStartY + stateHeight;

            if (edge == 0) {
                this.icon.layout(0, landscapeTabStartY, tabWidth,
                        landscapeTabStopY);
                this.label.layout(0 - width, landscapeTabStartY, 0,
                        landscapeTabStopY);
                // Right-justify text
                this.label.setGravity(Gravity.END);
                this.stateIcon.layout(statePortraitStartX, stateCenterStartY,
                        statePortraitStopX, stateCenterStopY);
                tabEdge = left;
            } else {
                this.icon.layout(width - tabWidth, landscapeTabStartY,
                        width, landscapeTabStopY);
                this.label.layout(width, landscapeTabStartY, width + width,
                        landscapeTabStopY);
                int stateRightStartX = (int) (width * 0.3333333f) - tabWidth / 2;
                this.stateIcon.layout(stateRightStartX, stateCenterStartY,
                        stateRightStartX + stateWidth, stateCenterStopY);
                this.label.setGravity(Gravity.TOP);
                tabEdge = right;
            }
        } else {
            // With the same sizes, edge 2 centres the icon at x 110 to 190 along the top, y 0 to
            // 60, puts the label just above at y -90 to 0 and the state icon at x 130 to 170, y 50
            // to 90; the bottom case uses icon y 30 to 90, label y 90 to 180 and state icon y -1
            // to 39, the float third of 90 truncating to 29.
            if (edge == 2) {
                this.icon.layout(portraitTabStartX, 0, portraitTabStopX,
                        tabHeight);
                this.label.layout(portraitTabStartX, 0 - height, portraitTabStopX,
                        0);
                this.stateIcon.layout(stateLandscapeStartX,
                        stateLandscapeStartY,
                        stateLandscapeStopX, stateLandscapeStopY);
                tabEdge = top;
            } else {
                this.icon.layout(portraitTabStartX, height - tabHeight,
                        portraitTabStopX, height);
                this.label.layout(portraitTabStartX, height, portraitTabStopX,
                        height + height);
                this.stateIcon.layout(stateLandscapeStartX, statePortraitStartY,
                        stateLandscapeStopX, statePortraitStopY);
                tabEdge = bottom;
            }
        }
    }

    final void setIconDrawable(Drawable drawable) {
        this.icon.setImageDrawable(drawable);
    }

    final void startAnimations(Animation iconAnim, Animation labelAnim) {
        this.icon.startAnimation(iconAnim);
        this.label.startAnimation(labelAnim);
    }

    final void setLabelText(String text) {
        this.label.setText(text);
    }

    final void showTab(boolean withAnimation) {
        int dx = 0;
        int dy = 0;

        // Resets to state 0 and makes the icon and label visible with the state icon hidden before
        // moving them back from a hidden position.
        setState(0);

        label.setVisibility(View.VISIBLE);
        if (normalTextAppearance != 0) {
            label.setTextAppearance(label.getContext(), normalTextAppearance);
        }
        icon.setVisibility(View.VISIBLE);
        stateIcon.setVisibility(View.INVISIBLE);
        boolean horizontalAnimation = edge == 0 ||
                edge == 1;

        if (horizontalAnimation) {
            if (edge == 0) {
                dx = tabEdge - icon.getLeft();
            } else {
                dx = tabEdge - icon.getRight();
            }
        }
        if (!horizontalAnimation) {
            if (edge == 2) {
                dy = tabEdge - icon.getTop();
            } else {
                dy = tabEdge - icon.getBottom();
            }
        }
        // Animated, the views slide by dx or dy over 250 ms and then return to their layout place
        // because fill-after is off; otherwise their layout is shifted by the offset and every
        // animation, including a fill-after hide, is cleared so they show at once.
        if (withAnimation) {
            Animation anim = new TranslateAnimation(0, dx, 0, dy);
            anim.setDuration(250);
            anim.setFillAfter(false);

            label.startAnimation(anim);
            icon.startAnimation(anim);
        } else {
            if (horizontalAnimation) {
                label.offsetLeftAndRight(dx);
                icon.offsetLeftAndRight(dx);
            } else {
                label.offsetTopAndBottom(dy);
                icon.offsetTopAndBottom(dy);
            }
            label.clearAnimation();
            icon.clearAnimation();
            stateIcon.clearAnimation();
        }
    }

    final void animateIn() {
        int dx = 0;
        int dy = 0;
        label.setVisibility(View.VISIBLE);
        icon.setVisibility(View.VISIBLE);

        boolean horizontalAnimation = edge == 0 ||
                edge == 1;

        // Each animation starts one icon size outside the layout spot on the edge side and ends on
        // it; e.g. edge 0 with an 80-wide icon runs x from -80 to 0, edge 1 from 80 to 0.
        if (horizontalAnimation) {
            if (edge == 0) {
                dx = icon.getWidth();
            } else {
                dx = -icon.getWidth();
            }
        }
        if (!horizontalAnimation) {
            if (edge == 2) {
                dy = icon.getHeight();
            } else {
                dy = -icon.getHeight();
            }
        }
        Animation anim = new TranslateAnimation(-dx, 0, -dy, 0);
        anim.setDuration(250);

        icon.startAnimation(anim);
        label.startAnimation(anim);
    }

    /**
     * The background's intrinsic size is the tab size used by layoutViews, and setState(2) marks
     * it active when it is stateful.
     */
    final void setIconBackgroundResource(int backgroundId) {
        this.icon.setBackgroundResource(backgroundId);
    }

    final void setIconBackground(Drawable drawable) {
        this.icon.setBackgroundDrawable(drawable);
    }

    final void fadeInStateIcon() {
        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setDuration(500);
        this.stateIcon.startAnimation(anim);
        this.stateIcon.setVisibility(View.VISIBLE);
    }

    final void setLabelBackgroundResource(int backgroundId) {
        this.label.setBackgroundResource(backgroundId);
    }

    final void setLabelBackground(Drawable drawable) {
        this.label.setBackgroundDrawable(drawable);
    }

    /**
     * setTextAppearances alone does not touch the label, so calling this afterwards applies the
     * new appearances for the current state.
     */
    final void refreshState() {
        setState(state);
    }

    final void setLabelTextResource(int textId) {
        this.label.setText(textId);
    }

    /**
     * layoutViews sizes the state icon from this drawable's intrinsic size.
     */
    final void setStateIcon(Drawable drawable) {
        this.stateIcon.setImageDrawable(drawable);
    }

    /**
     * UNSPECIFIED specs let the icon and label take their natural size, which getIconWidth and
     * getIconHeight then read.
     */
    final void measureViews() {
        icon.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        label.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * Updates the state of the tab.
     *
     * @param newState
     *         0 for normal, 1 for pressed, 2 for active.
     */
    final void setState(int newState) {
        // Only state 1 sets the pressed flag, so any other value clears it on both views.
        label.setPressed(newState == 1);
        icon.setPressed(newState == 1);
        if (newState == 2) {
            int[] activeState = {android.R.attr.state_active};
            if (label.getBackground().isStateful()) {
                label.getBackground().setState(activeState);
            }
            if (icon.getBackground().isStateful()) {
                icon.getBackground().setState(activeState);
            }
            if (activeTextAppearance != 0) {
                label.setTextAppearance(label.getContext(), activeTextAppearance);
            }
        } else {
            if (normalTextAppearance != 0) {
                label.setTextAppearance(label.getContext(), normalTextAppearance);
            }
        }

        // Stored after applying so refreshState can replay it.
        state = newState;
    }

    final int getIconWidth() {
        return icon.getMeasuredWidth();
    }

    final void setStateIconResource(int stateIconId) {
        this.stateIcon.setImageResource(stateIconId);
    }

    final int getIconHeight() {
        return icon.getMeasuredHeight();
    }

    /**
     * Hide the state icon.
     */
    final void hideStateIcon() {
        stateIcon.clearAnimation();
        stateIcon.setVisibility(View.INVISIBLE);
    }
}
