/*
 * Reads and deletes ActionAttachment rows by the action they belong to, through one lazily created
 * DAO shared by all callers. Lookups filter on the ActionID column, and most of them skip rows
 * whose IsDeleted flag is set. Deletion removes every row for an action outright. SQL failures are
 * rethrown as IllegalStateException, except in countByAction, which passes SQLException on to its
 * caller.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionAttachment;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionAttachmentHelper extends CMOBaseDaoImpl<ActionAttachment,String> {
    /**
     * Typed as the base DAO and cast back in getInstance. It stays null until a construction
     * succeeds, so a failed attempt is tried again on the next call.
     */
    private static CMOBaseDaoImpl instance;

    private ActionAttachmentHelper(ConnectionSource connectionSource, Class<ActionAttachment> dataClass) throws SQLException
    {
        super(connectionSource,dataClass);
    }
    public static synchronized ActionAttachmentHelper getInstance()
    {
        if(instance==null)
        {
            try {
                instance= new ActionAttachmentHelper(HelperFactory.getHelper().getConnectionSource(),ActionAttachment.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao",e);
            }
        }
        return(ActionAttachmentHelper)instance;
    }

    /**
     * Passes isSynced as true, so the result holds attachments flagged IsDeleted as well as live
     * ones.
     */
    public List<ActionAttachment> getByAction(Action action) {

        return getByAction(action.actionId, true);

    }

    public List<ActionAttachment> getByAction(String actionID,boolean isSynced) {

        Where<ActionAttachment, String> where = queryBuilder().where();
        try {

            where.eq("ActionID",actionID);
            // Only the unsynced view hides soft-deleted rows. With isSynced true, every attachment
            // of the action is returned.
            if(!isSynced)
                where.and().eq("IsDeleted",false);
            return where.query();

        } catch (SQLException e) {

            throw new IllegalStateException("Cant query standalone attachment", e);
        }


    }

    /*
     * Gets attachment list for given list of actions.
     */
    public List<ActionAttachment> getByActionList(List<Action> actions){

        try {

            // Left null rather than set to an empty list when actions is empty, so callers get
            // null back in that case.
            List<ActionAttachment> attachments = null;
            if(!actions.isEmpty()){

                List<String> actionIDList = new ArrayList<String>();
                for(Action action:actions){

                    actionIDList.add(action.actionId);
                }

                attachments =  queryBuilder().where().in("ActionID",actionIDList).
                        and().not().eq("IsDeleted", Boolean.TRUE).query();
            }

            return attachments;

        } catch (SQLException e) {

            throw new IllegalStateException("Cant query attachments for action list", e);
        }


    }

    /**
     * Counts only attachments whose IsDeleted is not TRUE, the same filter that getByActionList
     * uses.
     */
    long countByAction(Action action) throws SQLException
    {


            return queryBuilder().where().eq("ActionID",action.actionId).and().not().
                    eq("IsDeleted", Boolean.TRUE).countOf();


    }

    public Map<String, Integer> count() {
        return new HashMap<>();
    }

    public void deleteByAction(String id)
    {
        // Deletes every attachment row with this ActionID, soft-deleted ones included, in a single
        // prepared DELETE.
        DeleteBuilder<ActionAttachment,String> attachmentQueryBuilder = deleteBuilder();
        try
        {
            Where where = attachmentQueryBuilder.where();
            where.eq("ActionID",id);
            delete(attachmentQueryBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete ActionAttachment entries",e);
        }
    }
}
