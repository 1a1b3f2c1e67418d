/*
 * Shows information about an artist or composer: a title, text summaries, a linked list under the
 * genres heading, and up to two pictures. The data is fetched by an ArtistInfoFragment that
 * onCreate adds once under the tag "GetArtistInfoWorker", and the result arrives through showInfo.
 * A null result shows the technical-error dialog and ArtworkCatalog.INSTANCE shows the not-found
 * dialog. If state has already been saved, either dialog is deferred through pendingDialog until
 * onPostResume.
 */
package com.lorvirel.playerprp.artist;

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
import com.lorvirel.playerprp.artwork.model.ArtworkCatalog;
import com.lorvirel.playerprp.artwork.model.Preview;
import com.lorvirel.playerprp.artwork.model.Thumbnail;
import com.lorvirel.playerprp.dialogs.TechnicalErrorDialog;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.utils.LocaleHelper;

import java.util.List;

public class ArtistGetInfoActivity extends AppCompatActivity {

    private ImageView artImage, altArtImage;
    private TextView descriptionView;
    ScrollView infoScroll;
    private ArtworkCatalog artistInfo;
    /**
     * savedState is true between onSaveInstanceState and the next onPostResume. pendingDialog
     * records that showInfo had to hold back a dialog during that time.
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
        // Falls back to the "composer" extra when no artist name was passed.
        String artistName = intent.getStringExtra("artist");
        if(artistName == null) {
            artistName = intent.getStringExtra("composer");
        }
        // -1 is the default when no id is passed; the logo below uses the artist icon only for ids
        // of 0 or more.
        final long artistId = intent.getLongExtra("artistid", -1);
        final boolean fullscreen = intent.getBooleanExtra("fullscreen", false);
        // The literal "<unknown>" name is cleared, so the title and the worker fragment receive
        // null.
        if("<unknown>".equals(artistName)) {
            artistName = null;
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if(fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        final PlayerProSettings prefs = PlayerProSettings.forContext(this, false);
        final SkinHelper themeHelper = new SkinHelper(this, prefs);
        themeHelper.applyActivityTheme(this, R.layout.get_info);
        infoScroll = (ScrollView)findViewById(R.id.info);
        artImage = (ImageView)findViewById(R.id.art);
        altArtImage = (ImageView)findViewById(R.id.altart);
        descriptionView = (TextView)findViewById(R.id.description);
        findViewById(R.id.poweredby).setOnClickListener(new SeekBarWrapper(this));
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(artistId >= 0
                          ? themeHelper.getArtistBrowsingIcon() 
                          : themeHelper.getComposerBrowsingIcon());
        actionBar.setTitle(artistName);
        // The worker fragment is added only on first creation. After recreation the fragment
        // manager restores it, so adding it again would create a duplicate.
        if(icicle == null) {
            getSupportFragmentManager().beginTransaction()
                .add(ArtistInfoFragment.newInstance(artistId, artistName), "GetArtistInfoWorker").commit();
        }
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        savedState = false;
        // The dialog type is chosen from artistInfo at this point, using the same null / INSTANCE
        // test as showInfo.
        if(pendingDialog) {
            pendingDialog = false;
            if(artistInfo == null) {
                showTechError();
            } else if (artistInfo == ArtworkCatalog.INSTANCE) {
                showNotFound();
            }
        }
    }
    @Override
    public void onSaveInstanceState(final Bundle outcicle) {
        savedState = true;
        super.onSaveInstanceState(outcicle);
    }
    private void showTechError() { 
        // The tag check means repeated failures show only one error dialog.
        final TechnicalErrorDialog fragment = (TechnicalErrorDialog)getSupportFragmentManager().findFragmentByTag("TechnicalErrorDialog");
        if(fragment == null) {
            final TechnicalErrorDialog fragmentNew = TechnicalErrorDialog.newInstance();
            fragmentNew.setCancelable(false);
            fragmentNew.show(getSupportFragmentManager(), "TechnicalErrorDialog");
        }
    }
    private void showNotFound() {
        final ArtistNotFoundDialog fragment = (ArtistNotFoundDialog)getSupportFragmentManager().findFragmentByTag("NotFoundFragment");
        if(fragment == null) {
            final ArtistNotFoundDialog fragmentNew = ArtistNotFoundDialog.newInstance();
            fragmentNew.setCancelable(false);
            fragmentNew.show(getSupportFragmentManager(), "NotFoundFragment");
        }
    }
    public final void showInfo(final ArtworkCatalog info, final Bitmap portrait, final Bitmap landscape) {
        // The result is stored before the checks so onPostResume can pick the right deferred
        // dialog.
        artistInfo = info;
        if(info == null) {
            if(!savedState) {
                showTechError();
            } else {
                pendingDialog = true;
            }
        } else if(info == ArtworkCatalog.INSTANCE) {
            if(!savedState) {
                showNotFound();
            } else {
                pendingDialog = true;
            }
        } else {
            final Resources res = getResources();
            final SpannableStringBuilder sb = new SpannableStringBuilder();
            // A leading blank line comes before the name.
            sb.append("\n");
            // Layout: the getName() text in large style, then each thumbnail's getContent() text in
            // small style, then the previews as a dashed list under the album_info_genres heading.
            int start = sb.length();
            sb.append(info.getName());
            // EXCLUSIVE_EXCLUSIVE keeps text appended after the name from taking on the large
            // style.
            sb.setSpan(new TextAppearanceSpan(this, R.style.PlayerPro_TextAppearance_Large), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append("\n");
            final List<Thumbnail> thumbnails = info.getThumbnails();
            if(thumbnails != null && thumbnails.size() > 0) {
                for(int i = 0; i < thumbnails.size(); i++) {
                    final Thumbnail thumbnailEntry = thumbnails.get(i);
                    start = sb.length();
                    final String summary = thumbnailEntry.getContent();
                    if(summary == null || summary.length() == 0) {
                        sb.append(res.getString(R.string.artist_info_na));
                    } else {
                        // Raw newlines are turned into <br> before Html.fromHtml, because HTML
                        // parsing would otherwise collapse them into spaces.
                        sb.append(Html.fromHtml(summary.replaceAll("\n", "<br>")));
                    }
                    sb.setSpan(createSmallSpan(), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The blank lines are added only when at least one summary was written.
                sb.append("\n\n");
            }
            final List<Preview> previews = info.getPreviews();
            if(previews != null && previews.size() > 0) {
                start = sb.length();
                sb.append(res.getString(R.string.album_info_genres));
                sb.setSpan(new TextAppearanceSpan(this, R.style.PlayerPro_TextAppearance_Medium), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append("\n\n");
                start = sb.length();
                for (int i = 0; i < previews.size(); i++) {
                    final Preview previewEntry = previews.get(i);
                    sb.append("- ");
                    final String title = previewEntry.getLink();
                    final String location = previewEntry.getName();
                    if(title != null && title.length() != 0) {
                        // getLink() becomes the link target and getName() the visible text. Links
                        // are clickable only because of the LinkMovementMethod set below.
                        sb.append(Html.fromHtml("<a href=\"" + title + "\">" + location + "</a>"));
                    } else {
                        // Without a link target, the name is added as plain, non-clickable text.
                        sb.append(new SpannableString(location));
                    }
                    sb.append("\n");
                }
                // A single small-style span covers the whole list, from the first dash to the last
                // newline.
                sb.setSpan(createSmallSpan(), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append("\n\n");
            }
            descriptionView.setText(sb);
            // Without this movement method, the link spans added above would show but not respond
            // to taps.
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            Bitmap back = portrait;
            Bitmap fore = landscape;
            // When the portrait is null the landscape image moves to the main view: portrait null
            // and landscape L gives back=L and fore=null, so only artImage is set.
            if(portrait == null) {
                back = landscape;
                fore = null;
            }
            artImage.setImageBitmap(back);
            artImage.setVisibility(View.VISIBLE);
            // The second image view is set and shown only when both images exist. Otherwise its
            // state is not changed here.
            if(fore != null) {
                altArtImage.setImageBitmap(fore);
                altArtImage.setVisibility(View.VISIBLE);
            }
            // Posted so that ArtistBitmapSetter runs later on the UI thread, after the text and
            // images set above.
            infoScroll.post(new ArtistBitmapSetter(this, back));
        }
    }

    private Object createSmallSpan() {
        // A new span object is made for each use, because setting the same span instance again on
        // a Spannable moves it instead of adding a second range.
        return new TextAppearanceSpan(this, R.style.PlayerPro_TextAppearance_Small);
    }

}
