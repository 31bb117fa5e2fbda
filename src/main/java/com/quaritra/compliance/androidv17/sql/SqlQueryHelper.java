package com.quaritra.compliance.androidv17.sql;

/**
 * Starts raw SELECT statements that callers extend with WHERE, JOIN or UNION. Columns are
 * qualified by the table, so joined tables add no columns of their own.
 */
public class SqlQueryHelper {

    /** "SELECT table.* FROM table" */
    public static String selectAll(String table) {
        return "SELECT " + table + ".* FROM " + table;
    }

    /** "SELECT table.a, table.b FROM table" */
    public static String select(String table, String[] columns) {
        StringBuilder sb = new StringBuilder("SELECT ");
        for (int i = 0; i < columns.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(table).append('.').append(columns[i]);
        }
        return sb.append(" FROM ").append(table).toString();
    }
}
