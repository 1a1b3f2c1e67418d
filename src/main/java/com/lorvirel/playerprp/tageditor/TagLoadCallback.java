/*
 * Hands a loaded AudioFile to the owning activity's setAudioFile; setActivity rebinds it to a new
 * activity, and with none set the result is dropped.
 */
package com.lorvirel.playerprp.tageditor;

import com.lorvirel.playerprp.ResultCallback;
import org.jaudiotagger.audio.AudioFile;

final class TagLoadCallback implements ResultCallback {
    private EditActivity activity;

    public TagLoadCallback(EditActivity owner) {
        activity = owner;
    }

    public final void setActivity(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        AudioFile af = (AudioFile) result;
        if (activity != null) {
            activity.setAudioFile(af);
        }
    }
}
