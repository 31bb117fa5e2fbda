package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.RiskScore;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO for RiskScore rows, each found by a consequence id and a likelihood id together.
 */
public class RiskScoreHelper extends CMOBaseDaoImpl<RiskScore, String> {

    private static CMOBaseDaoImpl instance;

    /**
     * Dao singleton
     */
    public static synchronized RiskScoreHelper getInstance() {
        if (instance == null) {
            try {
                instance = new RiskScoreHelper(HelperFactory.getHelper().getConnectionSource(), RiskScore.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (RiskScoreHelper) instance;
    }

    /**
     * Constructor
     *
     * @param connectionSource database connection source
     * @param dataClass        entity class
     * @throws SQLException if the DAO cannot be created
     */
    private RiskScoreHelper(ConnectionSource connectionSource, Class<RiskScore> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Selects RiskScore by given consequenceId and likelihoodId
     * @param consequenceId consequence identifier
     * @param likelihoodId likelihood identifier
     * @return selected risk score.
     */
    public RiskScore getByConsequenceAndLikelihood(String consequenceId, String likelihoodId) {
        Where<RiskScore, String> where = queryBuilder().where();
        try {
            // Both equalities must hold. The two eq() calls add clauses to this Where, which and()
            // then joins, so they must stay on the same object. If several rows match, the first
            // returned is used; no match gives null.
            RiskScore riskScrore = where.and(
                    where.eq("ConsequenceID", consequenceId),
                    where.eq("LikelihoodID", likelihoodId))
                    .queryForFirst();
            return riskScrore;
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get riskScrore", e);
        }
    }
}
