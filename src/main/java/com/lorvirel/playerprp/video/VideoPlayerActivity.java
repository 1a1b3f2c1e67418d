/*
 * Plays one video full screen and can step through a list of MediaStore video ids passed in the
 * "next" and "current" extras. onCreate checks the storage permission; once it is held, loadVideo
 * resolves the intent URI through queryVideoInfo, which fills resolvedUri, dataPath, title and
 * bookmark. loadVideo then sets up the action bar, orientation, system UI, controller and any
 * sibling .srt file before starting playback. The previous, next and completion handlers reuse
 * this resolution, either through playCurrent or by relaunching the activity. onPause stores the
 * position as a MediaStore bookmark, and together with onResume and onSaveInstanceState it carries
 * the position, playing state and controller visibility across pauses and recreation.
 */
package com.lorvirel.playerprp.video;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.dialogs.PermissionInfoCallback;
import com.lorvirel.playerprp.dialogs.PermissionInfoDialog;
import com.lorvirel.playerprp.dialogs.VideoScalingCallback;
import com.lorvirel.playerprp.dialogs.VideoScalingDialog;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.widgets.StretchVideoView;

import java.io.File;
import java.io.FileInputStream;

public class VideoPlayerActivity extends AppCompatActivity implements
                                  MediaPlayer.OnInfoListener,
                                  ActivityCompat.OnRequestPermissionsResultCallback,
                                  PermissionInfoCallback,
                                  VideoScalingCallback {
  private static String TAG = "VideoPlayerActivity";

  /**
   * Moves on to the next id in minifooIds by starting a fresh instance of this activity with the
   * same list and the new index, then finishing this one. The index wraps with modulo: with three
   * ids and position 2, the next is (2 + 1) % 3 = 0, and a missing "current" extra (-1) gives 0.
   */
  final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    final VideoPlayerActivity activity;

    PlaybackCompletionListener(VideoPlayerActivity activity) {
      super();
      this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
      int videoCount = minifooIds.length;
      int newVideoPosition = (activity.minifooPosition + 1) % videoCount;

      long videoId = minifooIds[newVideoPosition];
      Uri playUri = ContentUris.withAppendedId(
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
      Intent intent = new Intent();
      intent.setClass(activity, VideoPlayerActivity.class);
      intent.setDataAndType(playUri, MediaStore.Video.Media.CONTENT_TYPE);
      intent.putExtra("next", activity.minifooIds);
      intent.putExtra("current", newVideoPosition);
      startActivity(intent);
      activity.finish();
    }
  }

  /**
   * The URI the activity was started with; it is also used as resolvedUri when only its own
   * provider knows the video.
   */
  private Uri contentUri;

  /**
   * Set by queryVideoInfo only when the video was found, so null means there is nothing to play.
   * queryVideoInfo never clears it, so callers must reset it first, as playCurrent does.
   */
  private Uri resolvedUri;

  /**
   * File path of the video, used to find a sibling .srt file.
   */
  private String dataPath;

  private String title;

  /**
   * Resume position in milliseconds from the MediaStore BOOKMARK column. It is -1 when the video
   * was found only through a foreign provider, which makes onPause skip saving.
   */
  private int bookmark;

  VideoMediaController mediaController;

  private int scalingMode;

  private StretchVideoView videoView;

  ActionBar actionbar;
  private SkinHelper actionBarHelper;

  /**
   * Video ids from the "next" extra, or null for a single video; minifooPosition is the index of
   * the one now playing.
   */
  long[] minifooIds;

  int minifooPosition;

  private String orientationPref;

  private PlayerProSettings settings;

  final Runnable decorRunnable = new ControlsShower(this);

  /**
   * savedPosition, wasPlaying and showControls are captured in onPause and read back by onResume
   * and onSaveInstanceState.
   */
  private int savedPosition;

  private boolean wasPlaying;

  private boolean showControls;

  /**
   * Runs once the permission explanation dialog is acknowledged. Request code 0 is the one
   * onRequestPermissionsResult handles.
   */
  @Override
  public final void onAcknowledged() {
    ActivityCompat.requestPermissions(this,
      new String[] {
      Manifest.permission.WRITE_EXTERNAL_STORAGE
    }, 0);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Intent intent = getIntent();
    contentUri = intent.getData();

    if (contentUri == null) {
      // Nothing to play? Bail!
      finish();
      return;
    }

    this.minifooIds = intent.getLongArrayExtra("next");
    this.minifooPosition = intent.getIntExtra("current", -1);
    // A fresh launch starts playing with the controls hidden. After recreation the saved flags are
    // used, and a bundle that lacks them also defaults to playing.
    this.wasPlaying = savedInstanceState == null
                      || savedInstanceState.getBoolean("isplaying", true);
    this.showControls = (savedInstanceState != null)
                    && savedInstanceState.getBoolean("showcontrols", false);

    getWindow().setFormat(PixelFormat.RGBA_8888);

    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // On Jelly Bean and later, loadVideo runs now only if write access is already granted.
    // Otherwise it runs later from onRequestPermissionsResult, either straight away or after the
    // dialog leads to onAcknowledged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      if (ContextCompat.checkSelfPermission(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                       != PackageManager.PERMISSION_GRANTED) {

        // Should we show an explanation?
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          // The dialog asks for the permission again once acknowledged.
          PermissionInfoDialog fragment
            = PermissionInfoDialog.newInstance();
          fragment.setCancelable(false);
          fragment.show(getSupportFragmentManager(),
            "PermissionDeniedFragment");
        } else {

          // No explanation needed, we can request the permission.

          ActivityCompat.requestPermissions(this,
            new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
          }, 0);
        }
      } else {
        loadVideo();
      }
    } else {
      loadVideo();
    }
  }

  private void loadVideo() {
    queryVideoInfo(contentUri);

    // queryVideoInfo found no match for the URI, so the activity closes instead of building a
    // player.
    if (resolvedUri == null) {
      // Nothing to play? Bail!
      finish();
    } else {
      settings = PlayerProSettings.forContext(this, true);
      actionBarHelper = new SkinHelper(this, settings);

      actionBarHelper.applyToolbarTheme(this);
      actionbar = getSupportActionBar();
      actionbar.setLogo(actionBarHelper.getVideoBrowsingIcon());
      actionbar.setTitle(title);
      actionbar.hide();

      orientationPref = settings.getVideoOrientation();

      // Only the two fixed preference values pin the orientation; any other value leaves the
      // system's choice in place.
      if ("video_orientation_landscape".equals(
          orientationPref)) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      } else if ("video_orientation_portrait".equals(
              orientationPref)) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }

      final View decorView = getWindow().getDecorView();
      // Starts full screen, with the status and navigation bars hidden while the layout keeps its
      // stable size.
      decorView.setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_FULLSCREEN);

      decorView.setOnSystemUiVisibilityChangeListener(
              new SystemUiVisibilityListener(this));
      videoView = (StretchVideoView) findViewById(R.id.video_view);
      mediaController = new VideoMediaController(this, this);

      FrameLayout.LayoutParams topBarParams
                                 = (FrameLayout.LayoutParams)
        findViewById(R.id.pptoolbar).getLayoutParams();
      FrameLayout.LayoutParams layoutParams
                                 = (FrameLayout.LayoutParams)
        mediaController.getLayoutParams();

      // Window insets listeners exist from API 20, so on older versions the toolbar and controller
      // keep their layout params unchanged.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
        videoView.setOnApplyWindowInsetsListener(
          new WindowInsetsListener(this, topBarParams, layoutParams));
      }

      videoView.setMediaController(mediaController);

      // VideoView.setOnInfoListener is available only from API 17, so the unsupported-subtitle
      // toast is shown only on those versions.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        videoView.setOnInfoListener(this);
      }

      scalingMode = settings.getVideoScalingMode();
      videoView.initVideoScaling(scalingMode);
      videoView.setVideoURI(resolvedUri);
      loadSubtitles();

      // A bookmark of 0 or -1 starts from the beginning; a positive one resumes at that position
      // before playback starts.
      if (bookmark > 0) {
        videoView.seekTo(bookmark);
      }
      if (wasPlaying) {
        videoView.start();
      }
      // If the controller was showing before recreation, the bars are made visible again by
      // dropping the hide flags, and decorRunnable is posted to the decor view's queue.
      if (showControls) {
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        decorView.post(decorRunnable);

      }
      // Auto-advance needs a list of at least two ids and the play-next setting; otherwise
      // playback simply ends.
      if ((minifooIds != null) && (minifooIds.length > 1)
          && settings.isPlayNextVideo()) {

        videoView.setOnCompletionListener(
          new PlaybackCompletionListener(this));
      }

      // The first listener is next and the second is previous, in the order
      // MediaController.setPrevNextListeners takes them. With no list, both replay contentUri.
      // Otherwise they step through minifooIds and skip ids that playCurrent cannot resolve.
      mediaController.setPrevNextListeners(
        new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          if (minifooIds == null) {
            playCurrent();
          } else {
            boolean playable = false;
            while (!playable) {
              minifooPosition++;

              // Next wraps from the last index back to 0: with four ids, position 3 becomes 4 and
              // then 0.
              if (minifooPosition >= minifooIds.length) {
                // Wrap around to the first video
                minifooPosition = 0;
              }

              playable = playCurrent();
            }
          }
        }
      }, new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        if (minifooIds == null) {
          playCurrent();
        } else {
          boolean playable = false;
          while (!playable) {
            // Previous wraps the other way: at position 0 with four ids it is set to 4 and then
            // decremented to 3.
            if (minifooPosition <= 0) {
              minifooPosition = minifooIds.length;
            }
            minifooPosition--;
            playable = playCurrent();
          }
        }
      }
    });
    }
  }

  /**
   * Resolves a URI into resolvedUri, dataPath, title and bookmark, trying three ways in order.
   * First, a URI under the external video collection is queried directly. Second, the URI's path
   * is matched against the _data column. Third, the URI's own provider is queried, and its DATA,
   * TITLE or DISPLAY_NAME value is matched back to a MediaStore row. A query that throws is logged
   * and treated as no result, and only the first row of each cursor is read.
   */
  private void queryVideoInfo(Uri intentData) {
    if (intentData.toString().startsWith(
      MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())) {
      Cursor cursor = null;

      try {
        cursor = getContentResolver().query(intentData, new String[] {
          VideoColumns.DATA, VideoColumns.TITLE, VideoColumns.BOOKMARK
        }, null, null, null);
      } catch (Exception ex) {
        Log.e(TAG, "Failed to query, bad URI provided? ", ex);
      }

      if (cursor != null) {
        // An empty result leaves resolvedUri null, so the fallback below runs.
        if (cursor.moveToFirst()) {
          resolvedUri = intentData;
          dataPath = cursor.getString(0);
          title = cursor.getString(1);
          bookmark = cursor.getInt(2);
        }
        cursor.close();
      }
    } else {
      // For other URIs, such as file URIs, the path is looked up as a stored file path. The row's
      // _ID then builds a MediaStore URI; for example, _ID 42 gives the external video URI ending
      // in /42.
      String queryPath = intentData.getPath();

      if (queryPath != null) {
        Cursor cursor = null;

        try {
          cursor = getContentResolver().query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
            VideoColumns._ID, VideoColumns.TITLE, VideoColumns.BOOKMARK
          }, "_data=?", new String[] {
            queryPath
          }, null);
        } catch (Exception ex) {
          Log.e(TAG, "Failed to query, bad URI provided? ", ex);
        }

        if (cursor != null) {
          if (cursor.moveToFirst()) {
            resolvedUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                          .buildUpon().appendPath(String.valueOf(
              cursor.getLong(0))).build();
            dataPath = queryPath;
            title = cursor.getString(1);
            bookmark = cursor.getInt(2);
          }
          cursor.close();
        }
      }
    }

    // Fall back to the columns offered by the URI's own provider
    if (resolvedUri == null) {
      Cursor cursor = null;

      try {
        cursor = getContentResolver().query(intentData, null, null, null,
          null);
      } catch (Exception ex) {
        Log.e(TAG, "Failed to query, bad URI provided? ", ex);
      }

      if (cursor != null) {
        if (cursor.moveToFirst()) {
          // The video was found only through the foreign provider. -1 keeps onPause from writing a
          // bookmark, unless a lookup below finds a MediaStore row and replaces it.
          bookmark = -1;
          resolvedUri = contentUri;

          // Each lookup that matches overwrites resolvedUri with a MediaStore URI, so a later
          // title match takes precedence over a DATA match.
          int column = cursor.getColumnIndex(VideoColumns.DATA);
          if (column != -1) {
            dataPath = cursor.getString(column);

            if (dataPath != null) {
              Cursor videoCursor = null;

              try {
                videoCursor = getContentResolver().query(
                  MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
                  VideoColumns._ID, VideoColumns.TITLE, VideoColumns.BOOKMARK
                }, "_data=?", new String[] {
                  dataPath
                }, null);
              } catch (Exception ex) {
                Log.e(TAG, "Failed to query, bad URI provided? ", ex);
              }

              if (videoCursor != null) {
                if (videoCursor.moveToFirst()) {
                  resolvedUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                .buildUpon().appendPath(String.valueOf(
                    videoCursor.getLong(0))).build();
                  title = videoCursor.getString(1);
                  bookmark = videoCursor.getInt(2);
                }
                videoCursor.close();
              }
            }
          }

          column = cursor.getColumnIndex(VideoColumns.TITLE);
          if (column != -1) {
            title = cursor.getString(column);

            if (title != null) {
              Cursor videoCursor = null;

              try {
                videoCursor = getContentResolver().query(
                  MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
                  VideoColumns._ID, VideoColumns.DATA, VideoColumns.BOOKMARK
                }, "title=?", new String[] {
                  title
                }, null);
              } catch (Exception ex) {
                Log.e(TAG, "Failed to query, bad URI provided? ", ex);
              }

              if (videoCursor != null) {
                if (videoCursor.moveToFirst()) {
                  resolvedUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                .buildUpon().appendPath(String.valueOf(
                    videoCursor.getLong(0))).build();
                  dataPath = videoCursor.getString(1);
                  bookmark = videoCursor.getInt(2);
                }
                videoCursor.close();
              }
            }
          } else {
            // DISPLAY_NAME is tried only when the provider has no TITLE column.
            column = cursor.getColumnIndex(VideoColumns.DISPLAY_NAME);
            if (column != -1) {
              title = cursor.getString(column);

              if (title != null) {
                Cursor videoCursor = null;

                try {
                  videoCursor = getContentResolver().query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            new String[] {
                            VideoColumns._ID, VideoColumns.DATA,
                            VideoColumns.TITLE, VideoColumns.BOOKMARK
                          }, VideoColumns.DISPLAY_NAME
                                                  + "=?",
                          new String[] {
                            title
                          }, null);
                } catch (Exception ex) {
                  Log.e(TAG, "Failed to query, bad URI provided? ", ex);
                }

                if (videoCursor != null) {
                  if (videoCursor.moveToFirst()) {
                    resolvedUri
                      = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        .buildUpon().appendPath(String.valueOf(
                        videoCursor.getLong(0))).build();
                    dataPath = videoCursor.getString(1);
                    title = videoCursor.getString(2);
                    bookmark = videoCursor.getInt(3);
                  }
                  videoCursor.close();
                }
              }
            }
          }
        }
        cursor.close();
      }
    }
  }

  /**
   * Resolves and starts the video at minifooPosition, or contentUri when there is no list.
   * resolvedUri is cleared first because queryVideoInfo sets it only on success. Returns false
   * without touching the view when the id no longer resolves.
   */
  final boolean playCurrent() {
    Uri videoUri = minifooIds == null ? contentUri
                   : ContentUris.withAppendedId(
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        minifooIds[minifooPosition]);
    resolvedUri = null;
    queryVideoInfo(videoUri);
    boolean playable = resolvedUri != null;

    if (playable) {
      actionbar.setTitle(title);
      videoView.setVideoURI(resolvedUri);
      loadSubtitles();
      videoView.start();
    }
    return playable;
  }

  // Attaches an .srt file lying next to the video, if any
  private void loadSubtitles() {
    // addSubtitleSource exists from API 19. The extension is swapped for .srt, so
    // /sdcard/Movies/clip.mp4 looks for /sdcard/Movies/clip.srt, and a path with no dot is
    // skipped.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        && dataPath != null) {
      int dotPos = dataPath.lastIndexOf('.');
      if (dotPos != -1) {
        File subtitleFile = new File(dataPath.substring(0, dotPos) + ".srt");

        if (subtitleFile.exists()) {
          try {
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME,
              MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
            // "und" is the ISO 639 code for an undetermined language.
            format.setString(MediaFormat.KEY_LANGUAGE, "und");

            FileInputStream subtitleStream
              = new FileInputStream(subtitleFile);

            videoView.addSubtitleSource(subtitleStream, format);
          } catch (Exception ex) {
            // If opening or adding the subtitle file fails, the error is logged and playback goes
            // on without subtitles.
            Log.e(TAG, "Failed to set subtitle: ", ex);
          }
        }
      }
    }
  }

  /**
   * Applies the mode chosen in the scaling dialog to the view and saves it, so the next loadVideo
   * starts with that mode.
   */
  @Override
  public final void onScalingSelected(int newScalingMode) {
    scalingMode = newScalingMode;
    videoView.setVideoScaling(newScalingMode);

    settings.setVideoScalingMode(newScalingMode);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    // Item ids 78 (scaling) and 79 (rotate) are the values onOptionsItemSelected switches on.
    menu.add(1, 78, 101,
      R.string.video_scaling).setIcon(
        R.drawable.ic_action_scaling_dark).setShowAsAction(
            MenuItem.SHOW_AS_ACTION_IF_ROOM);
    menu.add(3, 79, 302,
      R.string.video_rotate).setIcon(
        R.drawable.ic_action_rotate_dark).setShowAsAction(
            MenuItem.SHOW_AS_ACTION_IF_ROOM);

    return true;
  }

  @Override
  public boolean onInfo(MediaPlayer arg0, int whatInfo, int extra) {
    // Only unsupported subtitles show a toast; returning true reports every info event as handled.
    if (MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE == whatInfo) {
      Toast.makeText(this, getString(
          R.string.video_subtitle_unsupported), Toast.LENGTH_LONG).show();
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case 78:
        final VideoScalingDialog fragment = VideoScalingDialog.newInstance(
                scalingMode);
        fragment.show(getSupportFragmentManager(), "VideoScaleFragment");
        return true;
      // Rotate toggles between the two fixed values and saves the choice. Any preference other
      // than landscape, including one that never pinned the orientation, switches to landscape.
      case 79:
        if ("video_orientation_landscape".equals(orientationPref)) {
          orientationPref = "video_orientation_portrait";
          settings.setVideoOrientation(
            "video_orientation_portrait");
          setRequestedOrientation(
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
          orientationPref = "video_orientation_landscape";
          settings.setVideoOrientation(
            "video_orientation_landscape");
          setRequestedOrientation(
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        return true;
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onPause() {
    // videoView is null when loadVideo never ran, for example while the permission is pending or
    // after an early finish.
    if (videoView == null) {
      super.onPause();
      return;
    }
    savedPosition = videoView.getCurrentPosition();
    wasPlaying = videoView.isPlaying();
    this.showControls = mediaController.isShowing();

    // Bookmarks are written only for a known MediaStore row (bookmark not -1) with a prepared
    // player, and only when the position has moved more than 5 s from the stored one. Positions in
    // the first or last 5 s are stored as 0, so the next launch starts over. For a 60000 ms video,
    // 57000 is saved as 0, while 30000 against a stored 0 is saved as 30000.
    if ((resolvedUri != null) && (bookmark != -1) && videoView.isInPlaybackState()) {
      int pos = videoView.getCurrentPosition();

      if (Math.abs(pos - bookmark) > 5000) {
        if (pos >= 5000 && pos <= videoView.getDuration() - 5000) {
        } else {
          pos = 0;
        }
        try {
          ContentValues cv = new ContentValues();
          cv.put(VideoColumns.BOOKMARK, Integer.valueOf(pos));
          getContentResolver().update(resolvedUri, cv, null, null);
        } catch (Exception ex) {
          Log.e(TAG, "Failed to save bookmark: ", ex);
        }
      }
    }
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      // If request is cancelled, the result arrays are empty.
      case 0: {
        // A cancelled request arrives with empty arrays and is handled as a denial, which closes
        // the activity.
        if ((grantResults.length > 0) && (grantResults[0]
                                         == PackageManager.PERMISSION_GRANTED)) {
          // permission granted
          Log.i(TAG, "Read access permission to external storage has been granted");
          loadVideo();
        } else {
          // permission denied
          Log.e(TAG, "Read access permission to external storage has been denied!");
          finish();
        }
        return;
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // savedPosition is set only by onPause, so the first resume does nothing. Later resumes seek
    // back and restart playback only if the video was playing.
    if (savedPosition > 0 && videoView != null) {
      videoView.seekTo(savedPosition);
      if (wasPlaying) {
        videoView.start();
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The flags are saved only while the player is prepared; otherwise onCreate falls back to
    // playing with the controls hidden.
    if (videoView != null && videoView.isInPlaybackState()) {
      // Save these for later
      outState.putBoolean("isplaying", this.wasPlaying);
      outState.putBoolean("showcontrols", this.showControls);
    }

    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onStop() {
    // Stops the player when the activity stops; videoView is null if loadVideo never ran.
    if (videoView != null) {
      videoView.stopPlayback();
    }
    super.onStop();
  }
}
