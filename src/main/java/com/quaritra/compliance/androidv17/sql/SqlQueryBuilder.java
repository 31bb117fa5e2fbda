/*
 * Builds a SQL string by appending clause fragments verbatim, in the order the methods are called,
 * with a space after each. It does not check clause order, so callers must chain calls in valid
 * SQL order, e.g. select().from("a").where("x = 1") gives "SELECT * FROM a WHERE x = 1 ".
 */
package com.quaritra.compliance.androidv17.sql;

public class SqlQueryBuilder {

    private final StringBuilder queryBuilder;

    public SqlQueryBuilder() {
        queryBuilder = new StringBuilder();
    }

    public SqlQueryBuilder select() {
        queryBuilder.append("SELECT * ");
        return this;
    }

    public SqlQueryBuilder select(String fields) {
        queryBuilder
                .append("SELECT ")
                .append(fields)
                .append(" ");
        return this;
    }

    public SqlQueryBuilder from(String table) {
        queryBuilder
                .append("FROM ")
                .append(table)
                .append(" ");
        return this;
    }

    public SqlQueryBuilder leftJoin(String table) {
        queryBuilder
                .append("LEFT JOIN ")
                .append(table)
                .append(" ");
        return this;
    }

    public SqlQueryBuilder innerJoin(String table) {
        queryBuilder
                .append("INNER JOIN ")
                .append(table)
                .append(" ");
        return this;
    }

    /**
     * Joins the two expressions with an equals sign, e.g. on("a.id", "b.aId") appends "ON a.id =
     * b.aId ".
     */
    public SqlQueryBuilder on(String joinCondition, String joinToCondition) {
        queryBuilder
                .append("ON ")
                .append(joinCondition)
                .append(" = ")
                .append(joinToCondition)
                .append(" ");
        return this;
    }

    public SqlQueryBuilder where(String condition) {
        queryBuilder
                .append("WHERE ")
                .append(condition)
                .append(" ");
        return this;
    }

    /**
     * Appends AND without checking that a WHERE clause came first.
     */
    public SqlQueryBuilder and(String condition) {
        queryBuilder
                .append("AND ")
                .append(condition)
                .append(" ");
        return this;
    }

    /**
     * Appends no WHERE or AND keyword of its own, e.g. or("a = 1", "b = 2") adds just "(a = 1 OR b
     * = 2) ".
     */
    public SqlQueryBuilder or(String condition1, String condition2) {
        queryBuilder
                .append("(")
                .append(condition1)
                .append(" OR ")
                .append(condition2)
                .append(") ");
        return this;
    }

    /**
     * Returns the built query string
     */
    public String build() {
        // Every fragment ends in a space, so the returned string has a trailing space.
        return queryBuilder.toString();
    }

    @Override
    public String toString() {
        return build();
    }
}
