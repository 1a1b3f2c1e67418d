/*
 * SAX handler that reads a property-list dump of tracks, one inner dict per track, and turns each
 * track's Name, Artist, Album, Play Count, Rating, Play Date and Location values into stats
 * inserts queued on the owning ImportRatingsFromDumpTask. When a dict starts, startElement clears
 * the per-track values, and it turns on text collection for key elements and for value elements
 * that a preceding key is waiting for. characters appends text only while collection is on.
 * endElement either notes which key was just read or stores the awaited value. When a track dict
 * closes, it looks up matching media-store rows and queues one insert per row. The lookup argument
 * arrays and the operation list belong to the owner and are reused for every track.
 */
package com.lorvirel.playerprp.music;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lorvirel.playerprp.MusicUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class ITunesPlistHandler extends DefaultHandler {
    /**
     * Task whose context, argument arrays and batch list receive the queued operations, and which
     * relays progress.
     */
    private ImportRatingsFromDumpTask owner;
    /**
     * Holds the text of the current key or awaited value, and is emptied at the end of every
     * element that collected text.
     */
    private StringBuilder textBuffer;
    /**
     * Set by startElement only for elements whose text is wanted, so whitespace between tags never
     * enters the buffer.
     */
    private boolean collectingText;
    /**
     * Number of closed dicts that had an album or artist; it is sent as progress after each one.
     */
    private int importedCount;

    /**
     * Each expect flag is set when its key element closes and cleared when a value element of the
     * matching type closes; a value of another type leaves the flag set.
     */
    private boolean expectName;
    private boolean expectAlbum;
    private boolean expectArtist;
    private boolean expectRating;
    private boolean expectPlayDate;
    private boolean expectPlayCount;
    private boolean expectLocation;
    /**
     * Set by every dict start and cleared by the next dict end, so the end of an enclosing dict
     * that comes right after a track dict queues nothing.
     */
    private boolean inDict;

    private String name;
    private String album;
    private String artist;
    private String location;
    /**
     * Milliseconds, converted from the seconds stored in the dump.
     */
    private long playDate;
    private int skipCount;
    private int playCount;
    /**
     * Rating on a 0–255 scale, converted from the dump's 0–100 scale.
     */
    private int rating;

    public ITunesPlistHandler(ImportRatingsFromDumpTask owner) {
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
        // Text outside collected elements, such as indentation, is dropped here.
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
        // The buffer holds exactly the key's text, because startElement turned collection on for
        // every key.
        if (localName.equals("key")) {
            String key = textBuffer.toString();
            if (key.equals("Name")) {
                expectName = true;
            } else if (key.equals("Artist")) {
                expectArtist = true;
            } else if (key.equals("Album")) {
                expectAlbum = true;
            } else if (key.equals("Play Date")) {
                expectPlayDate = true;
            } else if (key.equals("Play Count")) {
                expectPlayCount = true;
            } else if (key.equals("Rating")) {
                expectRating = true;
            } else if (key.equals("Location")) {
                expectLocation = true;
            }
        } else if (expectName && localName.equals("string")) {
            expectName = false;
            this.name = this.textBuffer.toString();
        } else if (expectAlbum && localName.equals("string")) {
            expectAlbum = false;
            this.album = this.textBuffer.toString();
        } else if (expectArtist && localName.equals("string")) {
            expectArtist = false;
            this.artist = this.textBuffer.toString();
        } else if (expectLocation && localName.equals("string")) {
            expectLocation = false;
            this.location = this.textBuffer.toString();
        } else if (expectPlayCount && localName.equals("integer")) {
            expectPlayCount = false;
            try {
                // A value that does not parse leaves playCount at the 0 set when the dict started.
                this.playCount = Integer.valueOf(this.textBuffer.toString());
            } catch (Exception e) {
                // Ignore
            }
        } else if (expectRating && localName.equals("integer")) {
            expectRating = false;
            try {
                // Maps 0–100 to 0–255: a Rating of 60 gives round(2.55 × 60) = 153, and 100 gives
                // 255.
                this.rating = Math.round(2.55f * Integer.valueOf(this.textBuffer
                        .toString()));
            } catch (Exception e) {
                // Ignore
            }
        } else if (expectPlayDate && localName.equals("integer")) {
            expectPlayDate = false;
            try {
                // Converts seconds to milliseconds: 1,500,000,000 becomes 1,500,000,000,000. A
                // value outside int range throws, is ignored, and leaves playDate at 0.
                this.playDate = 1000L * Integer.valueOf(this.textBuffer.toString());
            } catch (Exception e) {
                // Ignore
            }
        } else if (inDict && localName.equals("dict")) {
            inDict = false;

            // A dict with neither album nor artist queues nothing and is not counted.
            if ((this.album != null) || (this.artist != null) || (this.album != null)) {
                if (this.name != null) {
                    Cursor cursor;
                    // With an album, the lookup matches title, album and artist; without one, it
                    // matches only title and artist. A missing artist is matched as the literal
                    // "<unknown>".
                    if (this.album != null) {
                        owner.trackArgs[0] = this.name;
                        owner.trackArgs[1] = this.album;
                        owner.trackArgs[2] = this.artist != null ? this.artist : "<unknown>";
                        cursor = MusicUtils.query(owner.context,
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                ImportRatingsFromDumpTask.dataProjection,
                                "title=? AND album=? AND artist=?", owner.trackArgs, null);
                    } else {
                        owner.titleArtistArgs[0] = this.name;
                        owner.titleArtistArgs[1] = this.artist != null ? this.artist : "<unknown>";
                        cursor = MusicUtils.query(owner.context,
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                ImportRatingsFromDumpTask.dataProjection,
                                "title=? AND artist=?", owner.titleArtistArgs, null);
                    }
                    if (cursor != null) {
                        // Every matching media row, for example the same title in several files,
                        // gets its own insert keyed by the file path from the _data column, with
                        // last_update set to the current time.
                        while (cursor.moveToNext()) {
                            owner.batchOperations.add(ContentProviderOperation
                                    .newInsert(MusicStatsUris.EXTERNAL_URI)
                                    .withValue("data", cursor.getString(0))
                                    .withValue("rating", this.rating)
                                    .withValue("last_update",
                                            System.currentTimeMillis())
                                    .withValue("play_count", this.playCount)
                                    .withValue("skip_count", this.skipCount)
                                    .withValue("last_played", this.playDate)
                                    .withValue("location", this.location)
                                    .build());
                        }
                        cursor.close();
                    }
                }
                // The count grows even when the track had no name and nothing was queued.
                importedCount++;
                owner.reportProgress(importedCount);
            }
        }
        // Clearing after any collecting element makes each key or value start with an empty
        // buffer.
        if (this.collectingText) {
            textBuffer.delete(0, textBuffer.length());
            this.collectingText = false;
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
        // Resetting on each dict start keeps one track's values from carrying into the next.
        if (localName.equals("dict")) {
            inDict = true;
            playDate = 0;
            artist = null;
            album = null;
            this.name = null;
            location = null;
            skipCount = 0;
            playCount = 0;
            rating = 0;
        } else if (localName.equals("key")) {
            // Key text is always collected; value text is collected only when its element type
            // matches a key that is waiting.
            this.collectingText = true;
        } else if (expectName && localName.equals("string")) {
            this.collectingText = true;
        } else if (expectAlbum && localName.equals("string")) {
            this.collectingText = true;
        } else if (expectArtist && localName.equals("string")) {
            this.collectingText = true;
        } else if (expectRating && localName.equals("integer")) {
            this.collectingText = true;
        } else if (expectPlayCount && localName.equals("integer")) {
            this.collectingText = true;
        } else if (expectPlayDate && localName.equals("integer")) {
            this.collectingText = true;
        } else if (expectLocation && localName.equals("string")) {
            this.collectingText = true;
        }
    }
}
