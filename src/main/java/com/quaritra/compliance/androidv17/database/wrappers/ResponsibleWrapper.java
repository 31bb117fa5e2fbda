/*
 * Lets a responsible party be either a User or a Company and treats both as TreeNode entries with
 * an id and a parent id. The static builders wrap whole user or company lists. The bundle helpers
 * store and fetch one wrapper under a fixed key in a DataBundle.
 */
package com.quaritra.compliance.androidv17.database.wrappers;

import androidx.annotation.NonNull;

import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class ResponsibleWrapper implements TreeNode {
    private static final String KEY = "ResponsibleWrapper";

    private final User user;
    private final Company company;

    public static void putObjectToBundle(DataBundle bundle, ResponsibleWrapper responsible){
        bundle.putObject(KEY, responsible);
    }

    /**
     * The cast throws if an object of another type was stored under KEY.
     */
    public static ResponsibleWrapper getObjectFromBundle(DataBundle bundle){
        return (ResponsibleWrapper) bundle.getObject(KEY);
    }

    public ResponsibleWrapper(User user) {
        this.user = user;
        this.company = null;
    }

    public ResponsibleWrapper(Company company) {
        this.user = null;
        this.company = company;
    }

    /**
     * A null list yields an empty, modifiable ArrayList rather than null, so callers can iterate
     * the result directly.
     */
    public static List<ResponsibleWrapper> fromUsersList(List<User> users){
        List<ResponsibleWrapper> wrappers = new ArrayList<>();
        if (users == null) {
            return wrappers;
        }
        for (User user : users) {
            wrappers.add(new ResponsibleWrapper(user));
        }
        return wrappers;
    }

    public static List<ResponsibleWrapper> fromCompaniesList(List<Company> companies){
        List<ResponsibleWrapper> wrappers = new ArrayList<>();
        if (companies == null) {
            return wrappers;
        }
        for (Company company : companies) {
            wrappers.add(new ResponsibleWrapper(company));
        }
        return wrappers;
    }

    @Override
    public Object getId() {
        return user == null ? company.getId() : user.getId();
    }

    @Override
    public Object getParentId() {
        // Users have no parent id; only a company supplies one.
        return user == null ? company.getParentId() : null;
    }

    @NonNull
    @Override
    public String toString() {
        // Falls back to an empty string when the wrapper was built with a null user or company.
        if (user == null && company != null){
            return company.toString();
        }
        if (user != null){
            return user.toString();
        }
        return "";
    }

    /**
     * False for a company wrapper, and also for one built with a null user.
     */
    public boolean isUser(){
        return user != null;
    }

    public User getUser() {
        return user;
    }
}
