/*
 * Reads and deletes the custom-field rows that belong to reduce-risk controls, linked through the
 * ReduceRiskControlID column. Callers reach a single lazily built instance through getInstance,
 * which wraps the connection source from HelperFactory. Lookups accept control objects, a list of
 * ids, a single id, or an id plus a CustomFieldID. Deletion either loads the matching rows and
 * removes them, or runs one prepared DELETE by control id. Each method turns an SQLException from
 * its statement into an IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControl;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlCustomField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReduceRiskControlCustomFieldHelper extends CMOBaseDaoImpl<ReduceRiskControlCustomField, String> {

    protected static final String FROM = " FROM ";
    protected static final String WHERE = " WHERE ";
    /**
     * Typed as the base DAO class, so getInstance casts it back on return; only getInstance
     * assigns it, so it only ever holds a helper of this class.
     */
    private static CMOBaseDaoImpl instance;

    private ReduceRiskControlCustomFieldHelper(ConnectionSource source, Class<ReduceRiskControlCustomField> aClass) throws SQLException {
        super(source, aClass);
    }

    /**
     * Synchronized so that concurrent first calls cannot build two helpers. If construction
     * throws, instance stays null and the next call tries again.
     */
    public static synchronized ReduceRiskControlCustomFieldHelper getInstance() {
        try {
            if (instance == null) {
                instance = new ReduceRiskControlCustomFieldHelper(HelperFactory.getHelper().getConnectionSource(),
                        ReduceRiskControlCustomField.class);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get dao", e);
        }

        return (ReduceRiskControlCustomFieldHelper) instance;
    }

    /**
     * Collects each control's id and matches rows whose ReduceRiskControlID is in that list, so
     * rows of all given controls come back in one result. A null element in controls fails while
     * the ids are collected.
     */
    public List<ReduceRiskControlCustomField> select(List<ReduceRiskControl> controls) {
        List<ReduceRiskControlCustomField> customFieldList;
        try {
            final QueryBuilder<ReduceRiskControlCustomField, String> qB = queryBuilder();

            final List<String> controlIds = new ArrayList<>();
            for (ReduceRiskControl control : controls) {
                controlIds.add(control.reduceRiskControlId);
            }

            final Where<ReduceRiskControlCustomField, String> wB = qB.where();
            wB.in("ReduceRiskControlID", controlIds);
            customFieldList = qB.query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByReduceRiskControlId controls custom fields", e);
        }

        return customFieldList;
    }

    /**
     * Same IN query as select, but the caller already supplies the ids.
     */
    public List<ReduceRiskControlCustomField> getByControls(List<String> controlIds) {
        List<ReduceRiskControlCustomField> controlCustomFields;

        try {
            final QueryBuilder<ReduceRiskControlCustomField, String> qB = queryBuilder();
            final Where<ReduceRiskControlCustomField, String> wB = qB.where();
            wB.in("ReduceRiskControlID", controlIds);
            controlCustomFields = qB.query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get custom fields for finding", e);
        }

        return controlCustomFields;
    }

    /**
     * Single-id variant: an equality match on ReduceRiskControlID instead of an IN list.
     */
    public List<ReduceRiskControlCustomField> getByControls(String controlId) {
        List<ReduceRiskControlCustomField> controlCustomFields;

        try {
            final QueryBuilder<ReduceRiskControlCustomField, String> qB = queryBuilder();
            final Where<ReduceRiskControlCustomField, String> wB = qB.where();
            wB.eq("ReduceRiskControlID", controlId);
            controlCustomFields = qB.query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId custom fields for finding", e);
        }

        return controlCustomFields;
    }

    /**
     * Works in two steps: it first loads the control's rows, then passes them to the inherited
     * collection delete. deleteByControl reaches the same rows with one DELETE statement and does
     * not load them.
     */
    public void delete(ReduceRiskControl control) {
        final List<ReduceRiskControlCustomField> customFields;
        try {
            final QueryBuilder<ReduceRiskControlCustomField, String> qB = queryBuilder();
            final Where<ReduceRiskControlCustomField, String> wB = qB.where();
            wB.eq("ReduceRiskControlID", control.reduceRiskControlId);

            customFields = qB.query();
            delete(customFields);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete custom fields for finding", e);
        }
    }

    /**
     * Both conditions must hold, with tmplId compared against CustomFieldID. queryForFirst returns
     * the first matching row, or null when none matches.
     */
    public ReduceRiskControlCustomField getByTmplIdAndControl(long tmplId,
                                                              String reduceRiskControlId) {
        ReduceRiskControlCustomField customField;

        try {
            final QueryBuilder<ReduceRiskControlCustomField, String> qB = queryBuilder();
            final Where<ReduceRiskControlCustomField, String> wB = qB.where();
            wB.and(wB.eq("CustomFieldID", tmplId),
                    wB.eq("ReduceRiskControlID", reduceRiskControlId));
            customField = qB.queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot find custom fields", e);
        }

        return customField;
    }

    /**
     * Builds and runs a single prepared DELETE for all rows of the control, without loading them
     * first.
     */
    public void deleteByControl(String reduceRiskControlID) {
        final DeleteBuilder<ReduceRiskControlCustomField, String> dB = deleteBuilder();

        try {
            final Where<ReduceRiskControlCustomField, String> wB = dB.where();
            wB.eq("ReduceRiskControlID", reduceRiskControlID);
            final PreparedDelete<ReduceRiskControlCustomField> preparedDeleteStatement = dB.prepare();
            delete(preparedDeleteStatement);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete control entries", e);
        }

    }
}
