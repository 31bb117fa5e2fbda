/*
 * Maps the score for one consequence and likelihood pair to an ORMLite row. Both foreign ids are
 * indexed strings. The class is also Parcelable, with writeToParcel and the private constructor
 * sharing one field order: consequence, likelihood, id, score, date.
 */
package com.quaritra.compliance.androidv17.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "RiskScore")
public class RiskScore extends EntityWithIndexes implements Parcelable {

    public static final String COL_CONSEQUENCE = "ConsequenceID";
    public static final String COL_LIKELIHOOD = "LikelihoodID";

    @DatabaseField(columnName = "RiskScoreID", canBeNull = false, id = true, dataType = DataType.STRING)
    public String riskScoreId;

    /**
     * The consequence and likelihood columns are both indexed, so looking up a score by either id
     * avoids a full scan.
     */
    @DatabaseField(columnName = COL_CONSEQUENCE, canBeNull = false, dataType = DataType.STRING, index = true)
    public String consequenceId;

    @DatabaseField(columnName = COL_LIKELIHOOD, canBeNull = false, dataType = DataType.STRING, index = true)
    public String likelihoodId;

    @DatabaseField(columnName = "Score", canBeNull = false, dataType = DataType.LONG)
    public long score;

    @DatabaseField(
                   columnName = "ModifiedDateTime",
                   canBeNull = false,
                   dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    public RiskScore() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order differs from the declaration order; only the constructor below must
        // match it.
        dest.writeString(consequenceId);
        dest.writeString(likelihoodId);
        dest.writeString(riskScoreId);
        dest.writeLong(score);
        dest.writeSerializable(modifiedDateTime);

    }

    /**
     * Android finds this Creator by the field name CREATOR when unparcelling.
     */
    public static final Creator<RiskScore> CREATOR = new Creator<RiskScore>() {
        public RiskScore createFromParcel(Parcel in) {
            return new RiskScore(in);
        }

        public RiskScore[] newArray(int size) {
            return new RiskScore[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes. A Date serialised as null is read back as
     * null.
     */
    private RiskScore(Parcel in) {
        consequenceId = in.readString();
        likelihoodId = in.readString();
        riskScoreId = in.readString();
        score = in.readLong();
        modifiedDateTime = (Date) in.readSerializable();
    }
}
