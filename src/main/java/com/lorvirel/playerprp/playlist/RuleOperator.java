/*
 * Lets operator enums build a parameterized condition and report their ordinal.
 */
package com.lorvirel.playerprp.playlist;

public interface RuleOperator {
    public WhereClause buildClause(SongField field, String value);

    int ordinal();
}
