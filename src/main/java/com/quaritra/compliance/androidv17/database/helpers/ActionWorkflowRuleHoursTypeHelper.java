/*
 * Offers only the lazily built singleton DAO for ActionWorkflowRuleHoursType with Integer keys;
 * all reads and writes come from the inherited CMOBaseDaoImpl methods.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleHoursType;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ActionWorkflowRuleHoursTypeHelper extends CMOBaseDaoImpl<ActionWorkflowRuleHoursType, Integer> {
    // singleton for guaranteeing only one instance
    private static CMOBaseDaoImpl instance;

    /**
     * Synchronized check-then-create, so one DAO is shared; if the constructor throws, instance
     * stays null and the SQLException is rethrown as IllegalStateException.
     */
    public static synchronized ActionWorkflowRuleHoursTypeHelper getInstance() {

        if(instance == null) {
            try {
                instance =  new ActionWorkflowRuleHoursTypeHelper(HelperFactory.getHelper().
                        getConnectionSource(), ActionWorkflowRuleHoursType.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }

        return (ActionWorkflowRuleHoursTypeHelper)instance;
    }

    // private constructor for singleton assignment
    private ActionWorkflowRuleHoursTypeHelper(ConnectionSource connectionSource,
                                              Class<ActionWorkflowRuleHoursType> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }
}
