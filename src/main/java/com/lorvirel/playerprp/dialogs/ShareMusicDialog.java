/*
 * Offers a list of what to attach when sharing a song: nothing, the album art, the artist image,
 * or the audio file. Song, album and artist details travel in the arguments bundle from
 * newInstance to onCreateDialog. The album and artist rows are added only when the matching file
 * is found, and each row's position goes to ShareAttachmentListener, which reports the choice to
 * the target fragment or else the activity.
 */
package com.lorvirel.playerprp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.AlbumArtHelper;
import com.lorvirel.playerprp.artwork.ArtworkHelper;
import com.lorvirel.playerprp.artwork.model.ImageSize;

import java.util.ArrayList;
import java.util.List;

public final class ShareMusicDialog extends AppCompatDialogFragment {
    public static ShareMusicDialog newInstance(long songId, String path,
                                               long albumId, String album,
                                               long artistId, String artist) {
        ShareMusicDialog f = new ShareMusicDialog();
        Bundle args = new Bundle();
        args.putLong("songid", songId);
        args.putString("songpath", path);
        args.putLong("albumid", albumId);
        args.putString("albumname", album);
        args.putLong("artistid", artistId);
        args.putString("artistname", artist);
        f.setArguments(args);
        return f;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        Resources res = activity.getResources();
        Bundle args = getArguments();
        final long songid = args.getLong("songid");
        final String songpath = args.getString("songpath");
        final long albumid = args.getLong("albumid");
        final String albumname = args.getString("albumname");
        final long artistid = args.getLong("artistid");
        final String artistname = args.getString("artistname");

        List<String> list = new ArrayList<String>();
        list.add(res.getString(R.string.share_music_attachment_none));

        // The index is taken before the row is added, so it equals the new row's position, and -1
        // marks the row as absent. Example: with album art and artist art both found, the rows are
        // none 0, album 1, artist 2, audio 3.
        int albumindex = -1;
        if (AlbumArtHelper.hasAlbumArtFile(activity, songpath, albumname, albumid)) {
            albumindex = list.size();
            list.add(res.getString(R.string.share_music_attachment_album));
        }

        int artistindex = -1;
        // An unknown artist name skips the artwork lookup entirely.
        if (!MusicUtils.isUnknown(artistname) &&
            ArtworkHelper.findArtworkFile(artistid, artistname, ImageSize.LARGE) != null) {
            artistindex = list.size();
            list.add(res.getString(R.string.share_music_attachment_artist));
        }

        // The audio row is always present and always last; with neither album nor artist art it
        // sits at position 1.
        int audioindex = list.size();
        list.add(res.getString(R.string.share_music_attachment_audio));

        CharSequence[] items = new CharSequence[list.size()];
        list.toArray(items);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Either cast throws ClassCastException if that host lacks the interface; a target
        // fragment wins over the activity.
        ShareAttachmentCallback callback = (ShareAttachmentCallback) getTargetFragment();
        final ShareAttachmentCallback cb = callback != null ? callback : (ShareAttachmentCallback)activity;

        builder.setTitle(res.getString(R.string.share_music_attachment))
               .setItems(items, new ShareAttachmentListener(this, artistindex, cb, albumindex, audioindex));
        return builder.create();
    }
}
