/*
 * Runs a preference dialog that sets the left and right channel balance as whole percentages.
 * onCreate loads leftRatio and rightRatio either from PlayerProSettings, which stores fractions,
 * or from the saved instance state, and remembers the ratios the dialog opened with.
 * onBindDialogView wires four buttons to listener classes that are handed this fragment, then
 * fills the two labels. On OK, onDialogClosed writes the ratios back as fractions and flushes the
 * settings; on cancel it restores the opening ratios and pushes them to the playback service
 * through applyBalance.
 */
package com.lorvirel.playerprp.settings;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;

public final class AudioBalanceFragment extends PreferenceDialogFragmentCompat {

    /**
     * Working left and right percentages, package-visible and saved under their own keys in
     * onSaveInstanceState.
     */
    int leftRatio;
    int rightRatio;

    private Button minusFiveLeftButton;
    private Button plusFiveLeftButton;
    private Button minusFiveRightButton;
    private Button plusFiveRightButton;
    private TextView leftLabel;
    private TextView rightLabel;
    private String leftLabelText;
    private String rightLabelText;
    private PlayerProSettings settings;

    /**
     * Percentages the dialog opened with; a cancel falls back to these, and an OK moves them to
     * the accepted values.
     */
    private int initialLeftRatio;
    private int initialRightRatio;

    /**
     * The "key" argument is the one PreferenceDialogFragmentCompat reads to find its preference
     * through the target fragment.
     */
    public static AudioBalanceFragment newInstance(String key) {
        AudioBalanceFragment fragment = new AudioBalanceFragment();
        Bundle args = new Bundle(1);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For a ratio of 80 this shows the left label text, two spaces, then 80%; before
     * onBindDialogView sets the label the call does nothing.
     */
    final void updateLeftLabel(int ratio) {
        if (leftLabel != null) {
            leftLabel.setText(leftLabelText + "  " + ratio + "%");
        }
    }

    final void updateRightLabel(int ratio) {
        if (rightLabel != null) {
            rightLabel.setText(rightLabelText + "  " + ratio + "%");
        }
    }

    /**
     * Sends the percentages as fractions, e.g. 75 and 100 become 0.75f and 1.0f; nothing happens
     * while MusicUtils.service is null, and a RemoteException is ignored so the dialog carries on.
     */
    static void applyBalance(int left, int right) {
        IPlaybackService playbackService = MusicUtils.service;
        if (playbackService != null) {
            float leftCh = left / 100.0f;
            float rightCh = right / 100.0f;
            try {
                playbackService.setBalance(leftCh, rightCh);
            } catch (RemoteException ignored) {
            }
        }
    }

    @Override
    protected final View onCreateDialogView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.audio_balance, null);
    }

    @Override
    protected final void onBindDialogView(View view) {
        super.onBindDialogView(view);

        minusFiveLeftButton = (Button) view.findViewById(R.id.audio_balance_left_minusfive);
        minusFiveLeftButton.setOnClickListener(new DecreaseClickListener(this));

        plusFiveLeftButton = (Button) view.findViewById(R.id.audio_balance_left_plusfive);
        plusFiveLeftButton.setOnClickListener(new FirstIncrementListener(this));

        leftLabel = ((TextView) view.findViewById(R.id.audio_balance_left_label));

        minusFiveRightButton = (Button) view.findViewById(R.id.audio_balance_right_minusfive);
        minusFiveRightButton.setOnClickListener(new DecrementListener(this));

        plusFiveRightButton = (Button) view.findViewById(R.id.audio_balance_right_plusfive);
        plusFiveRightButton.setOnClickListener(new IncrementListener(this));

        rightLabel = ((TextView) view.findViewById(R.id.audio_balance_right_label));

        // The labels show the working ratios, so a recreated dialog displays the restored values
        // rather than the stored settings.
        updateLeftLabel(leftRatio);
        updateRightLabel(rightRatio);
    }

    @Override
    public final void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // We were called back from the dialog because the OK button was pressed
            settings.setAudioBalanceLeft(leftRatio / 100.0f);
            settings.setAudioBalanceRight(rightRatio / 100.0f);
            settings.flush();
            // Moving the opening values forward means a later cancel in this instance returns to
            // what was just accepted.
            initialLeftRatio = leftRatio;
            initialRightRatio = rightRatio;
        } else {
            // The dialog was cancelled so restore the original settings
            leftRatio = initialLeftRatio;
            rightRatio = initialRightRatio;
            // The playback service is told again so that its balance matches the restored ratios.
            applyBalance(leftRatio, rightRatio);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        Resources resources = context.getResources();
        leftLabelText = resources.getString(R.string.audio_balance_left_label);
        rightLabelText = resources.getString(R.string.audio_balance_right_label);
        settings = PlayerProSettings.forContext(context);
        if (savedInstanceState == null) {
            // The cast truncates, so a stored 0.756f becomes 75, not 76.
            initialLeftRatio = (int) (settings.getAudioBalanceLeft() * 100.0f);
            initialRightRatio = (int) (settings.getAudioBalanceRight() * 100.0f);
            leftRatio = initialLeftRatio;
            rightRatio = initialRightRatio;
        } else {
            // These keys must match the ones written in onSaveInstanceState.
            initialLeftRatio = savedInstanceState.getInt("leftinitialchannelratio");
            initialRightRatio = savedInstanceState.getInt("rightinitialchannelratio");
            leftRatio = savedInstanceState.getInt("leftchannelratio");
            rightRatio = savedInstanceState.getInt("rightchannelratio");
        }
    }

    /**
     * Both the opening and the working ratios are saved so that a recreated dialog can still
     * cancel back to the values it opened with.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("leftinitialchannelratio", initialLeftRatio);
        outState.putInt("rightinitialchannelratio", initialRightRatio);
        outState.putInt("leftchannelratio", leftRatio);
        outState.putInt("rightchannelratio", rightRatio);
    }
}
