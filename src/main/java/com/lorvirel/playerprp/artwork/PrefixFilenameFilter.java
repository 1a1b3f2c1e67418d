/*
 * Accepts a directory entry only when its name starts with the given prefix, ignoring the
 * directory; ArtworkCleanupTask uses it to list cached files.
 */
package com.lorvirel.playerprp.artwork;

import java.io.File;
import java.io.FilenameFilter;

public final class PrefixFilenameFilter implements FilenameFilter {
    private final String prefix;

    public PrefixFilenameFilter(String p) {
        prefix = p;
    }

    public final boolean accept(File dir, String filename) {
        if (filename.startsWith(prefix)) {
            return true;
        }
        return false;
    }
}
