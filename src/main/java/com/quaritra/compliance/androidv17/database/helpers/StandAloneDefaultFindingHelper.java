/*
 * Chooses the default findings offered for a finding, narrowed by the finding's category when it
 * has a usable one. getInstance supplies the shared DAO, and select picks one of three outcomes
 * from the finding it is given.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.StandAloneDefaultFinding;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class StandAloneDefaultFindingHelper extends CMOBaseDaoImpl<StandAloneDefaultFinding, Long> {

    private static CMOBaseDaoImpl instance;

    /**
     * Dao singleton
     */
    public static synchronized StandAloneDefaultFindingHelper getInstance() {
        if (instance == null) {
            try {
                instance = new StandAloneDefaultFindingHelper(HelperFactory.getHelper().getConnectionSource(),
                        StandAloneDefaultFinding.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (StandAloneDefaultFindingHelper) instance;
    }

    /**
     * Constructor
     *
     * @param connectionSource database connection source
     * @param dataClass        entity class
     * @throws SQLException if the DAO cannot be created
     */
    private StandAloneDefaultFindingHelper(ConnectionSource connectionSource, Class<StandAloneDefaultFinding> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Selects standalone finding by comparing finding category identifier
     * @param finding finding
     * @return standalone finding list
     */
    public List<StandAloneDefaultFinding> select(Finding finding) {
        // A category other than null, -1 or -2 filters by FindingCategoryID; for example, 12
        // returns the rows with FindingCategoryID 12. A non-null finding whose category is null,
        // -1 or -2 gets every row. A null finding gets a new empty list, never null.
        if (finding != null && finding.findingCategoryId != null && finding.findingCategoryId != -2 && finding.findingCategoryId != -1) {
            try {
                return queryBuilder().where().eq("FindingCategoryID", finding.findingCategoryId).query();
            } catch (SQLException sqle) {
                // The SQLException is wrapped without a message, so the resulting exception's
                // message is the cause's toString().
                throw new IllegalStateException(sqle);
            }
        } else if (finding != null){
            return queryForAll();
        }
        return new ArrayList<StandAloneDefaultFinding>();
    }
}
