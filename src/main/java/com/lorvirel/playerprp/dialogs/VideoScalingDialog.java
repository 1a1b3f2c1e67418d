/*
 * Shows the video scaling options as a single-choice list, with the current option, passed in
 * through the arguments bundle, preselected. The pick goes to the hosting activity, which must
 * implement VideoScalingCallback; no target fragment is consulted.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

public final class VideoScalingDialog extends AppCompatDialogFragment {
    public static VideoScalingDialog newInstance(int currentoption) {
        VideoScalingDialog f = new VideoScalingDialog();
        Bundle args = new Bundle();
        args.putInt("currentoption", currentoption);
        f.setArguments(args);
        return f;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        Resources res = activity.getResources();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        CharSequence[] items = res.getStringArray(R.array.video_scaling_options);
        // The stored value is a position in the video_scaling_options array; getInt gives 0 if the
        // key is missing, which preselects the first option.
        int currentoption = getArguments().getInt("currentoption");
        final VideoScalingCallback cb = (VideoScalingCallback)activity;

        builder.setSingleChoiceItems(items, currentoption, new VideoScalingOptionListener(this, cb));
        return builder.create();
    }
}
