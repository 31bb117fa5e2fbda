/*
 * Gives a shared, lazily created object for involvement types keyed by Long. The ID lookup and the
 * full listing are both reimplemented through the query builder. Both overrides turn a
 * SQLException into an unchecked IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.InvolvementType;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class InvolvementTypeHelper extends CMOBaseDaoImpl<InvolvementType,Long>{
    private static CMOBaseDaoImpl instance=null;

    private InvolvementTypeHelper(ConnectionSource connectionSource, Class<InvolvementType> modelClass) throws SQLException {
        super(connectionSource, modelClass);
    }

    public static synchronized InvolvementTypeHelper getInstance(){
        if (instance==null){
            try {
                instance=new InvolvementTypeHelper(HelperFactory.getHelper().getConnectionSource(),InvolvementType.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return ((InvolvementTypeHelper)instance);
    }

    /**
     * Filters on the InvolvementTypeID column and takes the first match, so an ID with no row
     * gives null.
     */
    @Override
    public InvolvementType queryForId(Long id) {
        try {
            return queryBuilder().where().eq("InvolvementTypeID",id).queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A query builder with no where clause selects every row, and an empty table gives an empty
     * list.
     */
    @Override
    public List<InvolvementType> queryForAll() {
        try {
            return queryBuilder().query();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
