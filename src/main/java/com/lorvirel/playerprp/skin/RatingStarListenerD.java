package com.lorvirel.playerprp.skin;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.ResultCallback;

/**
 * Click handler for one rating star. It carries that star's 1-based number and reports TRUE or
 * FALSE through resultCallback depending on whether the service call throws.
 */
final class RatingStarListenerD implements View.OnClickListener {

    RatingStarListenerD(WidgetSkinHelper2 owner, IPlaybackService player, int rating, ResultCallback modeResult) {          
        this.owner = owner;
        this.player = player;
        position = rating;
        resultCallback = modeResult;
    }

    final IPlaybackService player;
    final int position;
    final ResultCallback resultCallback;
    final WidgetSkinHelper2 owner;

    @Override
    public final void onClick(View view) {
        try {
            // The 1-based star number goes to setTimeout. The callback gets TRUE only after that
            // call returns.
            player.setRating(position);
            resultCallback.onResult(Boolean.TRUE);
            } catch (RemoteException e) {
                resultCallback.onResult(Boolean.FALSE);
                Log.e("WidgetSkinHelper", "Failed to set rating: ", e);
            }
    }

}
