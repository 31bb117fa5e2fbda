/*
 * Persists a titled link attached to a license and exposes it through the Hyperlink interface, so
 * code written against that interface can show and edit it. Title and hyperlink are the state that
 * the setters change and the accessors return. The columns map to JSON keys of the same names
 * through Gson.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.interfaces.Hyperlink;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = LicenseHyperlinks.TABLE_NAME)
public class LicenseHyperlinks implements Hyperlink {
    public final static String TABLE_NAME = "LicenseHyperlinks";
    /**
     * Public, unlike the other column constants in this class, so other classes can refer to the
     * license column by name.
     */
    public static final String COL_LICENSE = "LicenseID";
    private final static String COL_TITLE = "Title";
    private final static String COL_HYPERLINK = "Hyperlink";

    @DatabaseField(
            columnName = "id",
            canBeNull = false,
            dataType = DataType.INTEGER,
            generatedId = true)
    public int id;

    @SerializedName(COL_LICENSE)
    @DatabaseField(
            columnName = COL_LICENSE,
            canBeNull = false,
            dataType = DataType.STRING)
    public String licenseId;

    @SerializedName(COL_TITLE)
    @DatabaseField(
            columnName = COL_TITLE,
            canBeNull = false,
            dataType = DataType.STRING)
    public String title;

    @SerializedName(COL_HYPERLINK)
    @DatabaseField(
            columnName = COL_HYPERLINK,
            canBeNull = false,
            dataType = DataType.STRING)
    public String hyperlink;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getHyperlinkId() {
        return null;
    }

    @Override
    public String getHyperlinkClassName() {
        // Returns the simple name LicenseHyperlinks. The value stays the same if the class moves
        // to another package, but it changes if the class is renamed.
        return LicenseHyperlinks.class.getSimpleName();
    }

    /**
     * Uses the title as the identity, not the generated id. For example, two links titled Permit
     * report the same id even though their generated id values differ.
     */
    @Override
    public Object getId() {
        return title;
    }

    @Override
    public String getHyperlink() {
        return hyperlink;
    }

    @Override
    public HyperlinkType getHyperlinkType() {
        return null;
    }

    @Override
    public void setIsNew(boolean isNew) {

    }

    @Override
    public void markAsDeleted(boolean deleted) {

    }

    @Override
    public void setModifiedDateTime(Date modifiedDateTime) {

    }

    @Override
    public void setCreatedUser(long userId) {

    }

    @Override
    public void setOwnerEntityId(String ownerEntityId) {

    }

    @Override
    public void setTitle(String title) {
        this.title = title;

    }

    @Override
    public void setHyperlink(String hyperlink) {
        this.hyperlink = hyperlink;
    }

    @Override
    public void save() {

    }

    @Override
    public void delete() {

    }
}
