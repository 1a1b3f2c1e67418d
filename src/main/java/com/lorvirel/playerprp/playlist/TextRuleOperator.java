package com.lorvirel.playerprp.playlist;

import android.provider.MediaStore;

/**
 * Rule operators and function to build selection clause.
 *
 * For text fields:
 * Matching is either done using the field or the _key field. In the case of _key
 * fields the value to be compared against has to be the output of the keyFor function.
 * When using the _key field the LIKE and NOT LIKE operators require extra escaping
 * using backslash.
 *
 */
public enum TextRuleOperator implements RuleOperator {
    /**
     * $ in the value template is replaced by the user value, and % is the LIKE wildcard, so
     * contains with "rock" binds "%rock%". The escaped pattern declares backslash as the escape
     * character for the _key path.
     */
    contains("LIKE ?", "LIKE ? ESCAPE '\\'", "%$%", true),
    ncontains("NOT LIKE ?", "NOT LIKE ? ESCAPE '\\'", "%$%", true),
    is("=?", "=?", "$", false),
    nis("<>?", "<>?", "$", false),
    startswith("LIKE ?", "LIKE ? ESCAPE '\\'", "$%", true),
    /**
     * endswith sets useFirstColumn to false, so it always matches the plain column, never the _key
     * column.
     */
    endswith("LIKE ?", "LIKE ? ESCAPE '\\'", "%$", false);

    // The operator part of the where clause
    private final String pattern;
    // The operator part of the where clause when using the _key column
    private final String escapedPattern;
    // The right part of the where clause
    private final String valueTemplate;
    // Whether to use the keyColumn when available (text fields)
    private final boolean useFirstColumn;

    /**
     * Create a rule matching an operator with a where clause template.
     *
     * @param pattern
     *            The SQL operator template.
     * @param escapedPattern
     * 			  The pattern used with the _key field
     * @param valueTemplate
     *            The template for the comparison data, using $ as a placeholder
     *            for the user value.
     * @param useFirstColumn
     *            Whether to use the _key column when the field has one.
     */
    TextRuleOperator(String pattern, String escapedPattern, String valueTemplate, boolean useFirstColumn) {
        this.pattern = pattern;
        this.escapedPattern = escapedPattern;
        this.valueTemplate = valueTemplate;
        this.useFirstColumn = useFirstColumn;
    }

    /**
     * Given a field and a comparison value build a where clause.
     *
     * For text fields:
     * The comparison field is the _key field when available and requested. In the
     * case of the _key field the where clause uses the escaped key equivalent of the
     * comparison value.
     *
     * @param field
     *            The field to match.
     * @param value
     *            The value to compare the field to.
     * @return The where clause to be used.
     */
    @Override
    public WhereClause buildClause(SongField field, String value) {
        String column = useFirstColumn ? field.keyColumn : field.columnName;
        boolean useKey = useFirstColumn;
        // Fall back to the plain column when the field has no key column. The plain pattern is
        // then used and the value is left unescaped.
        if (column == null) {
            column = field.columnName;
            useKey = false;
        }

        String leftValue = useKey ? escapedPattern : pattern;
        if (useKey) {
        	// Escape the backslash before % and _, or the backslashes added for them would be
        	// doubled again. For example, "50%" becomes "50\%", which ESCAPE '\' reads as a
        	// literal percent sign.
        	value = MediaStore.Audio.keyFor(value);
        	value = value.replace("\\", "\\\\");
        	value = value.replace("%", "\\%");
        	value = value.replace("_", "\\_");
        }
        // String.replace is literal, so a $ inside the user value is copied as is. On the plain
        // column path, any % or _ in the value still acts as a LIKE wildcard.
        return new WhereClause(new StringBuilder(column).append(" ").append(leftValue).toString(),
                new String[] { valueTemplate.replace("$", value) });
    }
}
