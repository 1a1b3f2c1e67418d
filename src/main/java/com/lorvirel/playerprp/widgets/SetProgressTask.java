/*
 * Runnable queued on the view by DirectSeekBarWrapper.postProgress; it sets the saved value
 * directly on the wrapped SeekBar.
 */
package com.lorvirel.playerprp.widgets;

final class SetProgressTask implements Runnable {
   final DirectSeekBarWrapper owner;
   final int val;

   SetProgressTask(DirectSeekBarWrapper owner, int progress) {
      this.owner = owner;
      this.val = progress;
   }

   public final void run() {
      this.owner.seekBar.setProgress(this.val);
   }
}
