/*
 * Holds one questionnaire-template section: name, weight, critical-failure settings, sequence,
 * copy permissions, which tabs to show, wording overrides and the owning template ID. It
 * implements TreeNode by exposing its own ID and its parent section ID as Objects, so generic code
 * can arrange sections into a tree. hasSameParentWith compares parent IDs and treats two null
 * parents as equal, so sections with no parent count as siblings.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.utils.TreeNode;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = QSection.TABLE_NAME)
public class QSection extends EntityWithIndexes implements TreeNode {
    public static final String TABLE_NAME = "QSection";
    /**
     * Public column names for building queries. They repeat the columnName literals below, so both
     * must change together.
     */
    public static final String COL_ID = "QSectionID";
    public static final String COL_LOSS_TYPE = "LossTypeID";
    public static final String COL_QSECTION_PARENT = "QSectionParentID";
    public static final String COL_QTEMPLATE = "QTemplateID";

    @SerializedName("QSectionID")
    @DatabaseField(columnName = "QSectionID", dataType = DataType.LONG, canBeNull = false, id = true)
    public long qSectionId;

    @DatabaseField(columnName = "QSectionName", dataType = DataType.STRING, canBeNull = false)
    public String qSectionName;

    @DatabaseField(columnName = "CriticalFailureSection", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean criticalFailureSection;

    /**
     * Boxed so the count can be NULL in the database rather than a forced 0.
     */
    @DatabaseField(columnName = "NumberCriticalQuestions", dataType = DataType.LONG_OBJ)
    public Long numberCriticalQuestions;

    @DatabaseField(columnName = "QSectionWeight", dataType = DataType.LONG, canBeNull = false)
    public long qSectionWeight;

    /**
     * Boxed so a section without a parent stores NULL. Both getParentId and hasSameParentWith pass
     * this null through as its own case.
     */
    @SerializedName("QSectionParentID")
    @DatabaseField(columnName = "QSectionParentID", dataType = DataType.LONG_OBJ)
    public Long qSectionParentId;

    @DatabaseField(columnName = "SeqName", dataType = DataType.STRING, canBeNull = true)
    public String seqName;

    @DatabaseField(columnName = "Seq", dataType = DataType.LONG, canBeNull = false)
    public long seq;

    @DatabaseField(columnName = "IsCopyAllowed", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isCopyAllowed;

    @DatabaseField(columnName = "IsCopySubSectionAllowed", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isCopySubSectionAllowed;

    @DatabaseField(columnName = "CopySectionTerminology", dataType = DataType.STRING)
    public String copySectionTerminology;

    @DatabaseField(columnName = "CopySubSectionTerminology", dataType = DataType.STRING)
    public String copySubSectionTerminology;

    @DatabaseField(columnName = "ShowTabs", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean showTabs;

    @DatabaseField(columnName = "IsShowQuestionTab", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowQuestionTab;

    @DatabaseField(columnName = "IsShowFindingTab", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowFindingTab;

    @DatabaseField(columnName = "IsShowAttachmentTab", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowAttachmentTab;

    @DatabaseField(columnName = "IsShowControlTab", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowControlTab;

    @DatabaseField(columnName = "IsShowActionTab", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowActionTab;

    @DatabaseField(columnName = "IsShowLostTimeTab", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowLostTimeTab;

    @DatabaseField(columnName = "IsShowRemarkTab", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowRemarkTab;

    @DatabaseField(columnName = "IsShowRiskAssessmentTab", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowRiskAssessmentTab;

    @DatabaseField(columnName = "IsShowRiskCategory", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowRiskCategory;

    @DatabaseField(columnName = "IsShowReferencesTab", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowReferencesTab;

    @SerializedName("LossTypeID")
    @DatabaseField(columnName = "LossTypeID", dataType = DataType.STRING, canBeNull = true)
    public String lossTypeID;

    @SerializedName("QTemplateID")
    @DatabaseField(columnName = "QTemplateID", dataType = DataType.LONG, canBeNull = false, index = true)
    public long qTemplateId;

    @DatabaseField(columnName = "ActionTerminology", dataType = DataType.STRING)
    public String actionTerminology;

    @DatabaseField(columnName = "AttachmentTerminology", dataType = DataType.STRING)
    public String attachmentTerminology;

    @DatabaseField(columnName = "FindingCategoryTerminology", dataType = DataType.STRING)
    public String findingCategoryTerminology;

    @DatabaseField(columnName = "FindingTerminology", dataType = DataType.STRING)
    public String findingTerminology;

    @DatabaseField(columnName = "IsRiskMatrixEnabled", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isRiskMatrixEnabled;


    /**
     * Autoboxes the primitive ID to Long. Compared with another node's getParentId it is Long to
     * Long, so 7L equals Long.valueOf(7).
     */
    @Override
    public Object getId() {
        return qSectionId;
    }

    /**
     * Returns the boxed parent ID as stored, including null.
     */
    @Override
    public Object getParentId() {
        return qSectionParentId;
    }

    /**
     * Returns the name, so string concatenation or list widgets that call toString show the
     * section by its name.
     */
    @Override
    public String toString() {
        return qSectionName;
    }

    /**
     * Compares parent IDs without failing on null. Null and null give true; 5 and 5 give true
     * through Long.equals, which also holds above 127 where == on boxed Longs could compare
     * references; 5 and null give false. A null argument throws IllegalStateException rather than
     * returning false.
     */
    public boolean hasSameParentWith(QSection section) {
        if (section == null) {
            throw new IllegalStateException("the section to compare with is null");
        }
        // Two branches are needed because calling equals on this section's null parent would throw
        // NullPointerException.
        if (this.qSectionParentId == null) {
            return section.qSectionParentId == null;
        } else {
            return section.qSectionParentId != null && section.qSectionParentId.equals(this.qSectionParentId);
        }
    }

}
