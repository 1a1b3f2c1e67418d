/*
 * Background task that loads the player settings with PlayerProSettings.forContext(context, false)
 * and then calls MusicStatsHelper.addNewSongsToStats with them. It returns nothing and reports no
 * progress.
 */
package com.lorvirel.playerprp.music;

import android.content.Context;
import android.os.AsyncTask;

import com.lorvirel.playerprp.settings.PlayerProSettings;

public final class SettingsLoadTask extends AsyncTask<Void, Integer, Void> {

    private final Context context;

    public SettingsLoadTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        PlayerProSettings settings = PlayerProSettings.forContext(context, false);
        MusicStatsHelper.addNewSongsToStats(context, settings);
        return null;
    }

}
