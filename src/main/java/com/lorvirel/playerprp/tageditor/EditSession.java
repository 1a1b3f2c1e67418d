package com.lorvirel.playerprp.tageditor;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.tag.images.Artwork;

/**
 * Holds the state of an editing session: the loaded file, its artwork,
 * the pending callbacks and the scan task.
 */

final class EditSession {
    public TagLoadCallback tagCallback;
    public BundleCallback bundleCallback;
    public ScanTask scanTask;
    public Artwork tag;
    public AudioFile tagFile;
    final EditActivity activity;

    /**
     * All arguments are stored by reference as given, and none of them is checked for null.
     */
    public EditSession(EditActivity act, AudioFile af, Artwork tag, TagLoadCallback tlc,
            BundleCallback bc, ScanTask scan) {
        this.activity = act;
        this.tagFile = af;
        this.tag = tag;
        this.tagCallback = tlc;
        this.bundleCallback = bc;
        this.scanTask = scan;
    }
}
