/*
 * Reads the ActionWorkflowRuleAuditee rows tied to one workflow rule through a single
 * Integer-keyed DAO. The DAO is created lazily by getInstance from HelperFactory's connection
 * source, and getByActionWorkflowRule selects rows by their ActionWorkflowRuleID.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleAuditee;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ActionWorkflowRuleAuditeeHelper extends CMOBaseDaoImpl<ActionWorkflowRuleAuditee, Integer> {
    // singleton for guaranteeing only one instance
    private static CMOBaseDaoImpl instance;

    /**
     * Synchronized so only one DAO exists; a failed construction is rethrown unchecked and leaves
     * instance null so a later call can retry.
     */
    public static synchronized ActionWorkflowRuleAuditeeHelper getInstance() {

        if(instance == null) {
            try {
                instance =  new ActionWorkflowRuleAuditeeHelper(HelperFactory.getHelper().
                        getConnectionSource(), ActionWorkflowRuleAuditee.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }

        return (ActionWorkflowRuleAuditeeHelper)instance;
    }

    // private constructor for singleton assignment
    private ActionWorkflowRuleAuditeeHelper(ConnectionSource connectionSource,
                                             Class<ActionWorkflowRuleAuditee> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    /**
     * Returns every row with this ActionWorkflowRuleID, or an empty list when none match;
     * SQLException becomes IllegalStateException.
     */
    public List<ActionWorkflowRuleAuditee> getByActionWorkflowRule(final String actionWorkflowRuleId)
    {
        try {
            return queryBuilder().where().eq("ActionWorkflowRuleID", actionWorkflowRuleId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get ActionWorkflowRuleAuditee entries", e);
        }
    }
}
