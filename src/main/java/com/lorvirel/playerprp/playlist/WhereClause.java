package com.lorvirel.playerprp.playlist;

public final class WhereClause {
    /**
     * A null selection means no condition; query() tests for it to detect an absent rule group.
     */
    public final String selection;
    public final String[] selectionArgs;
    
    public WhereClause(String selection, String[] selectionArgs) {
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }
}
