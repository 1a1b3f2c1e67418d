package com.lorvirel.playerprp.skin;

import android.os.RemoteException;
import android.view.View;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.ResultCallback;

/**
 * Cycles repeat mode on click and reports through resultCallback; FALSE only when a remote call
 * throws.
 */
final class RepeatToggleListener implements View.OnClickListener {

    RepeatToggleListener(WidgetSkinHelper2 owner, IPlaybackService player, ResultCallback modeResult) {          
        this.owner = owner;
        this.player = player;
        resultCallback = modeResult;
    }

    final IPlaybackService player;
    final ResultCallback resultCallback;
    final WidgetSkinHelper2 owner;

    @Override
    public final void onClick(View view) {
        try {
            int repeat = player.getRepeatMode();
            // 0 becomes 1, and 1 or 2 become 0. Any other value is left unchanged but still
            // reports TRUE.
            if (repeat == 0) {
                player.setRepeatMode(1);
                // setShuffleMode(2) is called only on the 0 to 1 step while shuffle mode is 1.
                if (player.getShuffleMode() == 1) {
                    player.setShuffleMode(2);
                }
            } else if (repeat == 1 || repeat == 2) {
                player.setRepeatMode(0);
            }
            resultCallback.onResult(Boolean.TRUE);
        } catch (RemoteException e) {
            resultCallback.onResult(Boolean.FALSE);
        }
    }

}
