package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateStep;
import com.google.common.base.Strings;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO for EventTemplateStep rows keyed by a String id. The private constructor means the only
 * instance comes from getInstance.
 */
public class EventTemplateStepHelper extends CMOBaseDaoImpl<EventTemplateStep, String> {
    private static EventTemplateStepHelper instance;

    /**
     * Instances of EventTemplateStepHelper should be obtained with getInstance
     * @param connectionSource source for dao creation
     * @param daoClass EventTemplateStep.class
     * @throws SQLException if cannot build dao
     */
    private EventTemplateStepHelper(ConnectionSource connectionSource, Class<EventTemplateStep> daoClass) throws SQLException{
        super(connectionSource, daoClass);
    }
    /**
     * synchronized method for getting instance of singleton. This instance should be used, dont't leave null instance to
     * be called
     * @return instance of helper
     */
    public static synchronized EventTemplateStepHelper getInstance() {
        // The instance is built on first use under the class lock, so two threads cannot both
        // create one. If creation fails, instance stays null and the next call tries again.
        if(instance == null) {
            try {
                instance = new EventTemplateStepHelper(HelperFactory.getHelper().getConnectionSource(),
                        EventTemplateStep.class);
            }catch (SQLException ex){
                throw new IllegalStateException("cannot create helper instance", ex);
            }
        }
        return instance;
    }
    /**
     * Get Template steps for stage
     * @param eventTemplateStageId string id of stage
     * @return list of steps in stage
     */
    public List<EventTemplateStep> getByEventTemplateStageId(String eventTemplateStageId){
        // An empty id is rejected as well as null. Both cases throw NullPointerException with the
        // argument name as the message.
        if(Strings.isNullOrEmpty(eventTemplateStageId)){
            throw new NullPointerException("eventTemplateStageId");
        }
        try {
            return  queryBuilder().where().eq("EventTemplateStageID", eventTemplateStageId).query();
        } catch (SQLException e) {
            // SQLException is wrapped in an unchecked exception, so callers need no throws clause.
            throw new IllegalStateException("cannot get stages", e);
        }
    }
    /**
     * Get Template steps for stage, ordered by position
     * @param eventTemplateStageId string id of stage
     * @return list of steps in stage
     */
    public List<EventTemplateStep> getOrderedByEventTemplateStageId(String eventTemplateStageId){
        if(Strings.isNullOrEmpty(eventTemplateStageId)){
            throw new NullPointerException("eventTemplateStageId");
        }
        try {
            // Steps come back ascending by Position, so Position 1 comes before Position 2. This
            // query does not fix the order among steps with equal Position.
            return  queryBuilder()
                    .orderBy("Position", true)
                    .where()
                    .eq("EventTemplateStageID", eventTemplateStageId)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get stages", e);
        }
    }

    /**
     * Returns steps whose EventTemplateStageID equals any of the given ids.
     */
    public List<EventTemplateStep> getEventTemplateStep(List<String> stageIds) {
        try {
            return queryBuilder().where().in("EventTemplateStageID", stageIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get stages", e);
        }
    }
}
