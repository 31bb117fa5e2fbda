/*
 * Counts ResponsibleActionCategoryByJobTitle rows, either all of them or those of one
 * ActionCategoryID, through a single lazily created instance from getInstance. SQLException from
 * either count becomes an IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ResponsibleActionCategoryByJobTitle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ResponsibleActionCategoryByJobTitleHelper extends CMOBaseDaoImpl<ResponsibleActionCategoryByJobTitle, Long> {
	/**
	 * Filled on the first getInstance call and cast back to this class when returned.
	 */
	private static CMOBaseDaoImpl instance;
    public static synchronized ResponsibleActionCategoryByJobTitleHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ResponsibleActionCategoryByJobTitleHelper(HelperFactory.getHelper().getConnectionSource(),
                		ResponsibleActionCategoryByJobTitle.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (ResponsibleActionCategoryByJobTitleHelper)instance;
    }

    private ResponsibleActionCategoryByJobTitleHelper(ConnectionSource connectionSource, Class<ResponsibleActionCategoryByJobTitle> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

	public long count() {
		try {
            return queryBuilder().countOf();
        } catch (SQLException e) {
			throw new IllegalStateException("Can't count ResponsibleActionCategoryByJobTitle", e);
		}
	}

	/**
	 * A non-positive id means no filter: every row is loaded and the list size is returned, which
	 * equals count(). For example, 0 or -1 counts all rows, and 7 counts only rows with
	 * ActionCategoryID 7, using COUNT in SQL.
	 */
	public long getCountByActionCategoryID(long actionCategoryID) {
		try {
			if (actionCategoryID <= 0) {
				return queryBuilder().query().size();
			} else {
				return queryBuilder().where().eq("ActionCategoryID", actionCategoryID).countOf();
			}
        } catch (SQLException e) {
			throw new IllegalStateException("Can't count ResponsibleActionCategoryByJobTitle", e);
		}
	}
	
}
