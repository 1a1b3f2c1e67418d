package com.lorvirel.playerprp.skin;

import android.os.RemoteException;
import android.view.View;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.ResultCallback;

/**
 * The shuffle button: toggles shuffle on click and reports through resultCallback; FALSE only
 * when a remote call throws.
 */
final class RepeatToggleListener implements View.OnClickListener {

    RepeatToggleListener(WidgetSkinHelper2 owner, IPlaybackService player, ResultCallback callback) {          
        this.owner = owner;
        this.player = player;
        resultCallback = callback;
    }

    final IPlaybackService player;
    final ResultCallback resultCallback;
    final WidgetSkinHelper2 owner;

    @Override
    public final void onClick(View view) {
        try {
            int shuffle = player.getShuffleMode();
            // Shuffle 0 becomes 1, and 1 or 2 become 0. Any other value is left unchanged but still
            // reports TRUE.
            if (shuffle == 0) {
                player.setShuffleMode(1);
                // Shuffling moves repeat-current (1) to repeat-all (2).
                if (player.getRepeatMode() == 1) {
                    player.setRepeatMode(2);
                }
            } else if (shuffle == 1 || shuffle == 2) {
                player.setShuffleMode(0);
            }
            resultCallback.onResult(Boolean.TRUE);
        } catch (RemoteException e) {
            resultCallback.onResult(Boolean.FALSE);
        }
    }

}
