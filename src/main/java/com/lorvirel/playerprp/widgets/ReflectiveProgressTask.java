/*
 * Runnable queued on the view by ReflectiveSeekBarWrapper.postProgress; it applies the saved value
 * through the wrapper's reflective setProgress, which logs any failure.
 */
package com.lorvirel.playerprp.widgets;

final class ReflectiveProgressTask implements Runnable {
   final ReflectiveSeekBarWrapper owner;
   final int val;

   ReflectiveProgressTask(ReflectiveSeekBarWrapper owner, int progress) {
      this.owner = owner;
      this.val = progress;
   }

   public final void run() {
      this.owner.setProgress(this.val);
   }
}
