package com.lorvirel.playerprp.playlist;

public enum SongField {
    /**
     * Constant names are persisted and parsed with valueOf. fieldType decides which table query()
     * sends a rule to. keyColumn is set only for media text columns.
     */
    title      (ConditionMode.TEXT,   ColumnGroup.MEDIA, "title",         "title_key"),
    album      (ConditionMode.TEXT,   ColumnGroup.MEDIA, "album",         "album_key"),
    artist     (ConditionMode.TEXT,   ColumnGroup.MEDIA, "artist",        "artist_key"),
    genre      (ConditionMode.TEXT,   ColumnGroup.GENRE, "name",          null),
    duration   (ConditionMode.NUMBER, ColumnGroup.MEDIA, "duration",      null),
    year       (ConditionMode.NUMBER, ColumnGroup.MEDIA, "year",          null),
    dateadded  (ConditionMode.DATE,   ColumnGroup.MEDIA, "date_added",    null),
    datemodified
               (ConditionMode.DATE,   ColumnGroup.MEDIA, "date_modified", null),
    rating     (ConditionMode.NUMBER, ColumnGroup.STATS, "rating",        null),
    playcount  (ConditionMode.NUMBER, ColumnGroup.STATS, "play_count",    null),
    skipcount  (ConditionMode.NUMBER, ColumnGroup.STATS, "skip_count",    null),
    lastplayed (ConditionMode.DATE,   ColumnGroup.STATS, "last_played",   null),
    /**
     * data_store and data_stats hold file paths; query() uses them for the folder restriction and
     * to join statistics rows to songs.
     */
    data_store (ConditionMode.TEXT,   ColumnGroup.MEDIA, "_data",         null),
    ispodcast  (ConditionMode.NUMBER, ColumnGroup.MEDIA, "is_podcast",    null),
    data_stats (ConditionMode.TEXT,   ColumnGroup.STATS, "data",          null);
    
    public int     dataType;
    public int     fieldType;
    public String  columnName;
    public String  keyColumn;
    
    SongField(int dataType, int fieldType, String columnName, String keyColumn) {
        this.dataType   = dataType;
        this.fieldType  = fieldType;
        this.columnName = columnName;
        this.keyColumn  = keyColumn;
    }
    
}
