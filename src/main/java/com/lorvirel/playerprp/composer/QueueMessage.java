package com.lorvirel.playerprp.composer;

/**
 * Queue messages used to handle updating the cursor and the selected position in
 * the background thread.
 */
final class QueueMessage {
    /**
     * what is 0 for a new cursor (payload holds the ids, extra the names), 1 for a new position
     * and 2 to stop.
     */
    final int what;
    final Object payload;
    final Object extra;

    QueueMessage(int _what, Object _payload) {
        what = _what;
        payload = _payload;
        extra = null;
    }

    QueueMessage(Object _payload, Object _extra) {
        what = 0;
        payload = _payload;
        extra = _extra;
    }
}
