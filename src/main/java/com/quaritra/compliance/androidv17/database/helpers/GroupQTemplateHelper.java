/*
 * Gives shared access to the rows that link groups to templates, with one extra operation that
 * removes every link of a given template. getInstance builds the object lazily under a lock and
 * turns a construction SQLException into IllegalStateException. deleteByTemplate does the same for
 * delete failures.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.GroupQTemplate;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class GroupQTemplateHelper extends CMOBaseDaoImpl<GroupQTemplate, Integer> {

    /**
     * Null until the first successful getInstance call, then cast back to GroupQTemplateHelper on
     * each return.
     */
    private static CMOBaseDaoImpl instance = null;

    public static synchronized GroupQTemplateHelper getInstance() {
        if (instance == null) {
            try {
                instance = new GroupQTemplateHelper(HelperFactory.getHelper().getConnectionSource(), GroupQTemplate.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return ((GroupQTemplateHelper) instance);
    }

    private GroupQTemplateHelper(ConnectionSource connectionSource, Class<GroupQTemplate> modelClass) throws SQLException {
        super(connectionSource, modelClass);
    }

    /**
     * Removes all rows whose QTemplateID equals the given ID. For example, 7 deletes every group
     * link of template 7 and leaves other templates alone. Zero matching rows is not an error, and
     * the count returned by delete is discarded.
     */
    public void deleteByTemplate(long qTemplateId) {
        DeleteBuilder<GroupQTemplate, Integer> deleteBuilder = deleteBuilder();
        Where<GroupQTemplate, Integer> statementBuilder = deleteBuilder.where();
        try {
            statementBuilder.eq("QTemplateID", qTemplateId);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete GroupQTemplate entries", e);
        }
    }
}
