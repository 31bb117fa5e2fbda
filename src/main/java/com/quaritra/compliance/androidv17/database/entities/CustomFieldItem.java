/*
 * Maps a CustomFieldItem row, which attaches a custom field to a register with a sequence number
 * and an applies-to-all flag. The nested CustomFieldOwner enum gives fixed numeric ids for owner
 * kinds. The CustomFieldItem link tables refer to an item by its CustomFieldItemID.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * <p/>
 * Simple container class for {@link CustomFieldItem} table columns
 */
@DatabaseTable(tableName = CustomFieldItem.TABLE_NAME)
public class CustomFieldItem {

	public static final String TABLE_NAME = "CustomFieldItem";

	public static final String COL_ID = "CustomFieldItemID";
	public static final String COL_CUSTOM_FIELD = "CustomFieldID";
	public static final String COL_REGISTER = "RegisterID";
	public static final String COL_APPLIES_TO_ALL = "AppliesForAll";

	public enum CustomFieldOwner {
		/**
		 * The ids are not consecutive. Asset has ordinal 0 and id 1, but Group has ordinal 3 and
		 * id 5, so code needing the number must call getId(), not ordinal().
		 */
		Asset(1), Auditee(2), User(3), Group(5), Action(6), Finding(7), Audit(9), Company(10), AuditStandart(
				11), Logbook(13), Document(14), ReduceRiskControl(15), License(16), Obligation(17);

		private int id;

		private CustomFieldOwner(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	@DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.LONG)
	public long customFieldItemId;

	@DatabaseField(columnName = COL_CUSTOM_FIELD, canBeNull = false, dataType = DataType.LONG)
	public long customFieldId;

	@DatabaseField(columnName = COL_REGISTER, canBeNull = false, dataType = DataType.INTEGER)
	public int registerId;

	@DatabaseField(columnName = COL_APPLIES_TO_ALL, canBeNull = false, dataType = DataType.BOOLEAN)
	public boolean appliesForAll;

	@DatabaseField(columnName = "Seq", canBeNull = false, dataType = DataType.INTEGER)
	public int seq;
}
