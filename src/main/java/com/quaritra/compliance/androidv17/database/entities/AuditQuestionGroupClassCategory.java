/*
 * Table row that links an audit question, by its string ID, to a required group and an optional
 * template class and category. Each link column is indexed for lookups; the class holds no
 * behaviour.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 验收问题类别
 *
 */
@DatabaseTable(tableName = "AuditQuestionGroupClassCategory")
public class AuditQuestionGroupClassCategory extends EntityWithIndexes {
    /**
     * Same name as the column on auditQuestionId, for use in queries.
     */
    public static final String COLUMN_AUDIT_QUESTION_ID = "AuditQuestionID";/**节点ID*/

    @DatabaseField(id = true, dataType = DataType.STRING, columnName = "AuditQuestionGroupClassCategoryID",
            canBeNull = false )
    public String auditQuestionGroupClassCategoryId;

    @DatabaseField(dataType = DataType.STRING, columnName = "AuditQuestionID", canBeNull = false,
            index = true)
    public String  auditQuestionId; /**节点ID*/

    @DatabaseField(columnName = "GroupID", dataType = DataType.LONG_OBJ, canBeNull = false,
            index = true)
    public Long groupId;

    @DatabaseField(columnName = "QTemplateClassID", dataType = DataType.LONG_OBJ, index = true)
    public Long qTemplateClassId;

    @DatabaseField(columnName = "QTemplateCategoryID", dataType = DataType.LONG_OBJ, index = true)
    public Long qTemplateCategoryId;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", canBeNull = false, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;/**组类别最后修改时间*/

}
