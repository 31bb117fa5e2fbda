/*
 * Gives one shared data-access object for Company rows with ORMLite's object cache disabled. It
 * offers lookups of all companies, of companies by id, and of the first stored company, each
 * wrapping SQLException in IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class CompanyHelper extends CMOBaseDaoImpl<Company, Long> {
    private static CMOBaseDaoImpl instance;

    private CompanyHelper(ConnectionSource cs, Class<Company> objectClass) throws SQLException {
        super(cs, objectClass);
    }

    public static synchronized CompanyHelper getInstance() {
        if (instance == null) {
            try {
                instance = new CompanyHelper(HelperFactory.getHelper().getConnectionSource(), Company.class);
                // With the cache off, every query returns newly built Company objects.
                instance.setObjectCache(false);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (CompanyHelper) instance;
    }

    /**
     * Despite the parameter name, the filter is CompanyID IN the given ids, so the list must hold
     * company ids; ids with no matching row are simply absent from the result.
     */
    public List<Company> selectByUsersID(List<Long> usersIDsList) {
        try {
            return queryBuilder().where().in("CompanyID", usersIDsList).query();
        } catch (SQLException e) {
            throw new IllegalStateException("Can't getByAuditQuestionId company by userId", e);
        }

    }

    public List<Company> getCompanyList() {

        try {
            return queryBuilder().query();
        } catch (SQLException e) {
            throw new IllegalStateException(e);

        }
    }

    /**
     * in with one value acts as equality, so this returns the company with that id, or an empty
     * list.
     */
    public List<Company> getCompanyList(int companyID) {
        try {
            return queryBuilder().where().in("CompanyID", companyID).query();
        } catch (SQLException e) {
            throw new IllegalStateException(e);

        }
    }

    /**
     * Takes the first row of an unfiltered query, or null when the table is empty; which row comes
     * first is left to the database.
     */
    public Company getCurrentCompany(){
        try {
           return queryBuilder().queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException(e);

        }
    }
}
