/*
 * The three kinds of browser rows; each row class returns one of these values from getType.
 */
package com.lorvirel.playerprp;

public enum ItemType {
    BROWSER_ITEM,
    FAVORITES_ITEM,
    HEADER_ITEM
}
