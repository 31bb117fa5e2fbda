/*
 * Lists the value types a field can hold, each with a fixed integer id returned by getTypeId.
 */
package com.quaritra.compliance.androidv17.annotations;

public enum DataType {
    STRING(0),
    GUID(1),
    INTEGER(2),
    DOUBLE(3),
    DATE(4),
    BOOLEAN(5);

    private final int id;

    DataType(int id) {
        this.id = id;
    }

    public int getTypeId() {
        return id;
    }
}
