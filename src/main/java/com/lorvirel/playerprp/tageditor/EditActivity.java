/*
 * Lets the user edit the tags of one audio file, or a shared set of tags across several tracks,
 * then writes them back and starts a media rescan. onCreate reads the starting values from intent
 * extras, shows them, and starts a background read for a single track (trackId, trackPath) or a
 * common-tag lookup for several tracks (trackIds). Those tasks report back through setAudioFile or
 * restoreFields, and both of these run populateFields to copy the tag values into the widgets.
 * Artwork can be replaced by a picked image or a search result, each downscaled and loaded through
 * setArtwork, or restored with onResetArtwork; fileArtwork and artwork are compared by reference
 * to detect a change. tagEditorSave builds a commit job whose callback is the scan task shared
 * with showProgress, uiHandler and finishWithResult, and an EditSession carries the loaded data
 * and running tasks across configuration changes.
 */
package com.lorvirel.playerprp.tageditor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.method.SingleLineTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.ResultCallback;
import com.lorvirel.playerprp.TaskCallback;
import com.lorvirel.playerprp.artwork.AlbumArtHelper;
import com.lorvirel.playerprp.artwork.ArtworkHelper;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;
import com.lorvirel.playerprp.artwork.BitmapHelper;
import com.lorvirel.playerprp.artwork.GenreArtCache;
import com.lorvirel.playerprp.artwork.GoogleArtPickerActivity;
import com.lorvirel.playerprp.artwork.model.ImageSize;
import com.lorvirel.playerprp.dialogs.ArtworkPickerListener;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.utils.LocaleHelper;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagField;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.id3.AbstractID3v2Frame;
import org.jaudiotagger.tag.id3.framebody.FrameBodyCOMM;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.reference.GenreTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

/**
 * Implements ArtworkPickerListener, so the artwork picker can call back onPickFromSdcard,
 * onPickFromInternet, onArtworkSet and onResetArtwork; the click listener on the artwork view is
 * given this instance.
 */
public class EditActivity extends AppCompatActivity implements ArtworkPickerListener {

    static {
        // Runs once when the class loads, before any tag is read, so every AudioFile handled here
        // uses the library's Android option.
        TagOptionSingleton.getInstance().setAndroid(true);
    }

    /**
     * Each id defaults to -1 when its extra is absent, and the code throughout tests against -1
     * rather than 0 to decide what the editor was opened for.
     */
    long trackId;
    long albumId;
    long artistId;
    long genreId;
    /**
     * Set once in onCreate from whether the intent carried a composer. This happens before
     * populateFields overwrites composer with the file's value, so it reflects how the editor was
     * opened, not what the file holds.
     */
    boolean composerPresent;
    /**
     * Non-null only when several tracks are edited together; it switches populateFields and
     * tagEditorSave into multi-track mode with per-field check boxes.
     */
    private long[] trackIds;
    String trackPath;
    /**
     * These hold the starting value of each field, first from the extras and then from the file;
     * tagEditorSave compares the edited text against them to decide whether anything changed.
     */
    private String title;
    private String album;
    String artist;
    String composer;
    private String albumArtist;
    String genre;
    private String year;
    private String trackNum;
    private String comment;
    private String lyrics;
    /**
     * The two are compared by reference, not by content. A newly picked image is a new object and
     * so counts as a change, while onResetArtwork brings back the same object and counts as none.
     */
    Artwork fileArtwork; // Artwork read from the file
    Artwork artwork; // Artwork set in the image view

    /**
     * Set from a finished single-track load or from a retained EditSession; when it is non-null,
     * tagEditorSave takes the single-file branch.
     */
    private AudioFile audioFile;
    /**
     * Load callbacks are kept so they can be detached in onDestroy and handed to the next
     * instance; setAudioFile and restoreFields clear them once a result arrives.
     */
    private BundleCallback multiLoadTask;
    private TagLoadCallback singleLoadTask;
    ScanTask scanTask;

    private EditText titleEdit;
    private EditText albumEdit;
    private EditText artistEdit;
    private EditText composerEdit;
    private EditText albumArtistEdit;
    private AutoCompleteTextView genreEdit;
    private EditText yearEdit;
    private EditText trackNumEdit;
    private EditText commentEdit;
    private EditText lyricsEdit;
    private ImageView artworkView;
    private TextView artworkDimen;

    private CheckBox albumCheck;
    private CheckBox artistCheck;
    private CheckBox composerCheck;
    private CheckBox albumArtistCheck;
    private CheckBox genreCheck;
    private CheckBox yearCheck;
    private CheckBox trackNumCheck;
    private CheckBox commentCheck;
    private CheckBox artworkCheck;

    /**
     * Created on the first call to showProgress and dismissed in finishWithResult and onDestroy.
     */
    private ProgressDialog progressDialog;
    View rootView; // root container, used for the artwork background

    /**
     * These request codes let onActivityResult tell the three returned results apart.
     */
    private static final int REQUEST_CODE_GOOGLE_ART_PICKER = 4;
    private static final int REQUEST_CODE_GET_PERMISSIONS = 42;
    private static final int REQUEST_CODE_CHOOSE_PICTURE = 3;

    // flags who enable/disable fullscreen mode
    private boolean fullscreen;

    private PlayerProSettings appSettings;
    private SkinHelper themeResources;

