/*
 * Click handler that WidgetSkinHelper2.setRating attaches to each star shown empty when stars use
 * plain drawable resources. Each instance carries that star's fixed rating and the player and
 * callback given to that setRating call.
 */
package com.lorvirel.playerprp.skin;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.ResultCallback;

final class RatingStarListenerD implements View.OnClickListener {

    RatingStarListenerD(WidgetSkinHelper2 owner, IPlaybackService player, int rating, ResultCallback callback) {          
        this.owner = owner;
        this.player = player;
        this.rating = rating;
        resultCallback = callback;
    }

    final IPlaybackService player;
    final int rating;
    final ResultCallback resultCallback;
    final WidgetSkinHelper2 owner;

    @Override
    public final void onClick(View view) {
        try {
            // The 1-based star number goes to setRating. The callback gets TRUE only after that
            // call returns.
            player.setRating(rating);
            resultCallback.onResult(Boolean.TRUE);
            } catch (RemoteException e) {
                // A failed remote call reports FALSE first and then logs under the
                // WidgetSkinHelper tag; other exception types are not caught here.
                resultCallback.onResult(Boolean.FALSE);
                Log.e("WidgetSkinHelper", "Failed to set rating: ", e);
            }
    }

}
