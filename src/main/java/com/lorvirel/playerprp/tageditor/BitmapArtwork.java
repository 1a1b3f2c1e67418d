package com.lorvirel.playerprp.tageditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.jaudiotagger.tag.images.AndroidArtwork;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A picture for the tag library that Android can show. The library's own Android artwork keeps
 * the picture's bytes but reports no image and a 0x0 size; this one decodes the bytes with
 * BitmapFactory: getImage gives a Bitmap, and the size is read when the picture is set.
 */
public final class BitmapArtwork extends AndroidArtwork {

    /**
     * The given pictures (a tag's artwork list) as BitmapArtworks, in the same order; null stays
     * null.
     */
    public static List<Artwork> of(List<Artwork> list) {
        if (list == null) {
            return null;
        }
        List<Artwork> result = new ArrayList<Artwork>(list.size());
        for (Artwork art : list) {
            BitmapArtwork copy = new BitmapArtwork();
            copy.setBinaryData(art.getBinaryData());
            copy.setMimeType(art.getMimeType());
            copy.setDescription(art.getDescription());
            copy.setPictureType(art.getPictureType());
            copy.setLinked(art.isLinked());
            copy.setImageUrl(art.getImageUrl());
            copy.setImageFromData();
            result.add(copy);
        }
        return result;
    }

    @Override
    public void setFromFile(File file) throws IOException {
        super.setFromFile(file);
        setImageFromData();
    }

    /**
     * Reads the picture's size from its bytes; false, with a 0x0 size, when they hold none.
     */
    @Override
    public boolean setImageFromData() {
        byte[] data = getBinaryData();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (data != null) {
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        setWidth(Math.max(options.outWidth, 0));
        setHeight(Math.max(options.outHeight, 0));
        return options.outWidth > 0;
    }

    @Override
    public Object getImage() throws IOException {
        byte[] data = getBinaryData();
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new IOException("No picture in the artwork");
        }
        return bitmap;
    }
}
