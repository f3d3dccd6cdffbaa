package com.renretec.jingqi.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds a WHERE clause and its arguments for SQLiteDatabase.query. Each clause is put in
 * parentheses and joined to the ones before it by AND or OR, in the order appended.
 */
public class SqlSelection {
	private StringBuilder mWhereClause = new StringBuilder();
	private List<String> mParameters = new ArrayList<String>();

	public void appendAndClause(String clause, String[] args) {
		appendClause(" AND ", clause, args);
	}

	public void appendOrClause(String clause, String[] args) {
		appendClause(" OR ", clause, args);
	}

	private void appendClause(String operator, String clause, String[] args) {
		if (mWhereClause.length() > 0) {
			mWhereClause.append(operator);
		}
		mWhereClause.append("(").append(clause).append(")");
		Collections.addAll(mParameters, args);
	}

	/**
	 * null when no clause was appended.
	 */
	public String getSelection() {
		return mWhereClause.length() > 0 ? mWhereClause.toString() : null;
	}

	/**
	 * The arguments in order, or null when there are none.
	 */
	public String[] getParameters() {
		return mParameters.isEmpty() ? null : mParameters.toArray(new String[mParameters.size()]);
	}
}
