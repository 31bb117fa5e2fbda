/*
 * Counts ResponsibleActionCategoryByRole rows, either in total or for one ActionCategoryID,
 * through the single instance built lazily by getInstance. Query failures are turned into
 * IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ResponsibleActionCategoryByRole;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ResponsibleActionCategoryByRoleHelper extends CMOBaseDaoImpl<ResponsibleActionCategoryByRole, Long> {
	/**
	 * Created by the first getInstance call and reused afterwards.
	 */
	private static CMOBaseDaoImpl instance;
    public static synchronized ResponsibleActionCategoryByRoleHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ResponsibleActionCategoryByRoleHelper(HelperFactory.getHelper().getConnectionSource(),
                		ResponsibleActionCategoryByRole.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (ResponsibleActionCategoryByRoleHelper)instance;
    }

    private ResponsibleActionCategoryByRoleHelper(ConnectionSource connectionSource, Class<ResponsibleActionCategoryByRole> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

	public long count() {
		try {
            return queryBuilder().countOf();
        } catch (SQLException e) {
			throw new IllegalStateException("Can't count ResponsibleActionCategoryByRole", e);
		}
	}

	/**
	 * For ids of zero or less it loads every row and returns how many there are, the same number
	 * count() gives. A positive id, such as 3, runs a COUNT restricted to ActionCategoryID 3.
	 */
	public long getCountByActionCategoryID(long actionCategoryID) {
		try {
			if (actionCategoryID <= 0) {
				return queryBuilder().query().size();
			} else {
				return queryBuilder().where().eq("ActionCategoryID", actionCategoryID).countOf();
			}
        } catch (SQLException e) {
			throw new IllegalStateException("Can't count ResponsibleActionCategoryByRole", e);
		}
	}
	
}
