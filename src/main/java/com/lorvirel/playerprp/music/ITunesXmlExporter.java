/*
 * Writes stats as a property-list XML file in PlayerPro/Stats on external storage. open creates
 * the folder and file and writes the header and the opening Tracks dict. Each writeTrack call
 * appends one dict keyed by a running counter, and close ends the dicts and the writer. The writer
 * exists only after open, so calls must go open, then any number of writeTrack, then close. The
 * keys written are the ones ITunesPlistHandler reads, with play date and rating converted back to
 * its units.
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class ITunesXmlExporter implements StatsExporter {

    /**
     * Created in open; it is null before that.
     */
    private PrintWriter writer;
    private SimpleDateFormat dateFormat;
    /**
     * Running number used as both the dict key and the Track ID. It starts at 0 for each exporter
     * and advances only when a track is written.
     */
    private int trackCount;

    public ITunesXmlExporter() {
        super();
        // ISO 8601 in UTC, independent of the default locale and time zone.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        this.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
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
        // The folder is created only when it is missing; if creation fails, open throws before any
        // file is made.
        if (!root.exists() && !root.mkdirs()) {
            throw new IOException("Failed to create root dir");
        }
        
        Date now = new Date();
        // The exported_ prefix makes the dump importer skip this file when it scans the folder.
        String filename = MusicStatsHelper.fileStampFormat.format(now);
        // Writes UTF-8, matching the XML declaration, through a 16 KB buffer.
        this.writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(new File(root, "exported_" + filename + "_Itunes.xml")), "UTF-8"),
                16384));
        writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        writer.println("<!DOCTYPE plist PUBLIC \"-//Apple Computer//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">");
        writer.println("<plist version=\"1.0\">");
        writer.println("  <dict>");
        writer.println("    <key>Major Version</key><integer>1</integer>");
        writer.println("    <key>Minor Version</key><integer>1</integer>");
        writer.println("    <key>Application Version</key><string>4.1.1</string>");
        writer.println("    <key>Tracks</key>");
        writer.println("    <dict>");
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
        // A track without a path is not written, returns false, and does not use up a Track ID.
        if (path == null) {
            return false;
        }

        this.writer.print("      <key>");
        this.writer.print(trackCount);
        writer.println("</key>");
        this.writer.println("      <dict>");
        this.writer.print("          <key>Track ID</key><integer>");
        this.writer.print(trackCount);
        this.writer.println("</integer>");
        // Empty or null text fields are left out, and htmlEncode escapes markup characters so
        // titles such as "A & B" stay valid XML.
        if ((title != null) && (title.length() > 0)) {
            this.writer.print("          <key>Name</key><string>");
            this.writer.print(TextUtils.htmlEncode(title));
            this.writer.println("</string>");
        }
        if ((artist != null) && (artist.length() > 0)) {
            this.writer.print("          <key>Artist</key><string>");
            this.writer.print(TextUtils.htmlEncode(artist));
            this.writer.println("</string>");
        }
        if ((album != null) && (album.length() > 0)) {
            this.writer.print("          <key>Album</key><string>");
            this.writer.print(TextUtils.htmlEncode(album));
            this.writer.println("</string>");
        }
        // Both play-date keys are written only for a positive time: Play Date in seconds, for
        // example 1,500,000,000,000 ms becomes 1,500,000,000, and Play Date UTC in the ISO format.
        if (lastPlayed > 0) {
            this.writer.print("          <key>Play Date</key><integer>");
            this.writer.print(lastPlayed / 1000);
            this.writer.println("</integer>");
            this.writer.print("          <key>Play Date UTC</key><date>");
            this.writer.print(dateFormat.format(new Date(lastPlayed)));
            this.writer.println("</date>");
        }
        this.writer.print("          <key>Play Count</key><integer>");
        this.writer.print(playCount);
        this.writer.println("</integer>");
        this.writer.print("          <key>Rating</key><integer>");
        // Maps 0–255 to 0–100: 153 / 2.55 = 60, and 128 gives 50.2, which rounds to 50.
        this.writer.print(Math.round(rating / 2.55f));
        this.writer.println("</integer>");
        this.writer.print("          <key>Location</key><string>");
        this.writer.print(TextUtils.htmlEncode(path));
        this.writer.println("</string>");
        this.writer.println("      </dict>");
        trackCount++;
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lorvirel.playerprp.music.StatsExporter#close()
     */
    @Override
    public final void close() {
        // Closes the Tracks dict, the root dict and the plist; closing the writer flushes the
        // buffer to the file.
        this.writer.println("    </dict>");
        this.writer.println("  </dict>");
        this.writer.println("</plist>");
        this.writer.close();
    }
}
