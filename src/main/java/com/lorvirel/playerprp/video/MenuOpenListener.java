/*
 * Opens the row's popup menu when its badge is tapped. The menu is rebuilt for that row's video id
 * before each show.
 */
package com.lorvirel.playerprp.video;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

final class MenuOpenListener implements View.OnClickListener {
  final VideoListAdapter adapter;

  final PopupMenu menu;

  final VideoItemHolder holder;

  MenuOpenListener(VideoListAdapter adapter, PopupMenu menu, VideoItemHolder holder) {
    this.adapter = adapter;
    this.menu = menu;
    this.holder = holder;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public final void onClick(View v) {
    // In check mode the badge does nothing, so no per-row menu competes with the selection
    // actions.
    if (!adapter.checkMode) {
      Menu rootMenu = menu.getMenu();
      VideoListFragment.buildActionMenu(adapter.fragment, rootMenu, true, holder.videoId);
      menu.show();
    }
  }
}
