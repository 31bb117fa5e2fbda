/*
 * Counts ResponsibleActionCategory rows, in total or for one ActionCategoryID, through the single
 * instance built lazily by getInstance. Query failures are turned into IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ResponsibleActionCategory;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ResponsibleActionCategoryHelper extends CMOBaseDaoImpl<ResponsibleActionCategory, Long> {
	/**
	 * Created on the first getInstance call; the synchronized getter keeps it to a single helper.
	 */
	private static CMOBaseDaoImpl instance;
    public static synchronized ResponsibleActionCategoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ResponsibleActionCategoryHelper(HelperFactory.getHelper().getConnectionSource(),
                		ResponsibleActionCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (ResponsibleActionCategoryHelper)instance;
    }

    private ResponsibleActionCategoryHelper(ConnectionSource connectionSource, Class<ResponsibleActionCategory> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

	public long count() {
		try {
            return queryBuilder().countOf();
        } catch (SQLException e) {
			throw new IllegalStateException("Can't count ResponsibleActionCategory", e);
		}
	}

	/**
	 * Any id of zero or below skips the filter and returns the size of the full row list. A
	 * positive id, for example 4, counts only rows whose ActionCategoryID is 4.
	 */
	public long getCountByActionCategoryID(long actionCategoryID) {
		try {
			if (actionCategoryID <= 0) {
				return queryBuilder().query().size();
			} else {
				return queryBuilder().where().eq("ActionCategoryID", actionCategoryID).countOf();
			}
        } catch (SQLException e) {
			throw new IllegalStateException("Can't count ResponsibleActionCategory", e);
		}
	}
	
}
