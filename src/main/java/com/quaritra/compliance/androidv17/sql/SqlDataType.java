package com.quaritra.compliance.androidv17.sql;

/**
 * Supported SQL Data Type
 */

public enum SqlDataType {
    /**
     * The constants mirror SQLite's five storage classes.
     */
    NULL,
    INTEGER,
    REAL,
    TEXT,
    BLOB
}
