/*
 * Accepts only non-null file names ending in ".m3u.ppo"; the directory is ignored.
 */
package com.lorvirel.playerprp.playlist;

import java.io.File;
import java.io.FilenameFilter;

final class PlaylistFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String name) {
        return name != null && name.endsWith(".m3u"+".ppo");
    }
}
