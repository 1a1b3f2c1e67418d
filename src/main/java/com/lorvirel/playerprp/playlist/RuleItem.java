package com.lorvirel.playerprp.playlist;

/**
 * The editor's state of one rule row: its index, the date picked for it (month from 0), the kind
 * of field chosen and the operator to restore when the row is first shown (-1 for none).
 */
final class RuleItem {
    int index;
    int year;
    int month;
    int day;
    boolean initialized;
    boolean isBoolean;
    boolean isDate;
    boolean isDuration;
    boolean isRating;
    int operatorPosition = -1;
}
