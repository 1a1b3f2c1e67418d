/*
 * SAX handler that reads a dump of mediaitem elements and queues a stats insert on the owning
 * ImportRatingsFromDumpTask for each media-store row matching an item. A mediaitem start clears
 * the per-item values, and every other element start inside an item turns on text collection.
 * characters appends text while collection is on. endElement stores collected text in the field
 * named by the element, and at the end of a mediaitem it runs the media-store lookup, queues
 * inserts and reports progress. As in ITunesPlistHandler, the lookup argument arrays and the batch
 * list belong to the owner.
 */
package com.lorvirel.playerprp.music;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprp.MusicUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class SongBirdHandler extends DefaultHandler {
    private ImportRatingsFromDumpTask owner;
    private StringBuilder textBuffer;
    private boolean collectingText;
    private int importedCount;

    /**
     * Set when a mediaitem starts; until then every element end is ignored.
     */
    private boolean inMediaItem;
    private String album;
    private String artist;
    private String track;
    /**
     * Milliseconds, as written by SongBirdExporter.
     */
    private long playDate;
    private int skipCount;
    private int playCount;
    /**
     * 0–255 scale, converted from 0–5 stars.
     */
    private int rating;

    public SongBirdHandler(ImportRatingsFromDumpTask owner) {
        super();
        this.owner = owner;
        this.textBuffer = new StringBuilder();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public final void characters(char[] arg0, int arg1, int arg2) {
        // Whitespace between child elements of an item is kept out unless a child is open.
        if (this.collectingText) {
            this.textBuffer.append(arg0, arg1, arg2);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
     * java.lang.String, java.lang.String)
     */
    @Override
    public final void endElement(String uri, String localName, String name) {
        if (!this.inMediaItem) {
            return;
        }

        // A child element that collected text ends here; collection is turned off even when the
        // text was empty.
        if (this.collectingText) {
            this.collectingText = false;
            // An empty element such as <artist/> leaves its field at the reset default.
            if (this.textBuffer.length() > 0) {
                try {
                    if (localName.equals("last-played")) {
                        this.playDate = Long.valueOf(this.textBuffer.toString());
                    } else if (localName.equals("artist")) {
                        this.artist = this.textBuffer.toString();
                    } else if (localName.equals("track")) {
                        this.track = this.textBuffer.toString();
                    } else if (localName.equals("album")) {
                        this.album = this.textBuffer.toString();
                    } else if (localName.equals("rating")) {
                        // Maps stars to 0–255 with integer division: 3 gives 153 and 5 gives 255.
                        // Byte.valueOf throws outside -128..127, and the catch below handles it.
                        this.rating = (255 * Byte.valueOf(this.textBuffer.toString())) / 5;
                    } else if (localName.equals("play-count")) {
                        this.playCount = Integer.valueOf(this.textBuffer.toString());
                    } else if (localName.equals("skip-count")) {
                        this.skipCount = Integer.valueOf(this.textBuffer.toString());
                    }
                } catch (Exception e) {
                    // A value that fails to parse is logged and its field keeps its previous
                    // value; the buffer is still cleared below.
                    Log.e("SongBirdHandler", "Failed to parse: " + this.textBuffer.toString(), e);
                }
                this.textBuffer.delete(0, this.textBuffer.length());
            }
        } else if (localName.equals("mediaitem")) {
            // An item with neither album nor artist queues nothing and is not counted.
            if ((this.album != null) || (this.artist != null) || (this.album != null)) {
                if (this.track != null) {
                    Cursor cursor;
                    // With an album, the lookup matches title, album and artist; otherwise it
                    // matches title and artist, with a missing artist matched as "<unknown>".
                    if (this.album != null) {
                        owner.trackArgs[0] = this.track;
                        owner.trackArgs[1] = this.album;
                        owner.trackArgs[2] = (this.artist != null ? this.artist : "<unknown>");
                        cursor = MusicUtils.query(owner.context,
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                ImportRatingsFromDumpTask.dataProjection,
                                "title=? AND album=? AND artist=?", owner.trackArgs, null);
                    } else {
                        owner.titleArtistArgs[0] = this.track;
                        owner.titleArtistArgs[1] = this.artist != null ? this.artist : "<unknown>";
                        cursor = MusicUtils.query(owner.context,
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                ImportRatingsFromDumpTask.dataProjection,
                                "title=? AND artist=?", owner.titleArtistArgs, null);
                    }
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            // One insert per matching file path, with last_update set to now and
                            // location null because this format carries none.
                            owner.batchOperations.add(ContentProviderOperation
                                    .newInsert(MusicStatsUris.EXTERNAL_URI)
                                    .withValue("data", cursor.getString(0))
                                    .withValue("rating", this.rating)
                                    .withValue("last_update",
                                            System.currentTimeMillis())
                                    .withValue("play_count", this.playCount)
                                    .withValue("skip_count", this.skipCount)
                                    .withValue("last_played", this.playDate)
                                    .withValue("location", null)
                                    .build());
                        }
                        cursor.close();
                    }
                }
                // The count grows even when the item had no track title and nothing was queued.
                importedCount++;
                owner.reportProgress(importedCount);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
     * java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public final void startElement(final String uri, final String localName, final String name,
            final Attributes attributes) {
        if (localName.equals("mediaitem")) {
            this.inMediaItem = true;
            this.playDate = 0;
            this.artist = null;
            this.album = null;
            this.track = null;
            this.skipCount = 0;
            this.playCount = 0;
            this.rating = 0;
        } else if (this.inMediaItem) {
            // Every element inside an item collects text, including ones endElement does not
            // recognise; their text is cleared at their end.
            this.collectingText = true;
        }
    }
}
