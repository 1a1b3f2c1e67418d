/*
 * Shows web information about one album: its title, its summaries, a list of linked entries under
 * the genres heading, and the album art with an alternate picture. onCreate builds the views and
 * adds the worker fragment on first creation only. setAlbumArt then either fills the views or
 * shows an error or a not-found dialog. savedState and pendingDialog hold back a dialog for a
 * result that arrives after onSaveInstanceState, and onPostResume shows it.
 */
package com.lorvirel.playerprp.album;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.model.Artwork;
import com.lorvirel.playerprp.artwork.model.Preview;
import com.lorvirel.playerprp.artwork.model.Thumbnail;
import com.lorvirel.playerprp.dialogs.TechnicalErrorDialog;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.utils.LocaleHelper;

import java.util.List;

/**
 * Shows an album's info from the web. Extras: album, artist, albumid, fullscreen (numtracks,
 * firstyear and lastyear are passed too). The data and art are loaded by the retained worker
 * AlbumGetInfoFragment, which reports back through setAlbumArt.
 */
public class AlbumGetInfoActivity extends AppCompatActivity {

    private ImageView artImage, altArtImage;
    private TextView descriptionView;
    ScrollView infoScroll;
    /**
     * Last value given to setAlbumArt; onPostResume uses it to choose which held-back dialog to
     * show.
     */
    private Artwork albumInfo;
    /**
     * savedState runs from onSaveInstanceState to onPostResume; pendingDialog marks a failure or a
     * not-found result that arrived in between.
     */
    private boolean savedState, pendingDialog;

    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
    }

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        final Intent intent = getIntent();
        final String albumName = intent.getStringExtra("album");
        final String artistName = intent.getStringExtra("artist");
        // albumId is -1 when the extra is absent and is passed on to the worker as given.
        final long albumId = intent.getLongExtra("albumid", -1);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (intent.getBooleanExtra("fullscreen", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        final SkinHelper themeHelper = new SkinHelper(this, PlayerProSettings.forContext(this, false));
        themeHelper.applyActivityTheme(this, R.layout.get_info);
        infoScroll = (ScrollView)findViewById(R.id.info);
        artImage = (ImageView)findViewById(R.id.art);
        altArtImage = (ImageView)findViewById(R.id.altart);
        descriptionView = (TextView)findViewById(R.id.description);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(themeHelper.getAlbumBrowsingIcon());
        actionBar.setTitle(albumName);
        actionBar.setSubtitle(artistName);
        // The worker is added only on first creation; after recreation the fragment manager
        // restores the retained one.
        if (icicle == null) {
            // The tag identifies the worker in the fragment manager; commit runs the add
            // asynchronously.
            getSupportFragmentManager().beginTransaction()
                .add(AlbumGetInfoFragment.newInstance(albumId, albumName, artistName), "GetAlbumInfoWorker").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        savedState = false;
        // A result that arrived after state was saved shows its dialog now.
        if (pendingDialog) {
            pendingDialog = false;
            // pendingDialog is set only for these two values, so a null info gives the technical
            // error and Artwork.INSTANCE gives not found.
            if (albumInfo == null) {
                showTechError();
            } else if (albumInfo == Artwork.INSTANCE) {
                showNotFound();
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        savedState = true;
        super.onSaveInstanceState(outState);
    }

    private void showTechError() {
        // Looking up the tag first prevents a second copy when the dialog is already showing, for
        // example one restored after recreation.
        if (getSupportFragmentManager().findFragmentByTag("TechnicalErrorDialog") == null) {
            final TechnicalErrorDialog fragment = TechnicalErrorDialog.newInstance();
            fragment.setCancelable(false);
            fragment.show(getSupportFragmentManager(), "TechnicalErrorDialog");
        }
    }

    private void showNotFound() {
        if (getSupportFragmentManager().findFragmentByTag("NotFoundFragment") == null) {
            final AlbumInfoNotFoundDialog fragment = AlbumInfoNotFoundDialog.newInstance();
            fragment.setCancelable(false);
            fragment.show(getSupportFragmentManager(), "NotFoundFragment");
        }
    }

    /**
     * A null info means the load failed, and Artwork.INSTANCE means nothing was found. Any other
     * value is shown as its title, its summaries and its links, with the album art and the
     * alternate picture.
     */
    public final void setAlbumArt(final Artwork info, final Bitmap art, final Bitmap altArt) {
        // Stored before the branch so that a held-back dialog can later tell failure from not
        // found; Artwork.INSTANCE is matched by identity.
        albumInfo = info;
        if (info == null || info == Artwork.INSTANCE) {
            if (savedState) {
                pendingDialog = true;
            } else if (info == null) {
                showTechError();
            } else {
                showNotFound();
            }
            return;
        }
        final Resources res = getResources();
        final SpannableStringBuilder sb = new SpannableStringBuilder();
        // Layout: a blank line, the name in the large style, a line break, the summaries, then the
        // previews list.
        sb.append("\n");
        int start = sb.length();
        sb.append(info.getName());
        sb.setSpan(new TextAppearanceSpan(this, R.style.PlayerPro_TextAppearance_Large), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append("\n");
        final List<Thumbnail> thumbnails = info.getThumbnails();
        if (thumbnails != null && thumbnails.size() > 0) {
            for (Thumbnail entry : thumbnails) {
                start = sb.length();
                final String summary = entry.getContent();
                // A null or empty summary shows the album_info_na string; the summaries are
                // appended one after another with no separator.
                if (summary == null || summary.length() == 0) {
                    sb.append(res.getString(R.string.album_info_na));
                } else {
                    // Raw newlines are turned into <br> first because HTML parsing collapses them;
                    // "a\nb" becomes "a<br>b" and renders as two lines.
                    sb.append(Html.fromHtml(summary.replaceAll("\n", "<br>")));
                }
                sb.setSpan(createSmallSpan(), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            sb.append("\n\n");
        }
        final List<Preview> previews = info.getPreviews();
        if (previews != null && previews.size() > 0) {
            start = sb.length();
            sb.append(res.getString(R.string.album_info_genres));
            sb.setSpan(new TextAppearanceSpan(this, R.style.PlayerPro_TextAppearance_Medium), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append("\n\n");
            start = sb.length();
            for (Preview entry : previews) {
                sb.append("- ");
                // getLink gives the href and getName the visible text; with a link L and name N,
                // the markup <a href="L">N</a> becomes a clickable span.
                final String title = entry.getLink();
                final String location = entry.getName();
                if (title != null && title.length() != 0) {
                    sb.append(Html.fromHtml("<a href=\"" + title + "\">" + location + "</a>"));
                } else {
                    sb.append(new SpannableString(location));
                }
                sb.append("\n");
            }
            // A single small span covers the whole list, from the first "- " to the last line
            // break.
            sb.setSpan(createSmallSpan(), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append("\n\n");
        }
        descriptionView.setText(sb);
        // LinkMovementMethod makes the link spans respond to taps.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        // Without the album art, the alternate picture takes the main view.
        Bitmap back = art;
        Bitmap fore = altArt;
        // Example: art null and altArt present means the main view shows altArt, and the alternate
        // view stays as the layout left it.
        if (art == null) {
            back = altArt;
            fore = null;
        }
        artImage.setImageBitmap(back);
        // The main view is made visible even when back is null.
        artImage.setVisibility(View.VISIBLE);
        if (fore != null) {
            altArtImage.setImageBitmap(fore);
            altArtImage.setVisibility(View.VISIBLE);
        }
        // The runnable gets the picture now in the main view and runs on the UI thread after the
        // work already queued there.
        infoScroll.post(new SetBitmapRunnable(this, back));
    }

    private Object createSmallSpan() {
        // A new span is made for each call because one span object set on the builder twice would
        // only be moved, not copied.
        return new TextAppearanceSpan(this, R.style.PlayerPro_TextAppearance_Small);
    }
}