    /**
     * onCreate re-posts message 1 for a retained scan that is in state 1, and onDestroy removes
     * any pending message 1.
     */
    final Handler uiHandler = new ModifiedBroadcastHandler(this);

    /**
     * Reads the data from the given URI and saves it to disk.
     *
     * @param uri The URI to copy data from
     * @return The file it was copied to
     */
    private File readArtworkFile(Uri uri) {
        // The image's file path is looked up through the media store first. A query that throws,
        // returns null or has no row leaves path null, and the code then opens the URI instead.
        Cursor cursor = null;
        String path = null;
        try {
            cursor = MediaStore.Images.Media.query(getContentResolver(), uri, new
                    String []{MediaStore.Images.ImageColumns.DATA});
        } catch (Exception e) {
            Log.e(EditActivity.class.getSimpleName(), "Failed to execute query: ", e);
        }
        if (cursor != null) {
            // If the query returns nothing, the URI itself is opened below.
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        InputStream is = null;
        try {
            // A path that exists but cannot be read also takes the URI branch.
            if (path != null && new File(path).canRead()) {
                // If the data appears to be a local file, load that first
                is = new FileInputStream(new File(path));
            } else {
                // Otherwise try to open the URI
                is = getContentResolver().openInputStream(uri);
            }
        } catch (FileNotFoundException e) {
            Log.e(EditActivity.class.getSimpleName(), "Could not open stream to: ", e);
        }
        // If both branches fail, is stays null and the method returns null, which onActivityResult
        // treats as no image picked.
        if (is != null) {
            return ArtworkHelper2.saveStreamToTempFile(is);
        }
        return null;
    }

    /**
     * Shows or updates the progress dialog while saving tags (0) or updating the media store (1).
     */
    void showProgress(int taskType, int percent) {
        // taskType 0 means saving and 1 means media store update; any other value neither creates
        // nor changes the dialog. For a single file the percent is ignored; for several tracks it
        // fills the format, so percent 37 passes "37%". The first call creates an indeterminate,
        // non-cancelable dialog.
        if (progressDialog == null) {
            if (taskType == 0) {
                if (this.trackPath != null) {
                    progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_saving_tags), true, false);
                } else {
                    String updatingMsg = getString(R.string.dialog_saving_progress_song_tags);
                    progressDialog = ProgressDialog.show(this, "", String.format(updatingMsg, percent + "%"), true, false);
                }
            } else if (taskType == 1) {
                progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_updating_mediastore), true, false);
            }
        } else {
            // Later calls reuse the existing dialog and only change its message, so repeated
            // progress updates don't stack dialogs.
            if (taskType == 0) {
                if (this.trackPath != null) {
                    progressDialog.setMessage(getString(R.string.dialog_saving_tags));
                } else {
                    String updatingMsg = getString(R.string.dialog_saving_progress_song_tags);
                    progressDialog.setMessage(String.format(updatingMsg, percent + "%"));
                }
            } else if (taskType == 1) {
                progressDialog.setMessage(getString(R.string.dialog_updating_mediastore));
            }
        }
    }

    /**
     * Downscales the given artwork if it is too big and writes the result to disk.
     *
     * @param source The file to process
     * @return The downscaled file, which will either be the input file or a new temporary file.
     * Null if there was an error.
     */
    private File downscaleArtwork(File source) {
        // Decodes only the bounds first, so the size check allocates no pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        File result = null;
        int width = options.outWidth;
        int height = options.outHeight;
        int maxSize = ArtworkHelper2.getDefaultArtworkSize(this);
        // Scaling starts when either side is over the limit; with a limit of 500, a 1200x400 image
        // is scaled and a 500x500 one is not. When the image fits, the same File object is
        // returned, and onActivityResult detects this by reference so it does not delete the image
        // it still has to load.
        if (width > maxSize || height > maxSize) {
            Bitmap img = BitmapHelper.decodeSampledFile(source, width, height, maxSize, maxSize, options);
            if (img == null) {
                return null;
            }
            result = ArtworkHelper2.saveBitmapToTempFile(img);
            if (result == null) {
                // We failed to write out the file, so bail.
                return null;
            }
            // The bitmap is recycled only after it has been written out.
            img.recycle();
        } else {
            result = source;
        }
        return result;
    }

    /**
     * Sets the artwork picture and dimensions labels based on the given file.
     *
     * @param file The File with the artwork to display
     */
    private void setArtwork(File file) {
        // A non-null file replaces artwork only if it decodes; on failure the previous image,
        // label and artwork stay as they were. A null file clears artwork and shows the
        // placeholder, which tagEditorSave then counts as a change.
        if (file != null) {
            Artwork art =  new BitmapArtwork();
            try {
                art.setFromFile(file);
                artworkView.setImageBitmap((Bitmap)art.getImage());
                artworkDimen.setText(art.getWidth() + "x" + art.getHeight());
                artwork = art;
            } catch (Exception e) {
                Log.e(EditActivity.class.getSimpleName(), "Failed to set artwork: ", e);
            }
        } else {
            artworkView.setImageBitmap(themeResources.getPickartFailedBitmap());
            artworkDimen.setText(R.string.pickart_na);
            artwork = null;
        }
    }

    /**
     * Copies values into the widgets. With an AudioFile loaded, each tag value is read first, each
     * in its own try, so one unreadable field becomes an empty string without losing the rest.
     * Without a file, the values from the extras or from the EditSession are shown as they are. A
     * null value leaves its widget untouched.
     */
    private void populateFields() {
        // Load fields from audio file
        if (audioFile != null) {
            // If the file has no tag, each getFirst below throws on the null tag and every text
            // field becomes empty.
            Tag tag = audioFile.getTag();
            try {
                title = tag.getFirst(FieldKey.TITLE);
            } catch (Exception ex) {
                title = "";
            }
            try {
                album = tag.getFirst(FieldKey.ALBUM);
            } catch (Exception ex) {
                album = "";
            }
            try {
                artist = tag.getFirst(FieldKey.ARTIST);
            } catch (Exception ex) {
                artist = "";
            }
            try {
                composer = tag.getFirst(FieldKey.COMPOSER);
            } catch (Exception ex) {
                composer = "";
            }
            try {
                albumArtist = tag.getFirst(FieldKey.ALBUM_ARTIST);
            } catch (Exception ex) {
                albumArtist = "";
            }
            try {
                genre = tag.getFirst(FieldKey.GENRE);
            } catch (Exception ex) {
                genre = "";
            }
            try {
                // Among ID3v2 comment frames, the first with an empty description wins. If ID3v2
                // frames exist but all carry a description, comment stays empty. The generic
                // getFirst fallback runs only when no ID3v2 frame was seen, as with other tag
                // formats.
                comment = "";
                boolean found = false;
                List<TagField> list = tag.getFields(FieldKey.COMMENT);
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        TagField e = list.get(i);
                        if (e instanceof AbstractID3v2Frame) {
                            found = true;
                            FrameBodyCOMM c = (FrameBodyCOMM) ((AbstractID3v2Frame) e).getBody();
                            if ("".equals(c.getDescription())) {
                                comment = c.getText();
                                break;
                            }
                        }
                    }
                }
                if (!found) {
                    comment = tag.getFirst(FieldKey.COMMENT);
                }
            } catch (Exception ex) {
                comment = "";
            }
            try {
                trackNum = tag.getFirst(FieldKey.TRACK);
            } catch (Exception ex) {
                trackNum = "";
            }
            try {
                year = tag.getFirst(FieldKey.YEAR);
            } catch (Exception ex) {
                year = "";
            }

            // Clean up fields
            try {
                int trackInt = Integer.valueOf(trackNum.trim());
                trackNum = String.valueOf(trackInt);
            } catch (Exception ex) {
                trackNum = "";
            }
            try {
                // For example, "2004-05-12" fails the first parse and "2004" is then taken from
                // its first four characters. A value shorter than four characters that is not a
                // number ends up empty.
                try {
                    int yearInt = Integer.valueOf(year.trim());
                    year = String.valueOf(yearInt);
                } catch (NumberFormatException e) {
                    // The tag might be a full yyyy-mm-dd date, so try to get just the year out
                    int yearInt = Integer.valueOf(year.substring(0, 4));
                    year = String.valueOf(yearInt);
                }
            } catch (Exception ex) {
                year = "";
            }
            // A numeric genre reference in parentheses is replaced by the name GenreTypes gives
            // that id, so "(17)" becomes the name for id 17. Ids of 0 or at or above
            // getMaxGenreId, unclosed parentheses and non-numeric contents keep the raw text.
            if (genre.startsWith("(")) {
                int parentheseEnd = genre.indexOf(")");
                if (parentheseEnd != -1) {
                    String g = genre.substring(1, parentheseEnd);
                    try {
                        int genreNum = Integer.valueOf(g);
                        if (genreNum > 0 && genreNum < GenreTypes.getMaxGenreId()) {
                            GenreTypes list = GenreTypes.getInstanceOf();
                            genre = list.getValueForId(genreNum);
                        }
                    }
                    catch (Exception e) {
                    }
                }
            }
            try {
                lyrics = tag.getFirst(FieldKey.LYRICS);
            } catch (Exception ex) {
                lyrics = "";
            }

            // Pick the first non-linked artwork with valid dimensions
            try {
                // Linked images and images with no readable size are skipped; if reading fails,
                // the file is treated as having no artwork.
                List<Artwork> list = BitmapArtwork.of(tag.getArtworkList());
                if (list != null) {
                    for (int i = 0, nsize = list.size(); i < nsize; i++) {
                        Artwork art = list.get(i);
                        if (!art.isLinked() && art.getWidth() > 0 && art.getHeight() > 0) {
                            fileArtwork = art;
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                fileArtwork = null;
            }

            // Artwork already in place, such as an image restored from an EditSession, is kept, so
            // repopulating does not undo a pick.
            if (artwork == null) {
                artwork = fileArtwork;
            }
        }

        if (trackIds != null) {
            // Title and lyrics are hidden when editing several tracks.
            findViewById(R.id.tracktitlegroup).setVisibility(View.GONE);
            findViewById(R.id.tracklyricsgroup).setVisibility(View.GONE);
            // Also force the check boxes to be visible.
            albumCheck.setVisibility(View.VISIBLE);
            artistCheck.setVisibility(View.VISIBLE);
            composerCheck.setVisibility(View.VISIBLE);
            albumArtistCheck.setVisibility(View.VISIBLE);
            genreCheck.setVisibility(View.VISIBLE);
            yearCheck.setVisibility(View.VISIBLE);
            trackNumCheck.setVisibility(View.VISIBLE);
            commentCheck.setVisibility(View.VISIBLE);
            // Artwork can be group-edited only when the editor was opened for an album or an
            // artist; otherwise its whole group is hidden.
            if (albumId == -1 && artistId == -1) {
                findViewById(R.id.trackartworkgroup).setVisibility(View.GONE);
            } else {
                artworkCheck.setVisibility(View.VISIBLE);
            }
        } else if (lyrics != null) {
            lyricsEdit.setText(lyrics);
        }

        if (title != null) {
            titleEdit.setText(title);
        }
        // In multi-track mode, a present value pre-checks its box, so it is passed on save unless
        // the user unchecks it.
        if (album != null) {
            albumEdit.setText(album);
            if (trackIds != null) {
                albumCheck.setChecked(true);
            }
        }
        if (artist != null) {
            artistEdit.setText(artist);
            if (trackIds != null) {
                artistCheck.setChecked(true);
            }
        }
        if (composer != null) {
            composerEdit.setText(composer);
            if (trackIds != null) {
                composerCheck.setChecked(true);
            }
        }
        if (albumArtist != null) {
            albumArtistEdit.setText(albumArtist);
            if (trackIds != null) {
                albumArtistCheck.setChecked(true);
            }
        }
        if (genre != null) {
            genreEdit.setText(genre);
            if (trackIds != null) {
                genreCheck.setChecked(true);
            }
        }
        if (year != null) {
            yearEdit.setText(year);
            if (trackIds != null) {
                yearCheck.setChecked(true);
            }
        }
        if (trackNum != null) {
            trackNumEdit.setText(trackNum);
            if (trackIds != null) {
                trackNumCheck.setChecked(true);
            }
        }
        if (comment != null) {
            commentEdit.setText(comment);
            if (trackIds != null) {
                commentCheck.setChecked(true);
            }
        }

        // The image shown comes from artwork, which may differ from fileArtwork after a pick or a
        // retained session.
        if (artwork != null) {
            try {
                artworkView.setImageBitmap((Bitmap)artwork.getImage());
                artworkDimen.setText(artwork.getWidth() + "x" + artwork.getHeight());
            } catch (Exception e) {
                Log.e(EditActivity.class.getSimpleName(), "Failed to set initial artwork: ", e);
            }
            if (trackIds != null) {
                artworkCheck.setChecked(true);
            }
        } else {
            artworkView.setImageBitmap(themeResources.getPickartFailedBitmap());
            artworkDimen.setText(R.string.pickart_na);
        }
    }

    private void hideKeyboard() {
        // Called before leaving the screen so the soft keyboard does not stay up; each edit
        // field's window token is passed in turn.
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        inputMgr.hideSoftInputFromWindow(albumEdit.getWindowToken(), 0);
        inputMgr.hideSoftInputFromWindow(artistEdit.getWindowToken(), 0);
        inputMgr.hideSoftInputFromWindow(composerEdit.getWindowToken(), 0);
        inputMgr.hideSoftInputFromWindow(albumArtistEdit.getWindowToken(), 0);
        inputMgr.hideSoftInputFromWindow(genreEdit.getWindowToken(), 0);
        inputMgr.hideSoftInputFromWindow(trackNumEdit.getWindowToken(), 0);
        inputMgr.hideSoftInputFromWindow(yearEdit.getWindowToken(), 0);
        inputMgr.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        inputMgr.hideSoftInputFromWindow(lyricsEdit.getWindowToken(), 0);
    }

    /**
     * Uses the artwork of the edited item as the background of the root view.
     */
    void updateBackground() {
        // The image source is chosen in this order: album, artist, genre, then the track's own
        // album when the editor wasn't opened for a composer, else the composer's artwork. Missing
        // art falls back to the unknown-album drawable, and any exception or OutOfMemoryError
        // clears the background to transparent.
        try {
            Bitmap bitmap = null;
            if (albumId != -1) {
                bitmap = AlbumArtHelper.getAlbumArtByPath(this, null, Long.valueOf(albumId));
            } else if (artistId != -1) {
                bitmap = ArtworkHelper.loadArtwork(Long.valueOf(artistId), artist, ImageSize.LARGE);
            } else if (genreId != -1) {
                bitmap = GenreArtCache.getGenreArt(genre);
            } else if (!composerPresent) {
                if (trackId != -1) {
                    // The track's album id is looked up in the media store, because albumId is -1
                    // on this path.
                    Cursor cursor = MusicUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            new String[]{"album_id"}, "_id=" + trackId, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            long trackAlbumId = cursor.getLong(0);
                            bitmap = AlbumArtHelper.getAlbumArtByPath(this, trackPath, Long.valueOf(trackAlbumId));
                        }
                        cursor.close();
                    }
                }
            } else {
                bitmap = ArtworkHelper.loadArtwork(Long.valueOf(-1L), composer, ImageSize.LARGE);
            }
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.albumart_unknown);
            }
            if (bitmap != null) {
                MusicUtils.setBackground(rootView, bitmap, 48);
                // Recycled right after setBackground returns; this method does not use the bitmap
                // again.
                bitmap.recycle();
                return;
            }
            rootView.setBackgroundColor(0);
        } catch (Exception | OutOfMemoryError e) {
            rootView.setBackgroundColor(0);
        }
    }

    @Override
    public final void onResetArtwork() {
        // Reverts to what the file holds. Because this is the same reference as fileArtwork,
        // tagEditorSave sees no artwork change afterwards.
        artwork = fileArtwork;
        if (artwork != null) {
            try {
                artworkView.setImageBitmap((Bitmap)artwork.getImage());
                artworkDimen.setText(artwork.getWidth() + "x" + artwork.getHeight());
            } catch (Exception e) {
                Log.e(EditActivity.class.getSimpleName(), "Failed to set artwork: ", e);
            }
        } else {
            artworkView.setImageBitmap(themeResources.getPickartFailedBitmap());
            artworkDimen.setText(R.string.pickart_na);
        }
    }

    /**
     * Keys read from the Bundle given to restoreFields; title, track number, comment and artwork
     * have none.
     */
    private static final String KEY_ALBUM = "album";
    private static final String KEY_ARTIST = "artist";
    private static final String KEY_COMPOSER = "composer";
    private static final String KEY_ALBUMARTIST = "album_artist";
    private static final String KEY_GENRE = "genre";
    private static final String KEY_YEAR = "year";
    /**
     * An absent key reads as false, which shows the write error dialog.
     */
    private static final String KEY_WRITE_AVAILABLE = "write";

    /**
     * Receives the result of the multi-track common-tag lookup. It clears the load task, shows the
     * current values, then overwrites them with any shared values found. A null Bundle leaves the
     * fields as populateFields set them, and the write check with its dialog runs only on Lollipop
     * and later.
     */
    public final void restoreFields(Bundle instance) {
        multiLoadTask = null;
        populateFields();
        if (instance != null) {
            String text = instance.getString(KEY_ALBUM);
            if (text != null) {
                albumEdit.setText(text);
            }
            text = instance.getString(KEY_ARTIST);
            if (text != null) {
                artistEdit.setText(text);
            }
            text = instance.getString(KEY_COMPOSER);
            if (text != null) {
                composerEdit.setText(text);
            }
            text = instance.getString(KEY_ALBUMARTIST);
            if (text != null) {
                albumArtistEdit.setText(text);
            }
            text = instance.getString(KEY_GENRE);
            if (text != null) {
                genreEdit.setText(text);
            }
            text = instance.getString(KEY_YEAR);
            if (text != null) {
                yearEdit.setText(text);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                boolean writeAvailable = instance.getBoolean(KEY_WRITE_AVAILABLE);
                if (!writeAvailable) {
                    WriteErrorDialogFragment errorDlg = WriteErrorDialogFragment.newInstance(null);
                    errorDlg.show(getSupportFragmentManager(), "TagWriteErrorFragment");
                }
            }
        }
    }

    /**
     * Receives the single-track load result. A null file shows the tag error dialog and leaves the
     * fields as the extras set them. On Lollipop and later, when the app holds no persisted URI
     * permission and the file cannot be written in place, a write error dialog naming trackPath is
     * shown, but editing continues.
     */
    public final void setAudioFile(AudioFile file) {
        singleLoadTask = null;
        if (file != null) {
            audioFile = file;
            populateFields();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final ContentResolver cr = getContentResolver();
                final List<UriPermission> permissions = cr.getPersistedUriPermissions();
                if (permissions.size() == 0
                        && !com.lorvirel.playerprp.tageditor.jaudiotagger.c.StorageAccess.canWriteInPlace(audioFile.getFile())) {
                    WriteErrorDialogFragment errorDlg = WriteErrorDialogFragment.newInstance(trackPath);
                    errorDlg.show(getSupportFragmentManager(), "TagWriteErrorFragment");
                }
            }
        } else {
            TagErrorDialogFragment errorDlg = TagErrorDialogFragment.newInstance(trackPath);
            errorDlg.show(getSupportFragmentManager(), "TagErrorFragment");
        }
    }

    /**
     * Picker callback for a ready image file; setArtwork treats null as clearing the artwork.
     */
    @Override
    public final void onArtworkSet(File file) {
        setArtwork(file);
    }

    @Override
    public final void onPickFromSdcard() {
        // Lets the user choose any image through a chooser; the result comes back under
        // REQUEST_CODE_CHOOSE_PICTURE.
        Intent chooseFileIntent = new Intent();
        chooseFileIntent.setType("image/*");
        chooseFileIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(
                Intent.createChooser(chooseFileIntent,
                        getString(R.string.pick_art_app)),
                REQUEST_CODE_CHOOSE_PICTURE);
    }

    @Override
    public final void onPickFromInternet() {
        Bundle args = new Bundle();
        // The search text is built from the current values. With artist "A" and album field "B", a
        // track search becomes "A B". A track uses the loaded artist and an album uses the artist
        // field as edited. With no id set, the text stays a single space and no mode flag is
        // added.
        String searchtext = " ";
        if (trackId != -1) {
            searchtext = albumEdit.getText().toString();
            if (artist != null) {
                searchtext = artist + " " + searchtext;
            }
            args.putBoolean("istrack", true);
        } else if (albumId != -1) {
            searchtext = albumEdit.getText().toString();
            String albumArtist = artistEdit.getText().toString();
            if (albumArtist.length() > 0 ) {
                searchtext = albumArtist + " " + searchtext;
            }
            args.putBoolean("isalbum", true);
        } else if (artistId != -1) {
            searchtext = artistEdit.getText().toString();
            args.putBoolean("isartist", true);
        }
        args.putString("searchtext", searchtext);
        args.putBoolean("fullscreen", fullscreen);

        Intent i = new Intent();
        i.setClass(this, GoogleArtPickerActivity.class);
        i.putExtras(args);
        startActivityForResult(i, REQUEST_CODE_GOOGLE_ART_PICKER);
    }

    /**
     * Both image requests follow the same steps: downscale, delete the original if a new file was
     * made, load the result into the view, then delete the loaded file. A failed downscale deletes
     * the original and leaves the artwork unchanged, and cancelled results do nothing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_GOOGLE_ART_PICKER: {
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns a file path in the "data" extra.
                    File file = new File(data.getStringExtra("data"));
                    File scaledFile = downscaleArtwork(file);
                    if (scaledFile == null) {
                        file.delete();
                        break;
                    }
                    if (scaledFile != file) {
                        file.delete();
                    }
                    setArtwork(scaledFile);
                    // Deleted only after setArtwork has read it.
                    scaledFile.delete();
                }
            } break;
            case REQUEST_CODE_CHOOSE_PICTURE: {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    // A URI that cannot be resolved or opened yields null and changes nothing.
                    File file = readArtworkFile(uri);
                    if (file != null) {
                        File scaledFile = downscaleArtwork(file);
                        if (scaledFile == null) {
                            file.delete();
                            break;
                        }
                        if (scaledFile != file) {
                            file.delete();
                        }
                        setArtwork(scaledFile);
                        scaledFile.delete();
                    }
                }
            } break;
            case REQUEST_CODE_GET_PERMISSIONS: {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    // Persists both read and write access to the granted URI, so the permission
                    // check in setAudioFile finds a persisted permission on later loads.
                    final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    final ContentResolver cr = getContentResolver();
                    cr.takePersistableUriPermission(uri, takeFlags);
                    Log.i(EditActivity.class.getSimpleName(),
                          "Added root folder to persistable Uri permissions: " + uri.toString());
                    Toast.makeText(this, getString(R.string.edittrack_error_notify_success), Toast.LENGTH_SHORT).show();
                }
            } break;
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with the chosen language before any resources are resolved.
        Context newContext = LocaleHelper.applyLanguage(context);
        super.attachBaseContext(newContext);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The extras carry the starting values, so the fields can be filled before the file is
        // read. An absent string extra is null, and its widget stays empty until a load returns.
        Intent i = getIntent();

        trackId = i.getLongExtra("trackid", -1);
        trackIds = i.getLongArrayExtra("trackids");
        trackPath = i.getStringExtra("trackpath");
        title = i.getStringExtra("tracktitle");
        album = i.getStringExtra("trackalbum");
        artist = i.getStringExtra("trackartist");
        composer = i.getStringExtra("trackcomposer");
        albumArtist = i.getStringExtra("trackalbumartist");
        genre = i.getStringExtra("trackgenre");
        year = i.getStringExtra("trackyear");
        trackNum = i.getStringExtra("tracknum");
        comment = i.getStringExtra("trackcomment");
        lyrics = i.getStringExtra("tracklyrics");
        albumId = i.getLongExtra("albumid", -1);
        artistId = i.getLongExtra("artistid", -1);
        genreId = i.getLongExtra("genreid", -1);
        composerPresent = composer != null;
        fullscreen = i.getBooleanExtra("fullscreen", false);
        if (fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        appSettings = PlayerProSettings.forContext(this, false);
        themeResources = new SkinHelper(this, appSettings);
        // The layout id goes to applyActivityTheme, and nothing else here sets a content view, so
        // the view lookups below depend on this call.
        themeResources.applyActivityTheme(this, R.layout.edit_tags);

        ActionBar actionBar = getSupportActionBar();
        Drawable logo;
        // The logo follows the same priority as updateBackground: album, artist, genre, composer,
        // then a single song.
        if (albumId != -1) {
            logo = themeResources.getAlbumBrowsingIcon();
        }
        else if (artistId != -1) {
            logo = themeResources.getArtistBrowsingIcon();
        }
        else if (genreId != -1) {
            logo = themeResources.getGenreBrowsingIcon();
        }
        else if (composer != null) {
            logo = themeResources.getComposerBrowsingIcon();
        }
        else {
            logo = themeResources.getSongsBrowsingIcon();
        }
        actionBar.setLogo(logo);
        actionBar.setTitle(R.string.tageditor_title);

        View separator = findViewById(R.id.separator);
        separator.setBackgroundColor(themeResources.getThemeColor());

        TextView view = (TextView) findViewById(R.id.editinfo);
        String formatString;
        // trackId takes precedence over trackIds; with neither, the info text keeps its layout
        // value.
        if (trackId != -1) {
            formatString = getString(R.string.tageditor_single);
            view.setText(String.format(formatString, trackPath));
        } else if (trackIds != null) {
            formatString = getString(R.string.tageditor_multiple);
            view.setText(formatString);
        }

        titleEdit = (EditText) findViewById(R.id.tracktitle);
        titleEdit.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        titleEdit.setHorizontallyScrolling(true);
        albumEdit = (EditText) findViewById(R.id.trackalbum);
        albumEdit.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        albumEdit.setHorizontallyScrolling(true);
        artistEdit = (EditText) findViewById(R.id.trackartist);
        artistEdit.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        artistEdit.setHorizontallyScrolling(true);
        composerEdit = (EditText) findViewById(R.id.trackcomposer);
        composerEdit.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        composerEdit.setHorizontallyScrolling(true);
        albumArtistEdit = (EditText) findViewById(R.id.trackalbumartist);
        albumArtistEdit.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        albumArtistEdit.setHorizontallyScrolling(true);
        genreEdit = (AutoCompleteTextView) findViewById(R.id.trackgenre);
        // Genre suggestions come from the library's genre list in alphabetical order.
        ArrayAdapter<String> genreAdapter = new ArrayAdapter<String>(this,
            R.layout.edit_dropdown_item, GenreTypes.getInstanceOf().getAlphabeticalValueList());
        genreEdit.setAdapter(genreAdapter);
        yearEdit = (EditText) findViewById(R.id.trackyear);
        yearEdit.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        yearEdit.setHorizontallyScrolling(true);
        trackNumEdit = (EditText) findViewById(R.id.tracknum);
        trackNumEdit.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        trackNumEdit.setHorizontallyScrolling(true);
        commentEdit = (EditText) findViewById(R.id.trackcomment);
        lyricsEdit = (EditText) findViewById(R.id.tracklyrics);

        artworkView = (ImageView) findViewById(R.id.trackartwork);
        artworkView.setOnClickListener(new ArtworkAddClickListener(this));
        artworkDimen = (TextView) findViewById(R.id.trackartworkdimen);

        albumCheck = (CheckBox) findViewById(R.id.trackalbum_check);
        artistCheck = (CheckBox) findViewById(R.id.trackartist_check);
        composerCheck = (CheckBox) findViewById(R.id.trackcomposer_check);
        albumArtistCheck = (CheckBox) findViewById(R.id.trackalbumartist_check);
        genreCheck = (CheckBox) findViewById(R.id.trackgenre_check);
        yearCheck = (CheckBox) findViewById(R.id.trackyear_check);
        trackNumCheck = (CheckBox) findViewById(R.id.tracknum_check);
        commentCheck = (CheckBox) findViewById(R.id.trackcomment_check);
        artworkCheck = (CheckBox) findViewById(R.id.trackartwork_check);

        // Initialised before any load or write check uses StorageAccess.
        com.lorvirel.playerprp.tageditor.jaudiotagger.c.StorageAccess.init(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Non-null after a configuration change, in which case the previous instance's file,
        // artwork and task are reused instead of reading the file again. Only one task is resumed,
        // checked in the order tag load, group load, scan.
        EditSession savedInfo = (EditSession) getLastCustomNonConfigurationInstance();
        if (savedInfo != null) {
            audioFile = savedInfo.tagFile;
            artwork = savedInfo.tag;
            populateFields();
            if (savedInfo.tagCallback != null) {
                singleLoadTask = savedInfo.tagCallback;
                singleLoadTask.setActivity(this);
            } else if (savedInfo.bundleCallback != null) {
                multiLoadTask = savedInfo.bundleCallback;
                multiLoadTask.setActivity(this);
            } else if (savedInfo.scanTask != null) {
                scanTask = savedInfo.scanTask;
                scanTask.setActivity(EditActivity.this);
                // Recreates the dialog for the scan's current state and progress, because
                // onDestroy dismissed the old one.
                showProgress(scanTask.getState(), scanTask.getProgress());
                // The old instance's pending timeout went with it (onDestroy), so it starts again.
                if (scanTask.getState() == 1) {
                    uiHandler.sendEmptyMessageDelayed(1, 4000);
                }
            }
        } else {
            populateFields();

            // Starts the background load that matches the mode and keeps its callback in
            // singleLoadTask or multiLoadTask. With neither trackId nor trackIds, only the extras
            // are shown.
            if (trackId != -1) {
                singleLoadTask = new TagLoadCallback(this);
                ReadAudioFileTask task = new ReadAudioFileTask(this, trackPath, singleLoadTask);
                task.execute(new Void[0]);
            } else if (trackIds != null) {
                multiLoadTask = new BundleCallback(this);
                TrackGetCommonTagTask task = new TrackGetCommonTagTask(this, trackIds, multiLoadTask);
                task.execute(new Void[0]);
            }
        }

        // Deferred until the root view is attached
        rootView = findViewById(R.id.root);
        rootView.post(new RefreshRunnable(this));
    }

    @Override
    public void onDestroy() {
        // Dismissed here so the dialog's window does not outlive the activity; a retained scan
        // recreates it in the next onCreate.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (scanTask != null) {
            scanTask.setActivity(null);
        }
        // A pending scan timeout would finish this instance, not the next one.
        uiHandler.removeMessages(1);
        // Detached here; the next instance reattaches these tasks through setActivity when they
        // come back in an EditSession.
        if (singleLoadTask != null) {
            singleLoadTask.setActivity(null);
        }
        if (multiLoadTask != null) {
            multiLoadTask.setActivity(null);
        }
        super.onDestroy();
    }

    /**
     * Reports RESULT_OK in every case, so callers must read the "success" flag and the "num"
     * count. A save with no changes reports success with count 0; finishCancelled reports false
     * with -1.
     */
    public final void finishWithResult(boolean success, int retagCount) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        Intent i = new Intent();
        i.putExtra("success", success);
        i.putExtra("num", retagCount);
        setResult(RESULT_OK, i);
        finish();
    }

    public final void finishCancelled() {
        finishWithResult(false, -1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation finishes without setting a result, so the caller gets the default
        // cancelled result.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the loaded file, the current artwork and all three task references to the next
        // instance, which onCreate reads back.
        return new EditSession(this, audioFile, artwork, singleLoadTask, multiLoadTask, scanTask);
    }

    @Override
    protected void onSaveInstanceState(Bundle outcicle) {
        // Adds nothing of its own; state across a rotation travels through the retained
        // EditSession instead.
        super.onSaveInstanceState(outcicle);
    }

    public void tagEditorCancel(View cancelButton) {
        // Layout click handler that leaves without writing and without setting a result.
        hideKeyboard();
        finish();
    }

    public void tagEditorSave(View saveButton) {
        // Layout click handler. With a loaded file it writes that file; otherwise, with trackIds,
        // it writes the selected fields to every track; with neither, it finishes as a failure.
        hideKeyboard();
        if (audioFile != null) {
            String newTitle = titleEdit.getText().toString();
            String newAlbum = albumEdit.getText().toString();
            String newArtist = artistEdit.getText().toString();
            String newComposer = composerEdit.getText().toString();
            String newAlbumArtist = albumArtistEdit.getText().toString();
            String newGenre = genreEdit.getText().toString();
            String newYear = yearEdit.getText().toString();
            String newTrackNum = trackNumEdit.getText().toString();
            String newComment = commentEdit.getText().toString();
            String newLyrics = lyricsEdit.getText().toString();

            // Exit without writing any changed values when none exist
            if (title.equals(newTitle) && album.equals(newAlbum)
            && artist.equals(newArtist) && composer.equals(newComposer) && albumArtist.equals(newAlbumArtist)
            && genre.equals(newGenre) && trackNum.equals(newTrackNum) && year.equals(newYear)
            && comment.equals(newComment) && lyrics.equals(newLyrics)
            && fileArtwork == artwork) {
                finishWithResult(true, 0);
                return;
            }

            // Shown before the job starts; the percent of -1 is ignored for a single file.
            showProgress(0, -1);
            // The scan task is built first and passed as the commit job's callback. It is stored
            // in scanTask so an EditSession can carry it across a configuration change.
            scanTask = new SingleFileScanTask(EditActivity.this, trackPath);
            TrackCommitTagTask job =  new TrackCommitTagTask(
                EditActivity.this,
                audioFile, trackId,
                title, newTitle,
                album, newAlbum,
                artist, newArtist,
                composer, newComposer,
                albumArtist, newAlbumArtist,
                genre, newGenre,
                year, newYear,
                trackNum, newTrackNum,
                comment, newComment,
                lyrics, newLyrics,
                fileArtwork, artwork,
                (ResultCallback) scanTask);
            job.execute(new Void[0]);
        } else if (trackIds != null) {
            // An unchecked box leaves its value null, marking a field the user chose to leave out
            // of the group write.
            String newAlbum = null;
            if (albumCheck.isChecked()) {
                newAlbum = albumEdit.getText().toString();
            }
            String newArtist = null;
            if (artistCheck.isChecked()) {
                newArtist = artistEdit.getText().toString();
            }
            String newComposer = null;
            if (composerCheck.isChecked()) {
                newComposer = composerEdit.getText().toString();
            }
            String newAlbumArtist = null;
            if (albumArtistCheck.isChecked()) {
                newAlbumArtist = albumArtistEdit.getText().toString();
            }
            String newGenre = null;
            if (genreCheck.isChecked()) {
                newGenre = genreEdit.getText().toString();
            }
            String newYear = null;
            if (yearCheck.isChecked()) {
                newYear = yearEdit.getText().toString();
            }
            String newTrackNum = null;
            if (trackNumCheck.isChecked()) {
                newTrackNum = trackNumEdit.getText().toString();
            }
            String newComment = null;
            if (commentCheck.isChecked()) {
                newComment = commentEdit.getText().toString();
            }
            // Unchecked artwork makes old and new the same reference, so the no-change test below
            // passes for artwork.
            Artwork oldArtwork = fileArtwork;
            Artwork newArtwork = fileArtwork;
            if (artworkCheck.isChecked()) {
                newArtwork = artwork;
            }
            // Exit without writing anything when no field is checked and no artwork changed
            if (newAlbum == null && newArtist == null && newComposer == null && newAlbumArtist == null && newGenre == null
            && newYear == null && newTrackNum == null && newComment == null && newArtwork == oldArtwork) {
                finishWithResult(true, 0);
                return;
            }

            // The multi-track message starts at "0%".
            showProgress(0, 0);
            scanTask = new MediaScanTask(EditActivity.this, trackIds);
            GroupCommitTagTask job =  new GroupCommitTagTask(
                EditActivity.this,
                trackIds,
                newAlbum,
                newArtist,
                newComposer,
                newAlbumArtist,
                newGenre,
                newYear,
                newTrackNum,
                newComment,
                oldArtwork,
                newArtwork,
                (TaskCallback) scanTask);
            job.execute(new Void[0]);
        } else {
            // Neither a loaded file nor a track list is available, so there is nothing to write.
            finishWithResult(false, -1);
        }
    }
}
