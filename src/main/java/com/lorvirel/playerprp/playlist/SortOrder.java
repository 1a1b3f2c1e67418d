package com.lorvirel.playerprp.playlist;

/**
 * Sort order to apply to the rules.
 */
public enum SortOrder {
	/** Random order. */
	random(0, null, null),
	/** Ascending title order. */
	title(ColumnGroup.MEDIA, "title", "title_key"),
	/** Ascending album order. */
	album(ColumnGroup.MEDIA, "album", "album_key"),
	/** Ascending artist order. */
	artist(ColumnGroup.MEDIA, "artist", "artist_key"),
	/** Descending rating order. */
	highestrating(ColumnGroup.STATS, "rating", "rating DESC"),
	/** Ascending rating order. */
	lowestrating(ColumnGroup.STATS, "rating", "rating ASC"),
	/** Most recently played order. */
	mostrecentlyplayed(ColumnGroup.STATS, "last_played", "last_played DESC"),
	/** Least recently played order. */
	leastrecentlyplayed(ColumnGroup.STATS, "last_played", "last_played ASC"),
	/** Most often played order. */
	mostoftenplayed(ColumnGroup.STATS, "play_count", "play_count DESC"),
	/** Least often played order. */
	leastoftenplayed(ColumnGroup.STATS, "play_count", "play_count ASC"),
	/** Most recently added order. */
	mostrecentlyadded(ColumnGroup.MEDIA, "date_added", "date_added DESC"),
	/** Least recently added order. */
	leastrecentlyadded(ColumnGroup.MEDIA, "date_added", "date_added ASC"),
	/**
	 * Track order, using the track column.
	 */
	tracknum(ColumnGroup.MEDIA, "track", "track");

	/** Column group to use for sorting. */
	public int category;
	/** Column to sort on. */
	public String column;
	/** Column used to order by. */
	public String orderClause;

	/**
	 * column names the field to sort on, and orderClause is the ORDER BY text. Rating, play and
	 * added orders put the direction in orderClause, while title, album and artist sort on their
	 * _key column. random has category 0 and a null column and clause.
	 */
	SortOrder(int category, String column, String orderClause) {
		this.category = category;
		this.column = column;
		this.orderClause = orderClause;
	}
}
