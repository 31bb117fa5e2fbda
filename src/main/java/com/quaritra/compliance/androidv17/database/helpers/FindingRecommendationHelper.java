/*
 * Provides one shared, lazily created data-access object for finding recommendation rows, keyed by
 * integer ID. Callers get it through getInstance. They can then read the rows of a template,
 * optionally narrowed to one type, or remove every row of a template. Each query turns a
 * SQLException into an unchecked IllegalStateException, so callers never handle checked database
 * errors here.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.FindingRecommendation;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class FindingRecommendationHelper extends CMOBaseDaoImpl<FindingRecommendation, Integer> {
    /**
     * Held as the base type and cast back in getInstance. It stays null until the first successful
     * getInstance call builds it.
     */
    private static CMOBaseDaoImpl instance = null;

    private FindingRecommendationHelper(ConnectionSource connectionSource, Class<FindingRecommendation> modelClass) throws SQLException {
        super(connectionSource, modelClass);
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build two objects. A
     * failed build leaves the field null, so a later call tries again.
     */
    public static synchronized FindingRecommendationHelper getInstance() {
        if (instance == null) {
            try {
                instance = new FindingRecommendationHelper(HelperFactory.getHelper().getConnectionSource(), FindingRecommendation.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return ((FindingRecommendationHelper) instance);
    }

    public List<FindingRecommendation> getByQTemplate(QTemplate qTemplate) {
        try {
            // Reads the template's qTemplateId field, so qTemplate must not be null. A template
            // with no recommendations gives an empty list.
            return queryBuilder().where().eq("QTemplateID", qTemplate.qTemplateId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get FindingRecommendation entries", e);
        }
    }

    public void deleteByTemplate(long qTemplateId) {
        DeleteBuilder<FindingRecommendation, Integer> deleteBuilder = deleteBuilder();
        Where<FindingRecommendation, Integer> statementBuilder = deleteBuilder.where();
        try {
            // The filter has to be attached to the builder before prepare() turns it into a
            // statement.
            statementBuilder.eq("QTemplateID", qTemplateId);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete FindingRecommendation entries", e);
        }
    }

    public List<FindingRecommendation> getFindingRecommendationForId(long qTemplateID, long type) {
        try {
            // Both conditions must hold. For example, template 12 with type 3 returns only rows
            // whose QTemplateID is 12 and whose Type is 3.
            return queryBuilder().where().eq("QTemplateID", qTemplateID).and().eq("Type", type).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get FindingRecommendation", e);
        }
    }
}
