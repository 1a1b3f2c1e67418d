/*
 * Rebuilds the browsing activity's options menu when the cast state reaches the one value checked
 * below; every other state change is ignored.
 */
package com.lorvirel.playerprp;

/*
 * Cast state listener.
 */
final class CastStateListener implements com.google.android.gms.cast.framework.CastStateListener {
  final BrowsingActivity browsingActivity;

  CastStateListener(BrowsingActivity browsingActivity) {
    this.browsingActivity = browsingActivity;
  }

  @Override
  public final void onCastStateChanged(int newState) {
    // 2 is CastState.NOT_CONNECTED
    if (newState == 2) {
      browsingActivity.supportInvalidateOptionsMenu();
    }
  }
}
