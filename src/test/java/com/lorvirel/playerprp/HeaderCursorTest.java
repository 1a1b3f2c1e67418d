/*
 * Robolectric tests of HeaderCursor over small MatrixCursors of _id and mime_type rows. A header
 * row with id -1 and the group name as its mime_type must come before the first artist, album and
 * audio row, the rows themselves must keep their order and ids, and a group with no rows gets no
 * header.
 */
package com.lorvirel.playerprp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The search screen's grouping: a header row before the first artist, album and song row. */
@RunWith(RobolectricTestRunner.class)
public class HeaderCursorTest {

    /**
     * Ids count up from 10 in the given order, so each row's id shows where it was in the input.
     */
    private static MatrixCursor rows(String... mimeTypes) {
        MatrixCursor c = new MatrixCursor(new String[] {"_id", "mime_type"});
        for (int i = 0; i < mimeTypes.length; i++) c.addRow(new Object[] {10L + i, mimeTypes[i]});
        return c;
    }

    @Test
    public void headersGoBeforeEachGroupAndRowsKeepTheirOrder() {
        HeaderCursor c = new HeaderCursor(rows("artist", "artist", "album", "audio/mpeg", "application/ogg"));
        // Five rows plus three headers give 8.
        assertEquals(8, c.getCount());
        StringBuilder seen = new StringBuilder();
        while (c.moveToNext()) seen.append(c.getString(1)).append(':').append(c.getLong(0)).append(' ');
        assertEquals("artist:-1 artist:10 artist:11 album:-1 album:12 audio:-1 audio/mpeg:13 application/ogg:14 ",
                seen.toString());
        assertTrue(c.isHeaderPosition(5));
        // Artist header, two artists, album header and album fill positions 0 to 4, so the audio
        // header is at 5; application/ogg falls into the audio group.
        assertEquals(5, c.getAudioIndex());
    }

    @Test
    public void missingGroupsGetNoHeader() {
        HeaderCursor c = new HeaderCursor(rows("audio/flac", "audio/mpeg"));
        // Two audio rows plus one audio header; position 2 is the second row, id 11, and position
        // 3 is past the end.
        assertEquals(3, c.getCount());
        assertTrue(c.moveToPosition(2));
        assertEquals(11L, c.getLong(0));
        assertFalse(c.moveToPosition(3));
        assertFalse(new HeaderCursor(rows()).moveToFirst());
    }
}
