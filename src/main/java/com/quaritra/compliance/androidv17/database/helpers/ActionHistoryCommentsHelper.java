/*
 * Data access for ActionComments rows, looked up by action id, kept as one lazily built instance
 * on the shared connection source. Reads filter by a single action id, by the keys of an action
 * map, or by the ids of an action list; a delete removes every comment of one action. Failures are
 * handled unevenly. select by id and deleteByAction rethrow as IllegalStateException, the map and
 * list reads print the stack trace and return null, and getCount returns 0.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionComments;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActionHistoryCommentsHelper extends CMOBaseDaoImpl<ActionComments, String> {
    private static CMOBaseDaoImpl instance = null;

    /**
     * Private, so getInstance is the only way to build the helper.
     */
    private ActionHistoryCommentsHelper(ConnectionSource connectionSource, Class<ActionComments> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy creation. A failure throws IllegalStateException and leaves instance null,
     * so later calls retry.
     */
    public static synchronized ActionHistoryCommentsHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ActionHistoryCommentsHelper(HelperFactory.getHelper().getConnectionSource(), ActionComments.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (ActionHistoryCommentsHelper) instance;
    }

    //region bundled data
    //object
    public static void putObjectToBundle(DataBundle bundle, ActionComments actionComments) {
        bundle.putObject("ActionComments", actionComments);
    }

    public static ActionComments getObjectFromBundle(DataBundle bundle) {
        return (ActionComments) bundle.getObject("ActionComments");
    }
    //endregion bundled data

    public List<ActionComments> select(String actionId) {
        try {
            return queryBuilder().where().eq("ActionID", actionId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get Action comments", e);
        }
    }

    /**
     * Only the map keys are used, as action ids; the Action values are ignored.
     */
    public List<ActionComments> select(Map<String, Action> actionMap) {
        try {
            QueryBuilder<ActionComments, String> queryBuilder = queryBuilder();
            List<String> selectExpression = new ArrayList<>();
            for (String key : actionMap.keySet()) {
                selectExpression.add(key);
            }
            queryBuilder.where().in("ActionID", selectExpression);
            return queryBuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<ActionComments> getByActionList(List<Action> actions) {
        try {
            // An empty list returns null without querying, just as a failed query does.
            if (!actions.isEmpty()) {
                List<String> actionIds = new ArrayList<>();
                for (Action action : actions) {
                    actionIds.add(action.actionId);
                }

                return queryBuilder().where()
                        .in("ActionID", actionIds)
                        .query();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A failed count reads as 0, the same result as an action with no comments.
     */
    public long getCount(String actionId) {
        try {
            return queryBuilder().where().eq("ActionID", actionId).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void deleteByAction(String actionId){
        DeleteBuilder<ActionComments, String> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("ActionID", actionId);
            // Removes every comment row of the action in a single delete statement.
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete ActionComments entries", e);
        }
    }
}
