package com.torsalia.common.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a table expression, an ANDed selection with its arguments and a projection map, then
 * runs query, update or delete with them.
 */
public class QueryBuilder {
    private String mTable;
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<>();
    private final Map<String, String> mProjectionMap = new HashMap<>();

    public QueryBuilder table(String table) {
        mTable = table;
        return this;
    }

    /**
     * The table may be a table name or an aliased subquery, e.g. "(SELECT ...) t".
     */
    public QueryBuilder leftOuterJoin(String table, String leftColumn, String rightColumn) {
        // Call table() first. Joins are appended in call order.
        mTable = mTable + " LEFT OUTER JOIN " + table + " ON " + leftColumn + "=" + rightColumn;
        return this;
    }

    /**
     * An empty selection adds nothing; each clause is ANDed with the ones before it.
     */
    public QueryBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        // The parentheses stop an OR from binding across the AND, e.g. "a=1 OR b=2" then "c=3"
        // gives "(a=1 OR b=2) AND (c=3)".
        mSelection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            // Arguments are appended in call order, matching the order of the ? placeholders
            // across clauses.
            mSelectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    /**
     * Projects the column as the given expression; a later call for the same column wins.
     */
    public QueryBuilder map(String column, String expression) {
        // For example, map("total", "SUM(x)") gives "SUM(x) AS total", so the cursor keeps the
        // requested name.
        mProjectionMap.put(column, expression + " AS " + column);
        return this;
    }

    /**
     * Takes the column from the given table, for columns more than one joined table has.
     */
    public QueryBuilder mapToTable(String column, String table) {
        // For example, mapToTable("_id", "recipes") gives "recipes._id AS _id".
        mProjectionMap.put(column, table + "." + column + " AS " + column);
        return this;
    }

    public Cursor query(SQLiteDatabase db, boolean distinct, String[] columns, String groupBy,
                        String having, String orderBy, String limit) {
        if (columns != null) {
            // The array is cloned so the caller's array is not rewritten. Columns with no mapping
            // pass through unchanged.
            columns = columns.clone();
            for (int i = 0; i < columns.length; i++) {
                String mapped = mProjectionMap.get(columns[i]);
                if (mapped != null) {
                    columns[i] = mapped;
                }
            }
        }
        // With no where() call the selection is empty, so query, update and delete cover every
        // row.
        return db.query(distinct, mTable, columns, getSelection(), getSelectionArgs(), groupBy,
                having, orderBy, limit);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(mTable, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(mTable, getSelection(), getSelectionArgs());
    }

    private String getSelection() {
        return mSelection.toString();
    }

    private String[] getSelectionArgs() {
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }
}
