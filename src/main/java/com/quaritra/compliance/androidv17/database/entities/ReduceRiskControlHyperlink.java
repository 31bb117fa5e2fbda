/*
 * Maps one titled URL attached to a reduce-risk control to an ORMLite row, and to Gson JSON
 * through its SerializedName keys. The constructor gives each new instance a random UUID key and
 * stamps both timestamps, so an instance that is built and saved becomes a new row unless its key
 * is overwritten first. Callers that work through the Hyperlink interface set the owner, the
 * creator, the title and the URL, and then persist through save() or delete(). Both of these route
 * through the ReduceRiskControlHyperlinkHelper singleton.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlHyperlinkHelper;
import com.quaritra.compliance.androidv17.interfaces.Hyperlink;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = ReduceRiskControlHyperlink.TABLE_NAME)
public class ReduceRiskControlHyperlink implements Hyperlink {
  public static final String TABLE_NAME = "ReduceRiskControlHyperlink";
  public static final String COL_REDUCE_RISK_CONTROL = "ReduceRiskControlID";
  public static final String COL_REDUCE_RISK_CONTROL_HYPERLINK = "ReduceRiskControlHyperlinkID";
  public static final String COL_IS_DELETED = "IsDeleted";

  /**
   * Primary key of the row, exchanged in JSON as "Id"; getHyperlinkId returns it.
   */
  @DatabaseField(
    canBeNull = false,
    columnName = COL_REDUCE_RISK_CONTROL_HYPERLINK,
    dataType = DataType.STRING,
    id = true
  )
  @SerializedName("Id")
  public String reduceRiskControlHyperlinkId;

  /**
   * Key of the owning control; nullable, written by setOwnerEntityId and returned by getId.
   */
  @DatabaseField(columnName = COL_REDUCE_RISK_CONTROL, dataType = DataType.STRING)
  @SerializedName("EntityId")
  public String reduceRiskControlId;

  @DatabaseField(
    canBeNull = false,
    columnName = "UserID",
    dataType = DataType.LONG
  )
  @SerializedName("UserId")
  public long userId;

  @DatabaseField(columnName = "Title", dataType = DataType.STRING)
  public String title;

  @DatabaseField(columnName = "Hyperlink", dataType = DataType.STRING)
  @SerializedName("Url")
  public String hyperlink;

  /**
   * Chooses the branch in delete(): true removes the row, false soft-deletes it.
   */
  @DatabaseField(
    canBeNull = false,
    columnName = "IsNew",
    dataType = DataType.BOOLEAN
  )
  public boolean isNew;

  @DatabaseField(
    canBeNull = false,
    columnName = "IsConfidential",
    dataType = DataType.BOOLEAN
  )
  @SerializedName("Confidential")
  public boolean IsConfidential;

  /**
   * Soft-delete flag written by delete() and markAsDeleted; the row itself stays in the table.
   */
  @DatabaseField(
    canBeNull = false,
    columnName = COL_IS_DELETED,
    dataType = DataType.BOOLEAN
  )
  public boolean isDeleted;

  @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
  public Date createdDateTime;

  @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
  public Date modifiedDateTime;

  public ReduceRiskControlHyperlink() {
    this.reduceRiskControlHyperlinkId = UUID.randomUUID().toString();
    this.createdDateTime = new Date();
    this.modifiedDateTime = new Date();
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getHyperlink() {
    return hyperlink;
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
  public void setModifiedDateTime(Date modifiedDateTime) {
    this.modifiedDateTime = modifiedDateTime;
  }

  @Override
  public void delete() {
    // New rows were never synced, so they are removed outright; others are soft-deleted
    if (isNew) ReduceRiskControlHyperlinkHelper
      .getInstance()
      .delete(this); else {
      // The flag and the new modified time are set before createOrUpdate, so the stored row
      // carries both.
      isDeleted = true;
      setModifiedDateTime(new Date());
      ReduceRiskControlHyperlinkHelper.getInstance().createOrUpdate(this);
    }
  }

  @Override
  public void markAsDeleted(boolean isDeleted) {
    // Changes only the in-memory field; nothing is stored until save() or delete() runs.
    this.isDeleted = isDeleted;
  }

  @Override
  public void save() {
    // ORMLite createOrUpdate matches on the id column, so saving the same instance twice updates
    // one row rather than inserting two.
    ReduceRiskControlHyperlinkHelper.getInstance().createOrUpdate(this);
  }

  @Override
  public String getHyperlinkClassName() {
    return ReduceRiskControlHyperlink.class.getSimpleName();
  }

  @Override
  public HyperlinkType getHyperlinkType() {
    return HyperlinkType.CONTROL;
  }

  @Override
  public void setOwnerEntityId(String id) {
    this.reduceRiskControlId = id;
  }

  @Override
  public void setCreatedUser(long userId) {
    this.userId = userId;
  }

  @Override
  public void setIsNew(boolean isNew) {
    this.isNew = isNew;
  }

  @Override
  public String getHyperlinkId() {
    return reduceRiskControlHyperlinkId;
  }

  @Override
  public Object getId() {
    // Returns the owning control's key, not this row's key, which getHyperlinkId returns.
    return reduceRiskControlId;
  }

  @Override
  public String toString() {
    // Returns the title as the display text, which is null until a title is set.
    return title;
  }
}
