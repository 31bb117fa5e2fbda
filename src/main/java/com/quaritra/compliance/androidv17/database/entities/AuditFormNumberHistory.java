/*
 * Records a form ID date and number pair as an ORMLite row keyed by a string ID. The column names
 * are private. Nothing here generates the ID, so callers must set it, along with the non-null
 * date, number and modified time, before saving.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "AuditFormNumberHistory")
public class AuditFormNumberHistory {

    //column constants
    private static final String COL_ID = "AuditFormNumberHistoryID";
    private static final String FORM_ID_DATE = "FormIDDate";
    private static final String FORM_ID_NUMBER = "FormIDNumber";
    private static final String COL_MODIFIED_DT = "ModifiedDateTime";
    private static final String COL_CREATED_DT = "CreatedDateTime";

    /**
     * Package-private, so only code in this package can create instances with new.
     */
    AuditFormNumberHistory() {
    }

    @DatabaseField(columnName = COL_ID, canBeNull = false, id = true, dataType = DataType.STRING)
    public String auditFormNumberHistoryId;

    @DatabaseField(columnName = FORM_ID_DATE, canBeNull = false, dataType = DataType.DATE_LONG)
    public Date formIdDate;

    @DatabaseField(columnName = FORM_ID_NUMBER, canBeNull = false, dataType = DataType.LONG)
    public long formIdNumber;

    @DatabaseField(columnName = COL_MODIFIED_DT, canBeNull = false, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    @DatabaseField(columnName = COL_CREATED_DT, dataType = DataType.DATE_LONG)
    public Date createdDateTime;
}
