/*
 * Holds one rule's field, operator and value, and parses the "Rule{...}" form that
 * SmartPlaylist.serialize() writes, choosing the operator enum from a one-digit type code.
 */
package com.lorvirel.playerprp.playlist;

/**
 * A representation of a single rule in a smart playlist.
 */
public final class SmartRule {
    public final SongField     field;
    public final RuleOperator  operator;
    public final String        value;
    
    public SmartRule(SongField field,
                      RuleOperator operator,
                      String value)
    {
        this.field = field;
        this.operator = operator;
        this.value = value;
    }
    
    /**
     * Example: "Rule{artist^0startswith^Foo}" gives field artist, type "0", so
     * TextRuleOperator.startswith, and value "Foo". Returns null when no Rule{ marker is present;
     * an unknown type digit throws IllegalArgumentException, and an unknown name throws from
     * valueOf.
     */
    public static SmartRule parse(String rule) {
        int marker = rule.indexOf("Rule{");
        if (marker != -1) {
            int n = marker + 5;
            int f = rule.indexOf("^", n);
            SongField field = SongField.valueOf(rule.substring(n, f));
            n = f + 1;
            // Operator type, a single character
            f = n + 1;
            String opType = rule.substring(n, f);
            // The operator name starts right after the digit, with no separator between them.
            n = f;
            f = rule.indexOf("^", n);
            String opString = rule.substring(n, f);
            RuleOperator operator;
            if ("0".equals(opType)) {
                operator = TextRuleOperator.valueOf(opString);
            } else if ("1".equals(opType)) {
                operator = ComparisonOperator.valueOf(opString);
            } else if ("2".equals(opType)) {
                operator = RelativeOperator.valueOf(opString);
            } else {
                throw new IllegalArgumentException("Bad props: "+rule);
            }
            n = f + 1;
            // The value runs up to the first } after the second ^.
            f = rule.indexOf("}", n);
            String value = rule.substring(n, f);
            return new SmartRule(field, operator, value);
        }
        return null;
    }
}
