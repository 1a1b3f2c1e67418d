/*
 * Runs SlidingUpPanelLayout's drag gesture through ViewDragHelper callbacks, reading and updating
 * the panel's fields directly. A drag starts only when tryCaptureView accepts a slideable child
 * while dragging is unlocked, and onViewCaptured then prepares the panel. Each move is clamped to
 * slideRange and passed to onPanelDragged with a redraw. On release the view settles at its base
 * top, the far end or the anchor, and once the helper is idle slideState and the panel events
 * follow from slideOffset.
 */
package com.lorvirel.playerprp.widgets;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;

final class PanelDragCallback extends ViewDragHelper.Callback {
   final SlidingUpPanelLayout panel;

   private PanelDragCallback(SlidingUpPanelLayout panel) {
      this.panel = panel;
   }

   /**
    * The byte argument is ignored; this only delegates to the private constructor.
    */
   PanelDragCallback(SlidingUpPanelLayout panel, byte b) {
      this(panel);
   }

   @Override
   public final int getViewVerticalDragRange(View child) {
      return this.panel.slideRange;
   }

   /**
    * Acts only when the drag helper is idle. Offset 0 means expanded, the anchor fraction
    * anchored, anything else collapsed; each branch returns early if that state is already set, so
    * its events fire once per change.
    */
   @Override
   public final void onViewDragStateChanged(int activeState) {
      // The anchor is truncated to whole pixels before being turned back into a fraction, e.g.
      // range 1000 and ratio 0.3 give 300, so only an offset of exactly 0.3 counts as anchored.
      int anchorPoint = (int) (this.panel.anchorRatio * this.panel.slideRange);
      if (this.panel.dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
         if (this.panel.slideOffset == 0.0f) {
             if (this.panel.slideState == SlidingPanelState.EXPANDED) {
                 return;
             }

            this.panel.onPanelOpened();
            this.panel.dispatchPanelExpanded();
            this.panel.slideState = SlidingPanelState.EXPANDED;
        } else if (this.panel.slideOffset == (float) anchorPoint / this.panel.slideRange) {
             if (this.panel.slideState == SlidingPanelState.ANCHORED) {
                 return;
             }

            this.panel.onPanelOpened();
            this.panel.sendAccessibilityEvent(32);
            this.panel.slideState = SlidingPanelState.ANCHORED;
        } else {
             if (this.panel.slideState == SlidingPanelState.COLLAPSED) {
                 return;
             }

            this.panel.dispatchPanelCollapsed();
            this.panel.slideState = SlidingPanelState.COLLAPSED;
        }
    }
   }

   @Override
   public final void onViewReleased(View draggedView, float dragAmount, float pixelMovementY) {
       // Base top is getSlidingTop() when sliding up, otherwise slideRange above it; the branches
       // below add the distance to the chosen resting place.
       int draggedViewBottom;
       if (this.panel.slidingUp) {
           draggedViewBottom = this.panel.getSlidingTop();
       } else {
           draggedViewBottom = this.panel.getSlidingTop() - this.panel.slideRange;
       }

       if (this.panel.anchorRatio != 0.0F) {
           final float anchorPointAsPercentage;
           if (this.panel.slidingUp) {
               // Both branches yield the same pixel value, (int)(anchorRatio * slideRange),
               // because panelHeight cancels out.
               int anchorPointFromBottom = (int) (this.panel.anchorRatio * this.panel.slideRange);
               anchorPointAsPercentage = (float) anchorPointFromBottom;
           } else {
               int anchorPointFromBottom = this.panel.panelHeight - (int) (this.panel.anchorRatio * this.panel.slideRange);
               anchorPointAsPercentage = (float) (this.panel.panelHeight - anchorPointFromBottom);
           }
           // Example with slideRange 1000 and anchorRatio 0.3, so anchorPoint is 0.3: a positive
           // pixelMovementY, or none with slideOffset at least 0.65, adds 1000; none with
           // slideOffset from 0.15 up to 0.65 adds 300, the float product truncated back to int; a
           // negative value or a smaller offset leaves the base top.
           float anchorPoint = anchorPointAsPercentage / (float) this.panel.slideRange;
           // The fling direction and the offset decide between the far end and the anchor.
           if (pixelMovementY > 0.0F || pixelMovementY == 0.0F && this.panel.slideOffset >= (1.0F + anchorPoint) / 2.0F) {
               draggedViewBottom += this.panel.slideRange;
           } else if (pixelMovementY == 0.0F && this.panel.slideOffset >= anchorPoint / 2.0F) {
               draggedViewBottom += this.panel.slideRange * this.panel.anchorRatio;
           }
       } else {
           // Without an anchor only the two ends exist, and with no movement the offset 0.5 splits
           // them.
           if (pixelMovementY > 0.0F || pixelMovementY == 0.0F && this.panel.slideOffset > 0.5F) {
               draggedViewBottom += this.panel.slideRange;
           }
       }

       this.panel.dragHelper.settleCapturedViewAt(draggedView.getLeft(), draggedViewBottom);
       this.panel.invalidate();
   }

    @Override
    public final void onViewPositionChanged(View changedView, int left, int newTop, int dx, int dy) {
        this.panel.onPanelDragged(newTop);
        this.panel.invalidate();
    }

    @Override
    public final boolean tryCaptureView(View child, int pointerId) {
        if (this.panel.dragLocked) {
            return false;
        } else {
            return ((PanelLayoutParams)child.getLayoutParams()).slideable;
        }
    }

   @Override
   public final int clampViewPositionVertical(View v, int pTop, int dy) {
       final int topBound;
       final int maxSlideOffset;
       if (this.panel.slidingUp) {
           topBound = this.panel.getSlidingTop();
           maxSlideOffset = topBound + this.panel.slideRange;
       } else {
           maxSlideOffset = this.panel.getPaddingTop();
           topBound = maxSlideOffset - this.panel.slideRange;
       }
       return Math.min(Math.max(pTop, topBound), maxSlideOffset);
    }

    @Override
    public final void onViewCaptured(View capturedChild, int pointerId) {
        this.panel.prepareForDrag();
    }
}
