/*
 * Maps one row of the QTemplateClass table through ORMLite: a key assigned by the application, an
 * optional name, and a required modification time stored as epoch milliseconds. A checked flag
 * sits beside these columns for in-memory selection. The full constructor and clone copy it, but
 * it never reaches the database.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "QTemplateClass")
public class QTemplateClass {
    public static final String TABLE_NAME = "QTemplateClass";

    public static final String COL_ID = "QTemplateClassID";
    @DatabaseField(canBeNull = false, columnName = COL_ID, dataType = DataType.LONG, id = true)
    public long qTemplateClassId;

    public static final String COL_NAME = "QTemplateClassName";
    @DatabaseField(columnName = COL_NAME, dataType = DataType.STRING)
    public String qTemplateClassName;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    /**
     * Has no DatabaseField annotation, so ORMLite neither writes nor reads it; every row loaded
     * from the table starts unchecked.
     */
    private boolean isChecked;

    /**
     * ORMLite calls this no-argument constructor to build an instance for each row it reads.
     */
    public QTemplateClass(){}

    public QTemplateClass(
            final String qTemplateClassName,
            final long qTemplateClassId,
            final Date modifiedDateTime,
            final boolean isChecked
    ) {
        this.qTemplateClassName = qTemplateClassName;
        this.qTemplateClassId = qTemplateClassId;
        this.modifiedDateTime = modifiedDateTime;
        this.isChecked = isChecked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public String toString() {
        return qTemplateClassName;
    }

    @Override
    public Object clone() {
        return new QTemplateClass(qTemplateClassName, qTemplateClassId, modifiedDateTime, isChecked);
    }
}
