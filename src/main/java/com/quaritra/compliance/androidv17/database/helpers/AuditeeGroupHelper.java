/*
 * Resolves a group to its member auditee ids with a raw SQL query over the AuditeeGroup join
 * table. The table and column constants make up the query text. The package-private getByGroupId
 * is reached through the shared instance from getInstance, for example by AuditeeHelper before it
 * loads the matching Auditee rows.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.AuditeeGroup;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AuditeeGroupHelper extends CMOBaseDaoImpl<AuditeeGroup, Long> {

    public static final String TABLE_NAME = "AuditeeGroup";

    public static final String COLUMN_AUDITEE_ID = "AuditeeID";
    public static final String COLUMN_GROUP_ID = "GroupID";

    private static CMOBaseDaoImpl instance = null;

    private AuditeeGroupHelper(ConnectionSource connectionSource, Class<AuditeeGroup> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public synchronized static AuditeeGroupHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditeeGroupHelper(HelperFactory.getHelper().getConnectionSource(), AuditeeGroup.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (AuditeeGroupHelper) instance;
    }

    /**
     * Declares a single STRING column, so ORMLite returns each row as a one-element Object array
     * whose toString becomes an id. The group id is a long and is appended as plain digits:
     * groupId 7 gives where GroupID = 7. A group with no rows yields an empty list.
     */
    List<String> getByGroupId(long groupId) {
        DataType[] columnTypes = {DataType.STRING};
        try {
            GenericRawResults<Object[]> result = queryRaw("select " + COLUMN_AUDITEE_ID + " from " + TABLE_NAME + " where " + COLUMN_GROUP_ID + " = " + groupId, columnTypes);
            List<Object[]> list = result.getResults();
            List<String> auditeeIds = new ArrayList<>();
            for (Object[] o : list) {
                auditeeIds.add(o[0].toString());
            }
            return auditeeIds;
        } catch (SQLException e) {
            throw new IllegalStateException("cant find auditee for " + groupId + " groupId", e);
        }
    }
}
