/*
 * Passes a finished playlist task back to the UI: when the task reports its result, the owning
 * listener's change listener is told to refresh, and progress reports are ignored.
 */
package com.lorvirel.playerprp.dialogs;

import com.lorvirel.playerprp.TaskCallback;

final class ClearTaskCallback implements TaskCallback {
    final PlaylistClearConfirmClickListener owner;

    ClearTaskCallback(PlaylistClearConfirmClickListener listener) {
        this.owner = listener;
    }

    @Override
    public final void onResult(Object result) {
        int count = (int) result;
        this.owner.changeListener.onPlaylistChanged();
    }

    @Override
    public final void onProgress(Object[] status) {
    }
}
