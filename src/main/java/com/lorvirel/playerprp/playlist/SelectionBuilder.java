package com.lorvirel.playerprp.playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for building selection clauses. Each appended clause is combined
 * with the previous ones using the given match type. This class is
 * <em>not</em> thread safe.
 */
public final class SelectionBuilder {
	/**
	 * Selection.
	 */
	private final StringBuilder selection = new StringBuilder();

	/**
	 * Selection arguments.
	 */
	private final List<String> selectionArgs = new ArrayList<String>();

	/**
	 * Return selection string for current state.
	 *
	 * @return The selection and its arguments, each null when empty.
	 */
	public WhereClause build() {
		String[] args = null;
		if (selectionArgs.size() > 0) {
			args = new String[selectionArgs.size()];
			selectionArgs.toArray(args);
		}
		return new WhereClause(selection.length() > 0 ? selection.toString() : null, args);
	}

	/**
	 * Append the given clause to the current state, using the given match type
	 * to combine the terms.
	 */
	public SelectionBuilder append(MatchType matchType, WhereClause clause) {
		if (selection.length() > 0) {
			// Wrap what is already built in parentheses so it binds before the new operator: "a=?"
			// then OR "b=?" gives "(a=?) OR b=?", then AND "c=?" gives "((a=?) OR b=?) AND c=?".
			selection.insert(0, '(');
			selection.append(") ").append(matchType.keyword).append(" ");
		}
		selection.append(clause.selection);
		// Arguments are kept in append order so they line up with the ? placeholders.
		if (clause.selectionArgs != null) {
			for (int i = 0, n = clause.selectionArgs.length; i < n; i++) {
				selectionArgs.add(clause.selectionArgs[i]);
			}
		}
		return this;
	}
}
