/*
 * Receives the downloaded artwork for AlbumGetInfoFragment and finishes its art step. A successful
 * download becomes the main bitmap, and stored art at the smaller alt size becomes the second
 * bitmap. A null result falls back to stored art at main size.
 */
package com.lorvirel.playerprp.album;

import android.content.res.Resources;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.ResultCallback;
import com.lorvirel.playerprp.artwork.FileBitmapPair;

final class AlbumInfoArtCallback implements ResultCallback {

    final AlbumGetInfoFragment owner;

    AlbumInfoArtCallback(AlbumGetInfoFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(Object object) {
        FileBitmapPair result = (FileBitmapPair) object;
        owner.artDone = true;
        if (result != null) {
            owner.artBitmap = result.bitmap;
            int altHeight = owner.context.getResources()
                    .getDimensionPixelSize(R.dimen.get_info_image_alt);
            owner.altBitmap = owner.loadBitmap(altHeight, altHeight);
        } else {
            Resources res = owner.context.getResources();
            int mainHeight = res.getDimensionPixelSize(
                    R.dimen.get_info_image_main);
            owner.artBitmap = owner.loadBitmap(mainHeight, mainHeight);
        }
        // A detached fragment skips this step; its next onActivityCreated calls updateAlbumArt,
        // which sees artDone and delivers the stored bitmaps.
        if (owner.activity != null) {
            owner.activity.setAlbumArt(owner.albumArt,
                    owner.artBitmap, owner.altBitmap);
        }
        owner.dismissProgress();
    }

}
