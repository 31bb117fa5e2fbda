/*
 * Collects the fields of an action transition request as public fields, which Gson maps to
 * capitalized JSON keys. Callers set most fields directly, attach custom field values with
 * addCustomFields and coordinates with setGPS. Both of those methods build instances of the nested
 * inner classes.
 */
package com.quaritra.compliance.androidv17.json.entities;

import com.quaritra.compliance.androidv17.database.entities.ActionCustomField;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class ActionRequestTransitionData {
    @SerializedName("AssignorID")
    public long assignorId;

    @SerializedName("CompletedDate")
    public Date completedDateTime;

    @SerializedName("Comment")
    public String requestTransitionComment;

    @SerializedName("VerifyDate")
    public Date verifiedDateTime;

    @SerializedName("ApprovedDate")
    public Date approvedDateTime;

    @SerializedName("ResponsibleID")
    public long responsibleId;

    @SerializedName("DueDate")
    public Date dueDate;

    @SerializedName("ActionProgress")
    public int actionProgress;

    @SerializedName("ActionText")
    public String actionText;

    @SerializedName("CustomFieldValues")
    public CustomFieldValue[] customFieldValues;

    @SerializedName("ObligationComplianceStatus")
    public int obligationComplianceStatus;

    /**
     * Replaces any GPS object set before; each coordinate may be null because the arguments are
     * boxed.
     */
    public void setGPS(Double aX, Double aY, Double aZ) {
        gps = new GPS(aX, aY, aZ);
    }

    /**
     * Replaces any earlier array with a new one sized to the list and copies each field's id and
     * value in list order. An empty list gives an empty array, and a null list throws.
     */
    public void addCustomFields(List<ActionCustomField> fields) {
        customFieldValues = new CustomFieldValue[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            ActionCustomField field = fields.get(i);
            CustomFieldValue value = new CustomFieldValue(field.customFieldId, field.actionCustomFieldValue);
            customFieldValues[i] = value;
        }
    }


    /**
     * Non-static inner class, so each instance needs an enclosing request object, which
     * addCustomFields supplies implicitly.
     */
    public class CustomFieldValue {
        @SerializedName("ID")
        public long customFieldId;

        @SerializedName("Value")
        public String value;

        public CustomFieldValue(long customFieldId, String value) {
            this.customFieldId = customFieldId;
            // A null value is stored as an empty string, so "Value" always holds a string after
            // this constructor runs.
            this.value = value == null ? "" : value;
        }
    }

    @SerializedName("GPS")
    public GPS gps;

    /**
     * Non-static inner class holding boxed Doubles, so any coordinate can be null when it is set
     * through setGPS.
     */
    public class GPS {

        public GPS(Double x, Double y, Double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @SerializedName("X")
        public Double x;
        @SerializedName("Y")
        public Double y;
        @SerializedName("Z")
        public Double z;
    }
}
