/*
 * Extends MediaScanListener with requests to play or remove a track by id.
 */
package com.lorvirel.playerprp;

public interface MediaActionListener extends MediaScanListener {
   void playTrack(String source, long id, String label, boolean flag);

   void removeTrack(long id);
}
