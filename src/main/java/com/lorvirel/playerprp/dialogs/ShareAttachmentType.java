package com.lorvirel.playerprp.dialogs;

/**
 * What a shared track takes along, as ShareMusicDialog hands it to its ShareAttachmentCallback:
 * the audio file, the album art, the artist picture, or nothing but the text.
 */
public final class ShareAttachmentType {
    public static final int AUDIO = 1;
    public static final int ALBUM = 2;
    public static final int ARTIST = 3;
    public static final int NONE = 4;
}
