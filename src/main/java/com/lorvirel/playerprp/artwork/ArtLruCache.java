package com.lorvirel.playerprp.artwork;

final class ArtLruCache extends android.support.v4.g.i
{
   ArtLruCache()
   {
      // Passes a fixed 3 to the superclass constructor; nothing else is configured.
      super(3);
   }
}
