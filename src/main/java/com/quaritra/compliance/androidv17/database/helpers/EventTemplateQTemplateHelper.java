/*
 * Keeps one shared DAO over EventTemplateQTemplate link rows, which tie an EventTemplateID to a
 * QTemplateID and carry an AutoInitiate flag. Its queries filter these links by QTemplate ID, by
 * event template ID or by both, and several of them keep only auto-initiated rows. Every query
 * rethrows SQLException as IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.EventTemplate;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateQTemplate;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EventTemplateQTemplateHelper extends CMOBaseDaoImpl<EventTemplateQTemplate, String> {

    private static CMOBaseDaoImpl instance = null;

    private EventTemplateQTemplateHelper(ConnectionSource connectionSource, Class<EventTemplateQTemplate> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized EventTemplateQTemplateHelper getInstance() {
        if (instance == null) {
            try {
                instance = new EventTemplateQTemplateHelper(HelperFactory.getHelper().getConnectionSource(), EventTemplateQTemplate.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (EventTemplateQTemplateHelper) instance;
    }

    public List<EventTemplateQTemplate> getByQTemplateOrEventTemplate(Long qTemplateId, String eventTemplateId) {
        Where<EventTemplateQTemplate, String> where = queryBuilder().where();
        try {
            // Produces (QTemplateID = q AND AutoInitiate) OR (EventTemplateID = e AND
            // AutoInitiate). For example, q = 5 and e = A return the auto-initiated links of
            // QTemplate 5 plus the auto-initiated links of A under any QTemplate.
            return where.or(
                    where.and(
                            where.eq("QTemplateID", qTemplateId),
                            where.eq("AutoInitiate", true)),
                    where.and(
                            where.eq("EventTemplateID", eventTemplateId),
                            where.eq("AutoInitiate", true))).
                    query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId event template ids by qtemplate id");
        }
    }

    public List<EventTemplateQTemplate> getByQtemplate(long qTemplateId, boolean onlyAutoInitiate) {
        Where<EventTemplateQTemplate, String> where = queryBuilder().where();
        try {
            // With onlyAutoInitiate false, every link for the QTemplate is returned, whatever its
            // flag.
            if (onlyAutoInitiate) {
                return where.and(
                        where.eq("QTemplateID", qTemplateId),
                        where.eq("AutoInitiate", true))
                        .query();
            } else {
                return where.eq("QTemplateID", qTemplateId)
                        .query();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId eventTemplateQTemplate entries", e);
        }
    }

    /**
     * Gathers the templates' IDs and returns their auto-initiated links across all QTemplates; a
     * template with several such links yields several rows.
     */
    public List<EventTemplateQTemplate> getAutoInitiatedForTemplateList(List<EventTemplate> templates) {
        List<String> templateIds = new ArrayList<>();
        for (EventTemplate template : templates) {
            templateIds.add(template.eventTemplateId);
        }

        Where<EventTemplateQTemplate, String> where = queryBuilder().where();
        try {
            return where.and(
                    where.eq("AutoInitiate", true),
                    where.in("EventTemplateID", templateIds)
            ).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId eventTemplateQTemplate entries", e);
        }
    }

    public EventTemplateQTemplate getEventTemplateQTemplate(String qTemplateId, String eventTemplateId){
        Where<EventTemplateQTemplate, String> where = queryBuilder().where();
        try {
            // Unlike the other lookups, the QTemplate ID here is a String; the method returns the
            // first link for the pair, or null.
            return where.and(
                    where.eq("QTemplateID", qTemplateId),
                    where.eq("EventTemplateID", eventTemplateId))
                    .queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getEventTemplateQTemplate", e);
        }
    }
}
