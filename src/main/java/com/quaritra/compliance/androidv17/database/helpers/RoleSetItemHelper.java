package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.RoleSetItem;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO for RoleSetItem rows, which belong to a question template through the QTemplateId column.
 */
public class RoleSetItemHelper extends CMOBaseDaoImpl<RoleSetItem, Integer> {

    private static CMOBaseDaoImpl instance;

    /**
     * Single DAO per process. A creation failure throws and leaves instance null, so the next call
     * retries.
     */
    public static synchronized RoleSetItemHelper getInstance() {
        if(instance == null) {
            try {
                instance = new RoleSetItemHelper(HelperFactory.getHelper().getConnectionSource(), RoleSetItem.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (RoleSetItemHelper) instance;
    }

    /**
     * Constructor
     *
     * @param connectionSource database connection source
     * @param dataClass        entity class
     * @throws SQLException if the DAO cannot be created
     */
    private RoleSetItemHelper(ConnectionSource connectionSource, Class<RoleSetItem> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Deletes role set item by template identifier
     *
     * @param qTemplateId question template identifier
     */
    public void deleteByTemplate(long qTemplateId) {
        DeleteBuilder<RoleSetItem, Integer> deleteBuilder = deleteBuilder();
        try {
            // Removes every row for the template in one statement. A template with no rows is a
            // no-op, and the deleted count is discarded.
            deleteBuilder.where()
                    .eq("QTemplateId", qTemplateId);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete RoleSetItem entries", e);
        }
    }

    /**
     * Fetches role set item list for question template by id.
     * @param qTemplateId question template id
     * @return selection result
     */
    public List<RoleSetItem> getForTemplate(long qTemplateId) {
        try {
            // Uses the same QTemplateId column as deleteByTemplate, so it reads back exactly the
            // rows that method removes.
            return queryBuilder().where()
                    .eq("QTemplateId", qTemplateId)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot find RoleSetItem by qTemplateId", e);
        }
    }
}
