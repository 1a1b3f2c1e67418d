/*
 * Pairs an int index with a long id as a value key: two instances are equal when both fields
 * match, and equal pairs get equal hashes.
 */
package com.lorvirel.playerprp;

public final class IndexedId {
	public int index;
	public long id;

	public IndexedId(int index, long id) {
		this.index = index;
		this.id = id;
	}

	@Override
	public final boolean equals(Object other) {
		if(this == other) {
			return true;
		} else if(!(other instanceof IndexedId)) {
			return false;
		} else {
			IndexedId that = (IndexedId)other;
            return that.index == this.index && that.id == this.id;
		}
	}

	@Override
	public final int hashCode() {
		int base = this.index;
		// XOR with the upper 32 bits lets ids that differ only above bit 31 hash differently;
		// index 0 contributes 31 * 527 = 16337.
		return 31 * (base + 527) + (int)(this.id ^ this.id >>> 32);
	}
}
