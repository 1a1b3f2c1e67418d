/*
 * Writes stats as an XML file with a properties root and one mediaitem element per track. It uses
 * the same PlayerPro/Stats folder and timestamped exported_ naming as the property-list exporter,
 * but with a _Songbird suffix. open must come before any writeTrack and close after the last one,
 * because the writer is created in open. Missing values are written as empty self-closing
 * elements, which SongBirdHandler reads as leaving its defaults.
 */
package com.lorvirel.playerprp.music;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;

final class SongBirdExporter implements StatsExporter {

    private PrintWriter writer;

    public SongBirdExporter() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lorvirel.playerprp.music.StatsExporter#open()
     */
    @Override
    public final void open() throws IOException {
        File root = new File(Environment.getExternalStorageDirectory(),
                "/PlayerPro/Stats");
        if (!root.exists() && !root.mkdirs()) {
            throw new IOException("Failed to create root dir");
        }

        Date now = new Date();
        // The exported_ prefix makes the dump importer skip this file.
        String filename = MusicStatsHelper.fileStampFormat.format(now);
        // UTF-8 output through a 16 KB buffer, matching the XML declaration written next.
        this.writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(new File(root, "exported_" + filename + "_Songbird.xml")), "UTF-8"),
                16384));
        writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        writer.println("<properties file-version=\"2.0\" write-last-played=\"true\" write-date-added=\"false\">");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lorvirel.playerprp.music.StatsExporter#writeTrack(java.lang.String,
     * java.lang.String, java.lang.String, long, long, long, long,
     * java.lang.String)
     */
    @Override
    public final boolean writeTrack(String artist, String title, String album,
            long lastPlayed, long rating, long playCount, long skipCount,
            String path) {
        // This format has no location element, so path is not written; every call writes an item
        // and returns true.
        this.writer.println("  <mediaitem>");
        
        if (lastPlayed > 0) {
            this.writer.print("    <last-played>");
            // Written in raw milliseconds, which is the unit SongBirdHandler reads back.
            this.writer.print(lastPlayed);
            this.writer.println("</last-played>");
        } else {
            this.writer.println("    <last-played/>");
        }

        // htmlEncode escapes markup characters; null or empty text becomes an empty element.
        if ((artist != null) && (artist.length() > 0)) {
            this.writer.print("    <artist>");
            this.writer.print(TextUtils.htmlEncode(artist));
            this.writer.println("</artist>");
        } else {
            this.writer.println("    <artist/>");
        }

        if ((title != null) && (title.length() > 0)) {
            this.writer.print("    <track>");
            this.writer.print(TextUtils.htmlEncode(title));
            this.writer.println("</track>");
        } else {
            this.writer.println("    <track/>");
        }

        if ((album != null) && (album.length() > 0)) {
            this.writer.print("    <album>");
            this.writer.print(TextUtils.htmlEncode(album));
            this.writer.println("</album>");
        } else {
            this.writer.println("    <album/>");
        }

        // Duration is always written empty.
        this.writer.println("    <duration/>");
        this.writer.print("    <rating>");
        // Maps 0–255 to 0–5 stars: 153 × 5 / 255 = 3.0 gives 3, and 128 gives 2.51, which rounds
        // to 3.
        this.writer.print(Math.round(rating * 5f / 255f));
        this.writer.println("</rating>");
        
        // Zero counts become empty elements; on import, empty text leaves the count at 0.
        if (playCount > 0) {
            this.writer.print("    <play-count>");
            this.writer.print(playCount);
            this.writer.println("</play-count>");
        } else {
            this.writer.println("    <play-count/>");
        }

        if (skipCount > 0) {
            this.writer.print("    <skip-count>");
            this.writer.print(skipCount);
            this.writer.println("</skip-count>");
        } else {
            this.writer.println("    <skip-count/>");
        }
        
        this.writer.println("  </mediaitem>");
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lorvirel.playerprp.music.StatsExporter#close()
     */
    @Override
    public final void close() {
        // Closes the root element; closing the writer flushes the buffer.
        this.writer.println("</properties>");
        this.writer.close();
    }
}
