package com.lorvirel.playerprp.widgets;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that sizes the picture by the chosen scaling (the options of
 * R.array.video_scaling_options): 0 fits it in the view keeping its shape, 1 stretches it over the
 * whole view, 2 shows it at its own size. It also tells whether a video is loaded and playable,
 * which VideoView keeps to itself.
 */
public class StretchVideoView extends VideoView {
    public static final int SCALING_FIT = 0;
    public static final int SCALING_FILL = 1;
    public static final int SCALING_ORIGINAL = 2;

    private int scaling;
    private int videoWidth;
    private int videoHeight;
    private boolean prepared;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;

    public StretchVideoView(Context context) {
        this(context, null);
    }

    public StretchVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                requestLayout();
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
    }

    /** The scaling to start with, before a video is set. */
    public void initVideoScaling(int mode) {
        scaling = mode;
    }

    /** Changes the scaling of the video showing. */
    public void setVideoScaling(int mode) {
        scaling = mode;
        requestLayout();
        invalidate();
    }

    /** A video is loaded and has not failed or been stopped: it can seek, play and report. */
    public boolean isInPlaybackState() {
        return prepared;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setVideoURI(Uri uri) {
        prepared = false;
        videoWidth = 0;
        videoHeight = 0;
        super.setVideoURI(uri);
    }

    @Override
    public void stopPlayback() {
        prepared = false;
        super.stopPlayback();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (scaling == SCALING_FIT || videoWidth <= 0 || videoHeight <= 0) {
            // VideoView itself fits the picture keeping its aspect.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (scaling == SCALING_ORIGINAL) {
            width = Math.min(width, videoWidth);
            height = Math.min(height, videoHeight);
        }
        setMeasuredDimension(width, height);
    }
}
