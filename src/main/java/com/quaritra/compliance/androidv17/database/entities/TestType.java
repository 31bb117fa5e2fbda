/*
 * ORMLite maps each TestType row to an object keyed by a caller-supplied string ID, with a
 * required name and modification time and an optional serialized field list. The nested enum gives
 * each field kind a fixed numeric code.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "TestType")
public class TestType {

    public static final String TEST_TYPE_ID = "TestTypeID";
    public static final String TABLE_NAME = "TestType";

    @DatabaseField(columnName = "TestTypeID", dataType = DataType.STRING, id = true, canBeNull = false)
    public String testTypeID;

    @DatabaseField(columnName = "Name", dataType = DataType.STRING, canBeNull = false)
    public String name;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    @DatabaseField(columnName = "SerializedFields", dataType = DataType.STRING, canBeNull = true)
    public String serializedFields;

    /**
     * Codes run from 1 to 7 while ordinals start at 0, so TextFieldType.ordinal() is 0 but getId()
     * is 1; converting by ordinal instead of getId would be off by one.
     */
    public enum TestTypeFieldType {
        TextFieldType(1),
        NumericFieldType(2),
        CalculatedFieldType(3),
        DateTimeFieldType(4),
        DropDownFieldType(5),
        UserFieldType(6),
        AttachmentsFieldType(7);

        private int id;

        TestTypeFieldType(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }
    }
}
