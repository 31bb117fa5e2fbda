package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The class represents mapping of groups and sub groups.
 */

@DatabaseTable(tableName = GroupSubGroups.TABLE_NAME)
public class GroupSubGroups extends EntityWithIndexes {

    /**
     * The constant represents name of the table in database.
     */
    public static final String TABLE_NAME = "GroupSubGroups";

    /**
     * The constant represents name of the group id column.
     */
    public static final String COL_GROUP_ID = "GroupID";

    /**
     * The constant represents name of the parent group id column.
     */
    public static final String COL_PARENT_GROUP_ID = "ParentGroupID";

    /**
     * The constant represents name of the generated id column.
     */
    public static final String COL_GENERATED_ID = "Id";

    /**
     * Surrogate key, needed because groupId is not unique here and may occur in several rows.
     */
    @DatabaseField(columnName = COL_GENERATED_ID, dataType = DataType.INTEGER, generatedId = true)
    public int id;

    /**
     * groupId and parentGroupId each have their own index, so a lookup by either side of the pair
     * can use an index.
     */
    @DatabaseField(columnName = COL_GROUP_ID, dataType = DataType.LONG, canBeNull = false, index = true,
            indexName = "groupsubgroups_idx_groupid")
    public long groupId;

    @DatabaseField(columnName = COL_PARENT_GROUP_ID, dataType = DataType.LONG, canBeNull = false, index = true,
            indexName = "groupsubgroups_idx_parentgroupid")
    public long parentGroupId;

    /**
     * Required; every mapping row must carry a level value.
     */
    @DatabaseField(columnName = "Level", dataType = DataType.INTEGER, canBeNull = false)
    public int level;

}
