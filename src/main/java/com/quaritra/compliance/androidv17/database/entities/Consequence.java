/*
 * Maps the Consequence table for ORMLite and also lets a row pass between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor handle the same five fields in the
 * same order, so a new field has to be added to both in the same position.
 */
package com.quaritra.compliance.androidv17.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * <p/>
 * Simple container class for {@link Consequence} table columns
 */
@DatabaseTable(tableName = "Consequence")
public class Consequence implements Parcelable {
	public static final String COL_ID = "ConsequenceID";
	public static final String COL_CODE = "Code";

	@DatabaseField(columnName = "Name", canBeNull = false, dataType = DataType.STRING)
	public String name;

	@DatabaseField(columnName = "CustomFieldValue", dataType = DataType.STRING)
	public String customFieldValue;

	@DatabaseField(columnName = "ConsequenceID", canBeNull = false, dataType = DataType.STRING, id = true)
	public String consequenceId;

	@DatabaseField(columnName = "Code", canBeNull = false, dataType = DataType.INTEGER)
	public int code;

	@DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
	public Date modifiedDateTime;

	/**
	 * ORMLite needs a no-argument constructor to build rows. Declaring it explicitly keeps one
	 * available next to the private Parcel constructor.
	 */
	public Consequence() {
		super();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(customFieldValue);
		out.writeString(consequenceId);
		out.writeInt(code);
		// The Date is written as a Serializable, so a null modifiedDateTime comes back as null.
		out.writeSerializable(modifiedDateTime);
	}

	/**
	 * Android finds this public static field by the name CREATOR to rebuild objects from a Parcel,
	 * so its name and modifiers must stay as they are.
	 */
	public static final Creator<Consequence> CREATOR = new Creator<Consequence>() {
		public Consequence createFromParcel(Parcel in) {
			return new Consequence(in);
		}

		public Consequence[] newArray(int size) {
			return new Consequence[size];
		}
	};

	private Consequence(Parcel in) {
		name = in.readString();
		customFieldValue = in.readString();
		consequenceId = in.readString();
		code = in.readInt();
		modifiedDateTime = (Date) in.readSerializable();
	}

}
