/*
 * Plain holder pairing an item id with a name and a cached flag that always starts false.
 */
package com.lorvirel.playerprp.artwork;

public final class ArtistEntry {

	public String	name;
	public boolean	cached;
	public long		itemId;

	public ArtistEntry(long itemId, String name) {
		this.itemId = itemId;
		this.name = name;
		this.cached = false;
	}
}
