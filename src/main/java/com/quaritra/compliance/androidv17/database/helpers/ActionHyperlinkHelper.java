/*
 * Reads and deletes ActionHyperlink rows keyed by their ActionID column through a single shared
 * ORMLite DAO. getInstance builds that DAO once from the connection source of HelperFactory's
 * helper, and every query method here goes through it. The list and delete methods rethrow
 * SQLException as an unchecked IllegalStateException, while count leaves it checked for the
 * caller.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionHyperlink;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ActionHyperlinkHelper extends CMOBaseDaoImpl<ActionHyperlink, String> {

    // singleton for guaranteeing only one instance
    private static CMOBaseDaoImpl instance;

    // private constructor for singleton assignment
    private ActionHyperlinkHelper(ConnectionSource connectionSource,
                                  Class<ActionHyperlink> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    /**
     * Synchronized so two threads cannot both see a null instance and build two DAOs; if
     * construction throws, instance stays null and the next call tries again.
     */
    public static synchronized ActionHyperlinkHelper getInstance() {

        if (instance == null) {
            try {
                instance =  new ActionHyperlinkHelper(HelperFactory.getHelper().
                        getConnectionSource(), ActionHyperlink.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }


        return (ActionHyperlinkHelper)instance;
    }

    /**
     * Counts the action's rows whose IsDeleted is not true, so flagged rows are left out of the
     * total.
     */
    public long count(Action action) throws SQLException {
        return queryBuilder().where().eq("ActionID", action.actionId).and().not().eq("IsDeleted", true).countOf();
    }

    /**
     * Passes showDeleted as true, so rows flagged IsDeleted are included here even though count
     * leaves them out.
     */
    public List<ActionHyperlink> getByAction(Action action)
    {
        return getByActionId(action.actionId, true);
    }

    public List<ActionHyperlink> getByActionIdsList(List<String> actionIds)
    {
        List<ActionHyperlink> result;

        try {
            result = queryBuilder().where().in("ActionID", actionIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get ActionHyperlink entries", e);
        }

        return result;
    }


    /**
     * With showDeleted false the filter becomes ActionID = actionId AND IsDeleted = false; with
     * true only the ActionID condition applies.
     */
    public List<ActionHyperlink> getByActionId(String actionId, boolean showDeleted) {

        Where<ActionHyperlink, String> where = queryBuilder().where();
        try {
            where.eq("ActionID", actionId);
            if (!showDeleted)
                where.and().eq("IsDeleted", false);
            return where.query();
        } catch (SQLException e) {
            throw new IllegalStateException("Cant query action hyperlink", e);
        }
    }

    /**
     * Removes every row with this ActionID, whether flagged deleted or not, in one prepared delete
     * statement.
     */
    public void deleteByAction(String actionId)
    {
        DeleteBuilder<ActionHyperlink, String> deleteBuilder = deleteBuilder();

        try {
            deleteBuilder.where().eq("ActionID", actionId);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete ActionHyperlink entries", e);
        }
    }
}
