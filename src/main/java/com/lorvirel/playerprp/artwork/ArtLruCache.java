/*
 * LruCache with maximum size 3, so it holds at most three entries under the default size of one
 * per entry.
 */
package com.lorvirel.playerprp.artwork;

import android.support.v4.util.LruCache;

final class ArtLruCache extends LruCache
{
   ArtLruCache()
   {
      super(3);
   }
}
