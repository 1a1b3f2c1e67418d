package com.lorvirel.playerprp.playlist;

/**
 * Date rules relative to now (operator type "2"): the value is a span in seconds, e.g.
 * "Rule{dateadded^2isinthelast^1209600}" matches what was added in the last two weeks.
 */
public enum RelativeOperator implements RuleOperator {
    isinthelast;

    @Override
    public final WhereClause buildClause(SongField field, String value) {
        // The media store keeps dates in seconds, the play statistics in milliseconds.
        long unit = field.fieldType == ColumnGroup.STATS ? 1000L : 1L;
        long since = (System.currentTimeMillis() / 1000L - Long.parseLong(value)) * unit;
        return new WhereClause(field.columnName + ">?", new String[] { String.valueOf(since) });
    }
}
