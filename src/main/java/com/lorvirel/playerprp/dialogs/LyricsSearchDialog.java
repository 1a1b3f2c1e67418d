/*
 * Builds a non-cancelable prompt offering a lyrics search after none were found, with a checkbox
 * that turns the answer into a standing preference. The layout shows a powered-by logo picked from
 * the configured lyrics source. The yes and no listeners share the checkbox and settings objects
 * created here; only yes reaches the LyricsSearchCallback, which is the target fragment or else
 * the activity.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;

public final class LyricsSearchDialog extends AppCompatDialogFragment {
    public static LyricsSearchDialog newInstance() {
        LyricsSearchDialog f = new LyricsSearchDialog();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public final Dialog onCreateDialog(Bundle saved) {
        final Activity activity = getActivity();
        final LyricsSearchCallback callback = (LyricsSearchCallback) getTargetFragment();
        final LyricsSearchCallback cb = callback != null ? callback : (LyricsSearchCallback)activity;
        Resources res = activity.getResources();
        View root = activity.getLayoutInflater().inflate(R.layout.lyrics_get_dialog, null);

        PlayerProSettings settings = PlayerProSettings.forContext(activity, true);
        String source = settings.getLyricsSource(false);
        // Only the two known source strings get a logo; any other value, including null, hides the
        // whole powered-by row.
        if ("musixmatch".equals(source)) {
            ((ImageView)root.findViewById(R.id.poweredbyimg)).setImageResource(
                    R.drawable.musixmatch_orange);
        } else if ("quicklyric".equals(source)) {
            ((ImageView)root.findViewById(R.id.poweredbyimg)).setImageResource(
                    R.drawable.quicklyric);
        } else {
            root.findViewById(R.id.poweredby).setVisibility(View.GONE);
        }
        final CheckBox checkbox = (CheckBox) root.findViewById(R.id.lyrics_search_always);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Both the fragment and the built dialog are made non-cancelable, so back presses and
        // outside taps do not close it; the user must pick yes or no.
        setCancelable(false);
        builder.setTitle(res.getString(R.string.lyrics_not_found_title))
               .setCancelable(false)
               .setPositiveButton(res.getString(R.string.lyrics_yes),
                                  new LyricsSearchConfirmListener(this, checkbox, settings, cb))
               .setNegativeButton(res.getString(R.string.lyrics_no),
                                  new LyricsSearchDeclineListener(this, checkbox, settings));
        builder.setView(root);

        return builder.create();
    }
}
