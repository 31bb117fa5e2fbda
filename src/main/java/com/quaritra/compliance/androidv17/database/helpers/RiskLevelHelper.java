/*
 * Maps a numeric risk score to the risk level whose range contains it. getInstance creates the
 * shared DAO once, and getLevelForScore then joins two bounds on the score with AND and returns
 * the first matching row.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.RiskLevel;
import com.quaritra.compliance.androidv17.database.entities.RiskScore;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class RiskLevelHelper extends CMOBaseDaoImpl<RiskLevel, String> {

    private static CMOBaseDaoImpl instance;

    /**
     * Dao singleton
     */
    public static synchronized RiskLevelHelper getInstance() {
        if (instance == null) {
            try {
                instance = new RiskLevelHelper(HelperFactory.getHelper().getConnectionSource(), RiskLevel.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (RiskLevelHelper) instance;
    }

    /**
     * Constructor
     *
     * @param connectionSource database connection source
     * @param dataClass        entity class
     * @throws SQLException if the DAO cannot be created
     */
    private RiskLevelHelper(ConnectionSource connectionSource, Class<RiskLevel> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns risk level by risk score.
     *
     * @param riskScore risk score
     * @return risk level
     */
    public RiskLevel getLevelForScore(RiskScore riskScore) {
        // One Where object is built first so that both comparisons, and the and() that combines
        // them, belong to the same query.
        Where<RiskLevel, String> where = queryBuilder().where();
        try {
            where.and(
                    where.ge("HighValue", Long.valueOf(riskScore.score)),
                    where.le("LowValue", Long.valueOf(riskScore.score)));
            RiskLevel riskLevel = where.queryForFirst();
            return riskLevel;
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get riskLevel", e);
        }
    }
}
