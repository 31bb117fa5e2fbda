/*
 * Table row keyed by audit ID that holds the total number of questions and how many are answered.
 * As a TreeNode it is always a root, with a null parent id and the audit ID as its id, and it
 * prints as that audit ID.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.utils.TreeNode;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

 /**验收问卷填写进度*/
 @DatabaseTable(tableName = AuditQuestionCount.TABLE_NAME)
 public class AuditQuestionCount implements TreeNode {
    public static final String TABLE_NAME = "AuditQuestionCount";
    /**
     * Same value as the column name on auditID.
     */
    public static final String COL_ID = "AuditID";
    @DatabaseField(id = true, dataType = DataType.STRING, columnName = "AuditID", canBeNull = false)
    public String auditID;

    @DatabaseField(columnName = "Questions", canBeNull = false, dataType = DataType.INTEGER)
    public int questions;

    @DatabaseField(columnName = "QuestionsAnswered",dataType = DataType.INTEGER)
    public int questionsanswered;

    @Override
    public Object getParentId() {
        return null;
    }
    @Override
    public Object getId() {
        return auditID;
    }

    @Override
    public String toString() {
        return auditID;
    }
}
