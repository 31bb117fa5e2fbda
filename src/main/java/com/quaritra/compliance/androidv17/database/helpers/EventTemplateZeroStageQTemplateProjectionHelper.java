/*
 * Gives DAO access to the rows that link event-template zero stages to question-template
 * projections, keyed by Integer. getInstance builds a single shared instance lazily from
 * HelperFactory's connection source. Every query or delete goes through the inherited ORMLite
 * builders. Each method turns a SQLException into an unchecked IllegalStateException, so callers
 * handle no checked exceptions.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateZeroStageQTemplateProjection;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EventTemplateZeroStageQTemplateProjectionHelper extends CMOBaseDaoImpl<EventTemplateZeroStageQTemplateProjection, Integer>{
    private static EventTemplateZeroStageQTemplateProjectionHelper instance;
    private EventTemplateZeroStageQTemplateProjectionHelper(ConnectionSource connectionSource,
                                                            Class<EventTemplateZeroStageQTemplateProjection> daoClass) throws SQLException{
        super(connectionSource, daoClass);
    }
    /**
     * synchronized method for getting instance of singleton. This instance should be used, dont't leave null instance to
     * be called
     * @return instance of helper
     */
    public static synchronized EventTemplateZeroStageQTemplateProjectionHelper getInstance() {
        // The instance is created lazily inside a synchronized method, so concurrent first calls
        // build just one DAO. A failed build leaves instance null, and the next call tries again.
        if(instance == null) {
            try {
                instance = new EventTemplateZeroStageQTemplateProjectionHelper(HelperFactory.getHelper().getConnectionSource(),
                        EventTemplateZeroStageQTemplateProjection.class);
            }catch (SQLException ex){
                throw new IllegalStateException("cannot create helper instance", ex);
            }
        }
        return instance;
    }

    /**
     * Removes every row whose QTemplateID equals the argument in one DELETE statement, without
     * loading the rows first. If no rows match, nothing is deleted.
     */
    public void deleteByTemplate(long qTemplateID){
        DeleteBuilder<EventTemplateZeroStageQTemplateProjection, Integer> builder = deleteBuilder();
        try {
            builder.where().eq("QTemplateID", qTemplateID);
            delete(builder.prepare());

        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete EventTemplateZeroStageQTemplateProjection entries", e);
        }
    }

    public List<EventTemplateZeroStageQTemplateProjection> getForTemplate(long qTemplateID){
        try{
            return queryBuilder().where().eq("QTemplateID", qTemplateID).query();
        } catch (SQLException ex){
            throw new IllegalStateException("cannot find EventTemplateZeroStageQTemplateProjection by qTemplateId", ex);
        }
    }

    public List<Long> getByEventTemplateCBI(String zeroStageId){
        try{
            List<EventTemplateZeroStageQTemplateProjection> result = queryBuilder().where()
                    .eq("EventTemplateZeroStageID", zeroStageId).query();
            List<Long> idList = new ArrayList<>();
            // An empty query result returns the still-empty list at once; the loop below would
            // produce the same empty list.
            if(result.isEmpty()){
                return idList;
            }
            // Collects only the qTemplateProjectionID of each matching row, in query order. Rows
            // that share a projection id add it more than once, so two rows with 42 yield [42,
            // 42].
            for (EventTemplateZeroStageQTemplateProjection item : result){
                idList.add(item.qTemplateProjectionID);
            }
            return  idList;
        } catch (SQLException ex){
            throw new IllegalStateException("cannot find EventTemplateZeroStageQTemplateProjection by qTemplateId", ex);
        }
    }
}
