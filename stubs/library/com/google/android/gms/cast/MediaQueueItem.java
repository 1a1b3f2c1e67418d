package com.google.android.gms.cast;

/**
 * Stand-in for Google Cast's MediaQueueItem (play-services-cast, not served by the registry): one
 * entry of a receiver's queue, built with {@link Builder}. Only the members the app calls.
 */
public class MediaQueueItem {
    private final MediaInfo media;
    private boolean autoplay = true;

    MediaQueueItem(MediaInfo media) {
        this.media = media;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    public static class Builder {
        private final MediaQueueItem item;

        public Builder(MediaInfo media) {
            item = new MediaQueueItem(media);
        }

        public Builder setAutoplay(boolean autoplay) {
            item.autoplay = autoplay;
            return this;
        }

        public MediaQueueItem build() {
            return item;
        }
    }
}
