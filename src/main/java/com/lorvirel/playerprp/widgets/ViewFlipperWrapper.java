/*
 * Drives an arbitrary flipper object through reflection, using showNext, showPrevious,
 * setInAnimation and setOutAnimation. The methods are looked up once at construction. If a lookup
 * fails, the flipper reference is cleared and every call becomes a no-op. Invocation errors are
 * logged and swallowed rather than thrown.
 */
package com.lorvirel.playerprp.widgets;

import android.util.Log;
import android.view.animation.Animation;

import java.lang.reflect.Method;

/**
 * Defines a simple wrapper for a view flipper, whose methods are called via
 * reflection.
 */
@SuppressWarnings("unchecked") 
public final class ViewFlipperWrapper {
  private static final String TAG = "ViewFlipperWrapper";

  /** The wrapped flipper; null if its methods could not be looked up. */
  private Object flipper;

  private Method showNextMethod;
  private Method showPreviousMethod;
  private Method setInAnimationMethod;
  private Method setOutAnimationMethod;

  /**
   * Looks up each method as a public method of the flipper's runtime class, inherited methods
   * included.
   */
  private ViewFlipperWrapper(Object flipper) {
    this.flipper = flipper;

    try {
      Class flipperClass = flipper.getClass();
      showNextMethod = flipperClass.getMethod("showNext");
      showPreviousMethod = flipperClass.getMethod("showPrevious");
      setInAnimationMethod = flipperClass.getMethod("setInAnimation", Animation.class);
      setOutAnimationMethod = flipperClass.getMethod("setOutAnimation", Animation.class);
    } catch (Throwable t) {
      Log.e(TAG, "Failed to init view flipper: ", t);
      // Clearing the flipper is what turns all later calls into no-ops, so a method reference left
      // null is never invoked.
      this.flipper = null;
    }
  }

  /**
   * Creates a wrapper for the given flipper, or returns null if it is null.
   */
  public static ViewFlipperWrapper wrap(Object flipper) {
    // A null flipper gives a null wrapper, so callers must check the result.
    if (flipper == null) return null;

    return new ViewFlipperWrapper(flipper);
  }

  public void showNext() {
    if (flipper == null) return;

    try {
      // Reflection failures and any exception thrown by the target method are logged, not
      // rethrown.
      showNextMethod.invoke(flipper);
    } catch (Exception e) {
      Log.e(TAG, "showNext() failed: ", e);
    }
  }

  public void setInAnimation(Animation inAnimation) {
    if (flipper == null) return;

    try {
      // The animation is passed as is; a null one reaches the target's own setter.
      setInAnimationMethod.invoke(flipper, inAnimation);
    } catch (Exception e) {
      Log.e(TAG, "setInAnimation(..) failed: ", e);
    }
  }

  /**
   * Same guard and logging as showNext, but steps backwards.
   */
  public void showPrevious() {
    if (flipper == null) return;

    try {
      showPreviousMethod.invoke(flipper);
    } catch (Exception e) {
      Log.e(TAG, "showPrevious() failed: ", e);
    }
  }

  public void setOutAnimation(Animation outAnimation) {
    if (flipper == null) return;

    try {
      // The call fails only if the invocation throws; failures are logged under TAG.
      setOutAnimationMethod.invoke(flipper, outAnimation);
    } catch (Exception e) {
      Log.e(TAG, "setOutAnimation(..) failed: ", e);
    }
  }
}
