/*
 * Reads and deletes the custom field values recorded against actions. Rows are matched by ActionID
 * and, for a single value, by CustomFieldID as well. A list of values can be moved through a
 * DataBundle under a fixed key, and all queries share one lazily created DAO. Every SQL failure is
 * rethrown as IllegalStateException, so callers only ever see unchecked exceptions.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionCustomField;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Action Custom Field Helper implementation.
 * Database operations for ActionCustomField.
 */
public class ActionCustomFieldHelper extends CMOBaseDaoImpl<ActionCustomField,String> {
    /**
     * Stays null until a construction succeeds, then holds the one shared DAO, which getInstance
     * casts back.
     */
    private static CMOBaseDaoImpl instance;

    private ActionCustomFieldHelper(ConnectionSource connectionSource, Class<ActionCustomField> dataClass) throws SQLException
    {
        super(connectionSource,dataClass);
    }

    public static synchronized ActionCustomFieldHelper getInstance()
    {
        if(instance==null)
        {
            try {
                instance=new ActionCustomFieldHelper(HelperFactory.getHelper().getConnectionSource(),ActionCustomField.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO",e);
            }
        }
        return(ActionCustomFieldHelper)instance;
    }

    /**
     * Stores the list under the key "ActionCustomFields". getListFromBundle reads the same key, so
     * the two must change together.
     */
    public static void putListToBundle(DataBundle bundle, List<ActionCustomField> list){
        bundle.putList("ActionCustomFields", list);
    }

    public static List<ActionCustomField> getListFromBundle(DataBundle bundle){
        // Unchecked cast: the stored list is assumed to hold ActionCustomField items.
        return (List<ActionCustomField>) bundle.getList("ActionCustomFields");
    }

    /**
     * Collects each action's ID and returns the custom fields of all of them in one IN query. For
     * two actions A1 and A2, that is one query for ActionID in (A1, A2).
     */
    public List<ActionCustomField> select(List<Action> actions)
    {
        try {
            QueryBuilder<ActionCustomField, String> queryBuilder = queryBuilder();
            List<String> actionIDList = new ArrayList<String>();
            for (Action action:actions) {
                actionIDList.add(action.actionId);
            }
            Where<ActionCustomField, String> where = queryBuilder.where();
            where.in("ActionID", actionIDList);
            return queryBuilder.query();

        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId actions custom fields",e);
        }
    }

    public List<ActionCustomField> select(Action action)
    {
        try {

            return queryBuilder().where().
                    eq("ActionID",action.actionId).query();

        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId action's custom fields",e);
        }
    }


    /**
     * Returns the value of one custom field on one action: the first match, or null if there is
     * none.
     */
    public ActionCustomField getByTmplIdAndAction(long customFieldId, String actionId)
    {
        try {
            return  queryBuilder().where().eq("CustomFieldID",customFieldId).and().
                    eq("ActionID", actionId).queryForFirst();

        } catch (SQLException e) {
            throw new IllegalStateException("cannot find action custom fields",e);
        }
    }

    /**
     * Passes on to the ID overload, so both overloads remove every custom field row of the action.
     */
    public void deleteByAction(Action action)
    {
        deleteByAction(action.actionId);
    }

    public void deleteByAction(String id)
    {
        DeleteBuilder<ActionCustomField, String> actionCustomFieldQueryBuilder = deleteBuilder();
        try
        {
            Where where = actionCustomFieldQueryBuilder.where();
            where.eq("ActionID",id);
            // The prepared DELETE filters only on ActionID, so all rows for the action are
            // removed, whatever their field.
            delete(actionCustomFieldQueryBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete ActionCustomField entries",e);
        }
    }
}
