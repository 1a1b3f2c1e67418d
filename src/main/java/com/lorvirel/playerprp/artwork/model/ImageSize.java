/*
 * Size slots used as keys when an ImageSizeMap stores images.
 */
package com.lorvirel.playerprp.artwork.model;

public enum ImageSize {
	SMALL,
	MEDIUM,
	LARGE,
	SQUARE,
	ORIGINAL
}
