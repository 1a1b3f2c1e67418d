/*
 * Four comparison operators, each turning a rule into a one-parameter SQL condition.
 */
package com.lorvirel.playerprp.playlist;

public enum ComparisonOperator implements RuleOperator {
    is("="), nis("<>"), isgreater(">"), isless("<");
    
    private final String symbol;
    
    private ComparisonOperator(String symbol) {
        this.symbol = symbol;
    }
    
    @Override
    public final WhereClause buildClause(SongField field, String value) {
        // For example, is with field duration and value "300" yields "duration=?" with the single
        // argument "300".
        StringBuilder selection = new StringBuilder(field.columnName).append(symbol).append("?");
        return new WhereClause(selection.toString(), new String[]{ value });
    }
}
