/*
 * Lets an implementer hand out its SkinHelper through a single getter.
 */
package com.lorvirel.playerprp.skin;

public interface HolderSource {
    SkinHelper getHolder();
}
